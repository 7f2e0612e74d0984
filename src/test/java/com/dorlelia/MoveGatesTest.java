/*
 * Sends move keys through the channel and reads the last action-bar text to see which gate stopped
 * a cast. A cast is refused with no power, while frozen, while sealed, and while on cooldown;
 * creative mode skips the cooldown. Further tests cover a sneaking cast choosing the second fruit,
 * Ope moves that need an open Room, and Nika's finisher being used once.
 */
package com.dorlelia;

import static com.dorlelia.JobSteps.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import example.Session;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The gates of Moves.use, each reached by a move key sent through the channel. */
class MoveGatesTest {
    @Test
    void gatesStopACastUntilTheyOpen() {
        Session s = new Session();
        try {
            s.key(GLFW_KEY_H);
            assertEquals("You have no power.", bar(s));
            s.eat("quake_fruit");
            var data = s.player.getPersistentData();
            // Set 100 ticks past the current game time, so it is still in force when the key
            // arrives.
            data.m_128356_(GojoTasks.FROZEN, s.level.m_46467_() + 100);
            s.key(GLFW_KEY_H);
            assertEquals("You are frozen!", bar(s));
            // Each gate is cleared before the next is set, so every message comes from one gate
            // alone.
            data.m_128473_(GojoTasks.FROZEN);
            data.m_128356_("dorlelia_sealed_until", s.level.m_46467_() + 100);
            s.key(GLFW_KEY_H);
            assertEquals("Your powers are sealed!", bar(s));
            // A sealed cast is refused before any cooldown is stored for quake move 0.
            assertFalse(data.m_128441_(Moves.cdKey("quake", 0)));
            data.m_128473_("dorlelia_sealed_until");
            // two presses in one tick: the cast stores its cooldown, the second meets it
            int n = s.player.messages.size();
            s.press(GLFW_KEY_H);
            s.key(GLFW_KEY_H);
            // The cooldown of 30 ticks is shown as 1.5s, at 20 ticks a second.
            assertEquals(List.of("Punch!", "Punch is on cooldown: 1.5s"), said(s, n));
            // The clock hasn't moved since the first press, so the stored expiry is still exactly
            // now + 30.
            assertEquals(s.level.m_46467_() + 30, data.m_128454_(Moves.cdKey("quake", 0)));
            // creative casts through the cooldown
            s.player.m_150110_().f_35937_ = true;
            // The cooldown stored above is still running, yet the cast goes through.
            s.key(GLFW_KEY_H);
            assertEquals("Punch!", bar(s));
        } finally {
            s.close();
        }
    }

    @Test
    void sneakingCastsTheSecondFruitOnlyWhenThereIsOne() {
        Session s = new Session();
        try {
            s.eat("quake_fruit");
            s.sneak(true);
            s.key(GLFW_KEY_J);
            // With only one fruit, sneaking still casts that fruit: J gives quake's Shaker.
            assertEquals("Shaker!", bar(s));
            s.eat("dark_fruit");
            // Quake now sits in slot two, so sneaking H casts its Punch, while H without sneaking
            // casts dark's Kurouzu.
            s.key(GLFW_KEY_H);
            assertEquals("Punch!", bar(s));
            s.sneak(false);
            s.key(GLFW_KEY_H);
            assertEquals("Kurouzu!", bar(s));
        } finally {
            s.close();
        }
    }

    @Test
    void opeMovesNeedTheRoomAndTheRoomOpensOnce() {
        Session s = new Session();
        try {
            s.eat("ope_fruit");
            s.key(GLFW_KEY_J);
            assertEquals("Open a Room first.", bar(s));
            s.key(GLFW_KEY_H);
            assertEquals("Room!", bar(s));
            // One tick lets the Room open, so the next H is refused and J's Shambles can cast.
            s.tick(1);
            s.key(GLFW_KEY_H);
            assertEquals("Your Room is already open.", bar(s));
            s.key(GLFW_KEY_J);
            assertEquals("Shambles!", bar(s));
        } finally {
            s.close();
        }
    }

    @Test
    void nikasIslandFistIsUsedOncePerSunGod() {
        Session s = new Session();
        try {
            s.eat("nika_fruit");
            s.key(GLFW_KEY_Y);
            assertEquals("Sun God!", bar(s));
            s.tick(1);
            // the HUD shows the finisher as ready while Sun God lasts
            s.key(GLFW_KEY_J);
            // HUD slot 12 reads 1 while the finisher is ready, and drops to 0 once it is used.
            assertEquals(1, last(Net.Hud.class).cd[12]);
            // move 5 is now the Island Fist, cast despite Sun God's own cooldown, and only once
            s.key(GLFW_KEY_Y);
            assertEquals("Island Fist!", bar(s));
            // The finisher flag is cleared by the cast, which is why the third Y is refused.
            assertFalse(s.player.getPersistentData().m_128471_("dorlelia_finisher"));
            assertEquals(0, last(Net.Hud.class).cd[12]);
            s.key(GLFW_KEY_Y);
            assertEquals("The finisher was already used.", bar(s));
        } finally {
            s.close();
        }
    }
}
