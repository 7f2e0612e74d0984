/*
 * Builds the Mochi moves as FTask subclasses, each advanced by repeated run calls that read the
 * step counter t and return true once the move has finished. Punch, Thousand, Pound, Trident and
 * Awakening move Model fists or rods, then deal damage and change terrain through the inherited
 * hit, blast and carve helpers. Pound, Land, Trident and Awakening hand off to MochiLand by
 * queueing it with QuakeTasks.add, and MochiLand converts terrain through mochify and holds
 * entities in place with stick. Terrain edits draw on each task's budget field, which several run
 * methods refill at the start of every call.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Mochi move set: a stretching punch, a hail of fists, a ground pound,
 * a spreading goo sheet, a trident thrust and the awakening barrage.
 */
public final class MochiTasks {

    /**
     * Dust particle of size 3, used for the particle bursts of Thousand, MochiLand and Trident.
     */
    static final ParticleOptions MOCHI = FTask.dust(0.97F, 0.94F, 0.88F, 3.0F);
    /**
     * The two block states mochify places, GOO2 being picked about three times in ten; GOO also
     * lines the craters queued by Pound and Awakening.
     */
    static final BlockState GOO = Blocks.f_50506_.m_49966_();
    static final BlockState GOO2 = Blocks.f_50041_.m_49966_();
    /**
     * Colour value passed to MeshFx.shock for the shock rings drawn by MochiLand and Land.
     */
    static final int CREAM = -527898;

    /**
     * Turn one surface block into goo, gated by {@link Fx#breakable} and the
     * task's block budget. Places nothing if it cannot act.
     */
    static void mochify(FTask s, double x, double z, double cy) {
        // Ground height comes from the task's surface lookup starting near cy; g is the ground
        // block itself, which is what gets replaced, not the air above it.
        BlockPos g = BlockPos.m_274561_(x, s.surface(x, z, cy), z);
        BlockPos a = g.m_7494_(); // the block above the ground
        // Replaceable, non-air cover on top is removed first so the goo is exposed; this happens
        // even when the budget is spent or the ground below cannot be broken.
        if (!s.lv.m_8055_(a).m_60795_() && s.lv.m_8055_(a).m_247087_()) {
            s.lv.m_7731_(a, Blocks.f_50016_.m_49966_(), 2); // clear replaceable cover
        }
        // only a non-air, breakable block while budget remains
        BlockState cur = s.lv.m_8055_(g);
        // Air and unbreakable blocks return before the budget is checked, so skipped columns cost
        // nothing.
        if (cur.m_60795_() || !Fx.breakable(s.lv, g, cur)) return;
        if (s.budget <= 0) return;
        // A random float below 0.3 picks GOO2, so roughly 30% of converted blocks use it.
        s.lv.m_7731_(g, s.r.m_188501_() < 0.3F ? GOO2 : GOO, 2);
        // Budget drops only on an actual placement; once it reaches zero, later calls in the same
        // step only clear cover.
        s.budget--;
    }

    /** Slow and root a living entity in place. */
    static void stick(LivingEntity L, int t) {
        // Both effects last t ticks: the first at amplifier 6 with particles shown, the second at
        // amplifier 128 with particles hidden.
        L.m_7292_(new MobEffectInstance(MobEffects.f_19597_, t, 6, false, true));
        L.m_7292_(new MobEffectInstance(MobEffects.f_19603_, t, 128, false, false));
        // Horizontal motion is cut to a tenth and vertical to a half, and the entity is marked so
        // the changed motion is pushed to clients.
        L.m_20256_(L.m_20184_().m_82542_(0.1, 0.5, 0.1));
        L.f_19864_ = true;
    }

    // ---------------------------------------------------------------
    // Punch: the arm extends from the shoulder until it hits something,
    // then retracts.
    // ---------------------------------------------------------------

    public static class Punch extends FTask {
        /**
         * Created lazily on the first run call, so constructing the task spawns no visuals.
         */
        Model.Fist f;
        /**
         * Look direction captured at cast time; the punch keeps this heading even if the caster
         * turns, while its origin follows the caster each call.
         */
        final Vec3 dir;
        /**
         * Maximum reach in blocks: 55 at power 1.
         */
        final double max;
        Vec3 tip;
        double ext = 0;
        /**
         * Once true, every later call only retracts the arm.
         */
        boolean hitSomething = false;

