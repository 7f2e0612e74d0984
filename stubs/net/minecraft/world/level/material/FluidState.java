// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;

// a fluid with its amount (1 to 8) and whether it is a source
public class FluidState {
    private final Fluid fluid;
    private final int amount;
    private final boolean source;

    public FluidState(Fluid fluid, int amount, boolean source) {
        this.fluid = fluid;
        this.amount = amount;
        this.source = source;
    }

    public boolean m_76178_() { return fluid == Fluids.f_76191_; }
    public boolean m_76170_() { return source; }
    public boolean m_192917_(Fluid f) { return fluid == f; }
    public boolean m_205070_(TagKey<Fluid> tag) { return tag.contains(fluid.id()); }

    // the fluid's surface height in its block, full when the same fluid lies above
    public float m_76155_(Level level, BlockPos pos) {
        return level.m_6425_(pos.m_7494_()).m_192917_(fluid) ? 1.0F : amount / 9.0F;
    }
}
