// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;

public class Fluids {
    public static final Fluid f_76191_ = new Fluid(new ResourceLocation("empty"));
    public static final Fluid f_76193_ = new Fluid(new ResourceLocation("water"));
    public static final Fluid f_76195_ = new Fluid(new ResourceLocation("lava"));

    static {
        FluidTags.f_13131_.add(f_76193_.id());
    }
}
