// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

// Keeps the render state and records every change made to it, in order, in CHANGES.
public class RenderSystem {
    public static final List<String> CHANGES = new ArrayList<>();
    public static boolean blend, depthTest = true, cull = true, depthMask = true;
    /** Source and destination factors for colour, then for alpha. */
    public static final Enum<?>[] blendFunc = {GlStateManager.SourceFactor.SRC_ALPHA,
            GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO};
    private static Supplier<ShaderInstance> shader = () -> null;
    /** Shader texture per slot. */
    public static final Map<Integer, ResourceLocation> textures = new HashMap<>();

    private static void change(String what) {
        CHANGES.add(what);
    }

    public static void enableBlend() {
        blend = true;
        change("enableBlend");
    }

    public static void enableDepthTest() {
        depthTest = true;
        change("enableDepthTest");
    }

    public static void disableDepthTest() {
        depthTest = false;
        change("disableDepthTest");
    }

    public static void enableCull() {
        cull = true;
        change("enableCull");
    }

    public static void disableCull() {
        cull = false;
        change("disableCull");
    }

    public static void depthMask(boolean on) {
        depthMask = on;
        change("depthMask " + on);
    }

    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {
        blendFuncSeparate(src, dst, src, dst);
    }

    public static void blendFuncSeparate(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst,
            GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {
        blendFunc[0] = src;
        blendFunc[1] = dst;
        blendFunc[2] = srcAlpha;
        blendFunc[3] = dstAlpha;
        change("blendFunc " + src + " " + dst + " " + srcAlpha + " " + dstAlpha);
    }

    public static void defaultBlendFunc() {
        blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier;
        change("setShader");
    }

    /** The shader the kept supplier gives now (null when it gives none). */
    public static ShaderInstance getShader() {
        return shader.get();
    }

    public static void setShaderTexture(int slot, ResourceLocation texture) {
        textures.put(slot, texture);
        change("setShaderTexture " + slot + " " + texture);
    }
}
