// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package dev.kosmx.playerAnim.core.data;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

/** One animation as read from its JSON file. */
public class KeyframeAnimation {
    public final ResourceLocation id;
    public final JsonObject data;

    public KeyframeAnimation(ResourceLocation id, JsonObject data) {
        this.id = id;
        this.data = data;
    }
}
