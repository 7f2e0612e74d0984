// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;

// a kind of fluid; its default state is a full source
public class Fluid {
    private final ResourceLocation id;
    private final FluidState source;

    public Fluid(ResourceLocation id) {
        this.id = id;
        this.source = new FluidState(this, 8, true);
    }

    public ResourceLocation id() { return id; }
    public FluidState m_76145_() { return source; }

    @Override public String toString() { return "Fluid{" + id + "}"; }
}
