// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

public class KeyMapping {
    private static final Map<Integer, List<KeyMapping>> BY_KEY = new HashMap<>();

    private final String name;
    private final int key;
    private final String category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
        BY_KEY.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
    }

    /** A press of the key: one more click for every mapping bound to it. */
    public static void click(int key) {
        for (KeyMapping m : BY_KEY.getOrDefault(key, List.of())) m.clickCount++;
    }

    /** The key held down or let go. */
    public static void set(int key, boolean down) {
        for (KeyMapping m : BY_KEY.getOrDefault(key, List.of())) m.m_7249_(down);
    }

    /** Takes one pending click; false when none is left. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean m_90857_() {
        return down;
    }

    public void m_7249_(boolean down) {
        this.down = down;
    }

    /** The bound key's name, e.g. key.keyboard.h; keys other than letters and digits are unknown. */
    public String m_90865_() {
        boolean plain = key >= GLFW.GLFW_KEY_A && key <= GLFW.GLFW_KEY_Z || key >= GLFW.GLFW_KEY_0 && key <= GLFW.GLFW_KEY_9;
        return "key.keyboard." + (plain ? String.valueOf((char) Character.toLowerCase(key)) : "unknown");
    }
}
