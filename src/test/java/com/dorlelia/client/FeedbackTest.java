package com.dorlelia.client;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlelia.Anim;
import com.dorlelia.Fruits;
import com.dorlelia.Net;
import com.mojang.blaze3d.systems.RenderSystem;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import com.dorlelia.JobSteps;
import example.Session;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 19: player animations, camera shake, the impact frame and ninja movement. */
class FeedbackTest {
    static final String INVERT = "blendFunc ONE_MINUS_DST_COLOR ONE_MINUS_SRC_ALPHA ZERO ONE";
    Session s;

    @AfterEach
    void stop() {
        KeyMapping.set(GLFW.GLFW_KEY_W, false);
        s.sneak(false);
        s.client.f_91066_.m_231935_().m_231514_(false);
        s.close();
    }

    /** The animation the player's dorlelia:moves layer plays, or null. */
    String animation() {
        Object layer = PlayerAnimationAccess.getPlayerAssociatedData(s.client.f_91074_).get(ClientAnim.LAYER);
        Object playing = ((ModifierLayer<?>) layer).getAnimation();
        return playing == null ? null : ((KeyframeAnimationPlayer) playing).getData().id.m_135815_();
    }

    /** How far one frame's camera turned away from where the player looks. */
    float shakeYaw() {
        s.client.frame(0);
        return Math.abs(s.client.f_91063_.m_109153_().m_90590_() - s.client.f_91074_.m_146908_());
    }

    /** The largest turn over many frames of one tick: the strength the shake has at that tick. */
    float shakeStrength() {
        float max = 0;
        for (int i = 0; i < 300; i++) max = Math.max(max, shakeYaw());
        return max;
    }

    /** Lets a shake and an impact flash left by an earlier game run out (both are the client's, kept across games; the flash lasts real time). */
    void calm() throws InterruptedException {
        for (int t = 0; t < 200 && shakeYaw() > 0; t++) s.tick(1);
        for (int t = 0; t < 100 && ImpactFrame.mode >= 0; t++) { Thread.sleep(10); s.client.frame(0); }
    }

    /** A message from the server to the player. */
    void send(Object message) {
        Net.CH.send(PacketDistributor.PLAYER.with(() -> s.player), message);
    }

    void block(int x, int y, int z, Block b) {
        s.level.m_7731_(new BlockPos(x, y, z), b.m_49966_(), 3);
    }

    @Test
    void aPunchPlaysItsAnimationShakesTheCameraAndFlashesTheImpactFrame() throws InterruptedException {
        s = new Session();
        s.eat("training_log");
        calm();
        s.key(GLFW.GLFW_KEY_H); // Normal Punch
        assertEquals("quake_punch", animation());
        assertEquals(0f, shakeYaw());
        s.tick(4); // the punch lands
        RenderSystem.CHANGES.clear();
        assertTrue(shakeYaw() > 0);
        assertTrue(RenderSystem.CHANGES.contains("disableDepthTest"), "the impact frame is drawn over the screen");
        s.tick(12);
        assertEquals(0f, shakeYaw(), "the shake ran out");
    }

    @Test
    void theNinjaRestsOnWaterAndClimbsWallsUnlessSneaking() {
        s = new Session();
        LocalPlayer p = s.client.f_91074_;
        block(0, 63, 0, Blocks.f_49990_);
        block(0, 64, 0, Blocks.f_49990_); // the player stands in water, its surface at 64 + 8/9
        s.tick(1);
        assertTrue(p.m_20184_().f_82480_ < 0, "no lift without the ninja");
        s.eat("naruto_scroll");
        double lift = p.m_20184_().f_82480_;
        assertTrue(lift > 0 && lift <= 0.42, "lifted toward the surface, at most 0.42 a tick: " + lift);
        s.tick(12);
        double y = p.m_20186_();
        s.tick(1);
        assertEquals(y, p.m_20186_(), "resting on the water");
        assertTrue(y > 64.79 && p.m_20184_().f_82480_ == 0, "at the surface: " + y);
        s.sneak(true);
        s.tick(3);
        assertTrue(p.m_20186_() < y, "sneaking sinks");
        s.sneak(false);
        // dry land again, a wall two blocks ahead, and the forward key held
        block(0, 63, 0, Blocks.f_50069_);
        block(0, 64, 0, Blocks.f_50016_);
        for (int h = 64; h < 70; h++) block(0, h, 2, Blocks.f_50069_);
        KeyMapping.set(GLFW.GLFW_KEY_W, true);
        for (int t = 0; t < 30 && !p.f_19862_; t++) s.tick(1);
        assertTrue(p.f_19862_);
        assertEquals(0.26, p.m_20184_().f_82480_, 1e-9, "climbing");
    }

    @Test
    void aWeakerShakeWaitsUntilTheStrongerOneHasFaded() throws InterruptedException {
        s = new Session();
        calm();
        send(new Net.Shake(8, 20));
        send(new Net.Shake(2, 20));
        assertEquals(8, shakeStrength(), 0.4);
        s.tick(15); // 5 of 20 ticks left: 8 has faded to 2
        assertEquals(2, shakeStrength(), 0.1);
        send(new Net.Shake(3, 10));
        assertEquals(3, shakeStrength(), 0.15);
        s.tick(10);
        assertEquals(0f, shakeYaw());
    }

    @Test
    void aLowerImpactModeWaitsForAHigherOneAndTheFlashOptionTonesItDown() {
        s = new Session();
        send(new Net.Impact(ImpactFrame.SHATTER, 4));
        send(new Net.Impact(ImpactFrame.FOCUS, 4)); // lower: left out while the shatter runs
        RenderSystem.CHANGES.clear();
        s.client.frame(0);
        assertTrue(RenderSystem.CHANGES.contains(INVERT), "the shatter inverts the screen");
        s.client.f_91066_.m_231935_().m_231514_(true); // the accessibility option against flashes
        send(new Net.Impact(ImpactFrame.SHATTER, 4));
        RenderSystem.CHANGES.clear();
        s.client.frame(0);
        assertTrue(RenderSystem.CHANGES.contains("disableDepthTest"));
        assertFalse(RenderSystem.CHANGES.contains(INVERT), "no inversion with the option on");
    }

    @Test
    void everyAnimationTheServerSendsIsFound() {
        s = new Session();
        Set<String> ids = new TreeSet<>(List.of("armament_coat", "conqueror_roar", "dragon_roar", "gear5_dance",
                "hand_seal_long", "power_up", "rasengan_dash", "heel_drop", "mochi_slam", "throw", "slash_horizontal",
                "slash_up", "slash_down", "ground_slam", "sky_raise_long", "quake_punch", "double_thrust"));
        for (String set : Fruits.ALL.keySet())
            for (int i = 0; i < 6; i++) if (Anim.forMove(set, i) != null) ids.add(Anim.forMove(set, i));
        for (String id : ids) { // in name order, so each differs from the one before
            Anim.play(s.player, id);
            assertEquals(id, animation(), id);
        }
        Anim.play(s.player, "no_such_animation");
        assertEquals(((TreeSet<String>) ids).last(), animation(), "an unknown name leaves the layer as it was");
    }
}
