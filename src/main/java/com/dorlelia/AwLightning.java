/*
 * Builds the lightning-themed AW tasks: create maps an id to one of six AwBase subclasses, and
 * each subclass's run() is called repeatedly and branches on t to stage its effects. The run
 * returns true on the call that should end the task. Three static helpers are shared by the
 * subclasses: zap applies damage, an effect and particles to one entity; chain hops zaps between
 * nearby entities; strike drops one bolt column on a spot. A UUID set threads through chain, so a
 * caller can keep earlier victims from being hit again.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Lightning-based AWs. */
public final class AwLightning {
    static final int VOLT = 0xFF9FEFFF;
    static final int WHITE = 0xFFF2FBFF;

    private AwLightning() {}

    /**
     * Ids 0 to 4 select a fixed variant; any other id, including negatives, falls through to
     * Indra.
     */
    static QuakeTasks.Task create(int id, ServerLevel lv, LivingEntity pl, float pw) {
        return switch (id) {
            case 0 -> new Spear(lv, pl, pw);
            case 1 -> new Drums(lv, pl, pw);
            case 2 -> new Cage(lv, pl, pw);
            case 3 -> new Railgun(lv, pl, pw);
            case 4 -> new Dragon(lv, pl, pw);
            default -> new Indra(lv, pl, pw);
        };
    }

