// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;

public class StainedGlassBlock extends GlassBlock {
    public StainedGlassBlock(ResourceLocation id, Properties properties) { super(id, properties); }
}
