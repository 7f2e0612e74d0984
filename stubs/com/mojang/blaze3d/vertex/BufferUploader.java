// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;

// Nothing reaches a GPU: the draws of the current frame are kept in DRAWN, in order. A new frame
// forgets them (Minecraft.frame clears DRAWN first), so between frames DRAWN holds the last frame's draws.
public class BufferUploader {
    public static final List<Draw> DRAWN = new ArrayList<>();

    /** One draw: its render type (null for a direct draw), the shader then set, and the vertices. */
    public record Draw(RenderType type, ShaderInstance shader, BufferBuilder.RenderedBuffer buffer) {
    }

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        draw(null, buffer);
    }

    public static void draw(RenderType type, BufferBuilder.RenderedBuffer buffer) {
        DRAWN.add(new Draw(type, RenderSystem.getShader(), buffer));
    }
}
