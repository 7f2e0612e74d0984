// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Sprites stitched into a grid of GRID x GRID equal cells, in the order they are added. */
public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation f_118260_ = new ResourceLocation("textures/atlas/particles.png");
    private static final int GRID = 64;

    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    /** The sprite of that name, stitched into the next free cell the first time. */
    public TextureAtlasSprite stitch(ResourceLocation name) {
        return sprites.computeIfAbsent(name, n -> {
            int i = sprites.size();
            float u = (i % GRID) / (float) GRID, v = (i / GRID) / (float) GRID, d = 1F / GRID;
            return new TextureAtlasSprite(n, u, u + d, v, v + d);
        });
    }
}
