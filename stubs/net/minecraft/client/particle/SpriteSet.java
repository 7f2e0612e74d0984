// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** The sprites of one particle type. */
public interface SpriteSet {
    /** The sprite for age out of lifetime, spread evenly over the set. */
    TextureAtlasSprite m_5819_(int age, int lifetime);
}
