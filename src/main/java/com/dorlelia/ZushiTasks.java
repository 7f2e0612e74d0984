/*
 * Builds staged area spells as FTask subclasses, and each run() returns false while the effect is
 * still unfolding and true once it is done. Blade carves a trench a few steps per run. Crush,
 * Levitate and Colossal wind up for a fixed span and then queue heavier follow-up tasks through
 * QuakeTasks.add. OneMeteor and Rain hand their impacts to queued Big.Meteor tasks. The shared
 * press helper and the four dust styles are reused across the spells.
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ZushiTasks {
    /**
     * Dust styles shared by the spells: VIOLET and DEEP for rings and trails, ROCK and HOT for
     * meteors and lifted stone.
     */
    static final ParticleOptions VIOLET = FTask.dust(0.55f, 0.35f, 1f, 2.6f);
    static final ParticleOptions DEEP = FTask.dust(0.22f, 0.08f, 0.45f, 3f);
    static final ParticleOptions ROCK = FTask.dust(0.3f, 0.22f, 0.2f, 3.5f);
    static final ParticleOptions HOT = FTask.dust(1f, 0.45f, 0.1f, 3f);

    /** 畏怖圧: 中心から水平半径R内の者は地へ叩き落とされ失速する */
    static void press(FTask t, Vec3 c, double R, float dmg) {
        // The box reaches R sideways but 40 up and down, so entities well above or below the
        // centre are still caught before the horizontal filter below.
        for (Entity e : (List<Entity>) (List) t.lv.m_45933_(t.player, new AABB(c, c).m_82377_(R, 40, R))) {
            // Scaling both points by (1,0,1) zeroes their heights, so the test keeps a vertical
            // cylinder of radius R rather than a sphere.
            if (e.m_20182_().m_82542_(1, 0, 1).m_82554_(c.m_82542_(1, 0, 1)) > R) continue;
            // Velocity is overwritten rather than added to, so any upward or sideways motion is
            // cancelled before the downward push.
            e.m_20334_(0, -4.0, 0);
            e.f_19864_ = true;
            if (e instanceof LivingEntity le) {
                Big.dmg(t, le, dmg);
                le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 6, false, false));
            }
        }
    }

    /** 滅龍殺: 魔剣が地表を削りながら突き進む */
    public static class Blade extends FTask {
        final Vec3 start, dir, side;
        /**
         * Steps already advanced along dir, one block each; it persists between runs so the sweep
         * resumes where it stopped.
         */
        double s = 0;
        final double len;
        /**
         * UUIDs of every entity already struck, so an entity caught by several overlapping step
         * boxes is damaged and pushed once for the whole sweep.
         */
        final Set<UUID> hitSet = new HashSet<>();

        public Blade(ServerLevel lv, LivingEntity pl, float pw) {
            super(lv, pl, pw);
            this.dir = Big.flat(pl);
            // Rotating the flat direction (x,z) to (-z,x) gives the horizontal perpendicular along
            // which the trench width is laid out.
            this.side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
            this.start = pl.m_20182_().m_82549_(dir.m_82490_(3));
            // At pw 1 this is 100 steps, which at five steps per run takes 20 runs.
            this.len = 70 + 30 * pw;
        }

        @Override
        boolean run() {
            if (t == 0) {
                sound(start, SoundEvents.f_215771_, 6f, 0.3f);
                sound(start, SoundEvents.f_11668_, 4f, 0.4f);
            }
            budget = 5000;
            // Both i and s advance together, and the s < len guard stops the last run early so the
            // sweep never overshoots len.
            for (int i = 0; i < 5 && s < len; i++, s++) {
                Vec3 c = start.m_82549_(dir.m_82490_(s));
                int gy = surface(c.f_82479_, c.f_82481_, start.f_82480_);
                for (int k = -4; k <= 4; k++) {
                    int bx = (int) Math.floor(c.f_82479_ + side.f_82479_ * k);
                    int bz = (int) Math.floor(c.f_82481_ + side.f_82481_ * k);
                    // Integer division makes the trench deepest at its centre: k 0 and ±1 give 6,
                    // ±2 and ±3 give 5, ±4 gives 4.
                    int depth = 6 - Math.abs(k) / 2;
                    // Clearing starts at the lower of the column top and 12 above the surface, and
                    // ends one block above gy - depth, leaving the floor block for the 30%
                    // replacement below.
                    for (int y = Math.min(lv.m_6924_(Heightmap.Types.MOTION_BLOCKING, bx, bz) - 1, gy + 12); y > gy - depth; y--)
                        erase(new BlockPos(bx, y, bz));
                    BlockPos f = new BlockPos(bx, gy - depth, bz);
                    if (r.m_188501_() < 0.3f && Fx.breakable(lv, f, lv.m_8055_(f)))
                        lv.m_7731_(f, Blocks.f_152551_.m_49966_(), 2);
                }
                Fx.send(lv, VIOLET, c.f_82479_, gy + 1.5, c.f_82481_, 6, 2.5, 0.8, 2.5, 0);
                Fx.send(lv, ParticleTypes.f_123789_, c.f_82479_, gy + 4, c.f_82481_, 8, 2, 2, 2, 0.05);
                for (Entity e : (List<Entity>) (List) lv.m_45933_(player, new AABB(c, c).m_82377_(5, 20, 5)))
                    if (hitSet.add(e.m_20148_())) {
                        if (e instanceof LivingEntity le) Big.dmg(this, le, 30 + 25 * power);
                        e.m_20334_(0, -3.0, 0);
                        e.f_19864_ = true;
                    }
            }
            // Sound and shake follow the current tip of the sweep at start + dir * s, on every
            // second run.
            if (t % 2 == 0) {
                sound(start.m_82549_(dir.m_82490_(s)), SoundEvents.f_11913_, 4f, 0.4f);
                Fx.shake(lv, start.m_82549_(dir.m_82490_(s)), 40, 3, 6);
            }
            // The task finishes on the same run that brings s up to len.
            return s >= len;
        }
    }

    /** 圧壊地獄: 降下する輪で周囲を押さえ付け、20tick後に強烈な衝撃でクレーターを穿つ */
    public static class Crush extends FTask {
        final Vec3 c;
        final double R;

        public Crush(ServerLevel lv, LivingEntity pl, Vec3 c, float pw) {
            super(lv, pl, pw);
            this.c = c;
            // At pw 1 the radius is 24.
            this.R = 16 + 8 * pw;
        }

        @Override
        boolean run() {
            if (t < 20) {
                for (int i = 0; i < 4; i++) {
                    // Each ring sinks by 0.6 per run. Ring 0 sits at height 14 when t is 0 and at
                    // 2.6 when t is 19, and each later ring sits 6 higher.
                    double sink = 2 + i * 6 + (20 - t) * 0.6;
                    // Ring radii shrink by 15% per index, down to 55% of R for the fourth ring.
                    // Alternate rings switch between VIOLET and DEEP.
                    Fx.dustRing(lv, c.m_82520_(0, sink, 0), new Vec3(0, 1, 0), R * (1 - i * 0.15), (int) (R * 4), i % 2 == 0 ? VIOLET : DEEP);
                }
                p(ParticleTypes.f_123789_, c.m_82520_(0, 3, 0), 30, R * 0.5, 0.1);
                if (t % 4 == 0) {
                    sound(c, SoundEvents.f_215762_, 8f, 0.5f);
                    // During the wind-up, press runs when t is 0, 4, 8, 12 and 16, dealing only 4
                    // damage each time, to pin targets for the final blow.
                    press(this, c, R, 4f);
                }
                return false;
            }
            Fx.send(lv, ParticleTypes.f_123812_, c.f_82479_, c.f_82480_, c.f_82481_, 8, R * 0.5, 1, R * 0.5, 0);
            sound(c, SoundEvents.f_11913_, 12f, 0.3f);
            sound(c, SoundEvents.f_11668_, 8f, 0.3f);
            // The impact reaches 4 blocks past the ring radius, so targets at the ring's edge are
            // still caught.
            press(this, c, R + 4, 50 + 40 * power);
            Big.shakeAll(lv, c, 140, 12, 30);
            QuakeTasks.add(new Big.Crater(lv, player, c, R, R * 0.7, 10, 0.03f, Blocks.f_152551_.m_49966_(), 0));
            return true;
        }
    }

    /** 地表激搆: 範囲内を盛り上げ、目標点に巨石のレンズを形成する */
    public static class Levitate extends FTask {
        final Vec3 c;
        final float pw;

        public Levitate(ServerLevel lv, LivingEntity pl, Vec3 c, float pw) {
            super(lv, pl, pw);
            this.c = c;
            this.pw = pw;
        }

        @Override
        boolean run() {
            // Computed from the stored pw on every run. At pw 1 it is 15.
            double R = 11 + 4 * pw;
            if (t < 15) {
                Fx.dustRing(lv, c.m_82520_(0, 0.5, 0), new Vec3(0, 1, 0), R, (int) (R * 5), VIOLET);
                p(ParticleTypes.f_123789_, c, 40, R * 0.6, 0.1);
                if (t == 0) {
                    sound(c, SoundEvents.f_11736_, 6f, 0.4f);
                    sound(c, SoundEvents.f_215772_, 6f, 0.5f);
                }
                if (t % 3 == 0) Fx.shake(lv, c, 80, 3, 6);
                return false;
            }
            for (Entity e : (List<Entity>) (List) lv.m_45933_(player, new AABB(c, c).m_82377_(R + 6, 20, R + 6))) {
                // Only living entities farther than R from the centre, measured in 3D, get the
                // effect, so those inside the lens area are left to the lift.
                if (e instanceof LivingEntity le && le.m_20182_().m_82554_(c) > R)
                    le.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 60, 2, false, false));
            }
            // After the 15-run wind-up, the stone lens of radius R is handed to a queued Big.Lift
            // task, and this task ends at once.
            QuakeTasks.add(new Big.Lift(lv, player, Big.Lift.lens(lv, c, R, 0.9), 40, ROCK));
            sound(c, SoundEvents.f_11913_, 10f, 0.3f);
            return true;
        }
    }

    /** 
     * 墜石: 
     * 目標点へ巨大な隕石を一つ落とす。 
     */
    public static class OneMeteor extends FTask {
        final Vec3 c;

        public OneMeteor(ServerLevel lv, LivingEntity pl, Vec3 c, float pw) {
            super(lv, pl, pw);
            this.c = c;
        }

        @Override
        boolean run() {
            // The start point is 60 blocks behind the target along the caster's flat facing and
            // 150 up, so the meteor travels in the direction the caster faces.
            Vec3 fall = c.m_82549_(Big.flat(player).m_82490_(-60)).m_82520_(0, 150, 0);
            QuakeTasks.add(new Big.Meteor(lv, player, fall, c, 30,
                    5 + 2 * power, 13 + 5 * power, 60, 120f + 60f * power,
                    ROCK, HOT, Blocks.f_50450_.m_49966_()));
            sound(c, SoundEvents.f_215772_, 8f, 0.4f);
            Fx.send(lv, ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 2, player.m_20189_(), 60, 1, 2, 1, 0.3);
            return true;
        }
    }

    /** 隕石雨嵐: 雷雨を呼び、半径R内に隕石を降らせる */
    public static class Rain extends FTask {
        final Vec3 c;
        final double R;
        final int count;

        public Rain(ServerLevel lv, LivingEntity pl, Vec3 c, float pw) {
            super(lv, pl, pw);
            this.c = c;
            // At pw 1 the radius is 75. Colossal passes 1.2, which gives 79.
            this.R = 55 + 20 * pw;
            this.count = 34;
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            if (t == 0) {
                lv.m_8606_(0, 1200, true, true);
                sound(c, SoundEvents.f_215772_, 10f, 0.3f);
            }
            // One meteor is spawned every third run: t = 0, 3, … 99 gives exactly count = 34.
            if (t % 3 == 0 && t / 3 < count) {
                // Taking the square root of a uniform value spreads landing points evenly over the
                // disc's area instead of clustering them at the centre.
                double ang = r.m_188500_() * Math.PI * 2, dist = Math.sqrt(r.m_188500_()) * R;
                Vec3 land = Big.ground(lv, c.f_82479_ + Math.cos(ang) * dist, c.f_82481_ + Math.sin(ang) * dist, c.f_82480_);
                // Each meteor starts 10 to 30 blocks toward negative x and z from its landing
                // point and 140 to 180 above it, so the whole shower slants from one side.
                Vec3 origin = land.m_82520_(-30 + r.m_188500_() * 20, 140 + r.m_188500_() * 40, -30 + r.m_188500_() * 20);
                double sz = 2.2 + r.m_188500_() * 2.5;
                QuakeTasks.add(new Big.Meteor(lv, player, origin, land, 24 + r.m_188503_(10),
                        sz, sz * 2.3, 0, 60f + 30f * power,
                        ROCK, HOT, Blocks.f_50450_.m_49966_()));
            }
            if (t % 10 == 0) Big.shakeAll(lv, c, R * 2, 3, 12);
            // Integer division ends the task once t is 102, one step after the last meteor at t =
            // 99.
            return t / 3 >= count;
        }
    }

    /** 天災級隕石: 天空を支配する暗雲の果てから天災を降ろし、終末の隕石雨を誘引する */
    public static class Colossal extends FTask {
        final Vec3 c;

        public Colossal(ServerLevel lv, LivingEntity pl, Vec3 look, float pw) {
            super(lv, pl, pw);
            // The target is 110 blocks along look from the caster's feet, then snapped to ground
            // using the caster's height as a reference.
            Vec3 aim = pl.m_20182_().m_82549_(look.m_82490_(110));
            this.c = Big.ground(lv, aim.f_82479_, aim.f_82481_, pl.m_20186_());
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            if (t == 0) {
                Big.announce(lv, "message.dorlelia.colossal_meteor", ChatFormatting.LIGHT_PURPLE);
                lv.m_8606_(0, 2400, true, true);
                lv.m_8615_(18000L);
                sound(player.m_20182_(), SoundEvents.f_215772_, 16f, 0.3f);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 300, 4, false, false));
            }
            if (t < 30) {
                Vec3 origin = player.m_20182_().m_82520_(0, 2, 0);
                line(origin, origin.m_82520_(0, 60, 0), 0.8, VIOLET, 0.4);
                // The ring 170 above the target widens by 1.6 per run, reaching 46.4 with 242
                // points at t = 29.
                Fx.dustRing(lv, c.m_82520_(0, 170, 0), new Vec3(0, 1, 0), t * 1.6, t * 8 + 10, DEEP);
                if (t % 5 == 0) Big.shakeAll(lv, c, 300, 2, 8);
                return false;
            }
            QuakeTasks.add(new Big.Meteor(lv, player, c.m_82520_(-60, 230, -40), c, 160,
                    30.0, 46.0, 210.0, 600f, ROCK, HOT, Blocks.f_50450_.m_49966_()));
            // Alongside the giant meteor, a full Rain task is queued at the same target with pw
            // 1.2.
            QuakeTasks.add(new Rain(lv, player, c, 1.2f));
            return true;
        }
    }
}