        public Punch(ServerLevel lv, LivingEntity p, float power) {
            super(lv, p, power);
            dir = p.m_20154_();
            max = 40 + 15 * power;
        }

        @Override
        boolean run() {
            // Origin one block ahead of the eyes and 0.3 lower, rebuilt each call so the arm stays
            // attached as the caster moves.
            Vec3 o = player.m_146892_().m_82549_(dir.m_82490_(1)).m_82520_(0, -0.3, 0);
            // Fist radius, 2.0 at power 1; the hit and carve radii and the drawn fist size all
            // derive from it.
            double R = 1.6 + 0.4 * power;
            if (f == null) {
                f = fx(new Model.Fist(lv, 16, true));
                f.armRatio = 0.45F; // an arm reaching back to the shoulder
            }
            if (t == 0) sound(o, SoundEvents.f_11968_, 4, 0.5F);
            if (!hitSomething) {
                // Each extending call advances up to four 3-block increments, stopping at the
                // first one that meets something; at power 1 ext reaches 57 on the 19th increment,
                // during the fifth call.
                for (int step = 0; step < 4 && !hitSomething; step++) {
                    ext += 3;
                    tip = o.m_82549_(dir.m_82490_(ext));
                    // stop on the first entity hit, solid block or full reach
                    if (hit(tip, R + 1.0, 30 + 20 * power, dir.m_82490_(3).m_82520_(0, 0.8, 0), 0) > 0)
                        hitSomething = true;
                    // A positive result from hit ends the reach; so does a tip inside a block with
                    // a non-empty collision shape, which also carves a hole of radius R + 2 there.
                    var bp = BlockPos.m_274446_(tip);
                    if (!lv.m_8055_(bp).m_60812_(lv, bp).m_83281_()) {
                        hitSomething = true;
                        carve(tip, R + 2, 0, 0.4F, 1.2, null);
                    }
                    // Full reach counts as a hit too, so the impact effects below fire whether or
                    // not anything was struck.
                    if (ext >= max) hitSomething = true;
                }
                f.at(tip, dir, R * 1.8, o, 1);
                if (hitSomething) {
                    Gfx.impact(lv, tip, R + 3);
                    sound(tip, SoundEvents.f_12316_, 4, 0.5F);
                    sound(tip, SoundEvents.f_12389_, 4, 0.6F);
                    Fx.shake(lv, tip, 30, 3, 8);
                }
                // The call that sets hitSomething still returns false, so retraction starts on the
                // next call.
                return false;
            }
            // Retracts 10 blocks per call, clamped at 0; from ext 57 that takes six calls (47, 37,
            // 27, 17, 7, 0), and the task ends when ext reaches 0.
            ext = Math.max(0, ext - 10);
            tip = o.m_82549_(dir.m_82490_(ext));
            f.at(tip, dir, R * 1.8, o, 1);
            return ext <= 0;
        }
    }

    // ---------------------------------------------------------------
    // Thousand: a hail of fists falling around the target area.
    // ---------------------------------------------------------------

    public static class Thousand extends FTask {
        /**
         * Target centre; landing points are picked within a disc around it.
         */
        final Vec3 c;
        /**
         * One entry per fist: [Model.Fist, start point, landing point, Integer call count], the
         * count set to -1 once the fist has landed.
         */
        final List<Object[]> fs = new ArrayList<>();

        public Thousand(ServerLevel lv, LivingEntity p, Vec3 c, float power) {
            super(lv, p, power);
            this.c = c;
        }

        @Override boolean persistent() { return true; }

