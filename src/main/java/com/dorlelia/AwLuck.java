/*
 * Builds six luck-themed attacks as tick-driven tasks, and create picks one by action id. Each
 * task's run() is called with a rising tick t and returns true on the tick it is finished. On t ==
 * 0 each attack creates its Casino model through fx, fixes its anchor point and targets, and rolls
 * its random outcome. Later ticks redraw model parts as functions of t and apply damage, knockback
 * and luck changes at set ticks. Luck read through edge or LuckTasks biases the rolls, and each
 * result feeds luck back through LuckTasks.addLuck. The small shared helpers sit at the top, then
 * one nested task class per attack.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Aw ...Luck! attacks: shared helpers plus one {@link LuckTasks.Base} subclass per attack, with the
 * effects built from {@link Model} casino models.
 */
public final class AwLuck {
    /**
     * Packed colors with 0xFF in the top byte, passed to the MeshFx calls below; the All In dome
     * uses GOLD's lower 24 bits with 0x50 on top instead.
     */
    static final int GOLD = 0xFFFFD24A;
    static final int GREEN = 0xFF6AE07A;
    static final int SILVER = 0xFFC8D0DC;

    /**
     * Only static helpers and nested task classes live here, so the class is never instantiated.
     */
    private AwLuck() {
    }

    /** Dispatch table: action id → its task instance (ids other than 0–4 are routed to {@link AllIn}). */
    static QuakeTasks.Task create(int actionId, ServerLevel level, LivingEntity player, float big) {
        // Every call builds a fresh task, so the targets, rolls and counters of one cast never
        // carry over into the next.
        return switch (actionId) {
            case 0 -> new RoyalFlush(level, player, big);
            case 1 -> new DiceOfFate(level, player, big);
            case 2 -> new CoinJudgement(level, player, big);
            case 3 -> new ChipAvalanche(level, player, big);
            case 4 -> new WheelOfFortune(level, player, big);
            default -> new AllIn(level, player, big);
        };
    }

    /** Luck as a bias factor (luck / 100); a streak always counts as 1. */
    static double edge(LivingEntity player) {
        // Worked example: luck 50 gives 0.5, which raises the Royal Flush hit chance to 0.72 +
        // 0.28 * 0.5 = 0.86. A luck above 100 would give an edge above 1, since nothing here
        // clamps it.
        return LuckTasks.streak(player) ? 1.0 : LuckTasks.luck(player) / 100.0;
    }

