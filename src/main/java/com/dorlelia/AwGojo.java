/*
 * Scripts six timed area attacks, each a subclass of AwBase whose run method branches on t through
 * fixed phases: a setup branch at t == 0, one or more middle phases that return false, and a final
 * burst after which run returns true. create maps ids 0 to 4 to specific classes and sends every
 * other id to VoidBarrage. Each class sets its orbs, anchor points and direction on the t == 0
 * call, and later calls read those fields, so that first call must run before any other. UUID sets
 * and entity lists carry over between calls to record who has already been struck or marked.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Satoru Gojo's Awakening ultimates.
 *  Each is a persistent {@link QuakeTasks.Task} run once per tick: Maximum Blue, Maximum Red,
 *  a blink rush, a Blue/Red combo, the Purple comet and the Unlimited Void barrage.
 *
 *  Terrain work stays bounded by the per-tick {@code budget} used through {@link AwBase#carve}. */
public final class AwGojo {
    private AwGojo() {}

    /** Build the Awakening ultimate for an id. */
    static QuakeTasks.Task create(int id, ServerLevel lv, LivingEntity caster, float lvl) {
        // default is listed first, but switch order does not affect matching, so 0 to 4 still
        // reach their own cases and any other int, such as 5 or -1, builds a VoidBarrage.
        return switch (id) {
            default -> new VoidBarrage(lv, caster, lvl);
            case 0 -> new MaxBlue(lv, caster, lvl);
            case 1 -> new MaxRed(lv, caster, lvl);
            case 2 -> new BlinkRush(lv, caster, lvl);
            case 3 -> new Combo(lv, caster, lvl);
            case 4 -> new PurpleComet(lv, caster, lvl);
        };
    }

    // signature colors
    static final int BLUE_C = 0xFF4AA8FF, RED_C = 0xFFFF2A3A, PURPLE_C = 0xFFA040FF,
            SKY = 0xFF8AD8FF;

