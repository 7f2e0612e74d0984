/*
 * Drives one Session through each held weapon, checking chat lines, cooldowns kept in the player's
 * persistent data and effects on zombies. The Bisento steps depend on their order: its quake move
 * 1 cooldown stays unset through a plain use and 20 ticks, and only the later m_21253_ call starts
 * it.
 */
package com.dorlelia;

import static org.junit.jupiter.api.Assertions.*;

import example.Session;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Jobs 13 and 14: the Bisento and the Gryphon in the player's hand. */
class WeaponsTest {
    final Session s = new Session();

    @AfterEach
    void close() { s.close(); }

    /**
     * Subtracts s.level.m_46467_() from the long stored under Moves.cdKey(set, move), so a stored
     * 130 read at 100 gives 30 ticks left; zero or below reads as no cooldown.
     */
    long cooldown(String set, int move) { return s.player.getPersistentData().m_128454_(Moves.cdKey(set, move)) - s.level.m_46467_(); }

    @Test
    void theBisentoCyclesItsModeChargesCastsAndKnocksBack() {
        s.eat("quake_fruit");
        ItemStack bisento = s.hold("bisento");
        s.sneak(true);
        s.use();
        assertEquals(1, BisentoItem.mode(bisento));
        assertTrue(JobSteps.said(s, "Shaker"));
        s.sneak(false);
        s.use();
        s.tick(20);
        assertTrue(cooldown("quake", 1) <= 0);
        s.player.m_21253_();
        assertTrue(cooldown("quake", 1) > 0);
        assertTrue(JobSteps.said(s, "Shaker!"));
        Zombie mob = s.zombie(0, 64, 2, false);
        s.player.m_5706_(mob);
        assertTrue(mob.m_20184_().f_82481_ > 1.5);
    }

    @Test
    void theGryphonRevealsLifeNearbyAndCastsTheShanksSet() {
        // One zombie 40 blocks off and one 70 off: the effect must reach only the nearer one.
        Zombie near = s.zombie(0, 64, 40, false), far = s.zombie(0, 64, -70, false);
        s.hold("gryphon");
        s.use();
        assertTrue(near.m_21023_(MobEffects.f_19619_));
        assertFalse(far.m_21023_(MobEffects.f_19619_));
        assertFalse(s.player.m_21023_(MobEffects.f_19619_));
        assertTrue(JobSteps.said(s, "Observation Haki!"));
        s.key(GLFW.GLFW_KEY_H);
        assertTrue(cooldown("shanks", 0) > 0);
    }
}
