// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

/** The client settings the stand-in keeps: the GUI toggle, the camera type, the flash option and the key mappings. */
public class Options {
    private static final String MOVEMENT = "key.categories.movement";

    public boolean f_92062_;
    public CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<Boolean> hideLightningFlash = new OptionInstance<>(false);

    public final KeyMapping keyUp = new KeyMapping("key.forward", GLFW.GLFW_KEY_W, MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", GLFW.GLFW_KEY_S, MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE, MOVEMENT);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, MOVEMENT);
    /** Every key mapping the controls know, the mods' ones added by RegisterKeyMappingsEvent. */
    public final List<KeyMapping> keyMappings =
            new ArrayList<>(List.of(keyUp, keyDown, keyJump, keyShift));

    /** The accessibility option that tones flashes down. */
    public OptionInstance<Boolean> m_231935_() {
        return hideLightningFlash;
    }
}
