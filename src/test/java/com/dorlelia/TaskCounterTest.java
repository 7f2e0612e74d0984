package com.dorlelia;

import static org.junit.jupiter.api.Assertions.*;

import example.Session;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/**
 * When and where a task's blows land: a task that sets its step counter t moves its own timeline
 * (PhoenixTasks.Talon), an impact strikes on its landing step and only once, and moves reach where
 * they aim.
 */
class TaskCounterTest {

    /**
     * phoenix_talon dashes for ten steps, but when its nose meets a solid block it sets t to 9 and
     * bursts on the next step: cast at a stone wall three blocks ahead it ends within a few ticks in
     * front of the wall and breaks into it; with no wall it dashes its full length.
     */
    @Test
    void talonBurstsAtAWallInsteadOfDashingOn() {
        double[] open = talon(false), walled = talon(true);
        assertTrue(open[0] >= 11 && open[1] > 20, "no wall: ran " + open[0] + " ticks, ended at z " + open[1]);
        assertTrue(walled[0] <= 5 && walled[1] < 5, "wall: ran " + walled[0] + " ticks, ended at z " + walled[1]);
        assertTrue(walled[2] > 0, "the burst broke into the wall");
    }

    /**
     * Bajrang, Entei, Raigo and the Island Fist note the step their blow lands and go on to the
     * impact on that same step: a sturdy zombie ahead is hurt on the very step the task records.
     */
    @Test
    void impactTasksStrikeOnTheStepTheyLand() throws ReflectiveOperationException {
        for (Object[] move : new Object[][]{{"nika", 1, "hitAt", false}, {"flame", 5, "impactAt", false}, {"lightning", 5, "impactAt", false},
                {"nika", 5, "impactAt", true}}) {
            Session s = new Session();
            try {
                Casts.give(s, (String) move[0]);
                if ((Boolean) move[3]) Casts.cast(s, 5, 1); // Sun God, whose move 5 is then the Island Fist
                var mob = EveryMoveTest.sturdy(s.zombie(0, 64, 30, false));
                var hits = Casts.cast(s, (Integer) move[1], 300).marks().stream()
                        .filter(m -> m.who() == mob && m.kind().equals("hurt")).toList();
                assertFalse(hits.isEmpty(), move[0] + " " + move[1] + " hurt the zombie");
                boolean onLanding = false;
                for (Casts.Mark m : hits) {
                    Field landed = m.task().getClass().getDeclaredField((String) move[2]);
                    landed.setAccessible(true);
                    onLanding |= m.step() == landed.getInt(m.task());
                }
                assertTrue(onLanding, move[0] + " " + move[1] + " struck on its landing step: " + hits);
            } finally {
                s.close();
            }
        }
    }

    /**
     * A landed blow strikes once: the mochi pound's impact lands on one step, and each aw_ice spear,
     * which holds at its target for six more steps after landing, strikes only on landing, so a
     * zombie beneath is struck at most twice a step, by the two spears spawned together.
     */
    @Test
    void aLandedBlowStrikesOnce() {
        for (Object[] move : new Object[][]{{"mochi", 2, MochiTasks.Pound.class}, {"aw_ice", 0, AwIce.SpearStorm.class}}) {
            Session s = new Session();
            try {
                Casts.give(s, (String) move[0]);
                s.player.m_146926_((float) Math.toDegrees(Math.atan2(s.player.m_146892_().f_82480_ - 64, 5)));
                var mob = EveryMoveTest.sturdy(s.zombie(0, 64, 5, false));
                Map<Integer, Long> blows = Casts.cast(s, (Integer) move[1], 300).marks().stream()
                        .filter(m -> m.who() == mob && m.kind().equals("attack") && ((Class<?>) move[2]).isInstance(m.task()))
                        .collect(Collectors.groupingBy(Casts.Mark::step, Collectors.counting()));
                assertFalse(blows.isEmpty(), move[0] + " struck the zombie");
                if (move[0].equals("mochi")) assertEquals(1, blows.size(), "steps the pound struck on: " + blows);
                else assertTrue(Collections.max(blows.values()) <= 2, "spear blows a step: " + blows);
            } finally {
                s.close();
            }
        }
    }

    /**
     * Steal lands behind a target more than three blocks off, and the venom flood cast along x
     * sweeps a zombie six blocks to the side of its path.
     */
    @Test
    void stealAndFloodReachWhereTheyAim() {
        Session s = new Session();
        try {
            Casts.give(s, "raki");
            s.zombie(0, 64, 8, false);
            Casts.cast(s, 0, 40);
            assertTrue(s.player.m_20189_() > 8, "the caster landed at z " + s.player.m_20189_());
        } finally {
            s.close();
        }
        s = new Session();
        try {
            Casts.give(s, "doku");
            s.player.m_146922_(-90);
            var mob = EveryMoveTest.sturdy(s.zombie(20, 64, 6, false));
            assertTrue(Casts.cast(s, 4, 300).marks().stream().anyMatch(m -> m.who() == mob && m.task() instanceof DokuTasks.Flood),
                    "the flood swept the zombie");
        } finally {
            s.close();
        }
    }

    /** {ticks the cast ran, the caster's z after it, wall blocks no longer stone} */
    private static double[] talon(boolean wall) {
        Session s = new Session();
        try {
            Casts.give(s, "phoenix");
            if (wall) for (int x = -3; x <= 3; x++) for (int y = 64; y < 68; y++) for (int z = 5; z < 8; z++)
                s.level.m_46597_(new BlockPos(x, y, z), Blocks.f_50069_.m_49966_());
            int ticks = Casts.cast(s, 0, 40).ticks(), broken = 0;
            if (wall) for (int x = -3; x <= 3; x++) for (int y = 64; y < 68; y++) for (int z = 5; z < 8; z++)
                if (!s.level.m_8055_(new BlockPos(x, y, z)).m_60713_(Blocks.f_50069_)) broken++;
            return new double[]{ticks, s.player.m_20189_(), broken};
        } finally {
            s.close();
        }
    }
}