    /** Action-bar message to players within 96 blocks. */
    static void tellNear(ServerLevel level, Vec3 center, String key, ChatFormatting color, Object... args) {
        // Compares squared distance against 96 * 96 = 9216, which avoids a square root per player.
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20238_(center) < 96 * 96) {
                p.m_5661_(
                        Component.m_237110_(key, args).m_130944_(color, ChatFormatting.BOLD), true);
            }
        }
    }

    /** Smooth 0..1 ease-out cubic for pacing reveals. */
    static double ease(double t) {
        // Inputs outside 0..1 are clamped, so callers can pass raw tick ratios that overshoot,
        // such as t / SPIN after the spin ends.
        t = Math.max(0, Math.min(1, t));
        // Worked example: t = 0.5 gives 1 - 0.125 = 0.875, so most of the motion happens early and
        // it creeps toward the end value.
        return 1 - (1 - t) * (1 - t) * (1 - t);
    }

    // ================= Royal Flush (five Gold cards) =================

    /** Five gold cards fan out in front of the player, then each homes in on its own target.
     * A card may miss and fizzle; if all five land, the cards circle the first target and end in a
     * cataclysm and a payout. */
    static public class RoyalFlush extends LuckTasks.Base {
        /**
         * Launch tick of card 0; card i launches at FAN + 3i, so at ticks 16, 19, 22, 25 and 28.
         */
        static final int FAN = 16;
        /**
         * Assigned on the first tick and used by every later tick and by done().
         */
        Model.Casino kit;
        /**
         * Per-card state indexed 0..4. pos[i] is first set during card i's rise, dir[i] on its
         * launch tick, and over[i] retires the card for good.
         */
        final Vec3[] pos = new Vec3[5];
        final Vec3[] dir = new Vec3[5];
        final LivingEntity[] tg = new LivingEntity[5];
        final boolean[] lands = new boolean[5];
        final boolean[] over = new boolean[5];
        final int[] flown = new int[5];
        /**
         * Counts the cards that struck their targets; only all five leads into the finale.
         */
        int hits;
        /**
         * Tick at which the finale began, or -1 while cards are still in flight.
         */
        int fin = -1;
        Vec3 boom;

        public RoyalFlush(ServerLevel level, LivingEntity player, float big) {
            super(level, player, big);
            // Set after super so it replaces whatever the base constructor stored from the
            // argument.
            this.big = 2.0F;
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            // Targets and the land-or-miss roll of every card are fixed on this tick and never
            // rerolled.
            if (t == 0) {
                kit = fx(new Model.Casino(lv));
                // Up to five foes within 44 + 4 * power of the player.
                List<LivingEntity> foes = targets(player.m_20182_(), 44 + 4 * power, 5);
                LivingEntity locked = aimed(60);
                // Putting the aimed enemy at index 0 makes it tg[0], which the finale centres on.
                // Removing it first keeps it from appearing twice.
                if (locked != null) {
                    foes.remove(locked);
                    foes.add(0, locked);
                } // aimed enemy is the major target
                // Hit chance runs from 0.72 at no luck to 1.0 at an edge of 1, so a streak makes
                // every card land.
                double hit = 0.72 + 0.28 * edge(player);
                for (int i = 0; i < 5; i++) {
                    // Foes are reused round-robin: with two foes the cards go to 0, 1, 0, 1, 0.
                    // With none, every target is null and the cards fly straight.
                    tg[i] = foes.isEmpty() ? null : foes.get(i % foes.size());
                    lands[i] = r.m_188500_() < hit;
                }
                sound(eye(), SoundEvents.f_276532_, 3, 1.4F);
            }
            // Recomputed every tick so the fan keeps following the player's view while the cards
            // rise.
            Vec3 right = side();
            Vec3 forward = flat();
            // Fan anchor 4.5 blocks ahead of the eyes and 1.6 below; the cards spread along an arc.
            Vec3 sprout = eye().m_82549_(forward.m_82490_(4.5)).m_82520_(0, -1.6, 0);
            for (int i = 0; i < 5; i++) {
                if (over[i]) {
                    continue;
                }
                // Before riseEnd the card is still in the fan; from riseEnd on it flies.
                int riseEnd = FAN + i * 3;
                if (t < riseEnd) {
                    // Staggered rise: card i starts growing after tick i.
                    double age = Math.min(1.0, (t - i) / 6.0);
                    // Fan angles -0.6, -0.3, 0, 0.3, 0.6 rad. Each card sits on an arc of radius
                    // 3.2 around the anchor, so the middle card is 3.2 straight up.
                    double fan = (i - 2) * 0.3;
                    if (age <= 0) {
                        continue;
                    }
                    pos[i] = sprout.m_82549_(right.m_82490_(Math.sin(fan) * 3.2)).m_82520_(0, Math.cos(fan) * 3.2, 0);
                    kit.card(i, pos[i], 3.4 * age, 1 + i, forward.m_82490_(-1), fan, age, 1);
                    // Plays once per card, on its first visible tick, with pitch rising along the
                    // fan.
                    if (t - i == 1) {
                        sound(pos[i], SoundEvents.f_11713_, 2, 1.1F + i * 0.12F);
                    }
                } else {
                    // The launch direction is the player's look at that moment; after that the
                    // card steers by itself.
                    if (t == riseEnd) {
                        dir[i] = look();
                        sound(pos[i], SoundEvents.f_12317_, 2, 1.5F);
                    }
                    LivingEntity target = tg[i];
                    // Checked every tick, so a target dying mid-flight turns the card into a
                    // straight flyer on the no-target path.
                    boolean alive = target != null && target.m_6084_();
                    // Without a living target the goal is 10 blocks ahead along the card's current
                    // heading, which keeps it flying straight.
                    Vec3 ideal = alive ? mid(target) : pos[i].m_82549_(dir[i].m_82490_(10));
                    if (alive && !lands[i]) {
                        // A card rolled to miss aims 3.5 blocks to one side (alternating by index)
                        // and 2.5 up, so it passes its target visibly.
                        ideal = ideal.m_82549_(right.m_82490_(i % 2 == 0 ? 3.5 : -3.5)).m_82520_(0, 2.5, 0); // miss: slide past
                    }
                    Vec3 steer = ideal.m_82546_(pos[i]);
                    double dist = steer.m_82553_();
                    if (dist > 0.0001) {
                        // Blends half of the old heading with half a unit vector toward the goal
                        // and renormalizes, so cards curve in over a few ticks instead of
                        // snapping.
                        dir[i] = dir[i].m_82490_(0.5).m_82549_(steer.m_82490_(0.5 / dist)).m_82541_();
                    }
                    Vec3 old = pos[i];
                    // Step length is the remaining distance clamped to 0.6..2.8, so cards slow
                    // down as they close in.
                    pos[i] = pos[i].m_82549_(dir[i].m_82490_(Math.min(2.8, Math.max(0.6, dist))));
                    flown[i]++;
                    line(old, pos[i], 0.6, dust(1, 0.85F, 0.3F, 1.6F), 0);
                    kit.card(i, pos[i], 2.8, 1 + i, UP.m_82549_(dir[i].m_82490_(-0.8)).m_82541_(), t * 0.9, 1, 1);
                    // The hit radius grows with the target's width, so wide mobs are struck from
                    // further away.
                    if (alive && lands[i] && pos[i].m_82554_(mid(target)) < 1.4 + target.m_20205_()) {
                        hit(target, 24 + 8 * power);
                        Vec3 at = mid(target);
                        // The first vector is the flight heading turned flat by a quarter turn and
                        // lifted slightly, giving the slash a crosswise orientation.
                        MeshFx.slash(lv, at, new Vec3(-dir[i].f_82481_, 0.3, dir[i].f_82479_).m_82541_(), dir[i], 2.6F, 4, 8);
                        MeshFx.ring(lv, at, dir[i], 0.3F, 3.2F, 0.15F, 8, GOLD);
                        Fx.send(lv, ParticleTypes.f_123808_, at.f_82479_, at.f_82480_, at.f_82481_, 14, 0.4, 0.4, 0.4, 0.4);
                        knock(target, dir[i].m_82490_(0.8).m_82520_(0, 0.3, 0));
                        sound(at, SoundEvents.f_12313_, 2, 1.2F);
                        sound(at, SoundEvents.f_144243_, 2, 0.8F + i * 0.2F);
                        // Counted before done() retires the card.
                        hits++;
                        done(i);
                    } else if ((alive && !lands[i] && dist < 1.5) || flown[i] > 34 || (!alive
                            && flown[i] > FAN)) {
                        // Only cards without a living target burst for area damage; a scripted
                        // miss just fizzles.
                        if (!alive) {
                            hitAll(pos[i], 3, 14 + 5 * power, 0.5, 0.3);
                        }
                        Fx.send(lv, ParticleTypes.f_123810_, pos[i].f_82479_, pos[i].f_82480_, pos[i].f_82481_, 12, 0.4, 0.4, 0.4, 0.1);
                        sound(pos[i], SoundEvents.f_12018_, 1.5F, 1.6F);
                        done(i);
                    }
                }
            }
            // The finale check runs only until fin is set; after that the code goes straight to
            // the orbit below.
            if (fin < 0) {
                boolean allGone = true;
                for (boolean o : over) {
                    allGone &= o;
                }
                // Waits until every card is retired, with tick 160 as a backstop in case cards
                // never retire.
                if (!allGone && t < 160) {
                    return false;
                }
                fin = t;
                boolean alive = tg[0] != null && tg[0].m_6084_();
                // Finale centre falls back from the first target to the last card's position, then
                // to the player.
                boom = alive ? tg[0].m_20182_() : (pos[4] != null ? pos[4] : player.m_20182_());
                // Fewer than five hits ends the attack on this same tick, with 2 luck per hit, so
                // three hits give 6.
                if (hits < 5) {
                    tellNear(lv, player.m_20182_(), "message.dorlelia.royal_flush_miss",
                            ChatFormatting.YELLOW, hits);
                    LuckTasks.addLuck(player, hits * 2);
                    return true;
                }
                Big.announce(lv, "message.dorlelia.royal_flush_win", ChatFormatting.GOLD);
                sound(boom, SoundEvents.f_12496_, 6, 1.0F);
                sound(boom, SoundEvents.f_11700_, 6, 1.2F);
            }
            // Age 0 is the tick fin was set.
            int age = t - fin;
            // The finale follows a living first target until the blast at age 26, then stays put.
            if (tg[0] != null && tg[0].m_6084_() && age < 26) {
                boom = tg[0].m_20182_();
            }
            double grow = Math.min(1.0, age / 10.0);
            // Orbit radius holds at 13 until age 18, then shrinks linearly to the floor 13 * 0.05
            // = 0.65 by age 26; at age 22 it is 6.5.
            double orbit = age < 18 ? 13.0 : 13.0 * Math.max(0.05, 1.0 - (age - 18) / 8.0);
            for (int i = 0; i < 5; i++) {
                // The five cards sit 72 degrees apart and the ring turns 0.04 rad per tick.
                double ang = Math.PI * 2 * i / 5.0 + age * 0.04;
                Vec3 at = boom.m_82520_(Math.cos(ang) * orbit, 1.0 + 7.0 * grow, Math.sin(ang) * orbit);
                // Scale 0 from age 26 hides the cards once the blast goes off.
                kit.card(i, at, age >= 26 ? 0 : 12.0 * grow, 1 + i, new Vec3(Math.cos(ang), 0, Math.sin(ang)), 0,
                        1, 1);
                if (age % 4 == 0 && age < 26) {
                    MeshFx.beam(lv, 0, at.m_82520_(0, -7.0 * grow, 0), at.m_82520_(0, 12, 0), 0.5F, 5, GOLD, 0);
                }
            }
            // Re-applied every finale tick with a 10-tick duration, so foes within 14 stay slowed
            // until the attack ends.
            for (LivingEntity e : foes(boom, 14)) {
                e.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.f_19597_, 10, 3, false, false));
            }
            // The blast fires exactly once, at age 26, because age only grows.
            if (age == 26) {
                cataclysm(boom.m_82520_(0, 1, 0), 12, 3, GOLD);
                for (LivingEntity e : foes(boom, 16)) {
                    hit(e, 70 + 25 * power);
                    knock(e, e.m_20182_().m_82546_(boom).m_82542_(1, 0, 1).m_82541_().m_82490_(1.6).m_82520_(0, 1.2, 0));
                }
                LuckTasks.payout(lv, boom, 12, 2);
                for (int i = 0; i < 4; i++) {
                    LuckTasks.firework(lv, boom.m_82520_(r.m_188583_() * 6, 2, r.m_188583_() * 6));
                }
                LuckTasks.addLuck(player, 20);
            }
            // The attack ends 8 ticks after the blast.
            return age >= 34;
        }

        /**
         * Retiring a card also draws it at scale 0, which hides it.
         */
        void done(int i) {
            over[i] = true;
            kit.card(i, pos[i], 0, 1 + i, UP, 0, 0, 1);
        }
    }

    // ================= Dice of Fate =================

    /** Two dice drop in tumbling beside the aimed spot and slam down; their sum sets the blast's damage
     * and radius (doubles ×2, twelve ×2.5 with a cataclysm). Doubles add twin beams and a payout;
     * snake eyes backfire on the player. */
    static public class DiceOfFate extends LuckTasks.Base {
        /**
         * The dice fall for 18 ticks. REST, at tick 44, is when their tumble has fully damped out.
         */
        static final int FALL = 18;
        static final int REST = FALL + 26;
        Model.Casino kit;
        /**
         * Fixed on the first tick, so the dice land where the player aimed at cast time even if
         * they turn away.
         */
        Vec3 center, right, fwd;
        int d1, d2;
        double size;
        /**
         * Total rotation per die and axis; run() scales it down to zero as the dice settle.
         */
        final double[][] spin = new double[2][3];

        public DiceOfFate(ServerLevel level, LivingEntity player, float big) {
            super(level, player, big);
            this.big = 2.0F;
        }

        @Override
        boolean persistent() {
            return true;
        }

        /**
         * Each bonus reroll keeps the higher value. With edge 1 the first reroll fires 60 percent
         * of the time and the second 30 percent; with edge 0 this is a plain die.
         */
        int roll(double edge) {
            int v = 1 + r.m_188503_(6);
            if (r.m_188500_() < edge * 0.6) {
                v = Math.max(v, 1 + r.m_188503_(6));
            } // keep the better of two rolls
            if (r.m_188500_() < edge * 0.3) {
                v = Math.max(v, 1 + r.m_188503_(6));
            }
            return v;
        }

        /** Landing spot for die i (0 = left, 1 = right). */
        Vec3 land(int i) {
            return center.m_82549_(right.m_82490_(i == 0 ? -size * 0.75 : size * 0.75))
                    .m_82549_(fwd.m_82490_(i == 0 ? 0.6 : -0.6));
        }

        @Override
        boolean run() {
            if (t == 0) {
                kit = fx(new Model.Casino(lv));
                LivingEntity locked = aimed(60);
                Vec3 aimPoint = locked != null ? locked.m_20182_() : aim(40);
                // Uses the aimed enemy's position if there is one, else a point up to 40 ahead;
                // the surface is found from one block above it.
                center = ground(aimPoint.f_82479_, aimPoint.f_82481_, aimPoint.f_82480_ + 1); // landing center
                right = side();
                fwd = flat();
                size = 3.6 + 0.3 * power;
                double edge = edge(player);
                d1 = roll(edge);
                d2 = roll(edge);
                // Applied after both rolls, so a streak may override any result with double six.
                if (LuckTasks.streak(player) && r.m_188500_() < 0.35) {
                    d1 = d2 = 6; // a streak may force double six
                }
                for (int i = 0; i < 2; i++) { // per-die spin totals
                    // Axes 0 and 2 turn a random whole number of turns with a random sign. Axis 1
                    // always turns forward, by two turns plus a random fraction of one.
                    spin[i][0] = Math.PI * 2 * (2 + r.m_188503_(3)) * (r.m_188499_() ? 1 : -1);
                    spin[i][1] = Math.PI * 2 * r.m_188500_() + Math.PI * 4;
                    spin[i][2] = Math.PI * 2 * (1 + r.m_188503_(2)) * (r.m_188499_() ? 1 : -1);
                }
                sound(center, SoundEvents.f_276532_, 4, 0.7F);
                MeshFx.ring(lv, center.m_82520_(0, 0.2, 0), UP, (float) size * 0.5F, (float) size * 2.2F, 0.2F,
                        18, GOLD);
            }
            // Goes from 1 at t = 0 to 0 at REST, so all three angles reach 0 together and the dice
            // come to rest in their base orientation.
            double spinDamp = 1.0 - ease(Math.min(1.0, t / (double) REST)); // tumble settles into rest
            for (int i = 0; i < 2; i++) {
                Vec3 goal = land(i);
                double h, fwdOff;
                if (t < FALL) {
                    double lin = t / (double) FALL;
                    // Height falls quadratically: 34 at t = 0, 25.5 at t = 9, 0 at FALL.
                    h = 34 * (1.0 - lin * lin);
                    // The dice come in from 14 blocks behind the landing spot.
                    fwdOff = -14 * (1.0 - lin); // falls in from behind
                } else {
                    int p = t - FALL;
                    // After landing: a 4-block bounce over 12 ticks, a 1.3-block bounce over 8,
                    // then still from FALL + 20.
                    h = p < 12 ? 4.0 * Math.sin(Math.PI * p / 12) : (p < 20 ? 1.3 * Math.sin(Math.PI * (p - 12) / 8) : 0);
                    // The dice finish 2 blocks ahead of land(i); land(i) itself is where the
                    // landing damage is centred.
                    fwdOff = 2 * Math.min(1.0, p / 20.0); // short roll forward
                }
                // Raised by half the die size above the ground point.
                Vec3 pos = goal.m_82549_(fwd.m_82490_(fwdOff)).m_82520_(0, size / 2 + h, 0);
                // From REST + 26 the dice shrink to nothing over 8 ticks, which ends on the final
                // tick REST + 34.
                double dh = t > REST + 26 ? Math.max(0, 1 - (t - REST - 26) / 8.0) : 1;
                kit.dice(i, pos, size * dh, spin[i][0] * spinDamp, spin[i][1] * spinDamp,
                        spin[i][2] * spinDamp, i == 0 ? d1 : d2, 1);
                if (t < FALL) {
                    Fx.send(lv, ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_ + size * 0.6, pos.f_82481_, 2, 0.6, 0.6, 0.6, 0.02);
                }
            }
            // Foes within size + 1.5 of both landing spots take both hits.
            if (t == FALL) { // dice hit their marks: dust bursts + small shockwaves
                for (int i = 0; i < 2; i++) {
                    Vec3 g = land(i);
                    MeshFx.shock(lv, g.m_82520_(0, 0.5, 0), 0.5F, (float) size * 2.2F, 10, GOLD);
                    MeshFx.ring(lv, g.m_82520_(0, 0.3, 0), UP, 0.5F, (float) size * 3.0F, 0.25F, 10, 0xFFFFFFFF);
                    Fx.send(lv, ParticleTypes.f_123759_, g.f_82479_, g.f_82480_ + 0.3, g.f_82481_, 30, size * 0.6, 0.3, size * 0.6, 0.08);
                    for (LivingEntity e : foes(g, size + 1.5)) { // direct hits: they were underfoot
                        hit(e, 18 + 6 * power);
                        knock(e, e.m_20182_().m_82546_(g).m_82542_(1, 0, 1).m_82541_().m_82490_(1.2).m_82520_(0, 0.8, 0));
                    }
                }
                Big.shakeAll(lv, center, 50, 5, 10); // landing tremor
                sound(center, SoundEvents.f_11668_, 4, 0.5F);
                sound(center, SoundEvents.f_11913_, 3, 1.3F);
            }
            // These ticks match the ends of the two bounces.
            if (t == FALL + 12 || t == FALL + 20) {
                sound(center, SoundEvents.f_12635_, 4, 0.6F);
            }
            // The result is revealed 2 ticks after the tumble stops, so players see the faces
            // before the outcome.
            if (t == REST + 2) {
                reveal();
            }
            return t >= REST + 34;
        }

        void reveal() {
            // Totals run from 2 to 12.
            int total = d1 + d2;
            boolean doubles = d1 == d2;
            tellNear(lv, center, "message.dorlelia.dice_roll", ChatFormatting.GOLD, d1, d2, total);
            // Snake eyes return early: no blast and no reward, only the player's penalty and the
            // luck loss.
            if (total == 2) {
                tellNear(lv, center, "message.dorlelia.dice_snake_eyes", ChatFormatting.DARK_RED);
                player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.f_19613_, 100, 0));
                player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.f_19597_, 60, 1));
                LuckTasks.addLuck(player, -10);
                Fx.send(lv, ParticleTypes.f_123755_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 20, 0.5, 0.6, 0.5, 0.02);
                sound(player.m_20182_(), SoundEvents.f_12507_, 2, 0.7F);
                return;
            }
            // Worked examples with power 2: a plain 8 gives 8 * 6.6 = 52.8, double four gives
            // 105.6, double six gives 12 * 6.6 * 2.5 = 198.
            float mult = total == 12 ? 2.5F : (doubles ? 2.0F : 1), dmg = (float) (total * (4 + 1.3 * power) * mult);
            // Radius 5 + 0.8 per pip: 11.4 for a total of 8, 14.6 for 12.
            double radius = 5 + total * 0.8;
            Vec3 at = center.m_82520_(0, 1, 0);
            if (total == 12) {
                Big.announce(lv, "message.dorlelia.dice_boxcars", ChatFormatting.GOLD);
                cataclysm(at, 10, 3, GOLD);
            } else {
                // The blast scales with the total and grows by 1.4 for doubles.
                impact(at, (float) (2 + total * 0.35) * (doubles ? 1.4F : 1), 3, GOLD, false);
            }
            for (LivingEntity e : foes(center, radius)) {
                hit(e, dmg);
                knock(e, e.m_20182_().m_82546_(center).m_82542_(1, 0, 1).m_82541_().m_82490_(1.4).m_82520_(0, 0.9, 0));
            }
            if (doubles) {
                // Double six skips this message because it already got the boxcars announcement.
                if (total != 12) {
                    tellNear(lv, center, "message.dorlelia.dice_doubles", ChatFormatting.GOLD);
                }
                for (int i = 0; i < 2; i++) {
                    // One tall beam rises from each die's landing spot.
                    MeshFx.beam(lv, 0, land(i), land(i).m_82520_(0, 70, 0), (float) size * 0.45F, 25, GOLD, 0);
                }
                // Both payout arguments grow with the roll: double four passes 12 and 1, double
                // six 16 and 3.
                LuckTasks.payout(lv, center, 4 + total, total == 12 ? 3 : 1);
                LuckTasks.firework(lv, center.m_82520_(0, 3, 0));
                LuckTasks.addLuck(player, 10);
            }

            // Integer division, so a 7 adds 3. Double six gains 10 + 6 = 16 in all.
            LuckTasks.addLuck(player, total / 2);
            LuckTasks.fortune(lv, at, 2);
            sound(center, SoundEvents.f_12275_, 3, 0.8F + total * 0.05F);
        }
    }

    // ================= Coin Judgement =================

    /** A big gold coin is tossed above the target and spins there while the target is held in place.
     * Heads slams it down for heavy damage and a payout; tails curses every foe nearby, steals some of
     * their luck and drops anvils on them. */
    static public class CoinJudgement extends LuckTasks.Base {
        /**
         * The coin flies for 10 ticks, the call is made at tick 44, and a heads slam falls for 6
         * ticks after that.
         */
        static final int TOSS = 10, SPIN = 44, SLAM = 6;
        Model.Casino kit;
        LivingEntity target;
        Vec3 center, from;
        boolean heads;
        /**
         * R is both the coin radius and the base of the slam radius. flipEnd is the final flip
         * angle, and yaw turns the coin face toward the player.
         */
        double R, flipEnd, yaw;
        /**
         * Filled by LuckTasks.disaster on tails and emptied through clearAnvils.
         */
        final List<net.minecraft.world.entity.item.FallingBlockEntity> anvils = new ArrayList<>();

        public CoinJudgement(ServerLevel level, LivingEntity player, float big) {
            super(level, player, big);
            this.big = 2.0F;
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            if (t == 0) {
                kit = fx(new Model.Casino(lv));
                target = aimed(60);
                // Falls back to the first target within 14 of the aim point. The target may still
                // be null, and then the coin just lands at the aim point.
                if (target == null) {
                    List<LivingEntity> near = targets(aim(40), 14, 1);
                    target = near.isEmpty() ? null : near.get(0);
                }
                Vec3 aimPoint = target != null ? target.m_20182_() : aim(40);
                center = ground(aimPoint.f_82479_, aimPoint.f_82481_, aimPoint.f_82480_ + 1); // landing spot
                from = eye().m_82549_(side().m_82490_(0.5)).m_82520_(0, -0.4, 0);
                R = 4.5 + 0.4 * power;
                // Heads chance is 50 percent at no luck and 70 percent at edge 0.5; a streak is
                // always heads.
                heads = LuckTasks.streak(player) || r.m_188500_() < 0.5 + 0.4 * edge(player);
                // Nine full turns plus or minus a quarter turn. Heads and tails end half a turn
                // apart, so the coin shows a different face.
                flipEnd = Math.PI * 18 + (heads ? -1 : 1) * Math.PI / 2;
                yaw = Math.atan2(-flat().f_82479_, -flat().f_82481_);
                sound(from, SoundEvents.f_12210_, 3, 2.0F);
                sound(from, SoundEvents.f_11871_, 2, 1.6F);
            }
            // The landing spot tracks the judged target until the call, then stays where it was.
            if (target != null && target.m_6084_() && t < SPIN) {
                center = ground(target.m_20185_(), target.m_20189_(), target.m_20186_() + 1); // follow the judged
            }
            Vec3 apex = center.m_82520_(0, 14 + R, 0);
            // Reaches flipEnd at t = SPIN. ease clamps after that, so the angle holds there unless
            // the tails branch overrides it.
            double ang = flipEnd * ease(t / (double) SPIN);
            Vec3 pos;
            double rs = R;
            // The coin flies from just beside the eyes toward the apex along a straight line,
            // lifted by an 8-block arc at mid-flight, and grows from 0.4 to R.
            if (t <= TOSS) { // fast low fling
                double lin = t / (double) TOSS;
                pos = from.m_165921_(apex, lin).m_82520_(0, Math.sin(Math.PI * lin) * 8, 0);
                rs = 0.4 + (R - 0.4) * lin;
            } else if (t <= SPIN) { // slow tumble overhead
                pos = apex.m_82520_(0, Math.sin(t * 0.3) * 0.4, 0);
            } else if (heads) { // forceful slam down
                int q = t - SPIN;
                if (q <= SLAM) {
                    double lin = q / (double) SLAM;
                    // Squaring the progress makes the slam accelerate into the ground.
                    pos = apex.m_165921_(center.m_82520_(0, 0.7, 0), lin * lin);
                } else {
                    // After the slam the coin sinks 0.02 per tick, by at most 0.5.
                    pos = center.m_82520_(0, 0.7 - Math.min(0.5, (q - SLAM) * 0.02), 0);
                    if (q > SLAM + 16) {
                        // Shrinks to zero between 16 and 24 ticks after the slam lands.
                        rs = R * Math.max(0, 1 - (q - SLAM - 16) / 8.0);
                    }
                }
            } else { // tails: drifts up and fades
                int q = t - SPIN;
                pos = apex.m_82520_(0, q * 0.05, 0);
                // On tails the coin wobbles up to 0.3 rad around its final angle.
                ang = flipEnd + Math.sin(q * 0.15) * 0.3;
                // Fades out between 14 and 24 ticks after the call.
                rs = R * Math.max(0, 1 - Math.max(0, q - 14) / 10.0);
            }
            kit.bigCoin(0, pos, rs, ang, yaw, 1);
            // Every tick before the call returns here, so the reveal, slam and anvil handling
            // below start at t = SPIN.
            if (t < SPIN) {
                if (t > TOSS && t % 2 == 0) {
                    MeshFx.ring(lv, center.m_82520_(0, 0.2, 0), UP, (float) R * 0.9F, (float) R * 1.1F, 0.12F, 3, GOLD);
                }
                if (target != null && target.m_6084_()) { // held in place while judged
                    target.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.f_19597_, 10, 4, false, false));
                    target.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.f_19619_, 10, 0, false, false));
                }
                // The click interval grows as the spin slows down.
                double q = t / (double) SPIN;
                // Click interval is 1 + 8q squared ticks: every tick near q = 0.25, every 3 at q =
                // 0.5, every 7 at q = 0.9.
                if (t > TOSS && t % Math.max(1, (int) (1 + q * q * 8)) == 0) {
                    sound(pos, SoundEvents.f_12215_.m_203334_(), 2.5F, 1.9F);
                }
                if (t % 3 == 0) {
                    Fx.send(lv, ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 3, rs * 0.6, rs * 0.6, rs * 0.6, 0.02);
                }
                return false;
            }
            // Runs exactly once, since t passes SPIN only once.
            if (t == SPIN) { // the call is made
                tellNear(lv, center, heads ? "message.dorlelia.coin_heads" : "message.dorlelia.coin_tails",
                        heads ? ChatFormatting.GOLD : ChatFormatting.GRAY);
                sound(center, heads ? SoundEvents.f_12275_ : SoundEvents.f_11699_, 4,
                        heads ? 1.4F : 0.5F);
                if (!heads) {
                    tails();
                }
            }
            // SPIN + 6 is the tick the slam reaches the ground, at the end of SLAM.
            if (heads && t == SPIN + 6) { // slam: blast, shockwave rings, heavy hit on the target
                impact(center.m_82520_(0, 0.5, 0), (float) R * 1.1F, 3, GOLD, false);
                for (int i = 0; i < 3; i++) {
                    MeshFx.ring(lv, center.m_82520_(0, 0.3 + i * 0.4, 0), UP, (float) R, (float) R * (4 + i * 2),
                            0.25F, 12 + i * 3, i == 1 ? 0xFFFFFFFF : GOLD);
                }
                // The judged target takes the heavy hit only while alive and within 90 of the
                // player; its knockback points straight down.
                if (target != null && target.m_6084_() && target.m_20270_(player) < 90) {
                    hit(target, 70 + 22 * power);
                    knock(target, new Vec3(0, -1.5, 0));
                }
                for (LivingEntity e : foes(center, R + 5)) {
                    // Skipped here so the judged target is not also hit by the splash.
                    if (e == target) {
                        continue;
                    }
                    hit(e, 34 + 10 * power);
                    knock(e, e.m_20182_().m_82546_(center).m_82542_(1, 0, 1).m_82541_().m_82490_(1.5).m_82520_(0, 0.8, 0));
                }
                LuckTasks.payout(lv, center, 8, 1);
                LuckTasks.addLuck(player, 8);
                sound(center, SoundEvents.f_11668_, 6, 0.4F);
            }
            // Clear settled anvils each tick; all of them go when the attack ends.
            LuckTasks.clearAnvils(lv, anvils, false);
            // Heads ends 32 ticks after the call and tails 40, after each coin has faded.
            if (t >= SPIN + (heads ? 32 : 40)) {
                LuckTasks.clearAnvils(lv, anvils, true);
                return true;
            }
            return false;
        }

        void tails() {
            // Tails reach is 10 + power, wider than R.
            double rad = 10.0F + power;
            MeshFx.shock(lv, center.m_82520_(0, 1, 0), 0.5F, (float) rad * 1.2F, 14, SILVER);
            MeshFx.ring(lv, center.m_82520_(0, 0.3, 0), UP, 0.5F, (float) rad * 1.3F, 0.3F, 14, 0xFF404858);
            Fx.send(lv, ParticleTypes.f_123765_, center.f_82479_, center.f_82480_ + 1, center.f_82481_, 40, rad * 0.4, 0.5, rad * 0.4, 0.02);
            // Every foe in range is cursed, marked as doomed, hit and dropped on by anvils;
            // lucky foes also lose up to 40 luck, which goes to the player.
            for (LivingEntity e : foes(center, rad)) {
                // Only lucky foes are robbed, of at most 40 luck each.
                int stolen = LuckTasks.lucky(e) ? Math.min(LuckTasks.luck(e), 40) : 0;
                if (stolen > 0) {
                    LuckTasks.addLuck(e, -stolen);
                }
                // The player gains 4 per foe plus what was stolen, so a foe holding 25 luck gives
                // 29.
                LuckTasks.addLuck(player, 4 + stolen);
                LuckTasks.curse(lv, e, 300);
                // Stored as game time plus 100 ticks.
                e.getPersistentData().m_128356_("dorlelia_doomed_until", lv.m_46467_() + 100L);
                hit(e, 16 + 5 * power);
                // Anvils spawned for this foe go into the task's list, so this task removes them
                // later.
                LuckTasks.disaster(this, e, anvils);
                Vec3 a = mid(e), b = mid(player); // Luck transferral arc
                for (int i = 0; i <= 10; i++) {
                    Vec3 p = a.m_165921_(b, i / 10.0).m_82520_(0, Math.sin(i / 10.0 * Math.PI) * 1.5, 0);
                    Fx.send(lv, ParticleTypes.f_123767_, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.1, 0.1, 0.1, 0.02);
                }
            }
            sound(center, SoundEvents.f_12404_, 4, 0.6F);
        }

        @Override
        void cleanup() {
            // Anvils are removed here as well as at the normal end, so an attack cut short does
            // not leave them in the world.
            LuckTasks.clearAnvils(lv, anvils, true);
            super.cleanup();
        }
    }

    // ================= Chip Avalanche =================

    /** Chip stacks of varied height rise in a ring around the aimed spot, then topple inward one after
     * another in a shuffled order, hitting whatever lies along their fall; the pot then blows up at the
     * center. */
    static public class ChipAvalanche extends LuckTasks.Base {
        /**
         * The stacks grow over 22 ticks, the first topples at tick 24, and each slides for 14
         * ticks after it lands.
         */
        static final int RISE = 22, TOPPLE = 24, SPILL = 14;
        Model.Casino kit;
        Vec3 center;
        /**
         * n is the number of stacks; end is the tick the pot explodes.
         */
        int n, end;
        double size, ring;
        Vec3[] base;
        int[] full, topple;

        public ChipAvalanche(ServerLevel level, LivingEntity player, float big) {
            super(level, player, big);
            this.big = 2.0F;
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            if (t == 0) {
                kit = fx(new Model.Casino(lv));
                LivingEntity locked = aimed(60);
                Vec3 aimPoint = locked != null ? locked.m_20182_() : aim(36);
                center = ground(aimPoint.f_82479_, aimPoint.f_82481_, aimPoint.f_82480_ + 1);
                // 9 stacks plus one per power, at most 14; power 3 gives 12.
                n = Math.min(14, 9 + (int) power);
                size = 1.15 + 0.08 * power;
                ring = 9.0 + 0.5 * power;
                base = new Vec3[n];
                full = new int[n];
                topple = new int[n];
                for (int i = 0; i < n; i++) { // stacks spread around the ring
                    // Even spacing with up to 0.2 rad of jitter, at 0.85 to 1.15 times the ring
                    // radius.
                    double ang = Math.PI * 2 * i / n + r.m_188500_() * 0.2;
                    double dist = ring * (0.85 + r.m_188500_() * 0.3);
                    base[i] = ground(center.f_82479_ + Math.cos(ang) * dist, center.f_82481_ + Math.sin(ang) * dist, center.f_82480_ + 3);
                    // Heights run from 20 to 28 discs.
                    full[i] = 20 + r.m_188503_(9); // varied heights
                    // For every n from 9 to 14 the step (3 when n is 10, else 5) shares no factor
                    // with n, so (i * step) % n gives each stack its own slot. With n = 9, stack 1
                    // falls at 34 and stack 2 at 26; the slots span 24 to 24 + 2(n - 1).
                    topple[i] = TOPPLE + ((i * (n % 5 == 0 ? 3 : 5)) % n) * 2; // shuffled order (step coprime with n)
                }
                int end0 = 0;
                for (int at : topple) {
                    end0 = Math.max(end0, at);
                }
                // The last stack smashes 8 ticks after it starts to tip; SPILL more lets its slide
                // finish. With n = 9: 40 + 8 + 14 = 62.
                end = end0 + 8 + SPILL;
                MeshFx.ring(lv, center.m_82520_(0, 0.2, 0), UP, (float) ring - 1, (float) ring + 1, 0.3F, 22, GOLD);
                sound(center, SoundEvents.f_11745_, 4, 0.7F);
            }
            for (int i = 0; i < n; i++) {
                Vec3 pos = base[i];
                // Centre minus base, flattened, so every stack topples toward the centre.
                Vec3 outward = center.m_82546_(pos).m_82542_(1, 0, 1);
                // Guards against normalizing a zero vector if a stack lands on the centre itself.
                Vec3 fall = outward.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : outward.m_82541_();
                // Stack i starts about 0.6i ticks late and fills over 16 ticks. For 20 discs at i
                // = 0 and t = 7, 8/16 gives 10 discs.
                int discs = t < RISE ? (int) Math.ceil(full[i] * Math.max(0,
                        Math.min(1.0, (t + 1 - i * 0.6) / (RISE - 6.0)))) : full[i]; // raised UP tick by tick
                int since = t - topple[i]; // per-stack lag
                // Tilt reaches a right angle just after 7 ticks (0.03 * 49 is about 1.47), so the
                // stack lies flat by the smash at since == 8.
                double tilt = since >= 0 ? Math.min(Math.PI / 2, since * since * 0.03) : 0; // tips, then crashes flat
                // The stack slides from 0 to 1 over SPILL ticks after landing.
                double slide = since >= 8 ? Math.min(1.0, (since - 8) / (double) SPILL) : 0;
                boolean gone = since > 28; // smashed to bits
                kit.chips(i, pos, gone || discs == 0 ? 0 : size, discs, tilt, slide, i * 7 + 3, fall, 1);
                if (t < RISE && discs > 0 && t % 3 == i % 3) { // staggered upward pops
                    sound(pos, SoundEvents.f_12215_.m_203334_(), 1.2F, 1.4F + 0.4F * discs / full[i]);
                }
                if (since == 8) { // smash landing: hits whatever is along this lie
                    // The struck strip grows with stack height: 24 discs at size 1.15 give about
                    // 13.1 blocks.
                    double len = discs * size * 0.22 + 7;
                    Vec3 tip = pos.m_82549_(fall.m_82490_(len));
                    // A wide sphere query first, then an exact test: each foe is projected onto
                    // the fallen stack, clamped to its length, and hit only within 3.4 of that
                    // segment.
                    for (LivingEntity e : foes(pos.m_82549_(fall.m_82490_(len / 2)), len / 2 + 3)) {
                        Vec3 p = e.m_20182_();
                        if (p.m_82554_(pos.m_82549_(fall.m_82490_(Math.max(0, Math.min(len, p.m_82546_(pos).m_82526_(fall)))))) <= 3.4) {
                            hit(e, 16 + 5 * power);
                            knock(e, fall.m_82490_(1.1).m_82520_(0, 0.6, 0));
                        }
                    }
                    MeshFx.wave(lv, pos.m_82520_(0, 0.3, 0), fall, 1.5F, 0.4F, 0.9F, 10, GOLD);
                    Fx.send(lv, ParticleTypes.f_123797_, tip.f_82479_, tip.f_82480_ + 0.5, tip.f_82481_, 16, 1.5, 0.3, 1.5, 0.2);
                    sound(pos, SoundEvents.f_11794_, 3, 0.6F);
                    sound(pos, SoundEvents.f_11668_, 1.5F, 1.8F);
                }
            }
            // Re-applied each tick with a 10-tick duration, so the slow stops soon after the pot.
            if (t < end) { // foes inside the ring are slowed
                for (LivingEntity e : foes(center, ring - 0.5)) {
                    e.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.f_19597_, 10, 2, false, false));
                }
            }
            if (t == end) { // THE POT: a big central explosion + column
                tellNear(lv, center, "message.dorlelia.chip_pot", ChatFormatting.GOLD);
                impact(center.m_82520_(0, 1, 0), 5, 3, GOLD, false);
                MeshFx.beam(lv, 0, center, center.m_82520_(0, 50, 0), 2.5F, 20, GOLD, 0);
                for (LivingEntity e : foes(center, ring + 1)) {
                    hit(e, 30 + 10 * power);
                    knock(e, e.m_20182_().m_82546_(center).m_82542_(1, 0, 1).m_82541_().m_82490_(1.3).m_82520_(0, 1.1, 0));
                }
                LuckTasks.payout(lv, center, 10, 1);
                LuckTasks.fortune(lv, center.m_82520_(0, 2, 0), 3);
                LuckTasks.addLuck(player, 6);
            }
            // The attack ends 10 ticks after the pot.
            return t >= end + 10;
        }
    }

    // ================= Wheel of Fortune =================

    /** A prize wheel with eight symbol segments hangs in front of the player, spins down while a click
     * marks every segment passing the pointer, and the winning symbol decides the payoff. */
    static public class WheelOfFortune extends LuckTasks.Base {
        /**
         * The wheel spins for 70 ticks, then the result plays out for 34.
         */
        static final int SPIN = 70, HOLD = 34;
        /**
         * Maps each of the eight segments to a symbol 0..5. Sevens and bells each fill two
         * segments, so a plain roll lands on either with chance 2/8.
         */
        static final int[] ICON = {0, 1, 2, 3, 4, 0, 2, 5}; // segments: 7,🍒,🔔,🍀,💰,7,🔔,☠
        /**
         * Each segment spans 45 degrees.
         */
        static final double SEG = Math.PI / 4;
        Model.Casino kit;
        Vec3 center;
        Vec3 rain;
        double R;
        double yaw, end;
        int win;
        /**
         * -1 makes the first segment change silent.
         */
        int lastSeg = -1;

        public WheelOfFortune(ServerLevel level, LivingEntity player, float big) {
            super(level, player, big);
            this.big = 2.0F;
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            if (t == 0) {
                kit = fx(new Model.Casino(lv));
                Vec3 fwd = flat();
                R = 5 + 0.3 * power;
                // The hub is R + 3 blocks ahead of the player and lifted R * 1.25 + 0.2, so the
                // wheel clears the ground.
                center = ground(player.m_20185_() + fwd.f_82479_ * (R + 3), player.m_20189_() + fwd.f_82481_ * (R + 3),
                        player.m_20186_() + 1).m_82520_(0, R * 1.25 + 0.2, 0); // raised clear of the ground
                yaw = Math.atan2(-fwd.f_82479_, -fwd.f_82481_);
                win = r.m_188503_(8);
                // Luck can steer the result onto one of the two sevens.
                if (r.m_188500_() < edge(player) * 0.5) {
                    win = r.m_188499_() ? 0 : 5;
                }
                // Five full turns plus the angle that puts the middle of the winning segment under
                // the pointer at pi/2. The double modulo keeps Java's negative remainder in
                // 0..2pi: win 0 gives 3pi/8, and win 7 gives -11pi/8, which becomes 5pi/8.
                end = Math.PI * 10 + ((Math.PI / 2 - (win + 0.5) * SEG) % (Math.PI * 2) + Math.PI * 2) % (Math.PI * 2);
                rain = aim(40); // the money shower falls where you looked
                sound(center, SoundEvents.f_11700_, 4, 1.4F);
                LuckTasks.firework(lv, center.m_82520_(0, R + 2, 0));
            }
            double grow = Math.min(1.0, t / 8.0);
            double ang = end * ease(t / (double) SPIN);
            // After the hold the wheel shrinks away over 8 ticks.
            double fade = t > SPIN + HOLD ? Math.max(0, 1 - (t - SPIN - HOLD) / 8.0) : 1;
            // The winning segment is passed only once the wheel has stopped; -1 is passed while it
            // spins.
            kit.wheel(0, center, R * grow * fade, yaw, ang, t >= SPIN ? win : -1, 1);
            if (t < SPIN) {
                // Same mapping as end: at ang = end this gives (win + 0.5) * SEG, whose floor is
                // win, so the last click lands on the winner.
                double seg = ((Math.PI / 2 - ang) % (Math.PI * 2) + Math.PI * 2) % (Math.PI * 2);
                int s = (int) Math.floor(seg / SEG);
                if (s != lastSeg) { // tick sound per segment passing the arrow (slowdown then stops)
                    if (lastSeg >= 0) {
                        sound(center.m_82520_(0, R, 0), SoundEvents.f_12215_.m_203334_(), 3, 1.7F);
                    }
                    lastSeg = s;
                }
                if (t % 4 == 0) {
                    Fx.send(lv, ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_, 4, R * 0.5, R * 0.5, 0.3, 0.02);
                }
                // While spinning, this return skips everything below.
                return false;
            }
            int icon = ICON[win];
            int q = t - SPIN;
            if (q == 0) {
                // Indexed by symbol, so the order must match the values in ICON.
                String[] key = {"wheel_seven", "wheel_cherry", "wheel_bell", "wheel_clover", "wheel_coin", "wheel_skull"};
                Big.announce(lv, "message.dorlelia." + key[icon],
                        icon == 5 ? ChatFormatting.DARK_PURPLE : ChatFormatting.GOLD);
                sound(center, SoundEvents.f_12496_, 4, 1.2F);
                LuckTasks.fortune(lv, center, 2);
                MeshFx.ring(lv, center, new Vec3(-Math.sin(yaw), 0, -Math.cos(yaw)).m_82490_(-1), (float) R,
                        (float) R * 2.5F, 0.3F, 12, GOLD);
                payoff(icon);
            }
            // Together with the strike in payoff at q == 0, bells strike at q = 0, 10 and 20.
            if (icon == 2 && (q == 10 || q == 20)) {
                bells(); // the bells strike three times in all
            }
            if (icon == 4 && q < HOLD) { // coin shower over the aimed area
                // Coins are emitted every 10 ticks and damage comes every 6, over the area aimed
                // at when cast.
                if (q % 10 == 0) {
                    kit.coins(1, rain, 14, 22, 120, 10);
                }
                if (q % 6 == 0) {
                    for (LivingEntity e : foes(rain, 14)) {
                        hit(e, 10 + 3 * power);
                        Fx.send(lv, ParticleTypes.f_123797_, e.m_20185_(), e.m_20186_() + 1, e.m_20189_(), 6, 0.3, 0.4, 0.3, 0.1);
                    }
                }
                // A final call with zero spread ends the shower, as All In does at tick 130.
                if (q == HOLD - 1) {
                    kit.coins(1, rain, 0, 0, 0, 1);
                }
            }
            // Ends 8 ticks after the fade starts, at tick 112.
            return t >= SPIN + HOLD + 8;
        }

        /**
         * Any symbol other than 0 to 4 takes the skull branch.
         */
        void payoff(int icon) {
            switch (icon) {
                case 0 -> { // seven: buff, streak, and bolts on nearby targets
                    player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.f_19600_, 240, 2));
                    // The streak key is set to game time plus 240 ticks, matching the buff's
                    // duration.
                    player.getPersistentData().m_128356_("dorlelia_streak_until", lv.m_46467_() + 240L);
                    // Up to seven targets within 36 of the player, each struck from the top of the
                    // wheel.
                    for (LivingEntity e : targets(player.m_20182_(), 36, 7)) { // lightning storm from the wheel
                        Vec3 p = mid(e);
                        MeshFx.bolt(lv, center.m_82520_(0, R, 0), p, 0.35F, 8, 0xFFFFE070);
                        hit(e, 30 + 10 * power);
                        LuckTasks.fortune(lv, p, 1);
                    }
                    for (int i = 0; i < 3; i++) {
                        LuckTasks.firework(lv, center.m_82520_(r.m_188583_() * 4, R, r.m_188583_() * 4));
                    }
                    LuckTasks.payout(lv, player.m_20182_(), 7, 1);
                }
                case 1 -> { // cherries: full heal, harmful effects cleared, regeneration
                    player.m_21153_(player.m_21233_());
                    // Iterates over a copy because effects are removed from the player inside the
                    // loop.
                    for (net.minecraft.world.effect.MobEffectInstance fx : new ArrayList<>(player.m_21220_())) {
                        if (fx.m_19544_().m_19483_()
                                == net.minecraft.world.effect.MobEffectCategory.HARMFUL) {
                            player.m_21195_(fx.m_19544_());
                        }
                    }
                    player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.f_19605_, 200, 2));
                    player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.f_19617_, 600, 3));
                    MeshFx.ring(lv, player.m_20182_().m_82520_(0, 0.2, 0), UP, 0.5F, 6F, 0.3F, 14, GREEN);
                    Fx.send(lv, ParticleTypes.f_123750_, player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(), 12, 0.6, 0.6, 0.6, 0.05);
                }
                case 2 -> bells();
                case 3 -> { // clover: luck, streak, buff, green rings
                    // Clover sets a longer streak than the seven (300 ticks instead of 240) and
                    // adds 100 luck.
                    LuckTasks.addLuck(player, 100);
                    player.getPersistentData().m_128356_("dorlelia_streak_until", lv.m_46467_() + 300L);
                    player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.f_19621_, 600, 2));
                    for (int i = 0; i < 3; i++) {
                        MeshFx.ring(lv, player.m_20182_().m_82520_(0, 0.2 + i * 0.6, 0), UP, 0.5F,
                                8F + i * 2, 0.25F, 14 + i * 3, GREEN);
                    }
                    Fx.send(lv, ParticleTypes.f_123748_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 40, 1.5, 1.5, 1.5, 0);
                }
                // Only the instant part happens here; the shower itself runs in run() during the
                // hold.
                case 4 -> { // coin shower (scheduled above)
                    LuckTasks.payout(lv, player.m_20182_(), 16, 3);
                    MeshFx.shock(lv, rain.m_82520_(0, 1, 0), 0.5F, 16F, 12, GOLD);
                }
                default -> { // skull: foes lose their beneficial effects and their luck, and are cursed
                    for (LivingEntity e : foes(player.m_20182_(), 32)) {
                        // Iterates over a copy so effects can be removed while looping.
                        for (net.minecraft.world.effect.MobEffectInstance fx : new ArrayList<>(e.m_21220_())) {
                            net.minecraft.world.effect.MobEffect me = fx.m_19544_();
                            if (me.m_19486_()) { // remove the benefits, keep the harm (and add to it)
                                e.m_21195_(me);
                            }
                        }
                        // Only lucky foes lose luck, 100 at a time.
                        if (LuckTasks.lucky(e)) {
                            LuckTasks.addLuck(e, -100);
                        }
                        LuckTasks.curse(lv, e, 400);
                        // Skull marks foes for 200 ticks, twice as long as a tails coin.
                        e.getPersistentData().m_128356_("dorlelia_doomed_until", lv.m_46467_() + 200L);
                        e.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                                net.minecraft.world.effect.MobEffects.f_19615_, 100, 1));
                        e.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                                net.minecraft.world.effect.MobEffects.f_19613_, 200, 1));
                        hit(e, 20 + 6 * power);
                        Vec3 p = mid(e);
                        Fx.send(lv, ParticleTypes.f_123755_, p.f_82479_, p.f_82480_, p.f_82481_, 14, 0.4, 0.6, 0.4, 0.02);
                        MeshFx.ring(lv, p, UP, 0.3F, 2.5F, 0.15F, 10, 0xFF6A3A8A);
                    }
                    sound(center, SoundEvents.f_12404_, 5, 0.5F);
                    sound(center, SoundEvents.f_11699_, 5, 0.4F);
                }
            }
        }

        void bells() { // bolt strike on each foe, setting it alight
            for (LivingEntity e : foes(player.m_20182_(), 32)) {
                Vec3 p = e.m_20182_();
                // Each bolt starts 30 blocks above the foe with a small random horizontal offset.
                MeshFx.bolt(lv, p.m_82520_(r.m_188583_() * 2, 30, r.m_188583_() * 2), p, 0.4F, 6, 0xFFFFF4C0);
                hit(e, 20 + 7 * power);
                e.m_20254_(2);
            }
            sound(player.m_20182_(), SoundEvents.f_12090_, 4, 1.3F);
            sound(center, SoundEvents.f_11699_, 4, 1.6F);
        }
    }

    // ================= All In =================

    /** A dome around the player slows foes and bleeds them into the pot while cards orbit and chip
     * stacks topple, then a giant coin falls on the center; damage and payout grow with luck plus the
     * pot, and the player's luck is spent. */
    static public class AllIn extends LuckTasks.Base {
        /**
         * Timeline: the coin appears at tick 40 (FALL) and starts down at DROP 60. It falls for
         * FALL more ticks and lands at IMPACT 100; the attack ends at 140.
         */
        static final int SHOW = 40, DROP = 60, FALL = 40, IMPACT = 100, END = 140;
        /**
         * Cards take kit slots 0..23 and chip stacks 30..37; the coin rain uses 40 and the big
         * coin 50, so none overlap.
         */
        static final int CARDS = 24, STACKS = 8;
        Model.Casino kit;
        Vec3 center;
        double R;
        int pot;
        /**
         * Masking the sign bit keeps the id non-negative; MeshFx.dome gets it on every redraw of
         * this cast's dome.
         */
        final int id = (int) (System.nanoTime() & 0x7FFFFFFF); // per-cast dome id

        public AllIn(ServerLevel level, LivingEntity player, float big) {
            super(level, player, big);
            this.big = 2.0F;
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            if (t == 0) {
                kit = fx(new Model.Casino(lv));
                center = ground(player.m_20185_(), player.m_20189_(), player.m_20186_() + 1);
                // The dome radius starts at 30 and grows 2 per power.
                R = 30.0F + 2 * power;
                Big.announce(lv, "message.dorlelia.aw_all_in", ChatFormatting.GOLD);
                sound(center, SoundEvents.f_11700_, 10, 0.8F);
                sound(center, SoundEvents.f_12275_, 8, 0.5F);
                // Lasts END ticks, the whole length of the attack.
                player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.f_19606_, END, 2, false, false));
                for (int i = 0; i < 3; i++) {
                    LuckTasks.firework(lv, center.m_82520_(r.m_188583_() * 8, 3, r.m_188583_() * 8));
                }
            }
            // The dome marks the arena until the impact.
            if (t < IMPACT && t % 3 == 0) {
                // Redrawn every 3 ticks until the impact.
                MeshFx.dome(lv, id, center, (float) R, 5, 0x50FFD24A, 0);
            }

            // Cards orbit overhead, drawing in after tick 70 and vanishing at the impact.
            if (t <= IMPACT) {
                // The orbit holds at 0.8R until tick 70, then shrinks linearly, 0.4R at tick 85,
                // to the floor 0.15 by the impact.
                double rr = R * 0.8 * (t < 70 ? 1 : Math.max(0.15, 1 - (t - 70) / 30.0));
                for (int i = 0; i < CARDS; i++) {
                    double ang = Math.PI * 2 * i / CARDS + t * 0.015;
                    // Card i appears at tick i / 2 and reaches full size 10 ticks later; the last
                    // card starts at 11.5.
                    double k = Math.max(0, Math.min(1, (t - i * 0.5) / 10.0)); // throw wave
                    Vec3 p = center.m_82520_(Math.cos(ang) * rr, 9 + Math.sin(t * 0.08 + i) * 1.2, Math.sin(ang) * rr);
                    // Card faces cycle 1..5 as in the Royal Flush.
                    kit.card(i, p, t >= IMPACT ? 0 : 7 * k, 1 + i % 5,
                            new Vec3(-Math.cos(ang), 0, -Math.sin(ang)), Math.sin(t * 0.05 + i) * 0.2, 1, 1);
                }
            }

            // Coin rain inside the dome.
            if (t < 130 && t % 10 == 0) {
                kit.coins(40, center, R * 0.9, 26, 160, 10);
            }
            if (t == 130) {
                kit.coins(40, center, 0, 0, 0, 1);
            }
            for (int i = 0; i < STACKS; i++) {
                double ang = Math.PI * 2 * (i + 0.5) / STACKS;
                Vec3 out = new Vec3(Math.cos(ang), 0, Math.sin(ang));
                // Stacks sit at 0.45R, offset half a step so they fall between the axes.
                Vec3 p = ground(center.f_82479_ + out.f_82479_ * R * 0.45, center.f_82481_ + out.f_82481_ * R * 0.45, center.f_82480_ + 3);
                // Stack i begins to tip at tick 50 + 2i, so the stacks fall from 50 to 64.
                int q = t - (DROP - 10 + i * 2);
                // Every stack grows 0.8 discs per tick to 30; int truncation hides them on ticks 0
                // and 1.
                int d = (int) Math.min(30, t * 0.8);
                double tilt = q >= 0 ? Math.min(Math.PI / 2, q * q * 0.03) : 0;
                double slide = q >= 8 ? Math.min(1.0, (q - 8) / 16.0) : 0;
                kit.chips(30 + i, p, q > 30 || d == 0 ? 0 : 1.5, d, tilt, slide, i * 5 + 1, out, 1);
                // These stacks fall outward, so the hit sphere is centred 10 blocks out from each
                // stack.
                if (q == 8) {
                    for (LivingEntity e : foes(p.m_82549_(out.m_82490_(10)), 10)) {
                        hit(e, 20 + 6 * power);
                        knock(e, out.m_82490_(1.2).m_82520_(0, 0.7, 0));
                    }
                    sound(p, SoundEvents.f_11794_, 3, 0.6F);
                }
            }

            // Foes inside the dome are slowed and pushed back from its edge; once a second they are bled into the pot.
            List<LivingEntity> inside = t < IMPACT ? foes(center, R) : List.of();
            for (LivingEntity e : inside) {
                e.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.f_19597_, 10, 2, false, false));
                Vec3 d = e.m_20182_().m_82546_(center).m_82542_(1, 0, 1);
                // Foes within 3 blocks of the dome edge are nudged back toward the centre.
                if (d.m_82553_() > R - 3) { // pushed back inward
                    knock(e, d.m_82541_().m_82490_(-0.6).m_82520_(0, 0.2, 0));
                }
            }
            // Bleeds happen at ticks 10, 30, 50, 70 and 90, five in all; three foes inside for all
            // of them add 60 to the pot.
            if (t < IMPACT && t % 20 == 10) {
                Vec3 pp = mid(player);
                for (LivingEntity e : inside) {
                    hit(e, 6 + 2 * power);
                    LuckTasks.curse(lv, e, 60);
                    pot += 4;
                    Vec3 em = mid(e);
                    for (int i = 0; i <= 8; i++) { // particle arc from the foe to the player
                        Vec3 p = em.m_165921_(pp, i / 8.0);
                        Fx.send(lv, ParticleTypes.f_123767_, p.f_82479_, p.f_82480_ + Math.sin(i / 8.0 * Math.PI) * 2, p.f_82481_,
                                2, 0.1, 0.1, 0.1, 0.02);
                    }
                }
                sound(center, SoundEvents.f_11871_, 4, 0.8F + t * 0.005F);
            }

            // The giant coin: appears high above, then falls onto the center.
            Vec3 top = center.m_82520_(0, 100, 0);
            double pr = 18;
            // Spin winds down until the coin lies flat at the impact.
            double spin = -Math.PI / 2 + Math.PI * 20 * (1 - ease(Math.min(t, IMPACT) / (double) IMPACT));
            if (t >= FALL && t < DROP) {
                // The coin grows from nothing to radius 18 over 20 ticks, reaching full size
                // exactly at DROP.
                kit.bigCoin(50, top, pr * Math.min(1, (t - FALL) / 20.0), spin, 0, 1);
            }
            if (t == FALL) {
                sound(center, SoundEvents.f_11736_, 8, 0.6F);
            }
            if (t >= DROP && t < IMPACT) { // descent
                double q = (t - DROP) / (double) FALL;
                // FALL is reused here as the descent length. The height 100(1 - q^2) + 2 gives 77
                // at tick 80, then the coin speeds up until it lands.
                kit.bigCoin(50, center.m_82520_(0, 100 * (1 - q * q) + 2, 0), pr, spin, 0, 1);
                if (t % 3 == 0) {
                    MeshFx.ring(lv, center.m_82520_(0, 0.3, 0), UP, (float) pr * 0.9F, (float) pr * 1.1F, 0.3F, 4, GOLD);
                }
                if (t == DROP) {
                    sound(center, SoundEvents.f_11893_, 8, 0.5F);
                }
            }
            if (t == IMPACT) { // impact: damage and payout grow with luck plus the pot
                // A streak counts as 100 luck, and the pot counts for at most 100. Luck 40 with a
                // pot of 60 makes a bet of 100, so damage is 150 + 60 * power + 200.
                int bet = (LuckTasks.streak(player) ? 100 : LuckTasks.luck(player)) + Math.min(pot, 100);
                float dmg = 150 + 60 * power + bet * 2;
                ultimate(center.m_82520_(0, 1, 0), 16, 3, GOLD);
                // Everyone in the dome is hit and thrown outward.
                for (LivingEntity e : foes(center, R + 4)) {
                    hit(e, dmg);
                    knock(e, e.m_20182_().m_82546_(center).m_82542_(1, 0, 1).m_82541_().m_82490_(2.5).m_82520_(0, 1.6, 0));
                }
                // Six gold pillars around the center.
                for (int i = 0; i < 6; i++) {
                    MeshFx.beam(lv, 0, center.m_82520_(Math.cos(i) * 12, 0, Math.sin(i) * 12),
                            center.m_82520_(Math.cos(i) * 12, 80, Math.sin(i) * 12), 2, 30, GOLD, 0);
                }
                Big.announce(lv, "message.dorlelia.all_in_payout", ChatFormatting.GOLD);
                tellNear(lv, center, "message.dorlelia.all_in_bet", ChatFormatting.GOLD, bet);
                // Taken after the bet is computed, so the spent luck still counts toward this
                // blast.
                LuckTasks.addLuck(player, -100); // the call is spent
                // A bet of 100 passes 45 and 6.
                LuckTasks.payout(lv, center, 20 + bet / 4, 1 + bet / 20);
                for (int i = 0; i < 8; i++) {
                    LuckTasks.firework(lv, center.m_82520_(r.m_188583_() * 10, 3, r.m_188583_() * 10));
                }
                sound(center, SoundEvents.f_12496_, 10, 0.8F);
            }
            if (t > IMPACT) { // coin stays where it fell, sinking into the floor
                int q = t - IMPACT;
                // The coin sinks 0.04 per tick and shrinks to nothing between ticks 130 and 140.
                kit.bigCoin(50, center.m_82520_(0, 0.8 - q * 0.04, 0), pr * Math.min(1, Math.max(0, (END - t) / 10.0)),
                        -Math.PI / 2, 0, 1);
                if (q % 8 == 0) { // rings keep rippling outward
                    MeshFx.ring(lv, center.m_82520_(0, 0.3, 0), UP, (float) pr, (float) pr * 2.5F, 0.2F, 10, GOLD);
                }
            }
            return t >= END;
        }
    }

}
