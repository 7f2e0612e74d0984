package com.dorlelia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import example.Session;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 9: the warlord bosses, spawned from their eggs, and the rules of their fight. */
class BossTest {
    final Session s = new Session();

    @AfterEach
    void close() { s.close(); }

    /** A move of the boss's current set was announced to the player by name. */
    static boolean shouted(Session s, FruitUser b, int slot) {
        var set = Fruits.get(b.set());
        return JobSteps.said(s, b.m_5446_().getString() + ": " + Component.m_237115_("shout.dorlelia." + set.moves()[slot]).getString());
    }

    @Test
    void aBossFromItsEggHuntsThePlayerWithItsMovesAndCombos() {
        BossKit.sturdy(s);
        FruitUser b = BossKit.egg(s, "shanks", 6);
        // the spawn gear and stats: the Gryphon in hand, shanks's hard hits, at full (host-capped) health
        assertSame(DorleLia.GRYPHON.get(), b.m_21205_().m_41720_());
        assertEquals(45, b.m_21133_(Attributes.f_22281_));
        assertEquals(b.m_21233_(), b.m_21223_());
        // it finds the player, hurts it, starts a melee combo and casts one of its fruit's moves
        assertTrue(BossKit.fight(s, 400, () -> s.player.m_21223_() < 1024 && b.busyUntil > 0
                && (shouted(s, b, 0) || shouted(s, b, 1) || shouted(s, b, 2) || shouted(s, b, 3) || shouted(s, b, 4))));
        assertSame(s.player, b.m_5448_());
    }

    @Test
    void enrageLastStandAndAwakening() {
        BossKit.sturdy(s);
        FruitUser b = BossKit.egg(s, "quake", 6);
        BossKit.armament(s);
        float max = b.m_21233_();
        b.m_21153_(max * 0.45f);
        s.tick(1);
        // below half health: enraged, healed by a tenth, and the player warned
        assertTrue(b.enraged);
        assertTrue(b.m_21223_() >= max * 0.549f);
        assertTrue(JobSteps.said(s, "Quake Warlord is enraged!"));
        // until awakened no blow takes the last hit point, however hard (the cap lets 4% through)
        b.m_21153_(10);
        s.player.m_21051_(Attributes.f_22281_).m_22100_(100);
        BossKit.blow(s, b);
        assertEquals(1, b.m_21223_());
        assertTrue(b.m_6084_());
        s.tick(1);
        // the last stand: invulnerable while the awakening runs, healing as it charges
        assertTrue(b.awakened);
        assertTrue(JobSteps.said(s, "Quake Warlord makes a last stand!"));
        assertEquals(0, BossKit.blow(s, b));
        BossKit.fight(s, 80, () -> b.awakenAnim == 0);
        assertTrue(b.m_21223_() > max * 0.4f);
        assertTrue(JobSteps.said(s, "Quake Warlord has awakened!"));
        // the awakened phase opens with its ultimate, which then waits 420 ticks
        assertEquals("aw_quake", b.set());
        assertTrue(shouted(s, b, 5));
        assertEquals(420, b.cd[5]);
    }

    /** An operator turns the mod's game rule off, as a player does. */
    static void ultimatesOff(Session s) {
        s.server.op(s.player, 2);
        assertEquals(1, s.server.execute(s.player, "/gamerule dorleliaMobUltimates false"));
        assertTrue(JobSteps.said(s, "Gamerule dorleliaMobUltimates is now set to: false"));
    }

    @Test
    void theGameRuleHoldsTheUltimates() {
        ultimatesOff(s);
        BossKit.sturdy(s);
        FruitUser b = BossKit.egg(s, "quake", 6);
        b.m_21153_(b.m_21233_() * 0.45f);
        s.tick(1);
        assertTrue(b.enraged);
        assertTrue(b.cd[5] > 0); // enraging no longer frees the ultimate
        assertTrue(BossKit.fight(s, 200, () -> b.cd[5] == 0)); // and with its cooldown run out, she still never picks it
        BossKit.fight(s, 150, () -> false);
        assertFalse(shouted(s, b, 5));
        b.m_21153_(b.m_21233_() * 0.1f);
        BossKit.fight(s, 80, () -> b.awakened && b.awakenAnim == 0);
        assertEquals(600, b.cd[5]); // the awakened phase opens without it, and holds it back
        assertFalse(shouted(s, b, 5));
    }

