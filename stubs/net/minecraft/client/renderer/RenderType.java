// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

// A named way of drawing a texture. Kept per arguments, so equal arguments give the same type.
public abstract class RenderType {
    private static final Map<List<Object>, RenderType> TYPES = new HashMap<>();
    public final String name;
    public final ResourceLocation texture;
    /** Texture scroll of the energy swirl. */
    public final float uOffset, vOffset;

    private RenderType(String name, ResourceLocation texture, float uOffset, float vOffset) {
        this.name = name;
        this.texture = texture;
        this.uOffset = uOffset;
        this.vOffset = vOffset;
    }

    private static RenderType of(String name, ResourceLocation texture, float u, float v) {
        return TYPES.computeIfAbsent(List.of(name, texture, u, v), k -> new RenderType(name, texture, u, v) {
        });
    }

    public static RenderType m_110458_(ResourceLocation texture) {
        return of("entity_cutout_no_cull", texture, 0, 0);
    }

    public static RenderType m_234338_(ResourceLocation texture) {
        return of("entity_translucent_emissive", texture, 0, 0);
    }

    public static RenderType m_110488_(ResourceLocation texture) {
        return of("eyes", texture, 0, 0);
    }

    public static RenderType m_110436_(ResourceLocation texture, float u, float v) {
        return of("energy_swirl", texture, u, v);
    }

    @Override
    public String toString() {
        return name;
    }
}
