/*
 * Flame techniques, each an FTask subclass whose constructor fixes geometry from the caster and
 * the power value pw, and whose run() reads the inherited counter t and returns true once the
 * technique is finished. Progress between calls is kept in fields (distance covered, particle
 * positions, bullet lists, a moving centre), so each call continues where the last one stopped.
 * The static flames helper layers three particle balls and is shared by Hiken and Hotarubi. Enjomo
 * overrides cleanup to clear its fire ring, and Entei switches from a charge-and-fall phase to an
 * impact phase once it lands.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Flame attacks, one task per technique. */
public final class FlameTasks {

    // Shared flame palette recoloring of vanilla dust.
    static final ParticleOptions FIREBALL = FTask.dust(1f, 0.45f, 0.05f, 3.5f);
    /**
     * Lighter dust used as the inner core of flames and for the upper part of the Enjomo wall.
     */
    static final ParticleOptions YELLOW = FTask.dust(1f, 0.85f, 0.25f, 2.5f);
    /**
     * Green dust used only by Hotarubi's drifting lights.
     */
    static final ParticleOptions FIREFLY = FTask.dust(0.55f, 1f, 0.35f, 1.4f);

    /**
     * Draws three concentric layers: n base particles at radius r, n/2 FIREBALL at 0.9r and n/4
     * YELLOW at 0.5r. Integer division means n = 30 gives 30, 15 and 7 particles. Only the base
     * layer gets a nonzero last argument.
     */
    static void flames(FTask ctx, Vec3 c, double r, int n) {
        ctx.ball(c, r, n, ParticleTypes.f_123744_, 0.02);
        ctx.ball(c, r * 0.9, n / 2, FIREBALL, 0);
        ctx.ball(c, r * 0.5, n / 4, YELLOW, 0);
    }

    public static class Hiken extends FTask {
        final Vec3 origin, dir;
        final double len, rad;
        /**
         * Distance along the column already processed; it grows by at most 6 per run call.
         */
        double done;

        public Hiken(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw);
            dir = p.m_20154_();
            // The column starts two units ahead of the point from m_146892_, along dir.
            origin = p.m_146892_().m_82549_(dir.m_82490_(2));
            // With pw = 1 the column is 85 long and 4.5 wide; with pw = 0 it is 45 long and 2
            // wide.
            len = 45 + 40 * pw;
            rad = 2 + 2.5 * pw;
        }

