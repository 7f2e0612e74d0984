/*
 * Eats a form item or presses the Haki key in a Session, then draws single frames through
 * ClientKit and checks which textures were drawn and in what order. frame sets the camera to
 * third-person back or first person before drawing, so each check sees one view, and stop puts it
 * back to first person before closing. skin reports whether any texture under the player skin
 * folder was drawn, which stands for the player model or hand.
 */
package com.dorlelia.client;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlelia.JobSteps;
import example.Session;
import java.util.List;
import net.minecraft.client.CameraType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 18: a form (Net.Form) or Armament Haki (Net.HakiState) changes how the player is drawn. */
class FormsTest {
    static final String SKIN = "textures/entity/player/";
    Session s;

    @AfterEach
    void stop() {
        s.client.f_91066_.cameraType = CameraType.FIRST_PERSON;
        s.close();
    }

    /** One frame seen from behind the player (F5), or through their eyes. */
    List<String> frame(boolean thirdPerson) {
        s.client.f_91066_.cameraType = thirdPerson ? CameraType.THIRD_PERSON_BACK : CameraType.FIRST_PERSON;
        return ClientKit.frame(s);
    }

    static boolean skin(List<String> drawn) {
        return drawn.stream().anyMatch(t -> t.startsWith(SKIN));
    }

    @Test
    void thePhoenixFormReplacesThePlayerUntilItEnds() {
        s = new Session();
        s.eat("phoenix_fruit");
        s.key(GLFW.GLFW_KEY_R);
        // From behind, the feather texture takes the place of the skin, and in first person no
        // skin is drawn either, so the hand is hidden as well.
        List<String> behind = frame(true);
        assertTrue(behind.contains("textures/entity/form/phoenix_feather.png"));
        assertFalse(skin(behind), "the player model is not drawn");
        assertFalse(skin(frame(false)), "no first-person hand");
        s.tick(30);
        s.key(GLFW.GLFW_KEY_R); // the form ends
        behind = frame(true);
        assertFalse(behind.contains("textures/entity/form/phoenix_feather.png"));
        assertTrue(skin(behind));
        assertTrue(skin(frame(false)));
    }

    @Test
    void eachFormDrawsItsOwnModelOrDecoration() {
        // item -> what the transformed player shows from behind, and whether the player's own skin is drawn
        Object[][] forms = {
            {"dragon_fruit", "textures/entity/form/dragon_scales.png", false},
            {"buddha_fruit", "textures/entity/form/buddha_gold.png", false},
            {"nika_fruit", "textures/entity/form/gear5_glow.png", true},
            {"quake_fruit", "textures/entity/form/chakra_cloak.png", true},
            {"naruto_scroll", "textures/entity/nine_tails_ninja_awakened.png", false},
        };
        for (Object[] f : forms) {
            // Each form gets its own Session; stop closes the previous one and resets the camera,
            // and is skipped on the first pass while s is still null.
            if (s != null) stop();
            s = new Session();
            s.eat((String) f[0]);
            s.key(GLFW.GLFW_KEY_R);
            List<String> behind = frame(true);
            assertTrue(behind.contains((String) f[1]), f[0] + " " + behind);
            // f[2] says whether the player's own skin stays visible beside the form's texture, for
            // example true for nika_fruit with its gear5 glow.
            assertEquals(f[2], skin(behind), f[0] + " " + behind);
        }
        // the chakra form's skin is only lent for the body: the first-person hand keeps the player's own
        assertTrue(skin(frame(false)));
    }

    @Test
    void armamentHakiCoatsTheArmsUntilItIsReleased() {
        s = new Session();
        s.key(GLFW.GLFW_KEY_V);
        for (boolean behind : new boolean[] {true, false}) {
            List<String> drawn = frame(behind);
            int arm = drawn.indexOf("textures/entity/form/haki_arm.png");
            // The coat must come directly after a skin draw and be followed by haki_sheen in both
            // views; arm > 0 also rejects a missing coat (-1) or one drawn first.
            assertTrue(arm > 0 && drawn.get(arm - 1).startsWith(SKIN), "coated over the arm " + drawn);
            assertEquals("textures/entity/form/haki_sheen.png", drawn.get(arm + 1));
        }
        s.key(GLFW.GLFW_KEY_V);
        assertFalse(frame(true).contains("textures/entity/form/haki_arm.png"));
        assertFalse(frame(false).contains("textures/entity/form/haki_arm.png"));
    }
}
