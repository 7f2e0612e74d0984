// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

// a block with its property values; states are shared, so equal states are the same object
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = values;
    }

    public Block m_60734_() { return block; }
    public boolean m_60713_(Block b) { return block == b; }
    public boolean m_60795_() { return block == Blocks.f_50016_; }
    public boolean m_204336_(TagKey<Block> tag) { return tag.contains(block.id()); }
    public FluidState m_60819_() { return block.fluidState(); }
    public boolean m_247087_() { return block.properties().replaceable(); }
    // none of the stand-in's blocks keeps a block entity
    public boolean m_155947_() { return false; }

    public boolean m_60804_(Level level, BlockPos pos) { return block.properties().occludes() && block.properties().collides(); }
    public boolean m_60783_(Level level, BlockPos pos, Direction face) { return block.properties().collides(); }
    public VoxelShape m_60812_(Level level, BlockPos pos) { return block.properties().collides() ? Shapes.m_83144_() : Shapes.m_83040_(); }
    public float m_60800_(Level level, BlockPos pos) { return block.properties().hardness(); }
    public MapColor m_284242_(Level level, BlockPos pos) { return block.properties().color(); }

    /**
     * This stub accepts any property and adds it to the state, even one the block does not have.
     * Minecraft's block states throw when given a property that is not theirs.
     */
    public <T, V extends T> BlockState m_61124_(Property<T> property, V value) {
        Map<Property<?>, Object> next = new HashMap<>(values);
        next.put(property, value);
        return block.state(next);
    }

    @Override public String toString() { return block.id() + (values.isEmpty() ? "" : values.toString()); }
}