        @Override
        boolean run() {
            // Budget refilled to 4000 on every call, not once for the whole move.
            budget = 4000;
            if (t == 0) sound(c, SoundEvents.f_11968_, 6, 0.4F);
            // Two fists on each even t below 40, giving 40 fists in total.
            if (t < 40 && t % 2 == 0) {
                for (int i = 0; i < 2; i++) {
                    double ang = r.m_188500_() * Math.PI * 2;
                    // The square root of a uniform value spreads landing points evenly over the
                    // disc's area instead of crowding the centre; the disc radius is 13 at power
                    // 1.
                    double rad = Math.sqrt(r.m_188500_()) * (10 + 3 * power);
                    Vec3 sp = Big.ground(lv, c.f_82479_ + Math.cos(ang) * rad,
                            c.f_82481_ + Math.sin(ang) * rad, c.f_82480_).m_82520_(0, 1, 0);
                    // Start point is a random spot 8 blocks wide and 4 to 10 blocks above the
                    // caster, so fists fly from the caster toward the target area.
                    Vec3 tp = player.m_20182_().m_82520_((r.m_188500_() - 0.5) * 8, 4 + r.m_188500_() * 6,
                            (r.m_188500_() - 0.5) * 8);
                    fs.add(new Object[]{fx(new Model.Fist(lv, 16, false)), tp, sp, 0});
                }
            }
            // The task stays alive while spawning continues; after that, any fist still in flight
            // sets this back to true.
            boolean alive = t < 40;
            for (Object[] o : fs) {
                int impact = (int) o[3];
                if (impact < 0) continue; // already dropped
                alive = true;
                Vec3 tp = (Vec3) o[1];
                Vec3 sp = (Vec3) o[2];
                // Progress grows by one sixth per call and reaches 1 on the sixth call after
                // spawning (count 5), when the fist lands.
                double f2 = Math.min(1, (impact + 1) / 6.0);
                Vec3 p = tp.m_165921_(sp, f2);
                Model.Fist fist = (Model.Fist) o[0];
                fist.at(p, sp.m_82546_(tp), 2.2 + 0.4 * power, null, 1);
                // On landing: carve, damage with knockback along the flight direction plus 0.5
                // upward, particles, a sound 30% of the time, then the fist shrinks to 0.01 and
                // the entry is marked -1 so it is skipped afterwards.
                if (f2 >= 1) {
                    carve(sp, 2.5, 0, 0.3F, 0.8, null);
                    hit(sp, 3.5, 14 + 8 * power, sp.m_82546_(tp).m_82541_().m_82490_(1.2).m_82520_(0, 0.5, 0), 0);
                    p(MOCHI, sp, 12, 1, 0.1);
                    if (r.m_188501_() < 0.3F) sound(sp, SoundEvents.f_12316_, 2, 0.6F + r.m_188501_() * 0.4F);
                    fist.at(p, sp.m_82546_(tp), 0.01, null, 2);
                    o[3] = -1;
                } else o[3] = impact + 1;
            }
            if (t % 4 == 0) Fx.shake(lv, c, 60, 2.5F, 6);
            // Ends once t is at least 40 and every fist has landed; the last pair, spawned at t
            // 38, lands six calls later.
            return !alive;
        }
    }

    // ---------------------------------------------------------------
    // Pound: one big fist driven down into the ground.
    // ---------------------------------------------------------------

    public static class Pound extends FTask {
        final Vec3 c;
        final double size;
        Model.Fist f;

        public Pound(ServerLevel lv, LivingEntity p, Vec3 c, float power) {
            super(lv, p, power);
            this.c = c;
            // Fist size, 16 at power 1; it also sets the impact radius below.
            this.size = 12 + 4 * power;
        }

        @Override boolean persistent() { return true; }