        @Override
        boolean run() {
            if (t == 0) {
                sound(origin, SoundEvents.f_11705_, 4f, 0.5f);
                sound(origin, SoundEvents.f_11874_, 4f, 0.4f);
                Fx.shake(lv, origin, 30, 2.5f, 8);
            }
            // Handles at most six unit steps per call, clamped to len. For len 85, done goes 0, 6,
            // …, 84, so the 15th call covers only d = 84 and then finishes.
            double until = Math.min(len, done + 6);
            for (double d = done; d < until; d += 1) {
                Vec3 s = origin.m_82549_(dir.m_82490_(d));
                // Width grows linearly from 0.6·rad at the origin to rad at the tip; with rad 4.5
                // that is 2.7 up to 4.5.
                double w = rad * (0.6 + 0.4 * d / len);
                // Particles are drawn only on even steps to halve the count, while hit still runs
                // on every step.
                if ((int)d % 2 == 0) flames(this, s, w, 30);
                hit(s, w + 1, 18 + 22 * power, dir.m_82490_(2.2).m_82520_(0, 0.5, 0), 12);
                // Half of the steps place fire at a random point within ±w of the axis in x and z.
                // fireAt takes x, then z, then y, the same order used by every call here.
                if (r.m_188501_() < 0.5f)
                    fireAt(s.f_82479_ + (r.m_188500_() - .5) * w * 2, s.f_82481_ + (r.m_188500_() - .5) * w * 2, s.f_82480_);
            }
            // A larger burst at the leading edge marks where the column has reached this call.
            flames(this, origin.m_82549_(dir.m_82490_(until)), rad * 1.3, 60);
            if (t % 2 == 0) sound(origin.m_82549_(dir.m_82490_(until)), SoundEvents.f_11936_, 4f, 0.6f);
            done = until;
            // Explodes once at the tip and reports completion. Until then the task returns false
            // so the next call resumes from done.
            if (done >= len) {
                Vec3 tip = origin.m_82549_(dir.m_82490_(len));
                Fx.explode(lv, player, tip.f_82479_, tip.f_82480_, tip.f_82481_, 3 + 2 * power, true, Level.ExplosionInteraction.TNT);
                return true;
            }
            return false;
        }
    }

    public static class Hotarubi extends FTask {
        /**
         * Flies are mutated in place: index 0 is rewritten every step, while index 1 stays fixed.
         */
        final List<Vec3[]> flies = new ArrayList<>(); // {pos, dest}

        public Hotarubi(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw);
            // pw = 1 gives 90 flies spread up to 30 units out.
            int n = 50 + (int)(40 * pw);
            double range = 18 + 12 * pw;
            for (int i = 0; i < n; i++) {
                // Taking the square root of the random fraction spreads destinations evenly over
                // the disc's area instead of clustering them near the centre. The added 3 keeps
                // every fly at least 3 units from the caster.
                double a = r.m_188500_() * Math.PI * 2, d = 3 + Math.sqrt(r.m_188500_()) * range;
                double x = p.m_20185_() + Math.cos(a) * d, z = p.m_20189_() + Math.sin(a) * d;
                // Each destination sits 1.2 to 3.7 above the surface height found at its x and z.
                Vec3 dest = new Vec3(x, surface(x, z, p.m_20186_()) + 1.2 + r.m_188500_() * 2.5, z);
                // All flies start at the same point, 1.5 above the caster, and fan out from there.
                flies.add(new Vec3[]{p.m_20182_().m_82520_(0, 1.5, 0), dest});
            }
        }

        @Override
        boolean run() {
            if (t == 0) sound(player.m_20182_(), SoundEvents.f_144243_, 3f, 1.6f);
            // For 30 steps, each fly closes 12% of its remaining gap plus up to ±0.1 jitter per
            // axis. 0.88^30 ≈ 0.02, so about 2% of the gap remains when they ignite.
            if (t < 30) {
                for (Vec3[] f : flies) {
                    f[0] = f[0].m_82549_(f[1].m_82546_(f[0]).m_82490_(0.12))
                            .m_82520_((r.m_188500_() - .5) * .2, (r.m_188500_() - .5) * .2, (r.m_188500_() - .5) * .2);
                    Fx.send(lv, FIREFLY, f[0].f_82479_, f[0].f_82480_, f[0].f_82481_, 1, 0, 0, 0, 0);
                    if (r.m_188501_() < 0.2f) Fx.send(lv, ParticleTypes.f_175834_, f[0].f_82479_, f[0].f_82480_, f[0].f_82481_, 1, 0, 0, 0, 0);
                }
                return false;
            }
            // The single ignition step. Each fly bursts, sets fire and hits. Then six explosions
            // go off at randomly chosen flies, and the same fly can be picked more than once.
            if (t == 30) {
                sound(player.m_20182_(), SoundEvents.f_11874_, 6f, 0.5f);
                for (Vec3[] f : flies) { flames(this, f[0], 1.8, 20); fireAt(f[0].f_82479_, f[0].f_82481_, f[0].f_82480_);
                    hit(f[0], 2.8, 8 + 8 * power, new Vec3(0, 0.5, 0), 8); }
                for (int i = 0; i < 6; i++) {
                    Vec3 f = flies.get(r.m_188503_(flies.size()))[0];
                    Fx.explode(lv, player, f.f_82479_, f.f_82480_, f.f_82481_, 2, true, Level.ExplosionInteraction.NONE);
                }
                Fx.shake(lv, player.m_20182_(), 50, 4, 12);
            }
            // Steps 31 to 35 do nothing but keep the task alive; it ends at t = 36.
            return t >= 36;
        }
    }

    public static class Enjomo extends FTask {
        final Vec3 c;
        /**
         * Ring radius, e.g. 16 at pw = 1.
         */
        final double R;

        public Enjomo(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw);
            c = p.m_20182_();
            R = 10 + 6 * pw;
        }

        @Override
        boolean run() {
            if (t == 0) {
                sound(c, SoundEvents.f_11705_, 5f, 0.4f);
                // About 2πR fire points, roughly one per unit of circumference; R = 16 gives 100.
                int n = (int)(R * 6.3);
                for (int i = 0; i < n; i++) {
                    double a = Math.PI * 2 * i / n;
                    fireAt(c.f_82479_ + Math.cos(a) * R, c.f_82481_ + Math.sin(a) * R, c.f_82480_);
                }
            }
            // Wall height starts at 2, grows 0.6 per step and reaches its cap of 9 from t = 12.
            double h = Math.min(9, 2 + t * 0.6);
            int n = (int)(R * 6);
            for (int i = 0; i < n; i++) {
                // The t·0.05 offset rotates the particle ring a little every step.
                double a = Math.PI * 2 * i / n + t * 0.05;
                double x = c.f_82479_ + Math.cos(a) * R, z = c.f_82481_ + Math.sin(a) * R;
                double y = surface(x, z, c.f_82480_) + 1;
                double hh = r.m_188500_() * h;
                // Particles in the top 30% of the current height use YELLOW; the rest use the base
                // particle.
                Fx.send(lv, hh > h * 0.7 ? YELLOW : ParticleTypes.f_123744_, x, y + hh, z, 1, 0.1, 0.1, 0.1, 0.02);
                if (i % 3 == 0) Fx.send(lv, FIREBALL, x, y + r.m_188500_() * h * 0.6, z, 1, 0.2, 0.2, 0.2, 0);
            }
            // Distance is measured with the entity's own y, so only horizontal distance counts.
            // Entities within 1.8 of the ring radius, a band 3.6 wide, are affected.
            for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82377_(R + 2, 10, R + 2))) {
                double d = Math.sqrt(e.m_20275_(c.f_82479_, e.m_20186_(), c.f_82481_));
                if (Math.abs(d - R) <= 1.8) {
                    e.m_20254_(8);
                    // Damage is dealt only every fifth step, while the other effects apply on
                    // every step in the band.
                    if (t % 5 == 0 && e instanceof LivingEntity le) le.m_6469_(src(), 5 + 5 * power);
                    // The outward direction is never zero here, since the band only reaches
                    // entities at least R − 1.8 from the centre and R is at least 10 for
                    // non-negative pw.
                    Vec3 out = new Vec3(e.m_20185_() - c.f_82479_, 0, e.m_20189_() - c.f_82481_).m_82541_();
                    e.m_5997_(out.f_82479_ * 0.8, 0.3, out.f_82481_ * 0.8);
                    e.f_19864_ = true;
                }
            }
            if (t % 10 == 0) sound(c, SoundEvents.f_11936_, 6f, 0.5f);
            // The wall lasts until t = 140.
            return t >= 140;
        }

        @Override
        void cleanup() {
            // Put out the fire ring this task placed.
            for (BlockPos pos : firePlaced)
                if (lv.m_8055_(pos).m_60713_(Blocks.f_50083_)) lv.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            // Only positions that still hold the block the task placed are replaced, so blocks
            // changed in the meantime are left alone; super.cleanup runs last.
            super.cleanup();
        }
    }

    public static class Higan extends FTask {
        /**
         * The age is kept in the x component of the third vector.
         */
        final List<Vec3[]> bullets = new ArrayList<>(); // {pos, dir/tick, age}

        public Higan(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw);
        }

        @Override
        boolean run() {
            // During the first 16 steps, two bullets are spawned per step, 32 in all. Each gets
            // the look direction jittered by ±0.04 per axis, renormalised and scaled to 3.2 units
            // per step.
            if (t < 16) {
                Vec3 dir = player.m_20154_();
                for (int i = 0; i < 2; i++) {
                    Vec3 d = dir.m_82520_((r.m_188500_() - .5) * .08, (r.m_188500_() - .5) * .08, (r.m_188500_() - .5) * .08).m_82541_().m_82490_(3.2);
                    bullets.add(new Vec3[]{player.m_146892_().m_82549_(dir.m_82490_(1.2)), d, new Vec3(0, 0, 0)});
                }
                if (t % 2 == 0) sound(player.m_20182_(), SoundEvents.f_11705_, 2f, 1.4f);
            }
            // Iterating backwards lets remove(i) run without skipping the next bullet.
            for (int i = bullets.size() - 1; i >= 0; i--) {
                Vec3[] b = bullets.get(i);
                boolean gone = false;
                // Each step is split into three moves of about 1.07 units, so hits and blocks
                // along the path are checked instead of jumping 3.2 at once.
                for (int s = 0; s < 3 && !gone; s++) {
                    b[0] = b[0].m_82549_(b[1].m_82490_(1.0 / 3));
                    Fx.send(lv, s == 0 ? FIREBALL : ParticleTypes.f_123744_, b[0].f_82479_, b[0].f_82480_, b[0].f_82481_, 1, 0, 0, 0, 0);
                    if (hit(b[0], 1.2, 5 + 5 * power, b[1].m_82490_(0.15), 5) > 0) gone = true;
                    BlockPos pos = BlockPos.m_274446_(b[0]);
                    // A block with a non-empty collision shape stops the bullet and places fire at
                    // pos.m_7494_().
                    if (!lv.m_8055_(pos).m_60812_(lv, pos).m_83281_()) {
                        gone = true;
                        fire(pos.m_7494_());
                        Fx.send(lv, ParticleTypes.f_123756_, b[0].f_82479_, b[0].f_82480_, b[0].f_82481_, 3, 0.2, 0.2, 0.2, 0);
                    }
                }
                b[2] = b[2].m_82520_(1, 0, 0);
                // A bullet that never hits anything is dropped after 26 steps, having travelled at
                // most about 83 units.
                if (gone || b[2].f_82479_ > 25) bullets.remove(i);
            }
            // The task ends only after spawning is over and every bullet is gone.
            return t >= 16 && bullets.isEmpty();
        }
    }

    public static class Jujika extends FTask {
        /**
         * The cross's centre moves forward every step, so it is not final.
         */
        Vec3 c;
        final Vec3 dir, side, up;

        public Jujika(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw);
            dir = p.m_20154_();
            c = p.m_146892_().m_82549_(dir.m_82490_(2));
            // If dir is nearly vertical, its cross product with the vertical is close to zero, so
            // the x axis is used instead. up is then perpendicular to both side and dir.
            Vec3 s = dir.m_82537_(new Vec3(0, 1, 0));
            side = s.m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : s.m_82541_();
            up = side.m_82537_(dir).m_82541_();
        }

        @Override
        boolean run() {
            if (t == 0) { sound(c, SoundEvents.f_11705_, 4f, 0.6f); sound(c, SoundEvents.f_11874_, 4f, 0.6f); }
            // Half-width of each arm. With w = 6, each arm gets 25 points at 0.5 spacing.
            double w = 4 + 2 * power;
            for (double i = -w; i <= w; i += 0.5) {
                Vec3 p1 = c.m_82549_(side.m_82490_(i));
                Vec3 p2 = c.m_82549_(up.m_82490_(i));
                Fx.send(lv, FIREBALL, p1.f_82479_, p1.f_82480_, p1.f_82481_, 1, 0.1, 0.1, 0.1, 0);
                Fx.send(lv, FIREBALL, p2.f_82479_, p2.f_82480_, p2.f_82481_, 1, 0.1, 0.1, 0.1, 0);
                if (r.m_188501_() < 0.4f) {
                    Fx.send(lv, ParticleTypes.f_123744_, p1.f_82479_, p1.f_82480_, p1.f_82481_, 1, 0.1, 0.1, 0.1, 0.01);
                    Fx.send(lv, ParticleTypes.f_123744_, p2.f_82479_, p2.f_82480_, p2.f_82481_, 1, 0.1, 0.1, 0.1, 0.01);
                }
            }
            boolean hitWall = false;
            // The cross advances up to 3 units per step in 1-unit moves and stops early on a hit
            // or a solid block.
            for (int s = 0; s < 3 && !hitWall; s++) {
                c = c.m_82549_(dir);
                if (hit(c, w * 0.7, 20 + 15 * power, dir.m_82490_(1.6).m_82520_(0, 0.5, 0), 10) > 0) hitWall = true;
                BlockPos pos = BlockPos.m_274446_(c);
                if (!lv.m_8055_(pos).m_60812_(lv, pos).m_83281_()) hitWall = true;
            }
            // At most 19 steps (t 0 to 18), i.e. up to 57 units, before the forced detonation.
            if (hitWall || t >= 18) {
                Fx.explode(lv, player, c.f_82479_, c.f_82480_, c.f_82481_, 3 + power, true, Level.ExplosionInteraction.TNT);
                // Four smaller explosions go off at the tips of the arms.
                for (Vec3 v : new Vec3[]{side, side.m_82490_(-1), up, up.m_82490_(-1)}) {
                    Vec3 spot = c.m_82549_(v.m_82490_(w));
                    Fx.explode(lv, player, spot.f_82479_, spot.f_82480_, spot.f_82481_, 2.5f + power, true, Level.ExplosionInteraction.TNT);
                }
                Fx.shake(lv, c, 40, 4, 10);
                return true;
            }
            return false;
        }
    }

    public static class Entei extends FTask {
        Vec3 c;
        Vec3 vel;
        final Vec3 target;
        final double R;
        /**
         * −1 means the sun has not landed. On landing it stores t, so k = t − impactAt counts the
         * impact steps from 0.
         */
        int impactAt = -1;
        Model.Orb sunM;

        public Entei(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw);
            // The sun forms 24 above the caster; R is 18 at pw = 1.
            c = p.m_20182_().m_82520_(0, 24, 0);
            R = 13 + 5 * pw;
            target = Fx.target(lv, p, 75);
        }

        @Override
        boolean run() {
            if (impactAt < 0) {
                // ascension / coalescing phase
                double sr = t < 60 ? R * (t + 1) / 60.0 : R;
                if (t == 0) {
                    for (ServerPlayer sp : lv.m_6907_())
                        sp.m_5661_(Component.m_237115_("message.dorlelia.entei").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
                    sound(c, SoundEvents.f_11701_, 8f, 0.3f);
                }
                if (t < 60) {
                    // flames rising around the caster
                    for (int i = 0; i < 20; i++) {
                        Vec3 from = player.m_20182_().m_82520_((r.m_188500_() - .5) * 2, 1 + r.m_188500_() * 22, (r.m_188500_() - .5) * 2);
                        Fx.send(lv, ParticleTypes.f_123744_, from.f_82479_, from.f_82480_, from.f_82481_, 1, 0, 0.2, 0, 0.05);
                    }
                    if (t % 10 == 0) { sound(c, SoundEvents.f_11936_, 8f, 0.4f); Fx.shake(lv, c, 80, 1f + t * 0.04f, 10); }
                } else {
                    // The velocity is set once, at t = 60: from the still-unmoved centre toward
                    // the target, at 2 units per step.
                    if (vel == null) {
                        vel = target.m_82546_(c).m_82541_().m_82490_(2.0);
                        sound(c, SoundEvents.f_11705_, 10f, 0.3f);
                        Anim.play(player, "throw");
                    }
                    c = c.m_82549_(vel);
                    for (int k = 0; k < 6; k++)
                        fireAt(c.f_82479_ + (r.m_188500_() - .5) * sr * 2, c.f_82481_ + (r.m_188500_() - .5) * sr * 2, c.f_82480_ - sr);
                }
                // The orb model is created on the first call and then only moved and resized.
                if (sunM == null)
                    sunM = fx(new Model.Orb(lv, c, Blocks.f_50701_.m_49966_(), true, Blocks.f_50148_.m_49966_(), true, 1.15f));
                sunM.at(c, sr, t * 0.06f, t == 0 ? 0 : 1);
                sphere(c, sr, (int)(sr * 6), FIREBALL);
                sphere(c, sr * 0.97, (int)(sr * 10), YELLOW);
                ball(c, sr, (int)(sr * 6), ParticleTypes.f_123744_, 0.05);
                if (t % 3 == 0) ball(c, sr * 1.1, 20, ParticleTypes.f_123756_, 0);
                // A cube query narrowed by a squared-distance check ignites everything within sr +
                // 12 of the centre.
                for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82400_(sr + 12)))
                    if (e.m_20238_(c) < (sr + 12) * (sr + 12)) e.m_20254_(4);
                BlockPos ground = BlockPos.m_274446_(c.m_82520_(0, -sr * 0.6, 0));
                // Landing needs vel to be set, so it cannot happen while charging. It then occurs
                // near the target, on solid ground 0.6·sr below the centre, or after t = 140.
                if (vel != null && (c.m_82554_(target) < sr * 0.6 || !lv.m_8055_(ground).m_60812_(lv, ground).m_83281_() || t > 140))
                    impactAt = t;
                if (impactAt < 0) return false; // the step that lands goes on to the impact
            }
            // impact
            int k = t - impactAt;
            budget = 3500;
            // The orb is removed on the first impact step and nulled so it is not removed twice.
            if (k == 0 && sunM != null) { sunM.remove(); sunM = null; }
            if (k == 0) {
                Fx.send(lv, ParticleTypes.f_123747_, c.f_82479_, c.f_82480_, c.f_82481_, 6, 4, 4, 4, 0);
                sound(c, SoundEvents.f_11913_, 12f, 0.3f);
                // 62500 is 250 squared, so players within 250 units are shaken.
                for (ServerPlayer sp : lv.m_6907_()) if (sp.m_20238_(c) < 62500) Net.shake(sp, 16, 40);
                blast(c, 50, 45 + 40 * power, 3.5, 1.5, 15);
                for (int i = 0; i < 8; i++) {
                    double a = Math.PI * 2 * i / 8;
                    // Eight explosions sit at 45° steps on a ring of radius 1.4R, each placed one
                    // above the surface.
                    Vec3 e = c.m_82520_(Math.cos(a) * R * 1.4, 0, Math.sin(a) * R * 1.4);
                    Fx.explode(lv, player, e.f_82479_, surface(e.f_82479_, e.f_82481_, c.f_82480_) + 1, e.f_82481_, 5, true, Level.ExplosionInteraction.TNT);
                }
                for (int i = 1; i <= 5; i++) Fx.dustRing(lv, c, new Vec3(0, 1, 0), i * 9, i * 45, FIREBALL);
            }
            // Over ten steps, the two radius arguments climb by R/10 per step, from R/10 and 0 up
            // to R and 0.9R.
            if (k < 10) carve(c, R * (k + 1) / 10.0, R * k / 10.0, 0.08f, 1.8, null);
            // For the first 20 impact steps, 30 fires per step are scattered between R and R + 30
            // from the centre.
            if (k < 20) for (int i = 0; i < 30; i++) {
                double a = r.m_188500_() * Math.PI * 2, d = R + r.m_188500_() * 30;
                fireAt(c.f_82479_ + Math.cos(a) * d, c.f_82481_ + Math.sin(a) * d, c.f_82480_);
            }
            ball(c, R * 1.4, 80, ParticleTypes.f_123744_, 0.2);
            p(ParticleTypes.f_123755_, c.m_82520_(0, 6, 0), 30, R, 0.05);
            // The impact phase lasts 31 steps, k = 0 to 30.
            return k >= 30;
        }
    }
}
