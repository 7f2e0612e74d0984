/*
 * Covers gaining a power by eating a fruit or using a power item, casting a move by key, and
 * transforming into the awakened move set. Each test shares one session, and now() gives the game
 * time used to work out expected cooldown expiries. Checks read the player's saved data, the HUD
 * messages delivered, and what changed in the level.
 */
package com.dorlelia;

import static org.junit.jupiter.api.Assertions.*;

import example.Session;
import net.minecraft.core.BlockPos;
import net.minecraftforge.network.NetworkDirection;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Jobs 2 to 5: gaining a power by eating or reading, casting its moves, transforming. */
class PowersTest {
    final Session s = new Session();

    @AfterEach
    void close() { s.close(); }

    long now() { return s.level.m_46467_(); }

    @Test
    void eatingTheFirstFruitGivesItsPower() {
        s.eat("quake_fruit");
        assertEquals("quake", DorleLia.fruit(s.player));
        // The stack in hand is empty afterwards, so the fruit was used up.
        assertTrue(s.player.m_21205_().m_41619_());
        assertTrue(JobSteps.sent(Net.Hud.class).stream().anyMatch(h -> h.fruit.equals("quake")));
        assertTrue(s.player.m_21023_(MobEffects.f_19604_));
        assertTrue(s.level.sounds.stream().anyMatch(p -> p.sound() == SoundEvents.f_215771_));
    }

    @Test
    void aPowerItemSetsThePowerAndIsUsedUpUnlessCreative() {
        // The returned stack is kept to see whether using it empties it.
        ItemStack scroll = s.hold("naruto_scroll");
        s.use();
        assertEquals("naruto", DorleLia.fruit(s.player));
        assertTrue(JobSteps.said(s, "You read the Naruto Scroll!"));
        assertTrue(scroll.m_41619_());
        s.player.m_143403_(GameType.CREATIVE);
        ItemStack eyes = s.hold("six_eyes");
        s.use();
        assertEquals("gojo", DorleLia.fruit(s.player));
        assertTrue(JobSteps.said(s, "Your old power is gone."));
        // In creative the item still changes the power, replacing naruto, but the stack keeps its
        // count of 1.
        assertEquals(1, eyes.m_41613_());
    }

    @Test
    void aMoveKeyCastsTheMoveThroughTheChannel() {
        s.eat("quake_fruit");
        Zombie mob = s.zombie(0, 64, 6, false);
        // Cleared so the check sees only what this key press sent.
        SimpleChannel.DELIVERED.clear();
        s.key(GLFW.GLFW_KEY_H);
        assertTrue(SimpleChannel.DELIVERED.stream().anyMatch(d -> d.message() instanceof Net.UseMove
                && d.direction() == NetworkDirection.PLAY_TO_SERVER && d.channel().toString().equals("dorlelia:main")));
        assertEquals(now() + 30, s.player.getPersistentData().m_128454_(Moves.cdKey("quake", 0)));
        // Quake is in slot one, so its move 0 cooldown of 30 lands in HUD slot 0.
        assertTrue(JobSteps.sent(Net.Hud.class).stream().anyMatch(h -> h.cd[0] == 30));
        // Twenty ticks let the move land: the zombie 6 blocks away loses health and the block at
        // (0, 63, 10) is changed.
        s.tick(20);
        assertTrue(mob.m_21223_() < mob.m_21233_());
        assertNotEquals(Blocks.f_50440_.m_49966_(), s.level.m_8055_(new BlockPos(0, 63, 10)));
    }

    @Test
    void transformingSwapsInTheAwakenedMovesUntilItEnds() {
        s.eat("quake_fruit");
        s.key(GLFW.GLFW_KEY_R);
        assertEquals("quake", Transform.active(s.player));
        assertTrue(s.player.m_21023_(MobEffects.f_19600_));
        assertTrue(JobSteps.said(s, "Player awakened Quake!"));
        s.key(GLFW.GLFW_KEY_H);
        // While transformed, H stores its cooldown under aw_quake; the plain quake key still reads
        // 0.
        assertTrue(s.player.getPersistentData().m_128454_(Moves.cdKey("aw_quake", 0)) > now());
        assertEquals(0, s.player.getPersistentData().m_128454_(Moves.cdKey("quake", 0)));
        s.tick(30);
        s.key(GLFW.GLFW_KEY_R);
        assertEquals("", Transform.active(s.player));
        assertTrue(JobSteps.said(s, "Transformation ended."));
        // Right after it ends, R doesn't transform again and reports the wait instead.
        s.key(GLFW.GLFW_KEY_R);
        assertEquals("", Transform.active(s.player));
        assertTrue(JobSteps.said(s, "Transform ready in 30s"));
    }
}
