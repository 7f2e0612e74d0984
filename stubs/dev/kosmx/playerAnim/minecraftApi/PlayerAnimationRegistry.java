// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package dev.kosmx.playerAnim.minecraftApi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Animations from assets/<ns>/player_animation/<name>.json on the class path. */
public class PlayerAnimationRegistry {
    private static final Map<ResourceLocation, KeyframeAnimation> LOADED = new HashMap<>();

    /** The animation with that id, or null when no file holds it. */
    public static KeyframeAnimation getAnimation(ResourceLocation id) {
        KeyframeAnimation a = LOADED.get(id);
        if (a != null) return a;
        String path = "assets/" + id.m_135827_() + "/player_animation/" + id.m_135815_() + ".json";
        try (InputStream in = PlayerAnimationRegistry.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return null;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            a = new KeyframeAnimation(id, json);
        } catch (Exception e) {
            return null;
        }
        LOADED.put(id, a);
        return a;
    }
}
