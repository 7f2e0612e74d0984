// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/** The built-in skins: nine characters, each with slim and wide arms, picked by the player's UUID. */
public class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    public static ResourceLocation m_118626_() {
        return skin("wide", "steve");
    }

    public static ResourceLocation m_118627_(UUID id) {
        int i = pick(id);
        return skin(i < NAMES.length ? "slim" : "wide", NAMES[i % NAMES.length]);
    }

    /** "slim" or "default", the arm model of the UUID's default skin. */
    public static String m_118629_(UUID id) {
        return pick(id) < NAMES.length ? "slim" : "default";
    }

    private static int pick(UUID id) {
        return Math.floorMod(id.hashCode(), NAMES.length * 2);
    }

    private static ResourceLocation skin(String model, String name) {
        return new ResourceLocation("textures/entity/player/" + model + "/" + name + ".png");
    }
}