    /**
     * Every lightning hit in this file goes through here, so damage, a 30-duration amplifier-4
     * effect and 14 particles at the entity's half height always arrive together.
     */
    static void zap(AwBase b, LivingEntity e, float dmg) {
        b.hit(e, dmg);
        e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 4, false, false));
        Fx.send(b.lv, ParticleTypes.f_175830_, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5,
                e.m_20189_(), 14, 0.4, 0.6, 0.4, 0.3);
    }

    /** Chains from a point through up to [count] nearest victims, damaging each. */
    static void chain(AwBase b, Vec3 from, int count, double range, float dmg, Set<UUID> seen) {
        // A null set is replaced with a local one, so a chain started with null still avoids
        // hitting the same entity twice within itself.
        if (seen == null) seen = new HashSet<>();
        Vec3 at = from;
        for (int i = 0; i < count; i++) {
            // Each hop searches from the previous victim's midpoint, not from the origin, so the
            // chain can travel up to count times range away from from.
            LivingEntity n = b.nearest(at, range, seen);
            if (n == null) break;
            // Marking the victim before the next search is what stops nearest returning it again;
            // a caller's set, such as Spear's pierced, also excludes everyone it already hit.
            seen.add(n.m_20148_());
            Vec3 t = b.mid(n);
            MeshFx.bolt(b.lv, at, t, 0.16F, 6, VOLT);
            zap(b, n, dmg);
            at = t;
        }
        // The sound depends only on count, so it plays even when the first search finds nobody.
        if (count > 0) b.sound(from, SoundEvents.f_12089_, 2f, 1.4f);
    }

    /** A lightning column landing on a mark, damaging and igniting foes around it. */
    static void strike(AwBase b, Vec3 at, double height, float dmg, double radius) {
        // The bolt starts height above the mark with a horizontal offset scaled by 4, and its
        // width grows with height but never drops below 0.35; for example height 30 gives 30/70 ≈
        // 0.43 and height 40 gives about 0.57.
        MeshFx.bolt(b.lv, at.m_82520_((b.r.m_188500_() - 0.5) * 4.0, height, (b.r.m_188500_() - 0.5) * 4.0),
                at, (float) Math.max(0.35, height / 70.0), 7, WHITE);
        MeshFx.ring(b.lv, at.m_82520_(0, 0.2, 0), AwBase.UP, 0.3f, (float) radius * 1.4f, 0.3f, 8, 0xFFBFEFFF);
        Gfx.flash(b.lv, at.m_82520_(0, 0.6, 0), radius + 1.0, 0xD8F4FF);
        // Foes are gathered around a point 1 block above the mark, so victims standing on the
        // ground are centred in the radius.
        for (LivingEntity e : b.foes(at.m_82520_(0, 1, 0), radius)) { zap(b, e, dmg); e.m_20254_(4); }
        b.sound(at, SoundEvents.f_12090_, 4f, 0.9f + b.r.m_188501_() * 0.3f);
        b.sound(at, SoundEvents.f_12089_, 2f, 0.7f);
    }

    /** A forward javelin that pierces every foe in its path and detonates on impact. */
    public static class Spear extends AwBase {
        Model.Sword rod;
        Vec3 pos, dir;
        /**
         * Shared with the final chain call, so every entity is damaged at most once per throw,
         * whether by the flight, the blast or the chain.
         */
        final Set<UUID> pierced = new HashSet<>();

        public Spear(ServerLevel lv, LivingEntity pl, float pw) { super(lv, pl, pw); }

        @Override boolean persistent() { return true; }

        /**
         * On each run the javelin advances 4 steps of 1.2, which is 4.8 blocks in total; it
         * returns true on the step where it detonates, otherwise false.
         */
        @Override boolean run() {
            if (t == 0) {
                rod = fx(new Model.Sword(lv, 14, 1));
                pos = eye().m_82549_(look().m_82490_(1.5));
                dir = look();
                sound(pos, SoundEvents.f_12520_, 3f, 0.6f);
                sound(pos, SoundEvents.f_12089_, 2f, 1.6f);
            }
            for (int i = 0; i < 4; i++) {
                pos = pos.m_82549_(dir.m_82490_(1.2));
                // pierced.add returns false for an entity already in the set, so a foe inside
                // several overlapping 1.6-radius checks takes the 14 + 8 × power hit only once,
                // for example 22 at power 1.
                for (LivingEntity e : foes(pos, 1.6)) if (pierced.add(e.m_20148_())) {
                    AwLightning.zap(this, e, 14f + 8f * power);
                    MeshFx.speed(lv, mid(e), 2.5f, 6, VOLT);
                }
                // Detonation happens on the first step where the block check at pos fails, or on
                // any step once t exceeds 14, which caps the flight distance even in open air.
                if (!lv.m_8055_(BlockPos.m_274446_(pos)).m_60795_() || t > 14) {
                    impact(pos, 4f + power * 0.5f, 4, VOLT, true);
                    // The blast zaps the new foes within 4 blocks first, then the chain continues
                    // from the impact point for up to 5 more victims within 14 blocks.
                    for (LivingEntity e : foes(pos, 4)) if (pierced.add(e.m_20148_())) AwLightning.zap(this, e, 12f + 6f * power);
                    AwLightning.chain(this, pos, 5, 14, 9f + 5f * power, pierced);
                    sound(pos, SoundEvents.f_12090_, 3f, 1.3f);
                    return true;
                }
            }
            // The rod model spans from 9 blocks behind pos up to pos, so it trails the tip.
            rod.at(pos.m_82546_(dir.m_82490_(9)), pos, 1.1, side(), 1);
            if (t % 2 == 0) MeshFx.bolt(lv, pos.m_82546_(dir.m_82490_(4)),
                    pos.m_82520_(r.m_188583_(), r.m_188583_(), r.m_188583_()), 0.08f, 3, VOLT);
            return false;
        }
    }

    /** A wheel of drums behind the caster; each beat calls a strike down on the nearest foe. */
    public static class Drums extends AwBase {
        Model.Halo wheel;

        public Drums(ServerLevel lv, LivingEntity pl, float pw) { super(lv, pl, pw); }

        @Override boolean run() {
            if (t == 0) {
                wheel = fx(new Model.Halo(lv, 14, 1));
                MeshFx.aura(lv, player, 90, VOLT);
                sound(player.m_20182_(), SoundEvents.f_11736_, 3f, 1.5f);
            }
            // The wheel centre sits at 0.7 of the caster's height, 1.4 blocks behind along flat(),
            // and is recomputed on each run so it follows the caster.
            Vec3 c = player.m_20182_().m_82520_(0, player.m_20206_() * 0.7, 0).m_82546_(flat().m_82490_(1.4));
            double rad = 3.4 + 0.4 * power;
            // The drawn radius grows by 0.4 per t from 0.5 until it reaches rad; at power 1, rad
            // is 3.8, which is reached from t = 9.
            wheel.at(c, Math.min(rad, 0.5 + t * 0.4), flat(), t * 0.08, 1);
            // Beats fall on t = 10, 18, 26 and so on up to 74, and the same t = 74 is where run
            // returns true, so that value is the last beat.
            if (t >= 10 && t % 8 == 2) {
                // Because t is an int, (t - 10) / 8 is the beat index, and each beat moves a
                // further π/4 around the wheel; for example t = 18 gives index 1, so a = π/4 +
                // 1.44.
                double a = (t - 10) / 8 * Math.PI / 4 + t * 0.08;
                Vec3 at = c.m_82549_(side().m_82490_(Math.cos(a) * rad * 1.2)).m_82520_(0, Math.sin(a) * rad * 1.2, 0);
                MeshFx.ring(lv, at, AwBase.UP, 0.3f, 2.6f, 0.4f, 6, 0xFFFFFFFF);
                sound(at, SoundEvents.f_12208_.m_203334_(), 4f, 0.5f);
                sound(at, SoundEvents.f_12090_, 2f, 1.6f);
                LivingEntity n = nearest(player.m_20182_(), 32, null);
                // With no foe within 32 blocks, the strike goes to the aim point with a scattered
                // offset instead of being skipped.
                Vec3 aim = n != null ? n.m_20182_() : aim(32).m_82520_(r.m_188583_() * 4, 0, r.m_188583_() * 4);
                MeshFx.bolt(lv, at, aim.m_82520_(0, 30, 0), 0.12f, 4, VOLT);
                // The strike is fed the ground position at the target, so the column lands on the
                // surface regardless of the foe's height.
                AwLightning.strike(this, ground(aim.f_82479_, aim.f_82481_, aim.f_82480_), 30, 10f + 6f * power, 4.2);
                impact(ground(aim.f_82479_, aim.f_82481_, aim.f_82480_).m_82520_(0, 0.5, 0), 3f + power * 0.4f, 4, VOLT, false);
            }
            return t >= 74;
        }
    }

    /** A charged dome holds foes inside and shocks them, then collapses and bursts outward. */
    public static class Cage extends AwBase {
        Vec3 center;
        double radius;
        /**
         * Taking the nanoTime value with the sign bit masked off gives a non-negative key, which
         * is passed to every MeshFx.dome call of this cast.
         */
        final int id = (int) (System.nanoTime() & 0x7fffffff);

        public Cage(ServerLevel lv, LivingEntity pl, float pw) { super(lv, pl, pw); }

        @Override boolean persistent() { return true; }

        @Override boolean run() {
            if (t == 0) {
                center = aim(40).m_82520_(0, 2, 0);
                radius = 10 + 2.5 * power;
                sound(center, SoundEvents.f_11739_, 4f, 0.6f);
            }
            if (t < 60) {
                // During the first 6 values of t the dome shrinks from 1.8 × radius down to
                // radius; for example t = 3 gives 1.4 × radius. After that it stays at radius.
                double s = radius * (t < 6 ? 1.8 - 0.8 * t / 6.0 : 1.0);
                MeshFx.dome(lv, id, center, (float) s, 4, 0xC08FE9FF, 1);
                for (LivingEntity e : foes(center, radius * 1.6)) {
                    // v points from the foe toward the centre, and its length dd is the foe's
                    // distance from the centre.
                    Vec3 v = center.m_82546_(mid(e));
                    double dd = v.m_82553_();
                    // Foes found out to 1.6 × radius that are farther than radius − 1 are pushed
                    // inward by 0.5, which keeps them from leaving the dome.
                    if (dd > radius - 1) knock(e, v.m_82541_().m_82490_(0.5));
                    // The shock lands only on values of t that are multiples of 6, and only within
                    // radius + 1; its bolt starts on the dome surface on the side facing the foe.
                    if (t % 6 == 0 && dd < radius + 1) {
                        AwLightning.zap(this, e, 4f + 2.5f * power);
                        MeshFx.bolt(lv, center.m_82549_(v.m_82541_().m_82490_(-radius)), mid(e), 0.1f, 4, VOLT);
                    }
                }
                if (t % 4 == 0) {
                    Vec3 a = new Vec3(r.m_188583_(), r.m_188583_(), r.m_188583_()).m_82541_();
                    Vec3 b = new Vec3(r.m_188583_(), r.m_188583_(), r.m_188583_()).m_82541_();
                    MeshFx.bolt(lv, center.m_82549_(a.m_82490_(radius)), center.m_82549_(b.m_82490_(radius)), 0.12f, 4, VOLT);
                    sound(center, SoundEvents.f_12089_, 1.5f, 1.2f + r.m_188501_() * 0.5f);
                }
                return false;
            }
            // From t = 60 to 69 the dome collapses linearly while foes are pulled toward the
            // centre; for example t = 65 draws it at 0.5 × radius + 0.3.
            if (t < 70) {
                MeshFx.dome(lv, id, center, (float) (radius * (1.0 - (t - 60) / 10.0)) + 0.3f, 3, 0xF0FFFFFF, 1);
                for (LivingEntity e : foes(center, radius + 2)) knock(e, center.m_82546_(mid(e)).m_82490_(0.25));
                return false;
            }
            MeshFx.shock(lv, center, 0.5f, (float) radius * 2.2f, 14, VOLT);
            impact(center, (float) radius * 0.8f, 4, VOLT, true);
            for (int i = 0; i < 8; i++) {
                double a = i * Math.PI / 4;
                MeshFx.bolt(lv, center, center.m_82520_(Math.cos(a) * radius * 2, r.m_188583_() * 2, Math.sin(a) * radius * 2),
                        0.2f, 7, VOLT);
            }
            // The final burst is reached at t ≥ 70: it deals 26 + 14 × power and throws foes
            // outward with 0.8 of lift.
            for (LivingEntity e : foes(center, radius + 2)) {
                AwLightning.zap(this, e, 26f + 14f * power);
                knock(e, mid(e).m_82546_(center).m_82541_().m_82490_(1.6).m_82520_(0, 0.8, 0));
            }
            sound(center, SoundEvents.f_12090_, 6f, 0.7f);
            sound(center, SoundEvents.f_11913_, 4f, 0.9f);
            return true;
        }
    }

    /** Charges, then fires a beam that carves through blocks and pushes the caster back. */
    public static class Railgun extends AwBase {
        Vec3 origin, dir;
        static final int CHARGE = 14;

        public Railgun(ServerLevel lv, LivingEntity pl, float pw) { super(lv, pl, pw); }

        @Override boolean persistent() { return true; }

        @Override boolean run() {
            int fire = CHARGE;
            // budget is set again on every run, not only on the first one.
            budget = 6000;
            // For t below 14 the charge only draws a growing ring, sparks and a rising-pitch
            // sound; nothing is hit yet.
            if (t < fire) {
                Vec3 at = eye().m_82549_(look().m_82490_(1.2)).m_82549_(side().m_82490_(-0.4));
                MeshFx.ring(lv, at, look(), 0.2f, 1.2f + t * 0.1f, 0.4f, 3, VOLT);
                if (t % 2 == 0) for (int i = 0; i < 2; i++)
                    MeshFx.bolt(lv, at.m_82520_(r.m_188583_() * 2, r.m_188583_() * 2, r.m_188583_() * 2), at, 0.06f, 3, VOLT);
                if (t % 4 == 0) sound(at, SoundEvents.f_11737_, 3f, 1.2f + t * 0.06f);
                return false;
            }
            if (t == fire) {
                // origin and dir are fixed here and reused by the trailing sparks in later runs.
                origin = eye().m_82549_(look().m_82490_(1.2));
                dir = look();
                Vec3 end = origin.m_82549_(dir.m_82490_(90));
                BlockHitResult hr = lv.m_45547_(new ClipContext(origin, end, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, player));
                // The beam carries on 14 blocks past the point where the ray clip stopped.
                Vec3 stop = hr.m_82450_().m_82549_(dir.m_82490_(14));
                // Carving starts at the clip point rather than at origin, so only the 14-block
                // stretch past it is cut, with a sample every 0.8 blocks.
                for (double d = origin.m_82554_(hr.m_82450_()); d < origin.m_82554_(stop); d += 0.8) {
                    Vec3 p = origin.m_82549_(dir.m_82490_(d));
                    for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) for (int z = -1; z <= 1; z++) {
                        // The limit x² + y² + z² ≤ 2 keeps the centre, the 6 faces and the 12
                        // edges of the 3×3×3 cube around each sample, which is 19 positions, and
                        // leaves out the 8 corners.
                        if (x * x + y * y + z * z <= 2) erase(BlockPos.m_274446_(p).m_7918_(x, y, z));
                    }
                }
                MeshFx.beam(lv, 0, origin, stop, 0.9f, 12, 0xFFBFF4FF, 0);
                MeshFx.beam(lv, 0, origin, stop, 0.35f, 14, 0xFFFFFFFF, 1);
                for (double d = 4; d < origin.m_82554_(stop); d += 9) {
                    MeshFx.ring(lv, origin.m_82549_(dir.m_82490_(d)), dir, 0.6f, 3.5f, 0.3f, 10, 0xE0BFF4FF);
                }
                Set<UUID> hit = new HashSet<>();
                // Foes are sampled every 1.5 blocks with radius 2.2, so the spheres overlap; the
                // hit set makes sure each foe is damaged and knocked only once.
                for (double d = 0; d < origin.m_82554_(stop); d += 1.5) for (LivingEntity e : foes(origin.m_82549_(dir.m_82490_(d)), 2.2))
                    if (hit.add(e.m_20148_())) {
                        AwLightning.zap(this, e, 30f + 16f * power);
                        knock(e, dir.m_82490_(1.4).m_82520_(0, 0.5, 0));
                        MeshFx.speed(lv, mid(e), 3f, 6, VOLT);
                    }
                impact(stop, 5f + power, 4, VOLT, true);
                Gfx.flash(lv, origin, 4.0, 0xFFFFFF);
                Big.shakeAll(lv, origin, 40, 5f, 10);
                sound(origin, SoundEvents.f_215771_, 5f, 1.4f);
                sound(stop, SoundEvents.f_12090_, 5f, 1.2f);
                // Recoil is 0.9 along the reverse of dir horizontally, with a fixed 0.15 upward
                // rather than the reversed vertical part.
                Vec3 recoil = dir.m_82490_(-0.9);
                player.m_5997_(recoil.f_82479_, 0.15, recoil.f_82481_);
                player.f_19864_ = true;
                return false;
            }
            // Trailing sparks appear for t = 15, 18, 21, 24 and 27, somewhere within the first 60
            // blocks of the beam.
            if (t % 3 == 0 && t < fire + 15) {
                double dd = r.m_188500_() * 60;
                MeshFx.bolt(lv, origin.m_82549_(dir.m_82490_(dd)), origin.m_82549_(dir.m_82490_(dd + 4)).m_82520_(
                        r.m_188583_(), r.m_188583_(), r.m_188583_()), 0.1f, 4, VOLT);
            }
            // Returns true from t = 29, which is CHARGE + 15.
            return t >= fire + 15;
        }
    }

    /** A lightning serpent hunts foes, biting each once, and ends with a strike where its head is. */
    public static class Dragon extends AwBase {
        Serpent body;
        Model.Serpent model;
        final Set<UUID> eaten = new HashSet<>();
        LivingEntity prey;
        int bites = 0;

        public Dragon(ServerLevel lv, LivingEntity pl, float pw) { super(lv, pl, pw); }

        @Override boolean persistent() { return true; }

        @Override boolean run() {
            if (t == 0) {
                body = new Serpent(eye().m_82520_(0, 1.5, 0), look().m_82490_(1.2).m_82520_(0, 0.6, 0), 60);
                model = fx(new Model.Serpent(lv, 1));
                sound(player.m_20182_(), SoundEvents.f_11894_, 3f, 1.6f);
                sound(player.m_20182_(), SoundEvents.f_12090_, 3f, 1.4f);
            }
            // A new target is chosen when there is none or the current one fails its check; eaten
            // excludes every entity already bitten, so each foe is bitten at most once.
            if (prey == null || !prey.m_6084_()) prey = nearest(body.head, 40, eaten);
            // With no prey, the goal circles a point 14 blocks ahead of the caster and 6 blocks
            // up, with radius 6 and a vertical swing of ±3.
            Vec3 goal = prey != null ? mid(prey)
                    : player.m_20182_().m_82549_(look().m_82490_(14))
                    .m_82520_(Math.cos(t * 0.3) * 6, 6 + Math.sin(t * 0.2) * 3, Math.sin(t * 0.3) * 6);
            body.steer(goal.m_82520_(0, Math.sin(t * 0.7) * 1.5, 0), 1.7, 0.22);
            Vec3 h = body.head;
            Vec3 vdir = body.vel.m_82541_();
            // Within 10 blocks of the prey, the model is drawn with 1.0 instead of 0.2.
            boolean mad = prey != null && h.m_82554_(mid(prey)) < 10;
            model.at(new ArrayList<>(body.trail), 1.5 + 0.3 * power, mad ? 1.0 : 0.2, 1);
            if (t % 2 == 0) {
                List<Vec3> p = body.points(8);
                // The bound is at least 1 for nextInt, and the check below skips the bolt when the
                // trail has fewer than two points.
                int i = r.m_188503_(Math.max(1, p.size() - 1));
                if (i + 1 < p.size()) MeshFx.bolt(lv, p.get(i),
                        p.get(i + 1).m_82520_(r.m_188583_() * 2, r.m_188583_() * 2, r.m_188583_() * 2), 0.25f, 3, VOLT);
            }
            if (t % 3 == 0) Fx.send(lv, ParticleTypes.f_175830_, h.f_82479_, h.f_82480_, h.f_82481_, 10, 0.6, 0.6, 0.6, 0.3);
            if (t % 10 == 0) sound(h, SoundEvents.f_12089_, 2f, 1.2f);
            // A bite happens within 3.5 blocks; clearing prey afterwards forces a fresh search
            // that skips everyone in eaten.
            if (prey != null && h.m_82554_(mid(prey)) < 3.5) {
                eaten.add(prey.m_20148_());
                AwLightning.zap(this, prey, 20f + 10f * power);
                knock(prey, vdir.m_82490_(1.2).m_82520_(0, 1, 0));
                impact(h, 3.2f + power * 0.4f, 4, VOLT, false);
                sound(h, SoundEvents.f_12090_, 3f, 1.1f);
                prey = null;
                bites++;
            }
            // The final strike lands under the head when t exceeds 110 or after the sixth bite,
            // whichever comes first.
            if (t > 110 || bites >= 6) {
                Vec3 g = ground(h.f_82479_, h.f_82481_, h.f_82480_);
                AwLightning.strike(this, g, 40, 18f + 8f * power, 7.0);
                impact(g.m_82520_(0, 1, 0), 6f + power, 4, VOLT, true);
                return true;
            }
            return false;
        }
    }

    /** A storm builds over the target, a giant bolt falls, then the storm fades with aftershocks. */
    public static class Indra extends AwBase {
        static final int CHARGE = 50;
        Model.Orb cloud;
        Model.Halo halo;
        Vec3 center, sky;
        double radius;

        public Indra(ServerLevel lv, LivingEntity pl, float pw) { super(lv, pl, pw); }

        @Override boolean persistent() { return true; }

        @Override boolean run() {
            int fire = CHARGE;
            // budget is set again on every run, as in Railgun.
            budget = 9000;
            if (t == 0) {
                Vec3 a = aim(70);
                center = ground(a.f_82479_, a.f_82481_, a.f_82480_);
                radius = 15 + 3 * power;
                sky = center.m_82520_(0, 44, 0);
                cloud = fx(new Model.Orb(lv, 9, 5, 1.1f));
                halo = fx(new Model.Halo(lv, 14, 0));
                Big.announce(lv, "message.dorlelia.aw_indra", ChatFormatting.AQUA);
                sound(center, SoundEvents.f_215772_, 6f, 0.6f);
            }
            if (t < fire) {
                // k goes from 0 toward 1 over the 50-value charge; for example t = 25 gives k =
                // 0.5, a cloud size of 11 and a circle of 0.75 × radius.
                double k = t / (double) fire;
                cloud.at(sky, 4 + 14 * k, t * 0.03f, 1);
                halo.at(sky.m_82520_(0, -4, 0), (radius + 6) * k + 0.5, AwBase.UP, t * 0.06, 1);
                Gfx.magicCircle(lv, center, radius * (0.5 + 0.5 * k), 0x8FE9FF, 6);
                // Small strikes fall every third value of t, scattered around the centre over a
                // spread scaled by 1.4 × radius.
                if (t % 3 == 0) AwLightning.strike(this, ground(
                        center.f_82479_ + r.m_188583_() * radius * 1.4, center.f_82481_ + r.m_188583_() * radius * 1.4, center.f_82480_),
                        36, 6f + 3f * power, 2.5);
                for (LivingEntity e : foes(center, radius * 1.6)) {
                    // The 10-duration effect is applied again on every run, so it holds foes for
                    // the whole charge.
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 3, false, false));
                    if (t % 10 == 0) MeshFx.bolt(lv, sky, mid(e), 0.12f, 4, VOLT);
                }
                if (t % 10 == 0) {
                    sound(center, SoundEvents.f_12090_, 6f, 0.5f + (float) k * 0.4f);
                    Big.shakeAll(lv, center, 80, 1.5f + 3f * (float) k, 10);
                }
                return false;
            }
            // The main bolt fires only at t = 50: four stacked beams each 0.6 narrower than the
            // last, with only the outer one using the first colour and flag 0.
            if (t == fire) {
                for (int i = 0; i < 4; i++) {
                    MeshFx.beam(lv, 0, sky, center.m_82520_(0, -2, 0), (float) (radius * 0.55 - i * 0.6),
                            18 + i * 2, i == 0 ? 0xFFBFF4FF : 0xFFFFFFFF, i == 0 ? 0 : 1);
                }
                // Twelve ground bolts spread out every 30° to 2.4 × radius.
                for (int i = 0; i < 12; i++) {
                    double a = i * Math.PI / 6;
                    MeshFx.bolt(lv, center.m_82520_(0, 2, 0), ground(
                            center.f_82479_ + Math.cos(a) * radius * 2.4, center.f_82481_ + Math.sin(a) * radius * 2.4,
                            center.f_82480_), 0.35f, 12, VOLT);
                }
                ultimate(center.m_82520_(0, 2, 0), (float) radius, 4, VOLT);
                MeshFx.shock(lv, center, 1f, (float) radius * 3.5f, 22, VOLT);
                MeshFx.ring(lv, center.m_82520_(0, 0.4, 0), AwBase.UP, 1f, (float) radius * 4f, 0.25f, 20, 0xFFFFFFFF);
                Gfx.flash(lv, center.m_82520_(0, 4, 0), radius * 2.5, 0xFFFFFF);
                Big.shakeAll(lv, center, 160, 14f, 30);
                sound(center, SoundEvents.f_12090_, 12f, 0.4f);
                sound(center, SoundEvents.f_215771_, 10f, 0.6f);
                sound(center, SoundEvents.f_11913_, 10f, 0.5f);
                for (LivingEntity e : foes(center, radius * 1.8)) {
                    AwLightning.zap(this, e, 70f + 35f * power);
                    e.m_20254_(8);
                    knock(e, mid(e).m_82546_(center).m_82541_().m_82490_(2).m_82520_(0, 1.4, 0));
                }
                // The crater and shockwave are queued as separate tasks, so they continue
                // independently of this one.
                QuakeTasks.add(new Big.Crater(lv, player, center, radius * 0.7, radius * 0.5, 5, 0.06f,
                        Blocks.f_50450_.m_49966_(), 0.15f));
                QuakeTasks.add(new Shockwave(lv, player, center, radius, radius * 4, 1.2f));
                return false;
            }
            // k counts from 1 upward after the bolt, and the cloud and halo shrink linearly to
            // about 0.1 by k = 30.
            int k = t - fire;
            cloud.at(sky, 18 * (1.0 - k / 30.0) + 0.1, t * 0.03f, 1);
            halo.at(sky.m_82520_(0, -4, 0), (radius + 6) * (1.0 - k / 30.0) + 0.1, AwBase.UP, t * 0.12, 1);
            // Aftershock strikes fall every 4 counts over a wider 2 × radius spread.
            if (k % 4 == 0) AwLightning.strike(this, ground(
                    center.f_82479_ + r.m_188583_() * radius * 2, center.f_82481_ + r.m_188583_() * radius * 2, center.f_82480_),
                    36, 8f + 4f * power, 3.0);
            // Returns true at t = 80, which is 30 after the bolt.
            return k >= 30;
        }
    }
}
