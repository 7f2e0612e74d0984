/*
 * Holds the light-themed skill tasks. Each nested class extends FTask, and its run method returns
 * true when the task is done; the per-step counter t decides which branch runs. Laser and Mirror
 * finish on their first call, Sword once t reaches 7, Kick at 20, Yasakani at 40, and Amaterasu
 * moves through three phases keyed on t. The shared lightShot helper draws a beam and ring, carves
 * terrain and applies an area blast, and Yasakani and Amaterasu fire it many times per step at
 * random ground points. Laser and Amaterasu also queue follow-up tasks on QuakeTasks.
 */
package com.dorlelia;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Pika skill tasks — light. */
public final class PikaTasks {
    /**
     * The two dust styles used below: LIGHT for lines, balls and trails, and GOLD for the sun
     * sphere in Amaterasu.
     */
    static final ParticleOptions LIGHT = FTask.dust(1.0f, 0.95f, 0.45f, 2.4f);
    static final ParticleOptions GOLD = FTask.dust(1.0f, 0.80f, 0.20f, 3.0f);

    /**
     * Applies one ray from a start point to impact. The beam width is bigness times 0.09 but never
     * below 0.18 (bigness 2.5 gives 0.225, 3.5 gives 0.315). The ring reaches bigness times 1.6,
     * carving uses bigness, and the blast radius is bigness plus 2, so a Yasakani shot at 2.5
     * blasts within 4.5.
     */
    static void lightShot(FTask task, Vec3 from, Vec3 impact, double bigness, float damage) {
        MeshFx.beam(task.lv, 0, from, impact, (float) Math.max(0.18, bigness * 0.09), 4, 0xFFFFF2A0, 1);
        MeshFx.ring(task.lv, impact.m_82520_(0, 0.3, 0), new Vec3(0, 1, 0),
                0.4f, (float) bigness * 1.6f, 0.3f, 8, 0xFFFFF4B0);
        Fx.send(task.lv, ParticleTypes.f_123810_, impact.f_82479_, impact.f_82480_, impact.f_82481_,
                6, 0.4, 0.4, 0.4, 0.15);
        Fx.send(task.lv, ParticleTypes.f_123813_, impact.f_82479_, impact.f_82480_, impact.f_82481_,
                1, 0, 0, 0, 0);
        task.carve(impact, bigness, 0, 0.08f, 0.9, null);
        task.blast(impact, bigness + 2.0, damage, 1.2, 0.6, 0);
    }

    /** 4 — Laser (piercing light beam, scaled). */
    public static class Laser extends FTask {
        public Laser(ServerLevel lv, LivingEntity player, float power) { super(lv, player, power); }

        @Override
        boolean run() {
            // The beam leaves from a quarter below the eye along the look direction. Two of its
            // figures scale with power: 160 plus 40 per power and 60 plus 40 per power. This task
            // returns true at once because the queued Beam task carries the effect from then on.
            Vec3 start = player.m_146892_().m_82520_(0, -0.25, 0);
            sound(start, SoundEvents.f_11739_, 5f, 2f);
            sound(start, SoundEvents.f_215771_, 3f, 1.8f);
            QuakeTasks.add(new Big.Beam(lv, player, start, player.m_20154_(), 160f + 40f * power, 1.8,
                    30, 60f + 40f * power, 0, LIGHT, ParticleTypes.f_123810_, 10, 0).look(0)
                    .blocks(Blocks.f_50542_.m_49966_(), Blocks.f_50204_.m_49966_()));
            return true;
        }
    }

    /** C — Yasakani no Magatama: rays rain on the area around the center. */
    public static class Yasakani extends FTask {
        final Vec3 c;
        final double R;

        public Yasakani(ServerLevel lv, LivingEntity player, Vec3 center, float power) {
            super(lv, player, power);
            this.c = center;
            // Rain radius: 30 at power 0, 42 at power 1.
            this.R = 30f + 12f * power;
        }

