// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** No hurt or white flash: u 0, v 10, packed as u | v << 16. */
    public static final int f_118083_ = 10 << 16;
}
