// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.level.material;

public class MapColor {
    public final int f_283871_;

    public MapColor(int col) { this.f_283871_ = col; }
}