        @Override
        boolean run() {
            // Reassigned on every call, so each step starts from 6000.
            budget = 6000;
            // Shots leave from 1.5 above the caster's eyes, and this is recomputed each step so
            // the origin follows the caster.
            Vec3 eye = player.m_146892_().m_82520_(0, 1.5, 0);
            if (t == 0) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 60, 0, false, false));
                sound(eye, SoundEvents.f_144243_, 6f, 2f);
            }
            ball(eye, 1.5, 15, LIGHT, 0);
            // six shots per tick from around the caster to random ground points within R
            for (int k = 0; k < 6; k++) {
                double ang = r.m_188500_() * Math.PI * 2;
                // Taking the square root of a uniform draw spreads impacts evenly over the disc's
                // area instead of bunching them at the center; a draw of 0.25 lands at half of R.
                double rr = Math.sqrt(r.m_188500_()) * R;
                Vec3 impact = Big.ground(lv, c.f_82479_ + Math.cos(ang) * rr, c.f_82481_ + Math.sin(ang) * rr, c.f_82480_);
                // Each shot starts up to 1.5 away from the eye point on each axis, and later shots
                // start near wherever the caster is now. Damage is 20 at power 0 and 30 at power
                // 1.
                lightShot(this, eye.m_82520_((r.m_188500_() - 0.5) * 3, (r.m_188500_() - 0.5) * 3, (r.m_188500_() - 0.5) * 3),
                        impact, 2.5, 20f + 10f * power);
            }
            // Every third step plays the impact sound and shakes everything within R plus 30 of
            // the center.
            if (t % 3 == 0) {
                sound(c, SoundEvents.f_11913_, 8f, 1.2f);
                Fx.shake(lv, c, R + 30, 3f, 6);
            }
            return t >= 40;
        }
    }

    /** W — Mirror of Forty-Eight Heavens: gap-close + light blast at the destination. */
    public static class Mirror extends FTask {
        public Mirror(ServerLevel lv, LivingEntity player, float power) { super(lv, player, power); }

        @Override
        boolean run() {
            Vec3 from = player.m_20182_();
            // Destination is the looked-at point within 160.
            Vec3 to = Fx.target(lv, player, 160);
            line(from.m_82520_(0, 1, 0), to.m_82520_(0, 1, 0), 0.6, LIGHT, 0.3);
            line(from.m_82520_(0, 1, 0), to.m_82520_(0, 1, 0), 1.5, ParticleTypes.f_123810_, 0.3);
            if (player instanceof ServerPlayer sp) sp.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
            else player.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
            player.f_19789_ = 0;
            Fx.send(lv, ParticleTypes.f_123747_, to.f_82479_, to.f_82480_ + 1, to.f_82481_, 2, 0.5, 0.5, 0.5, 0);
            // light burst at the destination
            ball(to.m_82520_(0, 1.0, 0), 4.0, 80, LIGHT, 0.2);
            // Blast of radius 7 at the landing point: 25 damage at power 0, 40 at power 1.
            blast(to, 7.0, 25f + 15f * power, 2.0, 0.8, 0);
            sound(from, SoundEvents.f_144243_, 4f, 2f);
            sound(to, SoundEvents.f_11739_, 4f, 2f);
            return true;
        }
    }

    /** V — World Maker Sword: a light blade sweeping a half circle in front of the caster. */
    public static class Sword extends FTask {
        final Vec3 c;
        final Vec3 dir;
        final double R;
        final Set<UUID> hitSet = new HashSet<>();
        Model.Rod swordM;

        public Sword(ServerLevel lv, LivingEntity player, float power) {
            super(lv, player, power);
            // The center is fixed at construction, 1.2 above the caster, so the sweep stays where
            // it was cast even if the caster moves.
            this.c = player.m_20182_().m_82520_(0, 1.2, 0);
            this.dir = Big.flat(player);
            // Blade length: 38 at power 0, 52 at power 1.
            this.R = 38f + 14f * power;
        }

        @Override
        boolean run() {
            budget = 7000;
            if (t == 0) {
                sound(c, SoundEvents.f_11736_, 6f, 2f);
                sound(c, SoundEvents.f_12317_, 8f, 0.6f);
            }
            // the blade turns by PI/8 per tick, from one side of the facing direction to the other
            double baseAng = Math.atan2(dir.f_82481_, dir.f_82479_) - Math.PI / 2
                    + Math.PI * (t + 1) / 8.0;
            // With facing angle a, step 0 points at a minus 3π/8 and step 7 at a plus π/2, so the
            // eight steps cover 7π/8 of the half circle in π/8 jumps.
            Vec3 axis = new Vec3(Math.cos(baseAng), 0, Math.sin(baseAng));
            // The rod model is made once on the first call and then moved each step; the last
            // argument to at is 0 only on step 0.
            if (swordM == null) swordM = fx(new Model.Rod(lv, c, Blocks.f_50542_.m_49966_(),
                    Blocks.f_50204_.m_49966_()));
            swordM.at(c, c.m_82549_(axis.m_82490_(R)), 0.55, t == 0 ? 0 : 1);
            line(c, c.m_82549_(axis.m_82490_(R)), 1.6, ParticleTypes.f_123810_, 0.2);
            // Blocks are erased every 0.8 along the blade from 2 out to R, one above, level with
            // and one below each sample point, leaving the space right around the center
            // untouched.
            for (double d = 2; d < R; d += 0.8) {
                Vec3 p = c.m_82549_(axis.m_82490_(d));
                for (int h = -1; h <= 1; h++) {
                    BlockPos bp = BlockPos.m_274561_(p.f_82479_, p.f_82480_ + h, p.f_82481_);
                    erase(bp);
                }
            }
            // hit entities lying along the blade, each only once
            for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82377_(R, 4.0, R))) {
                // Horizontal offset from the center with height zeroed, so only the top-down angle
                // and distance matter.
                Vec3 ridx = e.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
                // Keeps entities within R whose direction is within about 23 degrees of the blade
                // (cosine 0.92).
                if (ridx.m_82553_() > R || ridx.m_82541_().m_82526_(axis) < 0.92) continue;
                // The blade passes over the same ground on later steps, so the UUID set limits
                // each entity to one hit for the whole sweep.
                if (hitSet.add(e.m_20148_())) {
                    if (e instanceof LivingEntity le) Big.dmg(this, le, 60f + 40f * power);
                    // knock outward from the center
                    e.m_20256_(ridx.m_82541_().m_82490_(2.0).m_82520_(0, 0.7, 0));
                    e.f_19864_ = true;
                }
            }
            // Ends once t reaches 7.
            return t >= 7;
        }
    }

    /** E — Kick: teleport to the looked-at target and kick everything around the landing point. */
    public static class Kick extends FTask {
        LivingEntity tgt;
        Vec3 dir;

        public Kick(ServerLevel lv, LivingEntity player, float power) { super(lv, player, power); }

        @Override
        boolean run() {
            if (t == 0) {
                // land just in front of the target, or at the looked-at point if there is none
                tgt = Big.lookTarget(lv, player, 90);
                // With a target, the landing point is 1.5 back from it along the caster's flat
                // facing, which puts the caster between its old spot and the target.
                Vec3 marked = tgt != null ? tgt.m_20182_().m_82546_(Big.flat(player).m_82490_(1.5))
                        : Fx.target(lv, player, 90);
                line(player.m_20182_().m_82520_(0, 1, 0), marked.m_82520_(0, 1, 0), 0.6, LIGHT, 0.3);
                if (player instanceof ServerPlayer sp) sp.m_6021_(marked.f_82479_, marked.f_82480_, marked.f_82481_);
                else player.m_6021_(marked.f_82479_, marked.f_82480_, marked.f_82481_);
                player.f_19789_ = 0;
                // Facing is read again after the teleport and used for both the impact point and
                // the knockback.
                dir = Big.flat(player);
                // Impact point is 1.5 ahead of the landing spot and 1 up, so with a target it sits
                // at the target's position raised by 1.
                Vec3 pt = marked.m_82549_(dir.m_82490_(1.5)).m_82520_(0, 1, 0);
                Fx.send(lv, ParticleTypes.f_123747_, pt.f_82479_, pt.f_82480_, pt.f_82481_, 2, 0.3, 0.3, 0.3, 0);
                Fx.send(lv, ParticleTypes.f_123812_, pt.f_82479_, pt.f_82480_, pt.f_82481_, 1, 0, 0, 0, 0);
                sound(pt, SoundEvents.f_11913_, 8f, 1.1f);
                sound(pt, SoundEvents.f_12316_, 8f, 0.6f);
                // everything near the impact point is hit; the target takes more
                for (Entity e : lv.m_45933_(player, new AABB(pt, pt).m_82400_(5.0))) {
                    // The target takes 110 plus 60 per power and everyone else 50 plus 60 per
                    // power: 170 and 110 at power 1.
                    if (e instanceof LivingEntity le) Big.dmg(this, le, (e == tgt ? 110 : 50) + 60f * power);
                    // Every hit entity is flung 6 along the facing with 1.5 upward, living or not.
                    e.m_20256_(dir.m_82490_(6.0).m_82520_(0, 1.5, 0));
                    e.f_19864_ = true;
                }
                carve(pt, 5, 0, 0.25f, 1.5, null);
                Fx.shake(lv, pt, 60, 8f, 12);
            }
            // the flying target carves through terrain for a while
            if (tgt != null && tgt.m_6084_() && t < 20) {
                Vec3 at = tgt.m_20182_();
                p(ParticleTypes.f_123810_, at.m_82520_(0, 1, 0), 6, 0.6, 0.05);
                carve(at.m_82520_(0, 0.5, 0), 2.5, 0, 0.15f, 1.0, null);
            }
            return t >= 20;
        }
    }

    /** R — Amaterasu: rise with a growing sun, rain light on the area ahead, then detonate it. */
    public static class Amaterasu extends FTask {
        final Vec3 c;
        Vec3 sun;
        /**
         * Radius of the rain area around the center.
         */
        final double R = 85;
        Model.Orb sunM;

        /** spinning sun model above the caster */
        void showSun(double radius) {
            if (sunM == null) {
                sunM = fx(new Model.Orb(lv, c, Blocks.f_220859_.m_49966_(), true,
                        Blocks.f_50204_.m_49966_(), true, 1.18f));
            }
            sunM.at(sun, radius, t * 0.08f, t == 0 ? 0 : 1);
        }

        public Amaterasu(ServerLevel lv, LivingEntity player, float power) {
            super(lv, player, power);
            // The center is the ground point 55 ahead of the caster at cast time and does not move
            // afterward.
            Vec3 ahead = player.m_20182_().m_82549_(Big.flat(player).m_82490_(55));
            this.c = Big.ground(lv, ahead.f_82479_, ahead.f_82481_, player.m_20186_());
            // Only a starting value; both phases reset it to 3 above the caster every step.
            this.sun = player.m_20182_().m_82520_(0, 40, 0);
        }

        @Override
        boolean persistent() { return true; }

        @Override
        boolean run() {
            if (t == 0) {
                Big.announce(lv, "message.dorlelia.amaterasu", ChatFormatting.YELLOW);
                lv.m_8615_(6000);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 4, false, false));
                sound(player.m_20182_(), SoundEvents.f_11736_, 16f, 1.4f);
            }
            // === PHASE 1 (0–30): rise while the sun grows above the caster ===
            if (t < 30) {
                player.m_20334_(0, 1.3, 0); // rise to launch altitude
                player.f_19864_ = true;
                player.f_19789_ = 0;
                sun = player.m_20182_().m_82520_(0, 3, 0);
                // The sun radius grows by 0.25 per step, from 2.0 at t 0 to 9.25 at t 29, then is
                // held at 9.0.
                showSun(2.0 + t * 0.25);
                ball(sun, 2.0 + t * 0.25, 15, LIGHT, 0);
                sphere(sun, 3.0 + t * 0.3, 80, GOLD);
                return false;
            }
            // === PHASE 2+ : hover with the full-size sun ===
            player.m_20334_(0, 0.04, 0); // float
            player.f_19864_ = true;
            player.f_19789_ = 0;
            sun = player.m_20182_().m_82520_(0, 3, 0);
            double sunR = 9.0;
            showSun(sunR);
            sphere(sun, 11.0, 40, GOLD);
            p(ParticleTypes.f_123810_, sun, 30, 6.0, 0.3);
            // PHASE 2 (30–130): rain of light shots from the sun onto random ground points within R
            if (t < 130) {
                budget = 9000;
                for (int k = 0; k < 9; k++) {
                    double ang = r.m_188500_() * Math.PI * 2;
                    double rr = Math.sqrt(r.m_188500_()) * R;
                    Vec3 hit = Big.ground(lv, c.f_82479_ + Math.cos(ang) * rr, c.f_82481_ + Math.sin(ang) * rr, c.f_82480_);
                    lightShot(this, sun, hit, 3.5 + r.m_188500_() * 2.0, 40f + 20f * power);
                }
                if (t % 2 == 0) {
                    sound(c, SoundEvents.f_11913_, 12f, 0.9f + r.m_188501_() * 0.4f);
                }
                if (t % 6 == 0) {
                    // Every sixth step shakes everything within 165 of the center.
                    Big.shakeAll(lv, c, 165.0, 6f, 10);
                }
                return false;
            }
            // === PHASE 3: final detonation at the center ===
            Fx.send(lv, ParticleTypes.f_123747_, c.f_82479_, c.f_82480_ + 5, c.f_82481_, 12, 10, 8, 10, 0);
            line(sun, c, 0.4, LIGHT, 4);
            blast(c, 35, 250f + 100f * power, 4, 2.0, 0);
            // The crater and shockwave are queued as separate tasks, so they go on after this one
            // ends.
            QuakeTasks.add(new Big.Crater(lv, player, c, 30, 20, 15, 0.03f, Blocks.f_50058_.m_49966_(), 0f));
            QuakeTasks.add(new Shockwave(lv, player, c, 32, 170, 1.5f));
            sound(c, SoundEvents.f_215771_, 16f, 0.6f);
            // blind every other player near the center
            for (ServerPlayer o : lv.m_6907_()) {
                if (o != player && o.m_20238_(c) < 22500) { // within 150 blocks
                    o.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0));
                }
            }
            return true;
        }
    }
}
