/*
 * Builds and removes level-wide structures through a Session and follows the work across ticks by
 * reading single block states. The grass and air probes count a column as untouched only with the
 * Blocks.f_50440_ default state at y 63 and air above, so a built floor or a snow cover fails it.
 * Each assert is timed by tick counts, so it fixes how far the build or freeze has spread.
 */
package com.dorlelia;

import static org.junit.jupiter.api.Assertions.*;

import example.Session;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Jobs 11 and 12: the colosseum and the ice zones reshape the level over many ticks. */
class WorldJobsTest {
    final Session s = new Session();

    @AfterEach
    void close() { s.close(); }

    /** Open grass at the column: grass at y 63 with nothing on it (freezing snows it over). */
    boolean grass(int x, int z) { return s.level.m_8055_(new BlockPos(x, 63, z)) == Blocks.f_50440_.m_49966_() && air(x, 64, z); }

    boolean air(int x, int y, int z) { return s.level.m_8055_(new BlockPos(x, y, z)).m_60795_(); }

    @Test
    void theColosseumCoreBuildsRowByRowAndSneakingReleasesIt() {
        s.hold("colosseum_core");
        s.use();
        assertTrue(JobSteps.said(s, "Building the arena..."));
        // One tick in, the column at x -63 has changed while the centre is still open, the order
        // the following asserts pin down.
        s.tick(1);
        assertFalse(grass(-63, 0));
        assertTrue(grass(0, 0));
        s.tick(64);
        assertTrue(JobSteps.said(s, "The arena is ready!"));
        assertFalse(grass(0, 0));
        assertFalse(air(61, 66, 0));
        s.tick(140);
        s.sneak(true);
        s.use();
        s.sneak(false);
        assertTrue(JobSteps.said(s, "Arena removed."));
        assertTrue(air(61, 66, 0));
    }

    @Test
    void theColosseumCommandBuildsRebuildsAndRemoves() {
        s.server.op(s.player, 2);
        assertEquals(1, s.server.execute(s.player, "/devilfruit colosseum 40"));
        s.tick(45);
        assertFalse(air(41, 66, 0));
        assertEquals(1, s.server.execute(s.player, "/devilfruit colosseum remove"));
        assertTrue(air(41, 66, 0));
        assertEquals(1, s.server.execute(s.player, "/devilfruit colosseum rebuild"));
        s.tick(45);
        assertFalse(air(41, 66, 0));
    }

    @Test
    void absoluteZeroFreezesTheLevelChunkByChunkUntilStopped() {
        s.eat("ice_fruit");
        s.key(GLFW.GLFW_KEY_Y);
        assertTrue(JobSteps.said(s, "Absolute Zero!"));
        // At 62 ticks the column at 8,8 is covered but 56,8 is not; 15 more ticks reach 56,8 while
        // -56,-56 is still open.
        s.tick(62);
        assertFalse(grass(8, 8));
        assertTrue(grass(56, 8));
        s.tick(15);
        assertFalse(grass(56, 8));
        assertTrue(grass(-56, -56));
        s.server.op(s.player, 2);
        assertEquals(1, s.server.execute(s.player, "/devilfruit stopice"));
        // Forty ticks after /devilfruit stopice the far corner is still open grass, so nothing
        // more is frozen once it is stopped.
        s.tick(40);
        assertTrue(grass(-56, -56));
    }
}
