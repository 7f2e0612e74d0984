/*
 * Six area attacks, each built as a step-driven task on AwBase, with create picking one by index
 * and every attack choosing its phase from the counter t. Each run call draws beams, models and
 * sounds for the current step, damages nearby foes through the shared hit, hitOnce, knock and bind
 * helpers, and returns true once its final step has fired. Attacks that need positions across
 * steps fix them on step 0 in their own fields: anchor points, sweep angles, grabbed targets and
 * spawned models. Most damage and ranges grow with power.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class AwIto {
    static final int PINK = -32832;
    static final int WHITE = -3848;

    private AwIto() {
    }

    /**
     * Five colours for the five Goshikito strands, indexed by strand number 0 to 4.
     */
    static final int[] FIVE = {-46518, -24512, -4000, -10428304, -10442497};

    /**
     * Maps 0 to 5 onto the six attacks; any other index, negatives included, falls through to
     * ThreadRain.
     */
    static QuakeTasks.Task create(int index, ServerLevel lv, LivingEntity u, float p) {
        return switch (index) {
            case 0 -> new Tamaito(lv, u, p);
            case 1 -> new PuppetWeb(lv, u, p);
            case 2 -> new Goshikito(lv, u, p);
            case 3 -> new StringWave(lv, u, p);
            case 4 -> new OverheatLash(lv, u, p);
            default -> new ThreadRain(lv, u, p);
        };
    }

    /**
     * Applies MobEffects.f_19597_ for the given ticks at amplifier 3, the constructor's third
     * argument; each hit reapplies it with a fresh duration.
     */
    static void bind(LivingEntity mob, int ticks) {
        mob.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 3));
    }

    public static class Tamaito extends AwBase {

        public Tamaito(ServerLevel lv, LivingEntity u, float p) {
            super(lv, u, p);
        }

        @Override
        boolean run() {
            if (t < 12) {
                // Shots alternate sides of the eye line, 0.35 to the right or left by parity of t,
                // starting 0.8 ahead and 0.3 below the eye.
                Vec3 o = eye().m_82549_(look().m_82490_(0.8)).m_82549_(side().m_82490_(t % 2 == 0 ? 0.35 : -0.35)).m_82520_(0, -0.3, 0);
                LivingEntity lock = Big.lookTarget(lv, player, 40);
                // Adds a small random jitter scaled by 0.03 to each axis before normalising, so
                // the 12 shots spread slightly.
                Vec3 dir = look().m_82520_(r.m_188583_() * 0.03, r.m_188583_() * 0.03, r.m_188583_() * 0.03).m_82541_();
                Vec3 end = o.m_82549_(dir.m_82490_(40));
                BlockHitResult clip = lv.m_45547_(new ClipContext(o, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                // Shortens the 40-block ray to the first solid block it meets; a MISS keeps the
                // full length.
                if (clip.m_6662_() != HitResult.Type.MISS) end = clip.m_82450_();
                // With a locked target, three shots in four snap to it at 30% to 80% of its
                // height, overriding the block hit.
                if (lock != null && r.m_188501_() < 0.75F)
                    end = lock.m_20182_().m_82520_(0, lock.m_20206_() * (0.3 + r.m_188500_() * 0.5), 0);
                MeshFx.beam(lv, 0, o, end, 0.07F, 4, t % 3 == 0 ? PINK : WHITE, 1);
                for (LivingEntity e : foes(end, 1.3)) {
                    hit(e, 6 + 3 * power);
                    bind(e, 30);
                }
                // Only on a block hit and half the time, removes the block at the position 0.1
                // back along the ray from the hit point.
                if (clip.m_6662_() != HitResult.Type.MISS && r.m_188501_() < 0.5F) {
                    erase(BlockPos.m_274446_(clip.m_82450_().m_82546_(dir.m_82490_(0.1))));
                }
                Gfx.hit(lv, end, 0xFFC8E8);
                sound(o, SoundEvents.f_11687_, 1.5F, 1.6F + r.m_188501_() * 0.3F);
            }
            // Fires one shot per step for t from 0 to 11 and reports done from 12 on.
            return t >= 12;
        }
    }

    public static class PuppetWeb extends AwBase {
        /**
         * Foes grabbed on step 0; later phases only act on those still alive, and none are added
         * later.
         */
        final List<LivingEntity> held = new ArrayList<>();
        Vec3 mid;
        Model.Lotus cocoon;

        public PuppetWeb(ServerLevel lv, LivingEntity u, float p) {
            super(lv, u, p);
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            if (t == 0) {
                // Grabs every foe within 20 blocks once; with none, it sends the message and ends
                // at once.
                held.addAll(foes(player.m_20182_(), 20));
                if (held.isEmpty()) {
                    tell("message.dorlelia.no_target");
                    return true;
                }
                Vec3 sum = Vec3.f_82478_;
                for (LivingEntity e : held) sum = sum.m_82549_(e.m_20182_());
                // Centre of the grabbed foes, 5 blocks up; for foes at y 0 and y 4 it sits at y 7.
                mid = sum.m_82490_(1.0 / held.size()).m_82520_(0, 5, 0);
                sound(player.m_20182_(), SoundEvents.f_12432_, 4, 0.6F);
            }
            if (t < 24) {
                for (LivingEntity e : held) {
                    if (!e.m_6084_()) continue;
                    Vec3 top = e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0);
                    // Every third step, three threads from the ground around each foe, 2.1 radians
                    // apart on a radius of 3, turning 0.2 radians per step.
                    if (t % 3 == 0) {
                        for (int i = 0; i < 3; i++) {
                            double a = i * 2.1 + t * 0.2;
                            Vec3 from = ground(e.m_20185_() + Math.cos(a) * 3, e.m_20189_() + Math.sin(a) * 3, e.m_20186_());
                            MeshFx.beam(lv, 0, from, top, 0.05F, 4, i == 0 ? PINK : WHITE, 1);
                        }
                    }
                    // Strong lift for the first 10 steps, then a small upward push each step to
                    // hold the foes aloft until step 24.
                    double lift = t < 10 ? 0.35 : 0.04;
                    knock(e, new Vec3(0, lift, 0));
                    // f_19789_ is zeroed every held step, as it is again in ThreadRain.
                    e.f_19789_ = 0;
                    bind(e, 30);
                }
                return false;
            }
            // Steps 24 to 31 grow the cocoon 2 blocks below the centre from size 2 by 0.4 per step
            // while pulling each foe 35% of its offset toward the centre.
            if (t < 32) {
                if (cocoon == null) cocoon = fx(new Model.Lotus(lv, 0));
                cocoon.at(mid.m_82492_(0, 2, 0), 2 + (t - 24) * 0.4, 0, t * 0.3, 1);
                for (LivingEntity e : held) {
                    if (e.m_6084_()) knock(e, mid.m_82546_(e.m_20182_()).m_82490_(0.35));
                }
                return false;
            }
            // Final step: the cocoon is shown once more at size 6 before the blast.
            if (cocoon != null) cocoon.at(mid.m_82492_(0, 2, 0), 6, 1, t * 0.3, 2);
            impact(mid, 4.5F + power * 0.6F, 4, PINK, false);
            for (LivingEntity e : held) {
                if (!e.m_6084_()) continue;
                // Damage rises with the number held; at power 1 with 3 foes each takes 18 + 10 + 9
                // = 37.
                hit(e, 18 + 10 * power + 3 * held.size());
                knock(e, new Vec3(r.m_188583_() * 0.3, -1.6, r.m_188583_() * 0.3));
            }
            sound(mid, SoundEvents.f_12316_, 3, 0.5F);
            sound(mid, SoundEvents.f_11913_, 2, 1.0F);
            return true;
        }
    }

    public static class Goshikito extends AwBase {
        double from, to;
        Vec3 c;

        public Goshikito(ServerLevel lv, LivingEntity u, float p) {
            super(lv, u, p);
        }

        @Override
        boolean run() {
            if (t == 0) {
                c = player.m_20182_().m_82520_(0, 1.1, 0);
                Vec3 dir = flat();
                double yaw = Math.atan2(dir.f_82481_, dir.f_82479_);
                // The sweep runs from 1.4 radians to one side of the facing to 1.4 on the other,
                // reaching the end at t = 7 and staying there on step 8.
                from = yaw + 1.4;
                to = yaw - 1.4;
                sound(c, SoundEvents.f_12317_, 3, 1.3F);
            }
            double range = 14 + 3 * power;
            double aim = from + (to - from) * Math.min(1, t / 7.0);
            for (int i = 0; i < 5; i++) {
                // Strands fan out at -0.18, -0.09, 0, 0.09 and 0.18 radians around the sweep
                // angle, also split in height.
                double off = (i - 2) * 0.09;
                double yaw = aim + off;
                Vec3 end = c.m_82520_(Math.cos(yaw) * range, (i - 2) * 0.35, Math.sin(yaw) * range);
                MeshFx.beam(lv, 0, c.m_82520_(0, (i - 2) * 0.12, 0), end, 0.06F, 3, FIVE[i], 1);
                for (LivingEntity e : foes(c, range + 1)) {
                    Vec3 rel = e.m_20182_().m_82520_(0, 1, 0).m_82546_(c);
                    double a = Math.atan2(rel.f_82481_, rel.f_82479_);
                    // Wraps the angle gap into the range -pi to pi through atan2 of its sine and
                    // cosine, so a raw gap of 6.2 radians counts as about -0.08 and still falls
                    // inside the 0.12 cone.
                    if (Math.abs(Math.atan2(Math.sin(a - yaw), Math.cos(a - yaw))) < 0.12) {
                        // hitOnce keeps a foe from being struck again by another strand or a later
                        // step.
                        if (hitOnce.add(e.m_20148_())) {
                            hit(e, 26 + 14 * power);
                            bind(e, 60);
                            // Masks off the top byte, keeping only the low 24 bits of the strand
                            // colour for the hit effect.
                            Gfx.hit(lv, e.m_20182_().m_82520_(0, 1, 0), FIVE[i] & 0xFFFFFF);
                        }
                    }
                }
            }
            if (t % 2 == 0) sound(c, SoundEvents.f_12317_, 2, 1.6F);
            return t >= 8;
        }
    }

    public static class StringWave extends AwBase {
        Vec3 c, dir, side;
        /**
         * Distance of the wave's band from the start point; it grows by 1.7 each step.
         */
        double front = 2.0;

        public StringWave(ServerLevel lv, LivingEntity u, float p) {
            super(lv, u, p);
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            if (t == 0) {
                c = player.m_20182_();
                dir = flat();
                side = side();
                sound(c, SoundEvents.f_12432_, 4, 0.5F);
                MeshFx.wave(lv, c.m_82520_(0, 1, 0), dir, 5 + power, 0.2F, 1.7F, 20, -520107800);
            }
            // Half-width of the band; at power 0 it spans 16 blocks across.
            double half = 8 + 2 * power;
            for (int i = 0; i < 4; i++) {
                // Four threads per step at random offsets across the band, slanting back against
                // the wave direction.
                double s = (r.m_188500_() - 0.5) * 2 * half;
                Vec3 base = ground(c.f_82479_ + dir.f_82479_ * front + side.f_82479_ * s, c.f_82481_ + dir.f_82481_ * front + side.f_82481_ * s, c.f_82480_);
                MeshFx.beam(lv, 0, base, base.m_82549_(dir.m_82490_(-1.5)).m_82520_(0, 5 + r.m_188500_() * 3, 0), 0.05F, 4, i % 2 == 0 ? PINK : WHITE, 1);
            }
            for (LivingEntity e : foes(c.m_82549_(dir.m_82490_(front)), half + 3)) {
                Vec3 rel = e.m_20182_().m_82546_(c);
                double proj = rel.m_82526_(dir);
                // Keeps only foes within 2.5 of the band along the direction and within half
                // across it; the foe search radius half + 3 covers the corners.
                if (proj < front - 2.5 || proj > front + 2.5 || Math.abs(rel.m_82526_(side)) > half) continue;
                // Damage lands once per foe, but bind and the forward-upward knock repeat every
                // step the foe stays in the band, so it is carried along.
                if (hitOnce.add(e.m_20148_())) hit(e, 14 + 8 * power);
                bind(e, 60);
                knock(e, dir.m_82490_(1.5).m_82520_(0, 0.55, 0));
            }
            if (t % 3 == 0) sound(c.m_82549_(dir.m_82490_(front)), SoundEvents.f_12642_, 3, 0.5F);
            front += 1.7;
            // At power 0 the front passes 32 after 18 steps (2 + 18 * 1.7 = 32.6), ending with a
            // blast at the final front.
            if (front > 32 + 6 * power) {
                Vec3 at = ground(c.f_82479_ + dir.f_82479_ * front, c.f_82481_ + dir.f_82481_ * front, c.f_82480_);
                MeshFx.toon(lv, at.m_82520_(0, 1, 0), 3 + power, 18, 4);
                hitAll(at, 5, 10 + 5 * power, 1.2, 0.5);
                return true;
            }
            return false;
        }
    }

    public static class OverheatLash extends AwBase {
        Model.Chain rope;
        Vec3 c;
        double from, to;

        public OverheatLash(ServerLevel lv, LivingEntity u, float p) {
            super(lv, u, p);
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            if (t == 0) {
                rope = fx(new Model.Chain(lv, 8, 2));
                c = player.m_20182_().m_82520_(0, 1.2, 0);
                Vec3 dir = flat();
                double yaw = Math.atan2(dir.f_82481_, dir.f_82479_);
                // Sweeps from 1.6 radians on one side to 1.6 on the other over 9 steps, the
                // reverse direction of Goshikito.
                from = yaw - 1.6;
                to = yaw + 1.6;
                sound(c, SoundEvents.f_11705_, 3, 0.7F);
            }
            // The centre is recomputed every step so the whip follows the player as it swings.
            c = player.m_20182_().m_82520_(0, 1.2, 0);
            double range = 18 + 3 * power;
            double yaw = from + (to - from) * Math.min(1, t / 9.0);
            Vec3 prev = c;
            for (int i = 0; i < 8; i++) {
                double a = (i + 1) / 8.0;
                // Inner points lag behind the sweep by up to 0.5 radians, and the tip, at a = 1,
                // has no lag, so the rope trails its tip; signum keeps the lag on the trailing
                // side.
                double yawI = yaw - (1 - a) * 0.5 * Math.signum(to - from);
                // Each point sits at its fraction of the range, with height arched by sin(a * pi)
                // so both ends lie at the centre's height.
                Vec3 pt = c.m_82520_(Math.cos(yawI) * range * a, Math.sin(a * Math.PI) * 0.8, Math.sin(yawI) * range * a);
                rope.bar(i, prev, pt, 0.22F, 0.22F, 1);
                prev = pt;
            }
            // After the loop prev is the tip, used for particles, sounds and the final blast.
            Fx.send(lv, ParticleTypes.f_123744_, prev.f_82479_, prev.f_82480_, prev.f_82481_, 6, 0.3, 0.3, 0.3, 0.05);
            for (LivingEntity e : foes(c, range + 1)) {
                Vec3 rel = e.m_20182_().m_82520_(0, 1, 0).m_82546_(c);
                double a = Math.atan2(rel.f_82481_, rel.f_82479_);
                // Uses the tip angle with a 0.2-radian cone, wider than Goshikito's, and hitOnce
                // limits each foe to one strike.
                if (Math.abs(Math.atan2(Math.sin(a - yaw), Math.cos(a - yaw))) < 0.2 && hitOnce.add(e.m_20148_())) {
                    hit(e, 24 + 12 * power);
                    e.m_20254_(6);
                    knock(e, rel.m_82541_().m_82490_(1.2).m_82520_(0, 0.4, 0));
                }
            }
            if (t % 2 == 0) sound(prev, SoundEvents.f_11874_, 1.5F, 1.2F);
            // On step 9 the sweep has reached its end, and the tip position gets the impact and
            // area hit.
            if (t >= 9) {
                impact(prev, 4 + power * 0.6F, 0, -38342, true);
                hitAll(prev, 5.5, 14 + 7 * power, 1.4, 0.7);
                sound(prev, SoundEvents.f_11913_, 3, 0.9F);
                return true;
            }
            return false;
        }
    }

    public static class ThreadRain extends AwBase {
        final List<Vec3> spots = new ArrayList<>();
        final List<LivingEntity> pinned = new ArrayList<>();
        Model.Chain threads;
        Model.Halo crown;
        Vec3 c;

        public ThreadRain(ServerLevel lv, LivingEntity u, float p) {
            super(lv, u, p);
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            // Thread count scales with power, truncated; at power 1 it is 56.
            int count = 46 + (int) (10 * power);
            if (t == 0) {
                c = player.m_20182_();
                threads = fx(new Model.Chain(lv, count, 0));
                crown = fx(new Model.Halo(lv, 0, 0));
                // At most half the drop points are taken from foes within 42 blocks, and the rest
                // are random points 4 to 42 blocks from the centre.
                for (LivingEntity e : foes(c, 42)) {
                    if (spots.size() < count / 2) spots.add(e.m_20182_());
                }
                while (spots.size() < count) {
                    double a = r.m_188500_() * Math.PI * 2, d = 4 + r.m_188500_() * 38;
                    spots.add(ground(c.f_82479_ + Math.cos(a) * d, c.f_82481_ + Math.sin(a) * d, c.f_82480_));
                }
                Big.announce(lv, "message.dorlelia.aw_thread_rain", ChatFormatting.LIGHT_PURPLE);
                sound(c, SoundEvents.f_215772_, 6, 0.9F);
            }
            if (t < 48) {
                // The crown sits 60 blocks above the centre, growing by 1.5 per step up to size
                // 36, and is removed from step 48.
                crown.at(c.m_82520_(0, 60, 0), Math.min(36, 2 + t * 1.5), UP, t * 0.04, 1);
            } else {
                crown.remove();
            }
            if (t < 30) {
                // Threads drop progressively and all are down by step 23; at count 56, step 0
                // shows 2, step 1 shows 4 and step 23 shows 56.
                int drop = Math.min(count, (t + 1) * count / 24);
                for (int k = 0; k < drop; k++) {
                    Vec3 s = spots.get(k);
                    threads.bar(k, s.m_82520_(0, 80, 0), s.m_82520_(0, -1, 0), 0.35F, 0.35F, 1);
                }
                // Starts from the previous step's drop count, so impacts, damage and sounds fire
                // only for threads new this step; once all have dropped, this range is empty.
                for (int k = Math.max(0, t * count / 24); k < drop; k++) {
                    Vec3 s = spots.get(k);
                    Fx.send(lv, Fx.CRACK, s.f_82479_, s.f_82480_ + 0.5, s.f_82481_, 6, 0.4, 0.3, 0.4, 0.15);
                    if (k % 3 == 0) impact(s.m_82520_(0, 0.5, 0), 2.6F, 4, -16160, false);
                    for (LivingEntity e : foes(s.m_82520_(0, 1, 0), 2.2)) {
                        // Each foe is pinned, damaged and bound only once, even if several threads
                        // land near it.
                        if (!pinned.contains(e)) {
                            pinned.add(e);
                            hit(e, 25 + 15 * power);
                            bind(e, 120);
                        }
                    }
                    if (k % 4 == 0) sound(s, SoundEvents.f_12515_, 3, 0.6F);
                }
                for (LivingEntity e : pinned) {
                    if (e.m_6084_()) {
                        // Pinned foes keep only downward vertical motion and lose horizontal
                        // motion while threads are falling.
                        e.m_20334_(0, Math.min(0, e.m_20184_().f_82480_), 0);
                        e.f_19864_ = true;
                    }
                }
                return false;
            }
            if (t < 48) {
                for (int k = 0; k < count; k++) {
                    Vec3 s = spots.get(k);
                    // From step 30 the thread ends climb 0.9 per step, from 1 below the spot to
                    // about 14.3 above by step 47.
                    double y = -1 + (t - 30) * 0.9;
                    threads.bar(k, s.m_82520_(0, 80, 0), s.m_82520_(0, y, 0), 0.35F, 0.35F, 1);
                }
                for (LivingEntity e : pinned) {
                    if (e.m_6084_()) {
                        // Pinned foes are lifted hard until step 40, then held up with small
                        // pushes until step 48.
                        knock(e, new Vec3(0, t < 40 ? 0.6 : 0.05, 0));
                        e.f_19789_ = 0;
                    }
                }
                if (t == 30) sound(c, SoundEvents.f_215771_, 6, 0.8F);
                return false;
            }
            // Final step: pinned foes take the heavy hit and are slammed down, and then every foe
            // within 20 takes a second hit, pinned ones included.
            for (LivingEntity e : pinned) {
                if (e.m_6084_()) {
                    hit(e, 40 + 20 * power);
                    knock(e, new Vec3(0, -3, 0));
                }
            }
            ultimate(c.m_82520_(0, 1, 0), 9 + power, 4, -45144);
            for (LivingEntity e : foes(c, 20)) hit(e, 30 + 15 * power);
            // Hides every thread segment before the task reports completion.
            for (int k = 0; k < count; k++) threads.hideBar(k, 0);
            Big.shakeAll(lv, c, 80, 6, 20);
            sound(c, SoundEvents.f_11913_, 6, 0.6F);
            return true;
        }
    }
}
