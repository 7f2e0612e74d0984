package com.dorlelia;

import static org.junit.jupiter.api.Assertions.*;

import example.Session;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;

/** Job 4: every move of every set, cast by its key, leaves a mark on the world; issue 4: the light flares strike. */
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
                    Casts.zombie(s, 5);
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
     * Issue 4: AwPika.flare strikes the foes around it. Each awakened light move is cast by a
     * transformed pika user with a sturdy zombie standing where its flare goes off, and the zombie is
     * hurt by the move's task at a step where only the flare strikes.
     */
    @Test
    void eachAwakenedLightFlareHurtsTheMobWhereItGoesOff() {
        // prism: the zombie stands between the caster and the prism, out of the beams that fan out
        // beyond it; the flare bursts at the prism on step 46
        flare(1, 3, 0, steps -> steps.contains(46));
        // mirror dance: the one target is struck on step 0; with no target left the flare bursts on step 3
        flare(2, 5, 0, steps -> steps.contains(3));
        // solar lens: the spot stays on a quarry six blocks ahead; the zombie five blocks past it is out
        // of the spot's reach and struck only by the closing flare on step 80
        flare(3, 11, 6, steps -> steps.equals(List.of(80)));
        // halo blades: a blade that reaches a foe bursts in a flare, the blades' only blow
        flare(4, 5, 0, steps -> !steps.isEmpty());
        // starburst: each shot of the firing phase (steps 20 to 69) bursts in a flare; step 70 is the ground strike
        flare(5, 5, 0, steps -> steps.stream().anyMatch(t -> t >= 20 && t < 70));
    }

    /** quarry: how far ahead a second sturdy zombie stands for the move to chase, 0 for none */
    private static void flare(int id, int dist, int quarry, Predicate<List<Integer>> struck) {
        Session s = new Session();
        try {
            Casts.give(s, "aw_pika");
            Zombie mob = sturdy(Casts.zombie(s, dist));
            if (quarry > 0) sturdy(Casts.zombie(s, quarry));
            List<Integer> steps = Casts.cast(s, id, 300).marks().stream()
                    .filter(m -> m.who() == mob && m.kind().equals("hurt")).map(Casts.Mark::step).toList();
            assertTrue(struck.test(steps), Fruits.get("aw_pika").moves()[id] + " hurt the zombie on steps " + steps);
        } finally {
            s.close();
        }
    }

    /** Sturdy and unmoved by blows, so it stands where the flare goes off until it does. */
    private static Zombie sturdy(Zombie mob) {
        mob.m_21051_(Attributes.f_22276_).m_22100_(1000);
        mob.m_21153_(1000);
        mob.m_21051_(Attributes.f_22278_).m_22100_(1);
        return mob;
    }
}
