package com.dorlelia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import example.Session;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 10: Mahoraga studies what keeps hitting it and adapts. The player is creative, so Mahoraga can't end the study early. */
class MahoragaTest {
    final Session s = new Session();
    Mahoraga m;

    @BeforeEach
    void spawn() {
        s.player.m_143403_(GameType.CREATIVE);
        m = BossKit.egg(s, "mahoraga", 4);
    }

    @AfterEach
    void close() { s.close(); }

    @Test
    void theSameKindOfDamageHurtsLessOnceAdaptedTo() {
        assertEquals(m.m_21233_(), m.m_21223_());
        BossKit.armament(s);
        float[] blow = new float[5];
        for (int i = 0; i < 5; i++) { blow[i] = BossKit.blow(s, m); s.tick(10); }
        // the fourth fist blow completes the study: from the fifth on, fists do 45%
        assertEquals(1.2f, blow[0], 1e-4);
        assertEquals(1.2f * 0.45f, blow[4], 1e-4);
        assertTrue(JobSteps.said(s, "Mahoraga adapted to Fist (stage 1)"));
    }

    @Test
    void fullyAdaptedToAFruitItCountersAndTakesOverItsMoves() {
        ground(0, 0);
        s.eat("dark_fruit");
        BossKit.armament(s);
        for (int i = 0; i < 30 && m.stolen.isEmpty(); i++) cast();
        assertTrue(JobSteps.said(s, "Mahoraga adapted to Dark (stage 2)"));
        assertTrue(JobSteps.said(s, "Mahoraga adapted to Dark (stage 3)"));
        assertTrue(JobSteps.said(s, "Mahoraga stole Dark!"));
        // fully adapted: the fruit does nothing any more, and an attempt that reaches it is countered
        for (int i = 0; i < 20 && m.counterCd == 0; i++) {
            float before = m.m_21223_();
            cast();
            assertTrue(m.m_21223_() >= before);
        }
        assertTrue(m.counterCd > 0);
        // and it fights with the dark fruit's own moves, awakened ones once it has awakened; the creative player is no
        // target of its own, so a fist blow brings it back into the fight whenever it has let its attacker go (blows
        // any more often would teach it fists for good, and then it lets the player go for good)
        var shouts = java.util.stream.Stream.of("dark", "aw_dark").flatMap(f -> Arrays.stream(Fruits.get(f).moves()))
                .map(k -> "Mahoraga: " + Component.m_237115_("shout.dorlelia." + k).getString()).toList();
        BooleanSupplier usesDark = () -> shouts.stream().anyMatch(x -> JobSteps.said(s, x));
        // the dark moves left craters and debris here, which would hide the player from it: the fight moves on to
        // untouched ground
        ground(40, 40);
        Vec3 fresh = new Vec3(40.5, 64, 40.5);
        m.m_6021_(40.5, 64, 44.5);
        for (int i = 0; i < 100 && !usesDark.getAsBoolean(); i++) { if (m.foe() == null) BossKit.blow(s, m); BossKit.fight(s, fresh, 20, usesDark); }
        assertTrue(usesDark.getAsBoolean());
    }

    /** The fight around x, z stands on ground down to the bottom of the level, so craters don't open onto the void. */
    void ground(int x0, int z0) {
        for (int x = x0 - 16; x < x0 + 16; x++) for (int z = z0 - 16; z < z0 + 16; z++) for (int y = s.level.m_141937_(); y < 58; y++)
            s.level.m_7731_(new BlockPos(x, y, z), Blocks.f_50069_.m_49966_(), 3);
    }

    /** The player faces Mahoraga and casts its first dark move (key H), then lets it land. */
    void cast() {
        s.player.m_7618_(EntityAnchorArgument.Anchor.EYES, m.m_20182_().m_82520_(0, 2, 0));
        s.press(GLFW.GLFW_KEY_H);
        BossKit.fight(s, 10, () -> false);
    }

    @Test
    void harmfulEffectsWearOffForGoodAndItGrowsWithTheFight() {
        BossKit.armament(s);
        m.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 400, 0));
        s.tick(60);
        assertFalse(m.m_21023_(MobEffects.f_19612_));
        assertFalse(m.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 400, 0)));
        assertTrue(JobSteps.said(s, "Mahoraga adapted to " + MobEffects.f_19612_.m_19482_().getString() + " (stage 3)"));
        // a minute into the fight: it says so, grows faster, and learns in three blows instead of four
        m.combat = 1199; // set, not fought out: a minute of ticks, and the blows that keep it a fight would count as lessons below
        BossKit.blow(s, m);
        s.tick(1);
        assertTrue(JobSteps.said(s, "Mahoraga grows stronger (x1.5)"));
        for (int i = 0; i < 2; i++) { s.tick(10); BossKit.blow(s, m); }
        assertEquals(1, m.stage.get("fist"));
        // its speed is raised every 200 ticks: +12% a minute of the fight
        do s.tick(1); while (m.f_19797_ % 200 != 0);
        assertEquals(0.36 * (1 + 0.12 * m.combat / 1200.0), m.m_21051_(Attributes.f_22279_).m_22115_(), 1e-9);
        assertTrue(m.combat > 1200);
    }

    @Test
    void itsAdaptationsSurviveASaveAndALoad() {
        BossKit.armament(s);
        for (int i = 0; i < 4; i++) { BossKit.blow(s, m); s.tick(10); }
        assertEquals(1, m.stage.get("fist"));
        Mahoraga loaded = (Mahoraga) m.m_6095_().m_20615_(s.level);
        loaded.m_20258_(m.m_20240_(new CompoundTag()));
        assertEquals(1, loaded.stage.get("fist"));
    }

    @Test
    void knockedOffTheFloorItDiesInTheVoid() {
        m.m_6021_(80.5, 64, 4.5); // past the edge of the floor, which has no bottom
        // out-of-world damage, 4 a blow, wears down its 1024 health, heals and all
        for (int t = 0; t < 12000 && m.m_6084_(); t++) s.tick(1);
        assertFalse(m.m_6084_());
        assertTrue(m.m_20186_() < s.level.m_141937_() - 64);
    }
}
