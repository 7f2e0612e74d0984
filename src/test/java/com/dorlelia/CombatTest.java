/*
 * Tests the Haki keys and the combat rules tied to eaten fruits, each test in its own Session,
 * which JUnit makes with a fresh instance per test and closes after it. A test plays a player's
 * steps (eating, a key tick, a direct blow, hunting zombies), then checks health, effects, chat
 * lines, saved data or the last HakiState packet.
 */
package com.dorlelia;

import static org.junit.jupiter.api.Assertions.*;

import example.Session;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Jobs 6, 7 and 15: Haki keys and the combat rules a player meets. */
class CombatTest {
    final Session s = new Session();

    @AfterEach
    void close() { s.close(); }

    /**
     * Newest HakiState sent; fails with an index error if none was sent yet.
     */
    Net.HakiState lastHaki() {
        var all = JobSteps.sent(Net.HakiState.class);
        return all.get(all.size() - 1);
    }

    @Test
    void armamentHakiTogglesAndHitsHarder() {
        Zombie mob = s.zombie(0, 64, 2, false);
        s.key(GLFW.GLFW_KEY_V);
        assertTrue(Haki.armament(s.player));
        assertTrue(JobSteps.said(s, "Armament Haki on"));
        assertEquals(s.player.m_19879_(), lastHaki().id);
        assertEquals(1, lastHaki().flags);
        s.player.m_5706_(mob);
        // Armament scales the blow by 1.6: with an attack of 1, a zombie of 20 max health ends at
        // 18.4.
        assertEquals(mob.m_21233_() - 1.6f * (float) s.player.m_21133_(Attributes.f_22281_), mob.m_21223_(), 1e-4);
        s.key(GLFW.GLFW_KEY_V);
        assertFalse(Haki.armament(s.player));
        assertTrue(JobSteps.said(s, "Armament Haki off"));
        assertEquals(0, lastHaki().flags);
    }

    @Test
    void conquerorsHakiWindsUpThenFaintsAWeakMob() {
        Zombie mob = s.zombie(0, 64, 8, true);
        s.key(GLFW.GLFW_KEY_G);
        assertTrue(JobSteps.said(s, "Haoshoku Haki!"));
        // Still unhurt 15 ticks after the key tick, hurt by 25: the wind-up ends between them.
        s.tick(15);
        assertEquals(mob.m_21233_(), mob.m_21223_());
        s.tick(10);
        assertTrue(mob.m_21223_() < mob.m_21233_());
        assertTrue(mob.m_21525_());
        assertTrue(mob.m_21023_(MobEffects.f_19597_));
    }

    @Test
    void aHuntingZombiesHitsSometimesPassThroughALogia() {
        s.eat("pika_fruit");
        s.zombie(0, 64, 3, true);
        // Health is refilled every tick so the zombie's blows can't end the test before the
        // message, for at most 400 ticks.
        for (int t = 0; t < 400 && !JobSteps.said(s, "The hit passes through you!"); t++) {
            s.player.m_21153_(s.player.m_21233_());
            s.tick(1);
        }
        assertTrue(JobSteps.said(s, "The hit passes through you!"));
    }

    @Test
    void nikaRubberTakesNoFallDamage() {
        s.eat("nika_fruit");
        // Twenty blocks above standing height (64), with 40 ticks to land.
        s.player.m_6021_(0.5, 84, 0.5);
        s.tick(40);
        assertTrue(s.player.m_20096_());
        assertEquals(s.player.m_21233_(), s.player.m_21223_());
    }

    @Test
    void dokuCannotBePoisoned() {
        s.eat("doku_fruit");
        s.player.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 0));
        assertFalse(s.player.m_21023_(MobEffects.f_19614_));
    }

    @Test
    void aKageKillIsCountedAsASoul() {
        s.eat("kage_fruit");
        Zombie mob = s.zombie(0, 64, 2, false);
        mob.m_21153_(1f);
        s.player.m_5706_(mob);
        assertFalse(mob.m_6084_());
        // Tag type 8 reads the souls as a string list; the slain zombie's id is its first entry.
        assertEquals("minecraft:zombie", s.player.getPersistentData().m_128437_(Shadows.SOULS, 8).m_128778_(0));
    }
}