        @Override
        boolean run() {
            if (f == null) f = fx(new Model.Fist(lv, 16, false));
            // The fist starts 70 blocks up and drops 5 per call, reaching the ground at t 14;
            // until then a call only draws it and plays a sound every third call.
            double rise = Math.max(0, 70 - t * 5); // wind-up, then the drop
            Vec3 top = c.m_82520_(0, rise + size * 0.5, 0);
            // Last argument is 0 on the first call and 1 afterwards, the same pattern Trident and
            // Awakening use for newly spawned models.
            f.at(top, new Vec3(0, -1, 0), size, null, t == 0 ? 0 : 1);
            if (rise > 0) {
                if (t % 3 == 0) sound(c, SoundEvents.f_11886_, 6, 0.5F);
                return false;
            }
            // Impact radius is 1.2 × size: 19.2 at power 1, giving a blast radius of about 25 and
            // a sticking box reaching about 31 blocks out.
            double r = size * 1.2;
            sound(c, SoundEvents.f_11913_, 12, 0.4F);
            sound(c, SoundEvents.f_12390_, 12, 0.4F);
            blast(c, r * 1.3, 120 + 50 * power, 3, 0.6, 0);
            // The box is a cube of half-width r × 1.6, so its corners reach further than that
            // distance; the caster is excluded from the search.
            for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82400_(r * 1.6))) {
                if (e instanceof LivingEntity l) stick(l, 120);
            }
            // The aftermath runs as separate queued tasks, a goo-lined crater and a MochiLand
            // sheet matching the sticking range, while Pound itself ends on this same call.
            QuakeTasks.add(new Big.Crater(lv, player, c, r, r * 0.5, 6, 0.05F, GOO, 0));
            QuakeTasks.add(new MochiLand(lv, player, c, r * 1.6, 3));
            Big.shakeAll(lv, c, 150, 10, 20);
            return true;
        }
    }

    // ---------------------------------------------------------------
    // A growing goo sheet: spreads out to the radius over time and sticks
    // whatever stands on it. Used by Pound, Land, Trident and Awakening.
    // ---------------------------------------------------------------

    public static class MochiLand extends FTask {
        final Vec3 c;
        final double R, speed;
        /**
         * Radius already claimed; each call converts only the ring beyond it.
         */
        double done = 0;
        /**
         * UUIDs already damaged, so each entity takes the 8 damage once even though it is re-stuck
         * on every call.
         */
        final Set<UUID> stuck = new HashSet<>();

        public MochiLand(ServerLevel lv, LivingEntity p, Vec3 c, double R, double speed) {
            // Power is fixed at 1 whatever the power of the move that queued the sheet.
            super(lv, p, 1.0F);
            this.c = c;
            this.R = R;
            this.speed = speed;
        }

        @Override boolean persistent() { return true; }

        @Override
        boolean run() {
            // Budget refilled to 6000 on every call.
            budget = 6000;
            // Claims the ring from done to done + speed, capped at R; with R 30.72 and speed 3 the
            // sheet finishes on the eleventh call.
            double from = done, to = Math.min(R, done + speed);
            // goo the newly claimed ring
            int n = (int) (to * 14);
            for (int i = 0; i < n; i++) {
                double ang = r.m_188500_() * Math.PI * 2;
                double rad = from + r.m_188500_() * (to - from);
                mochify(this, c.f_82479_ + Math.cos(ang) * rad, c.f_82481_ + Math.sin(ang) * rad, c.f_82480_);
            }
            // A shock ring is drawn only when the integer part of done is a multiple of 6, so how
            // often it appears depends on speed; with speed 3 it is every other call.
            if ((int) done % 6 == 0) MeshFx.shock(lv, c, (float) from, (float) to + 2, 8, CREAM);
            // stick anything on the ground inside the claimed area
            for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82377_(to, 4, to))) {
                if (!(e instanceof LivingEntity l)) continue;
                // Distance is measured at the entity's own height, so only horizontal distance
                // counts; entities not on the ground are skipped.
                if (e.m_20275_(c.f_82479_, e.m_20186_(), c.f_82481_) > to * to || !e.m_20096_()) continue;
                // Reapplied for 160 ticks on every call, so the hold keeps refreshing while the
                // sheet grows.
                stick(l, 160);
                if (stuck.add(e.m_20148_())) {
                    Big.dmg(this, l, 8);
                    p(MOCHI, e.m_20182_(), 10, 0.6, 0.05);
                }
            }
            done = to;
            if (t % 4 == 0) sound(c, SoundEvents.f_11969_, 6, 0.5F);
            // Ends once done reaches R; rings claimed earlier are never converted again.
            return done >= R;
        }
    }

    // ---------------------------------------------------------------
    // Land: a large goo sheet spreading out from the caster.
    // ---------------------------------------------------------------

    public static class Land extends FTask {
        public Land(ServerLevel lv, LivingEntity p, float power) {
            super(lv, p, power);
        }

        @Override
        boolean run() {
            // Runs in a single call: sound, a shock ring from radius 2 to 40 around the caster,
            // and a MochiLand of radius 32 + 10 × power growing 2 blocks per call (42 blocks in 21
            // calls at power 1).
            sound(player.m_20182_(), SoundEvents.f_11968_, 8, 0.3F);
            MeshFx.shock(lv, player.m_20182_(), 2, 40, 24, CREAM);
            QuakeTasks.add(new MochiLand(lv, player, player.m_20182_(), 32 + 10 * power, 2));
            return true;
        }
    }

    // ---------------------------------------------------------------
    // Trident: a shaft built from rods, streaking forward and impaling
    // enemies, then bursting into goo at the end of its range.
    // ---------------------------------------------------------------

    public static class Trident extends FTask {
        /**
         * Front tip of the trident; advanced 6 blocks per call.
         */
        Vec3 pos;
        final Vec3 dir;
        /**
         * parts[0] is the shaft and parts 1 to 3 are the prongs.
         */
        final Model.Rod[] parts = new Model.Rod[4];
        /**
         * Travel distance before the burst: 110 at power 1.
         */
        final double len;
        /**
         * UUIDs already impaled, so each entity is damaged, stuck and pushed only once.
         */
        final Set<UUID> hitSet = new java.util.HashSet<>();

        public Trident(ServerLevel lv, LivingEntity p, float power) {
            super(lv, p, power);
            dir = p.m_20154_();
            // Starts two blocks ahead of the caster's eyes, along the direction captured at cast
            // time.
            pos = p.m_146892_().m_82549_(dir.m_82490_(2));
            len = 80 + 30 * power;
        }

        @Override
        boolean run() {
            budget = 5000;
            if (t == 0) {
                sound(pos, SoundEvents.f_12520_, 6, 0.5F);
                sound(pos, SoundEvents.f_12519_, 6, 0.6F);
            }
            for (int i = 0; i < 4; i++) {
                // Rods are created on the first call: the shaft with 16 and the prongs with 4 as
                // the first constructor argument.
                if (parts[i] == null) parts[i] = fx(new Model.Rod(lv, i == 0 ? 16 : 4, -1));
            }
            // Four 1.5-block sub-steps per call, carving and checking entities within 3.5 blocks
            // at each one, so a 6-block advance does not skip anything on its path.
            for (int step = 0; step < 4; step++) {
                pos = pos.m_82549_(dir.m_82490_(1.5));
                carve(pos, 2.6, 0, 0.2F, 1.2, null);
                for (Entity e : lv.m_45933_(player, new AABB(pos, pos).m_82400_(3.5))) {
                    if (e instanceof LivingEntity l && hitSet.add(e.m_20148_())) {
                        Big.dmg(this, l, 60 + 30 * power);
                        stick(l, 80);
                        e.m_20256_(dir.m_82490_(2.5));
                        e.f_19864_ = true;
                    }
                }
            }
            // Distance is taken from t rather than from pos; with len 110 the trident bursts at t
            // 19, at 114 blocks.
            double travelled = t * 6;
            // trident silhouette: one long shaft and three short prongs
            Vec3 perp = Math.abs(dir.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            perp = dir.m_82537_(perp).m_82541_();
            // Shaft spans from 12 blocks to 1 block behind the tip.
            parts[0].at(pos.m_82546_(dir.m_82490_(12)), pos.m_82546_(dir.m_82490_(1)), 0.5, t == 0 ? 0 : 1);
            // Prongs start 1.5 blocks behind the tip at offsets -1.3, 0 and +1.3 along perp; the
            // middle one is 3.2 long and the sides 2.4, and i + 2 maps them to parts 1 to 3.
            for (int i = -1; i <= 1; i++) {
                Vec3 a = pos.m_82546_(dir.m_82490_(1.5)).m_82549_(perp.m_82490_(i * 1.3));
                parts[i + 2].at(a, a.m_82549_(dir.m_82490_(i == 0 ? 3.2 : 2.4)), 0.32, t == 0 ? 0 : 1);
            }
            p(MOCHI, pos, 8, 1.2, 0.05);
            // The burst is a blast of radius 9 and a MochiLand of radius 12 growing 3 per call.
            if (travelled >= len) {
                sound(pos, SoundEvents.f_11913_, 8, 0.6F);
                Gfx.impact(lv, pos, 8);
                blast(pos, 9, 50 + 30 * power, 2, 0.8, 0);
                QuakeTasks.add(new MochiLand(lv, player, pos, 12, 3));
                return true;
            }
            return false;
        }
    }

    // ---------------------------------------------------------------
    // Awakening: a huge goo sheet, a barrage of falling fists across the
    // area, then one enormous fist crushing the centre.
    // ---------------------------------------------------------------

    public static class Awakening extends FTask {
        final Vec3 c;
        /**
         * The final huge fist, created on the first call at or after t 110.
         */
        Model.Fist king;
        /**
         * One entry per falling fist: [Model.Fist, landing point, Integer call count, Double
         * size], the count set to -1 after landing.
         */
        final List<Object[]> fists = new java.util.ArrayList<>();

        public Awakening(ServerLevel lv, LivingEntity p, Vec3 dir, float power) {
            super(lv, p, power);
            // Centre lies 45 × dir from the caster's feet, moved to the ground found from the
            // caster's height.
            Vec3 cc = p.m_20182_().m_82549_(dir.m_82490_(45));
            this.c = Big.ground(lv, cc.f_82479_, cc.f_82481_, p.m_20186_());
        }

        @Override boolean persistent() { return true; }

        @Override
        boolean run() {
            budget = 6000;
            // On the first call: the announcement, a 300-tick effect on the caster at amplifier 4,
            // and a MochiLand of radius 60 growing 2.5 per call, finished in 24 calls.
            if (t == 0) {
                Big.announce(lv, "message.dorlelia.mochi_awakening", ChatFormatting.WHITE);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 300, 4, false, false));
                QuakeTasks.add(new MochiLand(lv, player, c, 60, 2.5));
                sound(c, SoundEvents.f_11968_, 16, 0.3F);
            }
            // From t 20 to 108, one fist every fourth call, 23 in all, each sized 8 to 14 and
            // spread evenly over a 50-block disc.
            if (t >= 20 && t < 110 && t % 4 == 0) {
                double ang = r.m_188500_() * Math.PI * 2;
                double rad = Math.sqrt(r.m_188500_()) * 50;
                Vec3 sp = Big.ground(lv, c.f_82479_ + Math.cos(ang) * rad, c.f_82481_ + Math.sin(ang) * rad, c.f_82480_);
                fists.add(new Object[]{fx(new Model.Fist(lv, 16, false)), sp, 0, 8.0 + r.m_188500_() * 6});
            }
            for (Object[] o : fists) {
                int impact = (int) o[2];
                if (impact < 0) continue;
                Vec3 sp = (Vec3) o[1];
                double size = (Double) o[3];
                // Each fist drops from 60 blocks at 6 per call and lands when its count reaches
                // 10; the last one, spawned at t 108, lands at t 118, before the king fist.
                double dropH = Math.max(0, 60 - impact * 6);
                Vec3 top = sp.m_82520_(0, dropH + size * 0.5, 0);
                ((Model.Fist) o[0]).at(top, new Vec3(0, -1, 0), size, null, impact == 0 ? 0 : 1);
                // On landing: blast and crater scaled by the fist's size, then the fist shrinks to
                // 0.01 and its entry is marked -1.
                if (dropH <= 0) {
                    blast(sp, size, 80 + 30 * power, 2, 0.5, 0);
                    QuakeTasks.add(new Big.Crater(lv, player, sp, size * 0.9, size * 0.4, 3, 0.05F, GOO, 0));
                    sound(sp, SoundEvents.f_11913_, 8, 0.5F);
                    Big.shakeAll(lv, sp, 100, 4, 8);
                    ((Model.Fist) o[0]).at(sp, new Vec3(0, -1, 0), 0.01, null, 3);
                    o[2] = -1;
                } else o[2] = impact + 1;
            }
            if (t >= 110) {
                if (king == null) king = fx(new Model.Fist(lv, 16, false));
                double kr = 40;
                // Size 40, dropping from 120 blocks at 6 per call, so it lands at t 130; until
                // then the call returns false.
                double dropH = Math.max(0, 120 - (t - 110) * 6);
                king.at(c.m_82520_(0, dropH + kr * 0.5, 0), new Vec3(0, -1, 0), kr, null, t == 110 ? 0 : 1);
                if (dropH > 0) {
                    if (t % 4 == 0) sound(c, SoundEvents.f_11886_, 10, 0.3F);
                    return false;
                }
                // Compares squared distances with 400², shaking every player within 400 blocks of
                // the centre.
                for (ServerPlayer sp : lv.m_6907_()) if (sp.m_20238_(c) < 400 * 400) Net.shake(sp, 22, 70);
                sound(c, SoundEvents.f_11913_, 16, 0.2F);
                sound(c, SoundEvents.f_215771_, 16, 0.3F);
                // Final impact uses fixed values that do not scale with power: blast radius 48,
                // sticking for 200 ticks in a box reaching 70 blocks out, then a crater and a
                // shockwave queued before the task ends.
                blast(c, 48, 450, 5, 1.5, 0);
                for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82400_(70))) {
                    if (e instanceof LivingEntity l) stick(l, 200);
                }
                QuakeTasks.add(new Big.Crater(lv, player, c, 40, 20, 20, 0.04F, GOO, 0));
                QuakeTasks.add(new Shockwave(lv, player, c, 42, 200, 1.4F));
                return true;
            }
            return false;
        }
    }

}
