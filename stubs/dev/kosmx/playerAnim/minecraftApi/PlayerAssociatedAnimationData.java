// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package dev.kosmx.playerAnim.minecraftApi;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** The animation layers attached to one player, by id. */
public class PlayerAssociatedAnimationData {
    private final Map<ResourceLocation, Object> layers = new HashMap<>();

    public Object get(ResourceLocation id) {
        return layers.get(id);
    }

    void set(ResourceLocation id, Object layer) {
        layers.put(id, layer);
    }
}
