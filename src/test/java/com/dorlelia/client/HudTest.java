package com.dorlelia.client;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlelia.JobSteps;
import example.Session;
import java.util.List;
import net.minecraft.world.InteractionHand;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 8: the skill HUD overlay (skill_bar), fed by the server's Net.Hud. */
class HudTest {
    Session s;

    @AfterEach
    void stop() { s.close(); }

    /** The first n strings the HUD drew. */
    List<String> top(int n) {
        List<String> hud = s.screen();
        // Math.min keeps subList in range when the HUD drew fewer than n strings, as when it is
        // hidden and drew none.
        return hud.subList(0, Math.min(n, hud.size()));
    }

    @Test
    void showsTheSyncedSetWithItsCooldownsAndKeyIHidesIt() {
        s = new Session();
        SkillHud.visible = true; // as an earlier game may have left it (key I)
        s.eat("quake_fruit");
        assertEquals(List.of("Quake", "H", "Punch", "✔", "J", "Shaker", "✔", "K", "Split", "✔", "U", "Sky", "✔",
                "B", "Tsunami", "✔", "Y", "Quake Ult", "✔", "I: toggle HUD"), s.screen());
        s.key(GLFW.GLFW_KEY_H);
        assertEquals(List.of("Quake", "H", "Punch", "1.5", "J", "Shaker", "✔"), top(7)); // 30 ticks
        s.tick(10);
        // After 10 of the 30 ticks, 20 remain and show as 1.0, so the shown value is ticks divided
        // by 20 with one decimal.
        assertEquals("1.0", s.screen().get(3));
        s.key(GLFW.GLFW_KEY_I);
        assertEquals(List.of(), s.screen());
        s.key(GLFW.GLFW_KEY_I);
        assertEquals("Quake", s.screen().get(0));
    }

    @Test
    void sneakingShowsTheSecondFruitAndTheGryphonShowsShanks() {
        s = new Session();
        SkillHud.visible = true;
        s.eat("dark_fruit");
        s.eat("quake_fruit"); // taken in by the Darkness as the second fruit
        List<String> hud = s.screen();
        assertEquals(List.of("Dark", "H", "Kurouzu"), hud.subList(0, 3));
        assertEquals(List.of("Sneak: Quake", "I: toggle HUD"), hud.subList(hud.size() - 2, hud.size()));
        s.sneak(true);
        s.tick(1);
        // While sneaking, the second fruit's set takes the first slot, with a SHIFT entry and
        // ⇧-prefixed keys.
        assertEquals(List.of("Quake", "SHIFT", "⇧H", "Punch"), top(4));
        s.sneak(false);
        s.hold("gryphon");
        s.tick(1);
        hud = s.screen();
        assertEquals(List.of("Shanks", "H", "Griffon Thrust", "✔"), hud.subList(0, 4));
        assertFalse(hud.contains("Sneak: Quake"));
        s.key(GLFW.GLFW_KEY_H);
        assertEquals(List.of("Shanks", "H", "Griffon Thrust", "1.5"), top(4)); // the Gryphon's own cooldowns
        s.key(GLFW.GLFW_KEY_R); // the Gryphon's awakening
        s.tick(5);
        assertEquals(List.of("Awakened Shanks", "Awakened", "H", "Haki Flash", "✔"), top(5));
    }
}
