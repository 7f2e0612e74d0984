// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

/** An item's client-side extras: the renderer that draws it when its model is builtin/entity. */
public interface IClientItemExtensions {
    BlockEntityWithoutLevelRenderer getCustomRenderer();
}
