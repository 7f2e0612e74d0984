// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseFireBlock extends Block {
    protected BaseFireBlock(ResourceLocation id, Properties properties) { super(id, properties); }

    // the fire to place at pos
    public static BlockState m_49245_(Level level, BlockPos pos) { return Blocks.f_50083_.m_49966_(); }
}
