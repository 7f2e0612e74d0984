// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

// a block filled with a fluid source
public class LiquidBlock extends Block {
    private final Fluid fluid;

    public LiquidBlock(ResourceLocation id, Fluid fluid, Properties properties) {
        super(id, properties);
        this.fluid = fluid;
    }

    @Override public FluidState fluidState() { return fluid.m_76145_(); }
}