    @Test
    void damageInAndOut() {
        BossKit.sturdy(s);
        FruitUser b = BossKit.egg(s, "quake", 6);
        BossKit.armament(s);
        // in: a blow of 1 is cut to 0.75, Armament raises it to 1.2
        assertEquals(1.2f, BossKit.blow(s, b), 1e-4);
        // the cap: 4% of max health per 10-tick window, whatever the blows
        float cap = b.m_21233_() * 0.04f;
        s.player.m_21051_(Attributes.f_22281_).m_22100_(100);
        assertEquals(cap - 1.2f, BossKit.blow(s, b), 1e-3);
        assertEquals(0, BossKit.blow(s, b));
        s.tick(10);
        assertEquals(cap, BossKit.blow(s, b), 1e-3);
        // out: her melee blow of 30 (as the host's melee goal strikes) hits a player x1.25, anything else x3.5
        float h = s.player.m_21223_();
        s.player.f_19802_ = 0;
        b.m_7327_(s.player);
        assertEquals(37.5f, h - s.player.m_21223_(), 1e-3);
        IronGolem golem = EntityType.f_20460_.m_262496_(s.level, new BlockPos(3, 64, 3), MobSpawnType.COMMAND);
        b.m_7327_(golem); // 105 of its 100 health
        assertFalse(golem.m_6084_());
        // enraged: x1.5 against a player
        b.m_21153_(b.m_21233_() * 0.45f);
        s.tick(1);
        h = s.player.m_21223_();
        s.player.f_19802_ = 0;
        b.m_7327_(s.player);
        assertEquals(45f, h - s.player.m_21223_(), 1e-3);
    }

    @Test
    void sheSidestepsBlowsUnlessArmamentHakiLandsThem() {
        FruitUser b = BossKit.egg(s, "quake", 6);
        int dodged = 0;
        for (int i = 0; i < 60; i++) {
            Vec3 at = b.m_20182_();
            float hp = b.m_21223_();
            BossKit.blow(s, b);
            Vec3 step = b.m_20182_().m_82546_(at);
            if (step.m_82556_() == 0) continue;
            dodged++;
            // 3 to 5 blocks sideways, across the line from the player, untouched
            assertEquals(hp, b.m_21223_());
            assertEquals(0, step.f_82480_, 1e-6);
            assertTrue(step.m_82553_() >= 3 && step.m_82553_() <= 5, step.toString());
            assertEquals(0, step.m_82541_().m_82526_(at.m_82546_(s.player.m_20182_()).m_82542_(1, 0, 1).m_82541_()), 1e-6);
        }
        assertTrue(dodged > 0);
        BossKit.armament(s);
        Vec3 at = b.m_20182_();
        for (int i = 0; i < 30; i++) BossKit.blow(s, b);
        assertEquals(at, b.m_20182_());
    }

    @Test
    void aSlainBossDropsItsPowerButNotItsWeapon() {
        // ultimates off, so the awakened phase doesn't open with the ultimate that shields her
        ultimatesOff(s);
        FruitUser b = BossKit.egg(s, "quake", 6);
        BossKit.sturdy(s);
        BossKit.armament(s);
        b.m_21153_(b.m_21233_() * 0.1f); // enraged (+10%) and still below 22%: the last stand
        BossKit.fight(s, 80, () -> b.awakened && b.awakenAnim == 0);
        b.m_21153_(5); // worn down: awakened, nothing holds her at 1 any more
        s.player.m_21051_(Attributes.f_22281_).m_22100_(10);
        BossKit.blow(s, b);
        assertFalse(b.m_6084_());
        var drops = s.level.m_6443_(ItemEntity.class, new AABB(b.m_20183_()).m_82400_(3), e -> true).stream()
                .map(e -> e.m_32055_().m_41720_()).toList();
        assertEquals(List.of(DorleLia.FRUIT.get()), drops); // the quake fruit, and no bisento
    }

    @Test
    void anAwakenedBossStaysAwakenedThroughASaveAndALoad() {
        FruitUser b = BossKit.egg(s, "quake", 6);
        b.m_21153_(b.m_21233_() * 0.1f);
        s.tick(1);
        assertTrue(b.enraged && b.awakened);
        FruitUser loaded = (FruitUser) b.m_6095_().m_20615_(s.level);
        loaded.m_20258_(b.m_20240_(new CompoundTag()));
        assertTrue(loaded.enraged);
        assertTrue(loaded.awakened);
        assertEquals("aw_quake", loaded.set());
        assertEquals(b.m_21223_(), loaded.m_21223_());
    }
}
