// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.renderer.blockentity;

/** Block entities are not drawn by the stand-in; this only stands where the host passes it. */
public class BlockEntityRenderDispatcher {
}
