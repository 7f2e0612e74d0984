// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

public class KeyMapping {
    private static final Map<Integer, List<KeyMapping>> BY_KEY = new HashMap<>();
    private static final Map<Integer, String> NAMED = Map.ofEntries(
            Map.entry(GLFW.GLFW_KEY_SPACE, "space"), Map.entry(GLFW.GLFW_KEY_ESCAPE, "escape"),
            Map.entry(GLFW.GLFW_KEY_ENTER, "enter"), Map.entry(GLFW.GLFW_KEY_TAB, "tab"),
            Map.entry(GLFW.GLFW_KEY_BACKSPACE, "backspace"), Map.entry(GLFW.GLFW_KEY_CAPS_LOCK, "caps.lock"),
            Map.entry(GLFW.GLFW_KEY_LEFT_SHIFT, "left.shift"), Map.entry(GLFW.GLFW_KEY_RIGHT_SHIFT, "right.shift"),
            Map.entry(GLFW.GLFW_KEY_LEFT_CONTROL, "left.control"), Map.entry(GLFW.GLFW_KEY_RIGHT_CONTROL, "right.control"),
            Map.entry(GLFW.GLFW_KEY_LEFT_ALT, "left.alt"), Map.entry(GLFW.GLFW_KEY_RIGHT_ALT, "right.alt"),
            Map.entry(GLFW.GLFW_KEY_UP, "up"), Map.entry(GLFW.GLFW_KEY_DOWN, "down"),
            Map.entry(GLFW.GLFW_KEY_LEFT, "left"), Map.entry(GLFW.GLFW_KEY_RIGHT, "right"));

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

    /** The bound key's name, e.g. key.keyboard.h or key.keyboard.left.shift. */
    public String m_90865_() {
        return "key.keyboard." + keyName(key);
    }

    /** Minecraft's name of a GLFW key code: letters, digits, F-keys, keypad digits and the named keys. */
    static String keyName(int code) {
        if (code >= GLFW.GLFW_KEY_A && code <= GLFW.GLFW_KEY_Z || code >= GLFW.GLFW_KEY_0 && code <= GLFW.GLFW_KEY_9)
            return String.valueOf((char) Character.toLowerCase(code));
        if (code >= GLFW.GLFW_KEY_F1 && code <= GLFW.GLFW_KEY_F25) return "f" + (code - GLFW.GLFW_KEY_F1 + 1);
        if (code >= GLFW.GLFW_KEY_KP_0 && code <= GLFW.GLFW_KEY_KP_9) return "keypad." + (code - GLFW.GLFW_KEY_KP_0);
        return NAMED.getOrDefault(code, "unknown");
    }
}
