// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraftforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.eventbus.api.Event;

/** Loads the mods' shaders from the resources into the game renderer's shader map. */
public class RegisterShadersEvent extends Event {
    private final ResourceManager resources;

    public RegisterShadersEvent(ResourceManager resources) {
        this.resources = resources;
    }

    public ResourceManager getResourceProvider() {
        return resources;
    }

    /** Keeps the loaded shader and hands it to onLoaded. */
    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
        GameRenderer.register(shader);
        onLoaded.accept(shader);
    }
}
