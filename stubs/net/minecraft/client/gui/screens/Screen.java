// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.gui.screens;

/** An open screen; the stand-in draws none, it only tells that one is open. */
public abstract class Screen {
}