    // ================= Maximum Blue =================
    /** MAXIMUM blue: a growing, breathing blue orb drags everything in reach toward it and tears
     *  up the ground, then implodes, crushing everything close by. Size and damage scale with level. */
    public static class MaxBlue extends AwBase {
        /**
         * Set by fx on the t == 0 call; calling at on it before that call would throw a
         * NullPointerException.
         */
        Model.Limitless orb;
        Vec3 at;
        double R;
        /**
         * RISE values of t grow the orb and PULL values drag, so the implosion branch first runs
         * when t reaches RISE + PULL = 92.
         */
        static final int RISE = 12, PULL = 80;
        public MaxBlue(ServerLevel l, LivingEntity c, float lv) { super(l, c, lv); }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            // Reassigned on every call, so whatever carve draws from budget during one call does
            // not carry into the next.
            budget = 2000;
            if (t == 0) {
                orb = fx(new Model.Limitless(lv));
                Vec3 f = aim(48);
                // If the aimed point lies within 8 of the player, the orb is placed 14 out along
                // flat() instead, so it does not sit on the caster. Either way it is raised 6; for
                // example, an aim point 3 away gives player position + 14·flat() + (0, 6, 0).
                at = (f.m_82554_(player.m_20182_()) < 8 ? player.m_20182_().m_82549_(flat().m_82490_(14)) : f).m_82520_(0, 6, 0);
                // Radius scales with power: power 0 gives 3.5, and power 5 gives 6.5.
                R = 3.5 + 0.6 * power;
                Big.announce(lv, "message.dorlelia.aw_max_blue", ChatFormatting.AQUA);
                sound(at, SoundEvents.f_11736_, 8, 0.7f);
            }
            if (t < RISE) {
                // Linear growth from R/12 at t = 0 to the full R at t = 11.
                orb.at(0, 24, at, R * (t + 1) / (double) RISE, 1, 0, Vec3.f_82478_, 1);
                return false;
            }
            int p = t - RISE;
            if (p < PULL) {
                // Breathes within ±10% of R; a step of 0.4 rad per p gives a period of about 16
                // values of p.
                orb.at(0, 24, at, R * (1 + 0.1 * Math.sin(p * 0.4)), 1, 0, Vec3.f_82478_, 2);
                // The drag reach grows by 2 per power: 22 at power 0, 32 at power 5.
                double range = 22 + power * 2;
                for (LivingEntity e : foes(at, range)) {
                    Vec3 toward = at.m_82546_(mid(e));
                    double d = toward.m_82553_();
                    // Entities within 1 of the centre are not dragged and only take the periodic
                    // damage. Farther out, 30% of the current velocity is kept and the pull
                    // reaches its 1.6 cap from d = 13.75; d = 5 gives 0.9.
                    if (d > 1) {
                        // heavy drag toward the orb; stronger farther out, never below 0.5
                        e.m_20256_(e.m_20184_().m_82490_(0.3).m_82549_(toward.m_82541_().m_82490_(Math.min(1.6, 0.5 + d * 0.08))));
                        e.f_19864_ = true;
                    }
                    // Damage lands on p = 0, 5, …, 75, which is 16 hits over the 80-step pull.
                    if (p % 5 == 0) hit(e, 8 + 4 * power);
                }
                // matter into the orb, the floor flung up to fall down it
                for (int i = 0; i < 8; i++) {
                    // Eight random points per call on an annulus 2 to 14 from the orb's horizontal
                    // position. ground is given the orb's height, and the result is lowered 0.5
                    // before it is turned into a block position.
                    double ang = r.m_188500_() * Math.PI * 2, rr = 2 + r.m_188500_() * 12;
                    Vec3 gp = ground(at.f_82479_ + Math.cos(ang) * rr, at.f_82481_ + Math.sin(ang) * rr, at.f_82480_)
                            .m_82492_(0, 0.5, 0);
                    BlockPos bp = BlockPos.m_274446_(gp);
                    // The launch velocity points from the block toward the orb at speed 1.3, with
                    // 0.5 added upward, so thrown blocks arc into the orb.
                    if (!lv.m_8055_(bp).m_60795_()) throwBlock(bp,
                            at.m_82546_(gp).m_82541_().m_82490_(1.3).m_82520_(0, 0.5, 0));
                }
                // Ring every sixth p, sound and shake every eighth, particles every fourth. All of
                // these are keyed to p, so they start in step when the pull begins.
                if (p % 6 == 0) MeshFx.ring(lv, at, look(), (float) R * 6, (float) R, 0.3f, 10, 0xC08AD8FF);
                if (p % 4 == 0)
                    Fx.send(lv, ParticleTypes.f_123760_, at.f_82479_, at.f_82480_, at.f_82481_,
                            60, 8, 8, 8, -2);
                if (p % 8 == 0) { sound(at, SoundEvents.f_11737_, 8, 0.8f); Big.shakeAll(lv, at, 80, 3, 8); }
                return false;
            }
            // IMPLOSION: the orb collapses
            orb.at(0, 24, at, 0, 0, 0, Vec3.f_82478_, 4);
            // Damage radius 9 + power is wider than the 4 + 0.5·power carve. At power 2,
            // everything within 11 takes 80.
            cataclysm(at, 7 + power, 4, BLUE_C);
            carve(at, 4 + 0.5 * power, 0, 0.3f, 0.8, null);
            for (LivingEntity e : foes(at, 9 + power)) hit(e, 40f + 20f * power);
            // The only call that returns true; every earlier branch returns false.
            return true;
        }
    }

    // ================= Maximum Red =================
    /** Maximum Red: the dent at your fingertips charges, then blasts forward along a 64-block
     *  line, gouging the ground and flinging everything it reaches. */
    public static class MaxRed extends AwBase {
        Model.Limitless orb;
        Vec3 dir, from;
        /**
         * UUIDs already hit by the blast. Sample points are 2 apart while the search radius is at
         * least 5, so neighbouring samples overlap, and the add check limits each entity to one
         * heavy hit and one knockback.
         */
        final Set<UUID> once = new HashSet<>();
        /**
         * Charge runs for t 0–17, the front advances for t 18–31, and the end impact fires at t =
         * 32.
         */
        static final int CHARGE = 18, BLAST = 14;
        public MaxRed(ServerLevel l, LivingEntity c, float lv) { super(l, c, lv); }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            budget = 3000;
            // Recomputed every call from the current eye and look, so the charging orb follows the
            // caster's view until p == 0 copies it into from.
            Vec3 dent = eye().m_82549_(look().m_82490_(1.6)).m_82492_(0, 0.2, 0);
            double reach = 2.0 + 0.3 * power;
            if (t == 0) {
                orb = fx(new Model.Limitless(lv));
                Big.announce(lv, "message.dorlelia.aw_max_red", ChatFormatting.RED);
                sound(dent, SoundEvents.f_11739_, 6, 0.6f);
            }
            if (t < CHARGE) {
                // Radius ramps from 0.3·reach at t = 0; at t = 9 it is 0.65·reach.
                orb.at(0, 25, dent, reach * (0.3 + 0.7 * t / (double) CHARGE), 1, 0, Vec3.f_82478_, 1);
                if (t % 4 == 0) Big.shakeAll(lv, dent, 40, 1 + t * 0.15f, 4);
                return false;
            }
            int p = t - CHARGE;
            if (p == 0) {
                from = dent;
                // The direction is fixed once, toward the aimed entity's middle if aimed finds one
                // within 64, otherwise along look. Later calls reuse dir and from, so turning
                // after firing does not bend the blast.
                LivingEntity aim = aimed(64);
                dir = (aim != null ? mid(aim).m_82546_(dent) : look()).m_82541_();
                Vec3 far = from.m_82549_(dir.m_82490_(64));
                MeshFx.beam(lv, 0, from, far, (float) reach * 1.4f, 16, RED_C, 0);
                MeshFx.beam(lv, 0, from, far, (float) reach * 0.4f, 16, 0xFFFFFFFF, 0);
                sound(from, SoundEvents.f_215771_, 10, 0.6f);
                sound(from, SoundEvents.f_11913_, 10, 0.5f);
                Big.shakeAll(lv, from, 120, 9, 20);
            }
            if (p < BLAST) {
                // the blast front advances one stretch per tick, carving along the way
                int a = p, b = p + 1;
                // Splits the 64-block line into BLAST equal stretches of about 4.57 and samples
                // every 2 from each stretch's start. For example, p = 0 samples 0, 2, 4, and p = 1
                // samples 4.57, 6.57, 8.57.
                for (double dist = 64.0 * a / BLAST; dist < 64.0 * b / BLAST; dist += 2) {
                    Vec3 c = from.m_82549_(dir.m_82490_(dist));
                    carve(c, reach * 1.3, 0, 0.35f, 1.4, null);
                    for (LivingEntity e : foes(c, reach * 2 + 1)) if (once.add(e.m_20148_())) {
                        hit(e, 50 + 25 * power);
                        // flung forward and out of the line
                        Vec3 out = mid(e).m_82546_(c).m_82541_();
                        knock(e, dir.m_82490_(3).m_82549_(out.m_82490_(1.2)).m_82520_(0, 1.2, 0));
                    }
                }
                // Visuals sit at the end of this call's stretch, so at p = 13 the front reaches
                // the full 64.
                Vec3 front = from.m_82549_(dir.m_82490_(64.0 * b / BLAST));
                orb.at(0, 25, front, reach, 1, 0, Vec3.f_82478_, 1);
                MeshFx.shock(lv, front, 0.5f, (float) reach * 3, 8, RED_C);
                return false;
            }
            // Runs once at p = BLAST, at the far end of the line, whether or not anything was hit.
            orb.at(0, 25, from.m_82549_(dir.m_82490_(64)), 0, 0, 0, Vec3.f_82478_, 3);
            impact(from.m_82549_(dir.m_82490_(64)), 6 + power, 0, RED_C, true);
            return true;
        }
    }

    // ================= Blink Rush =================
    /** Blinks through every foe in reach: teleport beside one, strike it, then on to the next
     *  every few ticks — no terrain needed at all. */
    public static class BlinkRush extends AwBase {
        /**
         * Filled on the t == 0 call. i only moves forward, so each entry is struck at most once.
         */
        List<LivingEntity> list;
        int i;
        public BlinkRush(ServerLevel l, LivingEntity c, float lv) { super(l, c, lv); }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            player.f_19789_ = 0;
            if (t == 0) {
                // If targets returns nothing, the first call returns true and nothing else runs.
                list = targets(player.m_20182_(), 32, 7);
                if (list.isEmpty()) return true;
                sound(player.m_20182_(), SoundEvents.f_276532_, 4, 1.2f);
            }
            // Only calls where t is a multiple of 4 strike, giving one blink per 4 values of t.
            if (t % 4 != 0) return false;
            while (i < list.size() && !list.get(i).m_6084_()) i++;
            if (i >= list.size()) return true;

            LivingEntity e = list.get(i++);
            Vec3 from = player.m_20182_();
            // Picks a random horizontal side from two values of r. If both are near zero (squared
            // length under 0.001), it falls back to flat() instead of normalising a near-zero
            // vector.
            Vec3 side = new Vec3(r.m_188583_(), 0, r.m_188583_());
            if (side.m_82556_() < 0.001) side = flat(); else side = side.m_82541_();
            // Lands 1.4 plus e.m_20205_() out from the target's position along that side.
            Vec3 to = e.m_20182_().m_82549_(side.m_82490_(1.4 + e.m_20205_()));
            MeshFx.beam(lv, 0, from.m_82520_(0, 1, 0), to.m_82520_(0, 1, 0), 0.25f, 6, SKY, 1);
            player.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
            player.m_7618_(EntityAnchorArgument.Anchor.EYES, e.m_146892_());
            Vec3 m = mid(e);
            hit(e, 22 + 10 * power);
            // The (1, 0, 1) factor drops the vertical part, so the push is horizontal away from
            // the landing point at 1.6, plus 0.9 upward.
            knock(e, m.m_82546_(to).m_82542_(1, 0, 1).m_82541_().m_82490_(1.6).m_82520_(0, 0.9, 0));
            MeshFx.shock(lv, m, 0.3f, 5, 8, SKY);
            Gfx.flash(lv, m, 3, 0xBFE8FF);
            // i was already incremented above, so the first strike plays at pitch 0.68, the second
            // at 0.76, and so on.
            sound(m, SoundEvents.f_12316_, 3, 0.6f + 0.08f * i);
            return false;
        }
    }

    // ================= Blue/Red Combo =================
    /** Blue/Red combo: a blue orb pulls foes into one point, then a red orb takes its place and
     *  bursts there, flinging everything outward. */
    public static class Combo extends AwBase {
        Model.Limitless blue, red;
        Vec3 at;
        /**
         * Pull for t 0–29, the red orb appears at t = 30, t 31–35 wait, and the burst fires at t =
         * 36.
         */
        static final int PULL = 30;
        public Combo(ServerLevel l, LivingEntity c, float lv) { super(l, c, lv); }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            if (t == 0) {
                blue = fx(new Model.Limitless(lv));
                red = fx(new Model.Limitless(lv));
                LivingEntity a = aimed(40);
                // The point is fixed on the first call: the aimed entity's middle, or else aim(30)
                // raised 1.5.
                at = a != null ? mid(a) : aim(30).m_82520_(0, 1.5, 0);
                sound(at, SoundEvents.f_11736_, 6, 1.4f);
            }
            if (t < PULL) {
                blue.at(0, 24, at, 1.8 + 0.3 * power, 1, 0, Vec3.f_82478_, 1);
                for (LivingEntity e : foes(at, 12 + power)) {
                    Vec3 toward = at.m_82546_(mid(e));
                    if (toward.m_82553_() > 0.6) {
                        // Unlike MaxBlue, this replaces the velocity outright. Speed is 0.3 +
                        // 0.15·d capped at 1.2 from d = 6, so d = 4 gives 0.9; inside 0.6 there is
                        // no pull.
                        e.m_20256_(toward.m_82541_().m_82490_(Math.min(1.2, 0.3 + toward.m_82553_() * 0.15)));
                        e.f_19864_ = true;
                    }
                    // t = 0, 5, …, 25 gives six light hits during the pull.
                    if (t % 5 == 0) hit(e, 5 + 3 * power);
                }
                if (t % 5 == 0)
                    Fx.send(lv, ParticleTypes.f_123760_, at.f_82479_, at.f_82480_, at.f_82481_,
                            30, 3, 3, 3, -1.2);
                return false;
            }
            if (t == PULL) {
                blue.at(0, 24, at, 0, 0, 0, Vec3.f_82478_, 2);
                red.at(0, 25, at, 2.0 + 0.3 * power, 1, 0, Vec3.f_82478_, 1);
                sound(at, SoundEvents.f_11739_, 6, 1.8f);
                return false;
            }
            if (t < PULL + 6) return false;
            red.at(0, 25, at, 0, 0, 0, Vec3.f_82478_, 2);
            impact(at, 6 + power, 0, RED_C, true);
            MeshFx.shock(lv, at, 1, 16, 14, RED_C);
            for (LivingEntity e : foes(at, 8 + power)) {
                hit(e, 45 + 22 * power);
                // An entity sitting exactly on the point falls back to flat(), so it is still
                // thrown in a definite direction. The throw is 3.4 outward plus 1.3 up.
                Vec3 o = mid(e).m_82546_(at); if (o.m_82556_() < 0.001) o = flat(); else o = o.m_82541_();
                knock(e, o.m_82490_(3.4).m_82520_(0, 1.3, 0));
            }
            sound(at, SoundEvents.f_11913_, 8, 0.6f);
            return true;
        }
    }

    // ================= Purple Comet =================
    /** Blue and red spiral together in front of you into a purple ball that flies forward,
     *  steering toward where you look, carving and dragging everything it catches, then bursts. */
    public static class PurpleComet extends AwBase {
        Model.Limitless ball, blue, red;
        Vec3 pos, dir;
        double R, run;
        /**
         * The first contact gives the heavy hit and a shock. After that, the entity only takes the
         * small hit on every fourth p while it stays near the ball.
         */
        final Set<UUID> caught = new HashSet<>();
        /**
         * Merge covers t 0–21 and flight covers p 0–99 (t 22–121). The burst fires at p = 100, and
         * run returns true from p = 106.
         */
        static final int MERGE = 22, FLY = 100;
        public PurpleComet(ServerLevel l, LivingEntity c, float lv) { super(l, c, lv); }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            budget = 6000;
            player.f_19789_ = 0;
            if (t == 0) {
                ball = fx(new Model.Limitless(lv));
                blue = fx(new Model.Limitless(lv));
                red = fx(new Model.Limitless(lv));
                R = 4 + 0.4 * power;
                Big.announce(lv, "message.dorlelia.aw_purple_comet", ChatFormatting.LIGHT_PURPLE);
                sound(player.m_20182_(), SoundEvents.f_11736_, 6, 0.5f);
            }
            Vec3 L = look();
            // Recomputed from the current eye and look, so the merge point tracks the caster until
            // p == 0 freezes it into pos.
            Vec3 above = eye().m_82549_(L.m_82490_(3 + R)).m_82492_(0, 0.3, 0);
            if (t < MERGE) {
                // blue and red spiral in from either side, colliding in front of you
                double a = t / (double) MERGE;
                // The offset shrinks linearly from 3 + 0.6R toward 0 while spin makes 1.5 turns.
                // Vertical swing is 0.6 of the side swing, and the two orbs mirror each other
                // across above.
                double off = (1 - a) * (3 + R * 0.6), spin = a * Math.PI * 3;
                Vec3 ro = side().m_82490_(Math.cos(spin) * off).m_82549_(UP.m_82490_(Math.sin(spin) * off * 0.6));
                blue.at(0, 24, above.m_82546_(ro), 1.2, 1, 0, Vec3.f_82478_, 1);
                red.at(0, 25, above.m_82549_(ro), 1.2, 1, 0, Vec3.f_82478_, 1);
                if (t % 5 == 0) sound(above, SoundEvents.f_11737_, 4, 0.6f + (float) a);
                // Fires once, on the last merge call (t = 21).
                if (t == MERGE - 1) {
                    Gfx.flash(lv, above, 14, 0xC070FF);
                    MeshFx.shock(lv, above, 0.5f, (float) R * 4, 12, PURPLE_C);
                    sound(above, SoundEvents.f_215771_, 8, 0.4f);
                }
                return false;
            }
            int p = t - MERGE;
            if (p == 0) { pos = above; dir = L; }
            if (p < FLY) {
                // the ball turns gently toward where you LOOK, hunting forward under your will
                Vec3 want = aim(80).m_82520_(0, 1, 0).m_82546_(pos);
                // Steers only when the target is more than 2 away (squared length over 4). Each
                // call keeps 82% of the old direction, blends in 18% of the new one, and
                // renormalises.
                if (want.m_82556_() > 4) dir = dir.m_82490_(0.82).m_82549_(want.m_82541_().m_82490_(0.18)).m_82541_();
                // Speed rises 0.05 per p from 0.6 and reaches the 1.9 cap at p = 26.
                double spd = Math.min(1.9, 0.6 + p * 0.05);
                pos = pos.m_82549_(dir.m_82490_(spd));
                run += spd;
                // g scales the ball from 10% at p = 0 to full size at p = 9.
                double g = Math.min(1, (p + 1) / 10.0);
                ball.at(0, 26, pos, R * g * 1.0, 1, Math.min(run, R * 7), dir, 1);
                // When dir is nearly parallel to UP, the product with UP is near zero, so the x
                // axis is used to keep perp defined.
                Vec3 perp = dir.m_82537_(UP).m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : dir.m_82537_(UP).m_82541_();
                Vec3 perp2 = perp.m_82537_(dir).m_82541_();
                // The two small orbs circle pos on opposite sides at radius 1.6R, advancing 0.45
                // rad per p.
                double sp = p * 0.45;
                Vec3 sat = perp.m_82490_(Math.cos(sp)).m_82549_(perp2.m_82490_(Math.sin(sp))).m_82490_(R * 1.6);
                blue.at(0, 24, pos.m_82549_(sat), 0.8, 1, 0, Vec3.f_82478_, 1);
                red.at(0, 25, pos.m_82546_(sat), 0.8, 1, 0, Vec3.f_82478_, 1);
                carve(pos, R * 0.9, 0, 0, 0, null);
                for (LivingEntity e : foes(pos, R + 2)) {
                    if (caught.add(e.m_20148_())) {
                        hit(e, 60 + 25 * power);
                        MeshFx.shock(lv, mid(e), 0.4f, 6, 8, PURPLE_C);
                    } else if (p % 4 == 0) hit(e, 8 + 3 * power);
                    Vec3 pull = pos.m_82546_(mid(e));
                    // Velocity is replaced with the ball's own step plus 30% of the offset toward
                    // its centre, so caught entities travel with the comet.
                    e.m_20256_(dir.m_82490_(spd).m_82549_(pull.m_82490_(0.3)));
                    e.f_19864_ = true;
                    e.f_19789_ = 0;
                }
                if (p % 3 == 0)
                    Fx.send(lv, ParticleTypes.f_123789_, pos.f_82479_, pos.f_82480_,
                            pos.f_82481_, 30, R * 0.6, R * 0.6, R * 0.6, 0.2);
                if (p % 5 == 0) { sound(pos, SoundEvents.f_11738_, 6, 0.5f); Big.shakeAll(lv, pos, 80, 3, 6); }
                return false;
            }
            if (p == FLY) {
                ball.at(0, 26, pos, 0, 0, 0, dir, 6);
                blue.at(0, 24, pos, 0, 0, 0, Vec3.f_82478_, 4);
                red.at(0, 25, pos, 0, 0, 0, Vec3.f_82478_, 4);
                impact(pos, (float) R * 1.4f, 2, PURPLE_C, false);
                carve(pos, R * 1.6, 0, 0, 0, null);
                // The burst reaches wider than the carve: hitAll at 2.5R, the carve at 1.6R.
                hitAll(pos, R * 2.5, 50 + 20 * power, 2.2, 1.2);
                MeshFx.shock(lv, pos, 1, (float) R * 6, 18, PURPLE_C);
                sound(pos, SoundEvents.f_215771_, 10, 0.3f);
            }
            // p 101–105 do nothing and return false; true comes from p = 106 on.
            return p >= FLY + 6;
        }
    }

    // ================= Domain Expansion: Unlimited Void =================
    /** Unlimited Void: a dome opens around you and freezes everyone inside, you blink-strike up to
     *  eight of the nearest foes, then blue and red converge above them and drop as a purple
     *  comet. Guaranteed by {@link GojoTasks.SureHit}. */
    public static class VoidBarrage extends AwBase implements GojoTasks.SureHit {
        /**
         * OPEN covers t 0–16. Each mark gets PER calls, at most MAXT marks are taken, CROSS calls
         * converge the orbs, and the drop lasts DROP calls.
         */
        static final int OPEN = 16, PER = 9, MAXT = 8, CROSS = 26, DROP = 14;
        Model.Limitless dome, blue, red, purple;
        Vec3 c, home, drop;
        double R;
        final List<LivingEntity> marks = new ArrayList<>();
        /**
         * Stays −1 until t == OPEN sets it to 17 + 9 × the number of marks. With 3 marks it is 44,
         * so the rush spans t 17–43.
         */
        int rushEnd = -1;

        public VoidBarrage(ServerLevel l, LivingEntity c, float lv) { super(l, c, lv); }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            budget = 6000;
            player.f_19789_ = 0;
            if (t == 0) {
                c = player.m_20182_().m_82520_(0, 1, 0);
                home = player.m_20182_();
                // R = 40 + 4·power, used for the dome, the freeze area and the opening shake.
                R = 40f + 4 * power;
                dome = fx(new Model.Limitless(lv));
                blue = fx(new Model.Limitless(lv));
                red = fx(new Model.Limitless(lv));
                purple = fx(new Model.Limitless(lv));
                Big.announce(lv, "message.dorlelia.aw_void_barrage", ChatFormatting.AQUA);
                // 200 duration at amplifier 3, with the ambient and visible flags both false.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 3, false, false));
                sound(c, SoundEvents.f_11736_, 10, 0.5f);
                sound(c, SoundEvents.f_276532_, 10, 0.4f);
                Gfx.flash(lv, c, 20, 0xBFD8FF);
                Big.shakeAll(lv, c, R * 2, 8, 20);
            }
            if (t <= OPEN) {
                // THE HOLLOW OPENS: blue-white space swells to the full radius around you
                dome.at(0, 27, c, R, Math.max(0.02, t / (double) OPEN), 0, Vec3.f_82478_, 1);
                if (t == OPEN) {
                    MeshFx.shock(lv, c, 1, (float) R * 1.2f, 16, SKY);
                    List<LivingEntity> near = foes(c, R);
                    // Sorted ascending by e.m_20238_(c), then only the first MAXT are kept as
                    // marks; the list is not refreshed later.
                    near.sort(Comparator.comparingDouble(e -> e.m_20238_(c)));
                    for (int i = 0; i < Math.min(MAXT, near.size()); i++) marks.add(near.get(i));
                    rushEnd = OPEN + 1 + marks.size() * PER;
                }
                return false;
            }
            // Refreshes the dome every 20 calls with a duration argument of 20.
            if (t % 20 == 0) dome.at(0, 27, c, R, 1, 0, Vec3.f_82478_, 20);
            // inside the dome everyone stays frozen
            for (LivingEntity e : foes(c, R)) GojoTasks.freeze(lv, e, 12);

            // p = 0 at t = 17. The mark index is p / PER and the step within its slot is p % PER;
            // for example, t = 30 gives p = 13, which is mark 1, step 4.
            int p = t - OPEN - 1;
            if (t < rushEnd) {
                LivingEntity e = marks.get(p / PER);
                int off = p % PER;
                // A mark that fails m_6084_() spends its whole slot idle, so later marks keep
                // their scheduled times.
                if (!e.m_6084_()) return false;
                Vec3 m = mid(e);
                if (off == 0) {
                    // blink to the target's side facing the dome's centre
                    Vec3 from = player.m_20182_();
                    // a points horizontally from the centre out to the target. Subtracting it
                    // places the player on the target's centre-facing side, at 1.4 plus
                    // e.m_20205_() away.
                    Vec3 a = m.m_82546_(c).m_82542_(1, 0, 1);
                    if (a.m_82556_() < 0.001) a = flat(); else a = a.m_82541_();
                    Vec3 to = e.m_20182_().m_82546_(a.m_82490_(1.4 + e.m_20205_()));
                    MeshFx.beam(lv, 0, from.m_82520_(0, 1, 0), to.m_82520_(0, 1, 0), 0.2f, 5, SKY, 1);
                    player.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
                    player.m_7618_(EntityAnchorArgument.Anchor.EYES, e.m_146892_());
                    sound(to, SoundEvents.f_11852_, 2, 1.7f);
                }
                // Steps 1–6 give six light hits, with a bolt on steps 2, 4 and 6. Step 7 is the
                // closing blow, and step 8 is idle.
                if (off >= 1 && off <= 6) {
                    hit(e, 9 + 3 * power);
                    Vec3 hit = m.m_82520_(r.m_188583_() * 0.4, r.m_188583_() * 0.4, r.m_188583_() * 0.4);
                    MeshFx.toon(lv, hit, 0.9f, 8, 4);
                    MeshFx.speed(lv, hit, 1.6f, 4, SKY);
                    if (off % 2 == 0)
                        MeshFx.bolt(lv, hit, hit.m_82520_(r.m_188583_() * 1.5, r.m_188583_() * 1.5, r.m_188583_() * 1.5), 0.12f, 4, 0xFFFF2040);
                    sound(hit, SoundEvents.f_12316_, 2, 0.8f + off * 0.1f);
                }
                if (off == PER - 2) {
                    // closing blow: launches them into the air above the dome's centre
                    hit(e, 20 + 6 * power);
                    // Raises y to at least 6–12 above the centre; the max never lowers an entity
                    // that is already higher.
                    e.m_6021_(e.m_20185_(), Math.max(e.m_20186_(), c.f_82480_ + 6 + r.m_188500_() * 6), e.m_20189_());
                    MeshFx.shock(lv, m, 0.4f, 5, 8, SKY);
                    sound(m, SoundEvents.f_11913_, 2, 1.4f);
                }
                return false;
            }
            // THE PURPLE: aim at the centre of the living marks and step back from it
            int q = t - Math.max(rushEnd, OPEN + 1);
            if (q == 0) {
                Vec3 ctr = Vec3.f_82478_;
                int n = 0;
                for (LivingEntity e : marks) if (e.m_6084_()) { ctr = ctr.m_82549_(e.m_20182_()); n++; }
                // Averages the living marks' positions. If none are alive, it uses 16 out along
                // flat() from c.
                Vec3 g = n > 0 ? ctr.m_82490_(1.0 / n) : c.m_82549_(flat().m_82490_(16));
                drop = ground(g.f_82479_, g.f_82481_, c.f_82480_ + 2).m_82520_(0, 1, 0);
                // reappear 24 blocks from the drop point, on the side we started from
                Vec3 inb = home.m_82546_(drop).m_82542_(1, 0, 1);
                // Horizontal direction from the drop point back toward home, or −flat() if they
                // coincide. The player reappears 24 blocks out along it.
                if (inb.m_82556_() < 0.001) inb = flat().m_82490_(-1); else inb = inb.m_82541_();
                Vec3 appear = ground(drop.f_82479_ + inb.f_82479_ * 24, drop.f_82481_ + inb.f_82481_ * 24, c.f_82480_ + 2);
                home = appear;
                player.m_6021_(appear.f_82479_, appear.f_82480_, appear.f_82481_);
                player.m_7618_(EntityAnchorArgument.Anchor.EYES, drop.m_82520_(0, R * 0.3, 0));
                sound(appear, SoundEvents.f_11852_, 2, 1.2f);
            }
            Vec3 apex = drop.m_82520_(0, R * 0.55, 0);
            if (q < CROSS) {
                // a runs from 1/26 to 1 and s sweeps a quarter turn. The orbs start 0.8R on either
                // side of drop along x at drop height, and both reach apex (0.55R above) when a =
                // 1.
                double a = (q + 1) / (double) CROSS, s = a * Math.PI * 0.5;
                Vec3 bo = drop.m_82520_(R * 0.8 * Math.cos(s), R * 0.55 * Math.sin(s), 0);
                Vec3 ro = drop.m_82520_(-R * 0.8 * Math.cos(s), R * 0.55 * Math.sin(s), 0);
                blue.at(0, 24, ro, 3 + 2 * a, 1, 0, Vec3.f_82478_, 1);
                red.at(0, 25, bo, 3 + 2 * a, 1, 0, Vec3.f_82478_, 1);
                if (q % 5 == 0) sound(c, SoundEvents.f_11737_, 8, 0.5f + (float) a);
                // Living marks have their velocity set to (0, 0.02, 0) on every converge call,
                // holding them nearly still under the comet.
                for (LivingEntity e : marks) if (e.m_6084_()) { e.m_20334_(0, 0.02, 0); e.f_19864_ = true; }
                return false;
            }
            int k = q - CROSS;
            // The two orbs are sent to apex with radius 0 as the merge flash fires.
            if (k == 0) {
                blue.at(0, 24, apex, 0, 0, 0, Vec3.f_82478_, 2);
                red.at(0, 25, apex, 0, 0, 0, Vec3.f_82478_, 2);
                Gfx.flash(lv, apex, 30, 0xC070FF);
                MeshFx.shock(lv, apex, 1, (float) R, 16, PURPLE_C);
                sound(apex, SoundEvents.f_215771_, 12, 0.3f);
            }
            if (k < DROP) {
                // the purple drops, accelerating, hitting and pressing down everything it touches
                double a = (k + 1.0) / DROP;
                Vec3 ball = apex.m_165921_(drop, a * a);
                double bradius = 10 + power;
                purple.at(0, 26, ball, bradius, 1, Math.min(apex.m_82554_(ball), bradius * 4), new Vec3(0, -1, 0), 1);
                // Anything near the ball is hit and pushed down on every drop call, so it can take
                // up to 14 hits on the way down.
                for (LivingEntity e : foes(ball, bradius + 3)) {
                    hit(e, 30 + 10 * power);
                    knock(e, new Vec3(0, -1.5, 0));
                }
                return false;
            }
            if (k == DROP) {
                purple.at(0, 26, drop, 0, 0, 0, new Vec3(0, -1, 0), 6);
                carve(drop, 9 + power, 0, 0, 0, null);
                // Only marks that pass m_6084_() take the 120 + 50·power blow. The dome-wide hit
                // uses a fresh foes query around c.
                for (LivingEntity e : marks) if (e.m_6084_()) hit(e, 120 + 50 * power);
                for (LivingEntity e : foes(c, R)) hit(e, 60 + 20 * power);
                ultimate(drop, 14, 2, PURPLE_C);
                dome.at(0, 27, c, R, 0, 0, Vec3.f_82478_, 10);
                sound(c, SoundEvents.f_11738_, 12, 0.4f);
            }
            // k 15–24 return false with no action; true comes from k = 24, ten calls after the
            // final blow.
            return k >= DROP + 10;
        }
    }
}
