package com.dorlelia;

import static org.junit.jupiter.api.Assertions.*;

import example.Session;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;

/** Job 4: every move of every set, cast by its key, leaves a mark on the world; the light flares strike. */
class EveryMoveTest {

    /**
     * Each move in its own game: the player holds the set (an aw_ set in its form, shanks with the
     * Gryphon), looks at the feet of a zombie five blocks ahead and presses the move's key; the game
     * runs until the tasks of the cast end. A mark is anything those tasks did to an entity (an attack,
     * an effect, a new entity); without a form (whose upkeep and awakening field also fill the world with
     * effects) sounds, particles and packets count too.
     */
    @Test
    void everyMoveOfEverySetLeavesAMark() {
        List<String> unmarked = new ArrayList<>();
        for (Fruits.Def def : Fruits.ALL.values())
            for (int id = 0; id < 6; id++) {
                Session s = new Session();
                try {
                    Casts.give(s, def.id());
                    // the ope moves 1 to 4 need the room, opened by move 0
                    if (def.id().equals("ope") && id >= 1 && id <= 4) Casts.cast(s, 0, 1);
                    s.player.m_146926_((float) Math.toDegrees(Math.atan2(s.player.m_146892_().f_82480_ - 64, 5)));
                    s.zombie(0, 64, 5, false);
                    Casts.Result r = Casts.cast(s, id, 300);
                    if (r.marks().isEmpty() && (def.id().startsWith("aw_") || r.fx() == 0)) unmarked.add(def.id() + " " + def.moves()[id]);
                } finally {
                    s.close();
                    SimpleChannel.DELIVERED.clear();
                }
            }
        assertEquals(List.of(), unmarked);
    }

    /**
     * AwPika.flare strikes the foes around it. Each awakened light move is cast by a
     * transformed pika user with a sturdy zombie standing where its flare goes off, and the zombie is
     * hurt by the move's task at a step where only the flare strikes.
     */
    @Test
    void eachAwakenedLightFlareHurtsTheMobWhereItGoesOff() {
        // prism: the zombie stands between the caster and the prism, out of the beams that fan out
        // beyond it; the flare bursts at the prism on step 46
        flare(1, 3, hits -> hits.stream().anyMatch(h -> h.step() == 46));
        // mirror dance: the one target is struck on step 0; with no target left the flare bursts on step 3
        flare(2, 5, hits -> hits.stream().anyMatch(h -> h.step() == 3));
        // solar lens: the spot on the zombie burns it every 4 steps for at most 6 + 3 power; on step 80
        // the flare strikes it for 20 + 10 power
        flare(3, 6, hits -> hits.stream().anyMatch(h -> h.step() == 80 && h.amount() >= 25));
        // halo blades: a blade that reaches a foe bursts in a flare, the blades' only blow
        flare(4, 5, hits -> !hits.isEmpty());
        // starburst: each shot of the firing phase (steps 20 to 69) bursts in a flare; step 70 is the ground strike
        flare(5, 5, hits -> hits.stream().anyMatch(h -> h.step() >= 20 && h.step() < 70));
    }

    private static void flare(int id, int dist, Predicate<List<Casts.Mark>> struck) {
        Session s = new Session();
        try {
            Casts.give(s, "aw_pika");
            // bedrock under the zombie, so no crater or thrown ground moves it away from where the flare goes off
            for (int x = -8; x <= 8; x++) for (int z = dist - 8; z <= dist + 8; z++) s.level.m_46597_(new BlockPos(x, 63, z), Blocks.f_50752_.m_49966_());
            Zombie mob = sturdy(s.zombie(0, 64, dist, false));
            List<Casts.Mark> hits = Casts.cast(s, id, 300).marks().stream()
                    .filter(m -> m.who() == mob && m.kind().equals("hurt")).toList();
            assertTrue(struck.test(hits), Fruits.get("aw_pika").moves()[id] + " hurt the zombie: " + hits);
        } finally {
            s.close();
        }
    }

    /** Barchan dries a pond by the caster down to its floor, not only the top blocks that turn to sand. */
    @Test
    void barchanDriesAPondToItsFloor() {
        Session s = new Session();
        try {
            for (int y = 59; y < 64; y++) s.level.m_7731_(new BlockPos(2, y, 0), Blocks.f_49990_.m_49966_(), 3);
            Casts.give(s, "suna");
            Casts.cast(s, 2, 300);
            for (int y = 59; y < 64; y++) assertFalse(s.level.m_8055_(new BlockPos(2, y, 0)).m_60713_(Blocks.f_49990_), "water left at y " + y);
        } finally {
            s.close();
        }
    }

    /** A blast between the player and a zombie pushes the player away as hard as the zombie, not twice as hard. */
    @Test
    void aBlastPushesAPlayerAsHardAsAMob() {
        Session s = new Session();
        try {
            Zombie mob = s.zombie(0, 64, 6, false);
            Fx.explode(s.level, null, 0.5, 64, 3.5, 2, false, Level.ExplosionInteraction.NONE);
            assertEquals(mob.m_20184_().f_82481_, -s.player.m_20184_().f_82481_, 1e-9);
            assertTrue(mob.m_20184_().f_82481_ > 0);
        } finally {
            s.close();
        }
    }

    /** Sturdy and unmoved by blows, so it stands where the flare goes off until it does. */
    static Zombie sturdy(Zombie mob) {
        mob.m_21051_(Attributes.f_22276_).m_22100_(1000);
        mob.m_21153_(1000);
        mob.m_21051_(Attributes.f_22278_).m_22100_(1);
        return mob;
    }
}
