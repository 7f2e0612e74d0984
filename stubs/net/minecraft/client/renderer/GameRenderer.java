// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;

// Shaders are kept by name; no vanilla shader file is shipped, so an unregistered name gives null.
public class GameRenderer {
    private static final Map<String, ShaderInstance> SHADERS = new HashMap<>();
    private final Camera mainCamera = new Camera();

    public Camera m_109153_() {
        return mainCamera;
    }

    /** Keeps a loaded shader (RegisterShadersEvent hands the mod's shaders here). */
    public static void register(ShaderInstance shader) {
        SHADERS.put(shader.name, shader);
    }

    public static ShaderInstance m_172829_() {
        return SHADERS.get("minecraft:particle");
    }

    public static ShaderInstance m_172811_() {
        return SHADERS.get("minecraft:position_color");
    }
}
