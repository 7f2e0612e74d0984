/*
 * Sends each kind of Net message from the server to the player and reads back what the client
 * handler received after decoding. This checks field values, signs, widths and read limits. The
 * HUD test builds up cooldowns through real casts and checks where each one lands in the 19-slot
 * array.
 */
package com.dorlelia;

import static com.dorlelia.JobSteps.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import example.Session;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Net's messages as the client decodes them from the channel's bytes. */
class NetCodecTest {
    @Test
    void hudCarriesNineteenCooldownsInItsLayout() {
        Session s = new Session();
        try {
            s.eat("quake_fruit");
            s.eat("dark_fruit");
            s.key(GLFW_KEY_H);                    // dark move 0, 40 ticks
            s.sneak(true);
            s.key(GLFW_KEY_H);                    // the second fruit's move 0, 30 ticks
            s.sneak(false);
            s.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(DorleLia.GRYPHON.get()));
            s.key(GLFW_KEY_K);                    // the shanks set's move 2, 80 ticks
            Net.Hud hud = last(Net.Hud.class);
            assertEquals("dark", hud.fruit);
            assertEquals("quake", hud.fruit2);
            // Slots 0 to 5 hold the first fruit's moves, 6 to 11 the second fruit's, and 15 the
            // weapon's move 2. Dark's 40 and quake's 30 have already counted down to 38 and 29 by
            // the time of the last sync, while the shanks' 80 is fresh.
            assertArrayEquals(new int[]{38, 0, 0, 0, 0, 0, 29, 0, 0, 0, 0, 0, 0, 0, 0, 80, 0, 0, 0}, hud.cd);
            // creative sends every cooldown as 0
            s.player.m_150110_().f_35937_ = true;
            s.key(GLFW_KEY_K);
            // An all-zero array of 19, even though the casts above are still cooling down.
            assertArrayEquals(new int[19], last(Net.Hud.class).cd);
        } finally {
            s.close();
        }
    }

    @Test
    void smallMessagesKeepTheirValues() {
        Session s = new Session();
        try {
            send(s, new Net.Shake(2.5f, 3));
            assertEquals(2.5f, last(Net.Shake.class).strength);
            assertEquals(3, last(Net.Shake.class).ticks);
            // An id of 1,000,000 is too large for a byte or a short, so it shows the id keeps its
            // full int width.
            send(s, new Net.Form(1_000_000, 0, 1.75f));
            assertEquals(1_000_000, last(Net.Form.class).id);
            assertEquals(0, last(Net.Form.class).form);
            assertEquals(1.75f, last(Net.Form.class).size);
            send(s, new Net.HakiState(1_000_000, 6));
            assertEquals(1_000_000, last(Net.HakiState.class).id);
            assertEquals(6, last(Net.HakiState.class).flags);
            send(s, new Net.PlayAnim(1_000_000, "punch"));
            assertEquals(1_000_000, last(Net.PlayAnim.class).id);
            assertEquals("punch", last(Net.PlayAnim.class).name);
            s.tick(5);                             // the client plays the shake out before the next test
        } finally {
            s.close();
        }
    }

    @Test
    void meshAndShapeMessagesKeepTheirLimits() {
        Session s = new Session();
        try {
            // The tint has its top bit set, so as an int it is negative; the check shows the sign
            // is kept.
            send(s, new Net.MeshFxMsg(3, 3, 7, new Vec3(0.1, 64.2, -5.3), new Vec3(0.5, 0, 0), new Vec3(0, 1, 0),
                    1, 2, 3, 4, 5, 1, 0x80FF0000));
            Net.MeshFxMsg m = last(Net.MeshFxMsg.class);
            assertEquals(7, m.id);
            assertEquals(0.1, m.x);
            assertEquals(-5.3, m.z);
            assertEquals(0.5f, m.vx);
            assertEquals(5f, m.height);
            assertEquals(0x80FF0000, m.tint);
            // part -1 survives its shift; the four small ints come back as signed bytes; the first
            // three values stay doubles, the rest floats; at most 256 values are read
            double[] d = new double[300];
            java.util.Arrays.fill(d, 0.1);
            // 130 read back as a signed byte is 130 - 256 = -126, and 255 is -1.
            send(s, new Net.ShapeMsg(9, -1, 130, 5, -3, 255, d));
            Net.ShapeMsg sh = last(Net.ShapeMsg.class);
            assertEquals(-1, sh.part);
            assertArrayEquals(new int[]{-126, 5, -3, -1}, new int[]{sh.kind, sh.m1, sh.m2, sh.n});
            // 300 values are sent, but only the first 256 are read.
            assertEquals(256, sh.d.length);
            assertEquals(0.1, sh.d[2]);
            // The fourth value went through float precision, so it equals 0.1 cast to float, not
            // the double 0.1.
            assertEquals((float) 0.1, sh.d[3]);
            s.tick(3);                             // and the short-lived effect ends
        } finally {
            s.close();
        }
    }

    /**
     * Sends to this one player; each delivery is recorded in SimpleChannel.DELIVERED, which last
     * reads.
     */
    private static void send(Session s, Object message) {
        Net.CH.send(PacketDistributor.PLAYER.with(() -> s.player), message);
    }
}
