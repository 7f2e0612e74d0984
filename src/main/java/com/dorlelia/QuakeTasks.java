/*
 * Runs multi-tick terrain and effect tasks on the server, one step per task per tick. add() puts
 * tasks in PENDING, and tickAll() moves them into TASKS before stepping each one. While a task
 * steps it is held in CURRENT, so tasks it queues copy its source, set and move. A task is removed
 * after cleanup() once it finishes, throws, or (for non-persistent ones) meets the caster check;
 * clear() runs cleanup on everything queued. Each step refills a budget that throwBlock, erase and
 * Tsunami.place spend, which caps the block edits per step.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Centralized task scheduler. Tasks are queued here and stepped each server tick,
 *  producing mesh effects and block edits. */
public final class QuakeTasks {
    /**
     * Only tickAll iterates TASKS. Tasks queued during that loop go to PENDING instead, because
     * adding to an ArrayList while its iterator is open would make the next it.next() throw
     * ConcurrentModificationException.
     */
    private static final List<Task> TASKS = new ArrayList<>();
    private static final List<Task> PENDING = new ArrayList<>();
    /** the task currently being stepped (inherits source + palette on nested adds) */
    public static Task CURRENT;

    /**
     * Inheritance happens only when add() is called from inside a step, while CURRENT is set.
     * Called outside tickAll, the task keeps its own null fields.
     */
    public static void add(Task t) {
        if (t.source == null && CURRENT != null) t.source = CURRENT.source;
        // move is copied only together with set, so a task that already has a palette keeps its
        // own move value.
        if (t.set == null && CURRENT != null) { t.set = CURRENT.set; t.move = CURRENT.move; }
        PENDING.add(t);
    }

    /**
     * A task added during a tick waits in PENDING until the next call, so it takes its first step
     * one tick after it was queued.
     */
    public static void tickAll() {
        // Reset once per tick, before any task steps.
        Fx.debrisThisTick = 0;
        // Pending tasks are merged before the iterator is created, so everything queued before
        // this tick steps now.
        TASKS.addAll(PENDING); PENDING.clear();
        Iterator<Task> it = TASKS.iterator();
        while (it.hasNext()) {
            Task t = it.next();
            CURRENT = t;
            boolean done;
            // Persistent tasks only stop when step() returns true. Other tasks stop without
            // stepping when player.m_213877_() is true and player.m_6084_() is false; the ||
            // short-circuits, so step() is not called then. No task class here overrides
            // persistent(), so every task shown takes the second path.
            try { done = t.persistent()
                        ? t.step()
                        : ((t.player.m_213877_() && !t.player.m_6084_()) || t.step()); }
            catch (Exception e) { done = true; } // a faulty task must never kill the loop
            finally { CURRENT = null; }
            // cleanup runs before removal, so a Tsunami that ends or throws still removes its
            // water. Removal goes through the iterator to keep the loop valid.
            if (done) { t.cleanup(); it.remove(); }
        }
    }

    /**
     * Public flag that is true only while clear() is running its cleanups.
     */
    public static boolean stopping = false;

    /** cancel everything and clear residual waves */
    public static void clear() {
        stopping = true;
        // Iterating over copies keeps the loop valid if a cleanup calls add(). Anything added that
        // way ends up in PENDING and is dropped by the clear on the next lines without running.
        for (Task t : new ArrayList<>(TASKS)) t.cleanup();
        for (Task t : new ArrayList<>(PENDING)) t.cleanup();
        TASKS.clear(); PENDING.clear();
        stopping = false;
    }

    public static abstract class Task {
        /**
         * level and lv hold the same ServerLevel. t counts completed steps and starts at 0.
         */
        final ServerLevel level, lv; final LivingEntity player; final float power; int t = 0;
        int budget; // per-tick block edit/spawn budget, refilled every step
        public String source; // source name, inherited by nested tasks
        public String set;    // palette id, inherited by nested tasks
        public int move = -1; // inherited along with set
        /**
         * random and r both hold the same RandomSource, taken from the level.
         */
        Task(ServerLevel l, LivingEntity p, float pow) { level = lv = l; player = p; power = pow; random = r = l.f_46441_; }
        final RandomSource random, r;
        /**
         * budget refills before every run. t is incremented after run, so run sees t 0 on its
         * first step, and a run that sets t carries that jump into the next step.
         */
        boolean step() { budget = 1400; boolean d = run(); t++; return d; }
        /**
         * Uses m_269075_ with the Player when the caster is a Player, and otherwise m_269333_ with
         * the caster entity.
         */
        DamageSource src() { return player instanceof Player pl ? level.m_269111_().m_269075_(pl) : level.m_269111_().m_269333_(player); }
        abstract boolean run();
        boolean persistent() { return false; }
        void cleanup() { }

        /**
         * Passes null as the first argument and plays in the PLAYERS sound category.
         */
        void sound(Vec3 p, SoundEvent s, float vol, float pitch) {
            level.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, s, SoundSource.PLAYERS, vol, pitch);
        }
        /** fling a solid block from pos with velocity; false = budget hit, air, or not thrown */
        boolean throwBlock(BlockPos pos, Vec3 v) {
            // Checks the budget and the m_60795_ test before charging, so refused calls cost
            // nothing. Once charged, the 4 stays spent even if Fx.debris returns false.
            if (budget <= 0 || level.m_8055_(pos).m_60795_()) return false;
            budget -= 4; // debris costs more than an erase
            return Fx.debris(level, pos, v);
        }
        /** vaporise a block into particles; false = budget hit, air, or not erased */
        boolean erase(BlockPos pos) {
            // Same guard as throwBlock. Callers use erase as the fallback when a throw is refused,
            // so an empty budget stops both.
            if (budget <= 0 || level.m_8055_(pos).m_60795_()) return false;
            budget--; return Fx.erase(level, pos);
        }
    }

    /**
     * Punch: a long line of force fired from the caster. Carves a capsule
     * along the line, flinging some blocks forward, and pushes entities
     * along it. Range and strength scale with power.
     */
    public static class Punch extends Task {
        /**
         * dir is stored after m_82541_. done is how far along the line, in blocks, earlier steps
         * have processed.
         */
        final Vec3 origin, dir; final double len;
        double done = 0;

        public Punch(ServerLevel l, LivingEntity p, Vec3 origin, Vec3 dir, float power) {
            super(l, p, power); this.origin = origin; this.dir = dir.m_82541_();
            // At power 1, len is 75. Steps cover 6 blocks each, so the line takes 13 steps: twelve
            // full ones to 72, then a short one to 75.
            this.len = 25 + 50 * power;
        }

        @Override boolean run() {
            // The ignition burst and the caster recoil happen only on the first step.
            if (t == 0) {
                // ignition: hand burst, shockwaves, rings
                Fx.airCrack(level, origin, dir, 2.5 + 3 * power);
                MeshFx.bubble(level, 0, origin, (float) (1.2 + power), 6, 0xFFE8F6FF);
                MeshFx.wave(level, origin, dir, (float) (1.5 + 2.8 * power), 0.42f, 6f,
                        (int) (len / 6) + 4, 0xFFE6F2FF);
                MeshFx.wave(level, origin.m_82549_(dir.m_82490_(-2)), dir,
                        (float) (1.2 + 2.0 * power), 0.35f, 5.2f, (int) (len / 5.2) + 2, 0xC8C8E8FF);
                sound(origin, SoundEvents.f_215771_, 4f, 0.6f);
                sound(origin, SoundEvents.f_11983_, 3f, 0.5f);
                sound(origin, SoundEvents.f_11913_, 4f, 0.5f);
                Fx.shake(level, origin, 60, 6 * power, 18);
                for (int i = 1; i <= 3; i++)
                    MeshFx.ring(level, origin.m_82549_(dir.m_82490_(i * 1.2)), dir,
                            (float) (0.6 + i * 0.5), (float) (1.6 + i * 1.2), 0.30f, 7 + i * 2, 0xF0FFFFFF);
                // small recoil away from the punch direction
                Vec3 kick = dir.m_82490_(-0.6 * power);
                player.m_5997_(kick.f_82479_, 0.1, kick.f_82481_);
                player.f_19864_ = true;
            }
            // Each step handles up to 6 blocks past done, clamped to len so the last step can be
            // shorter.
            double upper = Math.min(len, done + 6);
            for (double d = done; d < upper; d++) {
                Vec3 c = origin.m_82549_(dir.m_82490_(d));
                // capsule radius: swells toward the head
                double mul = 1.5 + 2.8 * power + d * 0.07;
                // visuals along the line: rings and cracks
                if ((int) d % 6 == 0)
                    MeshFx.ring(level, c, dir, (float) mul * 0.6f, (float) mul * 1.3f, 0.25f, 9, 0xD8F4FAFF);
                // d starts from done, which stays a whole number until the final step, so (int) d
                // visits every integer distance. The modulo tests therefore place rings every 6
                // blocks, cracks every 9, particles every 3 and carving every 2.
                if ((int) d % 9 == 0)
                    MeshFx.crack(level, c, dir, (float) mul * 1.4f, 16, 0xFFBFE6FF);
                // crack particles along the line
                if ((int) d % 3 == 0)
                    Fx.send(level, Fx.CRACK, c.f_82479_, c.f_82480_, c.f_82481_, 4, mul * 0.5, mul * 0.5, mul * 0.5, 0.1);
                // carve the swept line every other step
                if ((int) d % 2 == 0) carve(c, mul);
                // shove everything in/under the head along the march direction
                Fx.push(level, player, c, mul + 1, 8 + 26 * power, dir.m_82490_(2.5 + 4 * power).m_82520_(0, 0.7, 0));
            }
            // Before the last step, done is a multiple of 6, so this sound plays on every other
            // step.
            if ((int) done % 12 == 0)
                sound(origin.m_82549_(dir.m_82490_(done)), SoundEvents.f_11913_, 3f, 0.6f);
            // Saving the clamped end lets the next step resume exactly where this one stopped.
            done = upper;
            return done >= len;
        }

        /** erase a sphere around a point on the line, flinging some blocks forward */
        void carve(Vec3 c, double mul) {
            // Scans a cube of half-width ceil(mul) and keeps the cells within distance mul. For
            // mul 4.3, r is 5, so 1331 cells are tested. Each kept cell has a 12% chance of being
            // thrown forward and otherwise is erased; a refused throw also falls back to erase.
            int r = (int) Math.ceil(mul);
            BlockPos center = BlockPos.m_274446_(c);
            for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > mul * mul) continue;
                    BlockPos b = center.m_7918_(dx, dy, dz);
                    if (random.m_188501_() < 0.12f) {
                        if (!throwBlock(b, dir.m_82490_(0.8 + random.m_188500_())
                                .m_82520_((random.m_188500_() - 0.5) * 0.8, 0.3 + random.m_188500_() * 0.6,
                                     (random.m_188500_() - 0.5) * 0.8)))
                            erase(b);
                    } else erase(b);
            }
        }
    }

    /**
     * Shaker: a ground ring expanding outward from the caster, throwing
     * blocks at its edge and hurling entities it passes.
     */
    public static class Shaker extends Task {
        final Vec3 c; final double maxR;
        public Shaker(ServerLevel l, LivingEntity p, float power) {
            // The ring's centre is fixed at the caster's position when the task is built, so it
            // does not follow the caster.
            super(l, p, power); c = p.m_20182_(); maxR = 25 + 50 * power;
        }
        /**
         * The ring front is at 3 + 1.6·t. At power 1, maxR is 75, which is reached at t = 45, so
         * the task takes 46 steps.
         */
        @Override boolean run() {
            if (t == 0) {
                Vec3 hand = player.m_146892_().m_82549_(player.m_20154_());
                Fx.airCrack(level, hand, player.m_20154_(), 2.5);
                Fx.airCrack(level, hand.m_82520_(0, 1.5, 0), new Vec3(0, 1, 0), 3);
                MeshFx.bubble(level, 0, hand, 1.4f, 8, 0xFFE8F6FF);
                MeshFx.crack(level, c.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0), 14 + 10 * power, 60, 0xFFBFE6FF);
                sound(c, SoundEvents.f_215771_, 6f, 0.4f);
                sound(c, SoundEvents.f_12090_, 6f, 0.5f);
                sound(c, SoundEvents.f_11894_, 3f, 0.4f);
            }
            // The shake repeats every 6 steps and reaches 20 blocks past maxR.
            if (t % 6 == 0) Fx.shake(level, c, maxR + 20, 4 + 4 * power, 10);
            MeshFx.ring(level, c.m_82520_(0, 0.6, 0), new Vec3(0, 1, 0), (float) (2 + t * 1.6),
                    (float) (4.5 + t * 1.6), 0.18f, 4, 0xF0FFFFFF);
            if (t % 3 == 0) { // toon puffs scattered on the ring front
                double front = 3 + t * 1.6;
                for (int i = 0; i < 4; i++) {
                    double a = random.m_188500_() * Math.PI * 2;
                    Vec3 g = Big.ground(level, c.f_82479_ + Math.cos(a) * front, c.f_82481_ + Math.sin(a) * front, c.f_82480_);
                    MeshFx.toon(level, g, 2 + 0.4f * power, 24, 6);
                }
            }
            if (t % 4 == 0) sound(c, SoundEvents.f_11913_, 6f, 0.35f + random.m_188501_() * 0.2f);
            double radius = 3 + t * 1.6;
            // Example: at radius 3, n = (int) (18.85 / 2.2) = 8 columns; at radius 75, n is 214.
            int n = (int) (2 * Math.PI * radius / 2.2); // columns around the ring, ~2.2 blocks apart
            for (int i = 0; i < n; i++) {
                // Angles are evenly spaced with up to 0.05 rad of random jitter, so columns do not
                // line up from step to step.
                double a = 2 * Math.PI * i / n + random.m_188500_() * 0.05;
                int x = (int) Math.floor(c.f_82479_ + Math.cos(a) * radius);
                int z = (int) Math.floor(c.f_82481_ + Math.sin(a) * radius);
                // surf is the column height that Fx.surfaceY gives, starting from the centre's
                // floored y.
                int surf = Fx.surfaceY(level, x, z, (int) Math.floor(c.f_82480_));
                BlockPos b = new BlockPos(x, surf, z);
                BlockState s = level.m_8055_(b);
                if (!s.m_60795_() && random.m_188501_() < 0.45f)
                    Fx.send(level, new BlockParticleOption(ParticleTypes.f_123794_, s), x + 0.5, surf + 1.2,
                            z + 0.5, 8, 0.6, 0.4, 0.6, 0.2);
                double out = 0.15 + 0.2 * power;
                // The throw chance grows with power: 35% at power 0 and 60% at power 1. Above
                // power 0.7, the block from b.m_7495_() can also be thrown, 40% of the time, with
                // 0.25 more upward velocity.
                if (random.m_188501_() < 0.35f + 0.25f * power) {
                    Vec3 v = new Vec3(Math.cos(a) * out, 0.55 + random.m_188500_() * (0.5 + 0.6 * power),
                            Math.sin(a) * out);
                    throwBlock(b, v);
                    if (power > 0.7f && random.m_188501_() < 0.4f)
                        throwBlock(b.m_7495_(), v.m_82520_(0, 0.25, 0));
                }
                if (i % 3 == 0 && random.m_188501_() < 0.3f)
                    Fx.send(level, ParticleTypes.f_123777_, x + 0.5, surf + 1.5, z + 0.5, 1, 0.3, 0.2, 0.3, 0.02);
            }
            // hit and hurl entities standing near the ring front
            for (Entity e : level.m_45933_(player, new AABB(c, c).m_82377_(radius + 2, 30, radius + 2))) {
                // Keeps only entities whose distance from c is within 2.2 of the current radius.
                // That distance is the square root of m_20275_, taken with the entity's own y, so
                // the band is a moving ring and entities inside or beyond it are skipped.
                if (Math.abs(Math.sqrt(e.m_20275_(c.f_82479_, e.m_20186_(), c.f_82481_)) - radius) > 2.2) continue;
                if (e instanceof LivingEntity le) le.m_6469_(src(), 6 + 18 * power);
                // The push points straight out from the ring centre in the horizontal plane. At
                // power 1, both the outward and the upward parts are 1.8.
                Vec3 away = new Vec3(e.m_20185_() - c.f_82479_, 0, e.m_20189_() - c.f_82481_).m_82541_();
                e.m_5997_(away.f_82479_ * (0.8 + power), 1 + 0.8 * power, away.f_82481_ * (0.8 + power));
                e.f_19864_ = true;
            }
            return radius >= maxR;
        }
    }

    /**
     * Split: rips a fissure along a line from the caster, deepest at its
     * centre, flinging surface and lip blocks aside and pushing entities up.
     */
    public static class Split extends Task {
        final Vec3 start, dir, side; final double len; final int half, depth;
        double done = 0;
        public Split(ServerLevel l, LivingEntity p, Vec3 dir, float power) {
            // side is dir turned 90° in the horizontal plane, (-z, 0, x), so i steps across the
            // fissure. The line starts 2 blocks ahead of the caster.
            super(l, p, power); this.dir = dir; side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
            start = p.m_20182_().m_82549_(dir.m_82490_(2)); len = 30 + 60 * power;
            // At power 1: len 90, half 3 (7 columns wide), depth 17. At power 0: len 30, half 1,
            // depth 5.
            half = 1 + (int) (2.5 * power); depth = 5 + (int) (12 * power);
        }
        @Override boolean run() {
            if (t == 0) {
                Fx.airCrack(level, player.m_146892_().m_82549_(player.m_20154_()), player.m_20154_(), 2);
                sound(start, SoundEvents.f_215771_, 5f, 0.4f);
            }
            if (t % 5 == 0) Fx.shake(level, start.m_82549_(dir.m_82490_(done)), 50, 5 * power, 8);

            // The fissure grows 3 blocks per step, so at power 1 it takes 30 steps.
            double upper = Math.min(len, done + 3);
            for (double d = done; d < upper; d++) {
                Vec3 c = start.m_82549_(dir.m_82490_(d));
                // A sine offset of up to ±0.8 blocks makes the fissure snake sideways along its
                // length.
                double wobble = Math.sin(d * 0.35) * 0.8;
                for (int i = -half; i <= half; i++) {
                    Vec3 col = c.m_82549_(side.m_82490_(i + wobble));
                    int x = (int) Math.floor(col.f_82479_), z = (int) Math.floor(col.f_82481_);
                    // Each column's surface is found from start's y, not from the current point.
                    int surf = Fx.surfaceY(level, x, z, (int) Math.floor(start.f_82480_));
                    // Depth drops by 2 per column away from the centre. At power 1 the centre is
                    // 17 deep and the outer columns (|i| = 3) are 11 deep. When rip ≤ 0, the
                    // column is left untouched.
                    int rip = depth - Math.abs(i) * 2;
                    for (int dy = 0; dy < rip; dy++) {
                        BlockPos b = new BlockPos(x, surf - dy, z);
                        // Only the top two layers can be thrown, each with a 50% chance. Deeper
                        // blocks are always erased.
                        if (dy < 2 && random.m_188501_() < 0.5f) {
                            // Thrown blocks fly toward the side they sit on. The centre column
                            // picks a side at random.
                            double lat = i == 0 ? (random.m_188499_() ? 1 : -1) : Math.signum(i);
                            if (!throwBlock(b, side.m_82490_(lat * (0.3 + random.m_188500_() * 0.5))
                                    .m_82520_(0, 0.6 + random.m_188500_() * (0.6 + power), 0)))
                                erase(b);
                        } else erase(b);
                    }
                }
                // Each lip, one column past the cut, has a 50% chance per block of distance to
                // throw its surface block outward.
                for (int i = -1; i <= 1; i += 2) // lip blocks leap outward
                    if (random.m_188501_() < 0.5f) {
                        Vec3 col = c.m_82549_(side.m_82490_(i * (half + 1 + wobble)));
                        int x = (int) Math.floor(col.f_82479_), z = (int) Math.floor(col.f_82481_);
                        int surf = Fx.surfaceY(level, x, z, (int) Math.floor(start.f_82480_));
                        throwBlock(new BlockPos(x, surf, z), side.m_82490_(i * 0.25).m_82520_(0, 0.5 + random.m_188500_() * 0.4, 0));
                    }
                if ((int) d % 4 == 0)
                    MeshFx.crack(level, Big.ground(level, c.f_82479_, c.f_82481_, c.f_82480_).m_82520_(0, 0.1, 0),
                            new Vec3(0, 1, 0), (float) (half * 3 + 3), 40, 0xFFBFE6FF);
                if ((int) d % 2 == 0) {
                    MeshFx.toon(level, Big.ground(level, c.f_82479_ + side.f_82479_ * (random.m_188500_() - 0.5) * half * 2,
                            c.f_82481_ + side.f_82481_ * (random.m_188500_() - 0.5) * half * 2, c.f_82480_), 1.8f + half * 0.5f, 22, 6);
                    Fx.push(level, player, c, half + 2.5, 6 + 20 * power, new Vec3(0, 1.4 + power, 0));
                }
            }
            // The rumble plays at the fissure head on every step.
            sound(start.m_82549_(dir.m_82490_(done)), SoundEvents.f_11913_, 4f, 0.4f + random.m_188501_() * 0.2f);
            done = upper;
            return done >= len;
        }
    }

    /**
     * SkyCrack: the sky above the target shudders while charging, then a
     * beam strikes down and the crater erupts outward in shells.
     */
    public static class SkyCrack extends Task {
        /**
         * sky is the point 22 blocks above the target. crater is 5 + 10·power, so 15 at power 1.
         */
        final Vec3 target, sky; final double crater;
        public SkyCrack(ServerLevel l, LivingEntity p, Vec3 target, float power) {
            super(l, p, power); this.target = target;
            sky = target.m_82520_(0, 22, 0); crater = 5 + 10 * power;
        }
        /**
         * Timeline: t 0–23 charge, t 24 flare, t 25 nothing, t 26 impact, t 26–29 four erupting
         * shells, t 30–33 idle. The task ends at t 34, after 35 steps.
         */
        @Override boolean run() {
            if (t < 24) { // charge: shuddering sky + bubble in the caster's hand
                if (t % 4 == 0) {
                    Fx.airCrack(level, sky.m_82520_((random.m_188500_() - 0.5) * 6, (random.m_188500_() - 0.5) * 3,
                        (random.m_188500_() - 0.5) * 6), new Vec3(0, 1, 0), 4 + t * 0.4);
                    sound(sky, SoundEvents.f_11983_, 6f, 0.4f + t * 0.02f);
                }
                if (t % 8 == 0) {
                    sound(sky, SoundEvents.f_12090_, 6f, 0.6f);
                    Fx.shake(level, target, 70, 1.5f + t * 0.12f, 8);
                }
                Fx.send(level, ParticleTypes.f_175830_, sky.f_82479_, sky.f_82480_, sky.f_82481_, 8, 4, 1.5, 4, 0.3);
                if (t == 0) MeshFx.bubble(level, 0, player.m_146892_().m_82549_(player.m_20154_().m_82490_(1.2)), 1.3f, 24, 0xFFE8F6FF);
                return false;
            }
            // The flare comes one step after charging ends. The following t = 25 step matches no
            // branch and returns false.
            if (t == 24) { // flare: downward wave and beam from the sky
                MeshFx.wave(level, sky, new Vec3(0, -1, 0), (float) crater * 0.6f, 0.25f, 11f, 3, 0xFFE6F2FF);
                MeshFx.beam(level, 0, sky, target, (float) crater * 0.35f, 6, 0xFFE6F2FF, 0);
                sound(target, SoundEvents.f_215771_, 8f, 0.3f);
                return false;
            }
            if (t == 26) { // impact: burst, bolts, blast and rings
                Fx.send(level, ParticleTypes.f_123747_, target.f_82479_, target.f_82480_ + 2, target.f_82481_, 3, 2, 2, 2, 0);
                MeshFx.toon(level, target, (float) crater * 0.9f, 34, 4);
                MeshFx.toon(level, target, (float) crater * 0.7f, 40, 6);
                MeshFx.crack(level, target.m_82520_(0, 0.3, 0), new Vec3(0, 1, 0), (float) crater * 3.0f, 70, 0xFFBFE6FF);
                MeshFx.speed(level, target.m_82520_(0, 2, 0), (float) crater * 1.6f, 10, 0xFFE6F2FF);
                sound(target, SoundEvents.f_11913_, 10f, 0.3f);
                sound(target, SoundEvents.f_12090_, 10f, 0.4f);
                for (int i = 0; i < 3; i++)
                    Gfx.bolt(level, new Vec3(target.f_82479_ + (random.m_188500_() - 0.5) * crater * 2, target.f_82480_,
                            target.f_82481_ + (random.m_188500_() - 0.5) * crater * 2), 40, 0xE8F6FF);
                Fx.blast(level, player, target, crater * 2.5, 14 + 30 * power, 3, 1.6);
                Fx.shake(level, target, 90, 12 * power, 30);
                for (int i = 1; i <= 4; i++)
                    MeshFx.ring(level, target.m_82520_(0, 0.5, 0), new Vec3(0, 1, 0),
                            (float) crater * 0.3f, (float) (crater * i * 0.9), 0.2f, 8 + i * 4, 0xF0FFFFFF);
            }
            if (t >= 26 && t < 30) { // shells erupting outward
                int ring = t - 26;
                // Each shell covers a quarter of the crater radius. At crater 15, ring 0 spans
                // distance 0 to 3.75 and ring 3 spans 11.25 to 15.
                double r0 = crater * ring / 4.0, r1 = crater * (ring + 1) / 4.0;
                int r = (int) Math.ceil(r1);
                BlockPos center = BlockPos.m_274446_(target);
                // dy only reaches r / 2 + 2 (integer division) above the centre, so the crater
                // reaches deeper below the target than above it.
                for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r / 2 + 2; dy++)
                    for (int dz = -r; dz <= r; dz++) {
                        // dsq is a distance, not a squared one. Weighting dy² by 1.6 shrinks the
                        // shells vertically.
                        double dsq = Math.sqrt(dx * dx + dy * dy * 1.6 + dz * dz);
                        if (dsq < r0 || dsq >= r1) continue;
                        BlockPos b = center.m_7918_(dx, dy, dz);
                        if (random.m_188501_() < 0.18f) {
                            // Flung blocks head outward along (dx, dy + r, dz), with y at least 1,
                            // so they always have an upward part. 0.6 more is then added upward.
                            if (!throwBlock(b, new Vec3(dx, Math.max(1, dy + r), dz).m_82541_()
                                    .m_82490_(0.8 + random.m_188500_() * (0.6 + power)).m_82520_(0, 0.6, 0)))
                                erase(b);
                        } else erase(b);
                    }
                return false;
            }
            return t >= 34;
        }
    }

    /**
     * Charge-up telegraph in the caster's hand; when done it queues the
     * next task (which inherits source + palette).
     */
    public static class Windup extends Task {
        final int len; final Task next;
        public Windup(ServerLevel l, LivingEntity p, int len, Task next) {
            // The windup copies next.power, so its effects scale like the task it leads into.
            super(l, p, next.power); this.len = len; this.next = next;
        }
        @Override boolean run() {
            Vec3 hand = player.m_146892_().m_82549_(player.m_20154_().m_82490_(1.1)).m_82520_(0, -0.25, 0);
            // Passes identityHashCode(this) as the id where the other calls pass 0. The radius
            // grows by 0.07 per step from 0.25.
            MeshFx.bubble(level, System.identityHashCode(this), hand,
                (float) (0.25 + t * 0.07), 4, 0xFFE8F6FF); // charge grows in the caster's hand
            if (t == 0) sound(hand, SoundEvents.f_11739_, 2f, 0.5f);
            if (t % 3 == 0)
                sound(hand, SoundEvents.f_276532_, 2f, 0.5f + t * 0.06f);
            Fx.shake(level, hand, 12, 0.4f + t * 0.08f, 3);
            // next is queued while this windup is CURRENT, so it takes this task's source, set and
            // move if its own are null. It starts on the following tick, after len + 1 windup
            // steps.
            if (t >= len) { QuakeTasks.add(next); return true; }
            return false;
        }
    }

    /**
     * Tsunami: a wall of water blocks rises in front of the caster, then
     * surges forward, pushing entities along. The water placed in one step
     * is removed at the start of the next.
     */
    public static class Tsunami extends Task {
        /**
         * The wall spans 33 columns across (i from -16 to 16). placed must be cleared before the
         * list is reused.
         */
        final Vec3 start, dir, side; final int half = 16, height; final double len;
        final List<BlockPos> placed = new ArrayList<>(); // water blocks placed in the last step
        double progress = 0;
        public Tsunami(ServerLevel l, LivingEntity p, Vec3 dir, float power) {
            super(l, p, power); this.dir = dir; side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
            start = p.m_20182_().m_82549_(dir.m_82490_(5));
            // At power 1, height is 16 and len is 80.
            height = 8 + (int) (8 * power); len = 40 + 40 * power;
        }
        @Override boolean run() {
            if (t == 0) {
                Fx.airCrack(level, player.m_146892_().m_82549_(player.m_20154_()), player.m_20154_(), 3);
                sound(start, SoundEvents.f_215771_, 5f, 0.4f);
                sound(start, SoundEvents.f_11880_, 4f, 0.5f);
            }
            // Removing the last step's water before placing new water leaves at most one step's
            // wall in the world at a time.
            clearWater(); // remove the previous step's water
            if (t < 8) { // rise: the wall grows to full height in place
                // The wall height rises in eighths. At height 16 it is 2 at t 0 and 16 at t 7.
                double h = height * (t + 1) / 8.0;
                wall(start, h, false);
                Fx.shake(level, start, 60, 2 + t * 0.4f, 6);
                return false;
            }
            // The surge starts at t 8 with progress 0, so the crest begins where the rising wall
            // stood.
            Vec3 c = start.m_82549_(dir.m_82490_(progress));
            wall(c, height, true);
            if (t % 3 == 0)
                sound(c, SoundEvents.f_12278_, 6f, 0.5f);
            if (t % 6 == 0) {
                sound(c, SoundEvents.f_11917_, 6f, 0.4f);
                Fx.shake(level, c, 50, 3 * power, 8);
            }
            if (t % 2 == 0) { // carry entities along with the crest
                Fx.push(level, player, c.m_82520_(0, height * 0.5, 0), 17, 3 + 5 * power,
                         dir.m_82490_(1.6 + power).m_82520_(0, 0.45, 0));
            }
            // At 1.25 blocks per step and len 80, the surge lasts 64 steps (t 8–71), so the task
            // runs for 72 steps in total.
            progress += 1.25;
            return progress >= len;
        }

        /** wall of water across the side line, lower toward the edges;
         *  when surging, the crest leans forward and throws spray */
        void wall(Vec3 c, double h, boolean flood) {
            for (int i = -half; i <= half; i++) {
                // edge goes from 0 at the centre column to 1 at the outer columns.
                double edge = Math.abs(i) / (double) half;
                // The height falls off with the square of edge, to 45% at the ends. At h 16, the
                // edge columns are round(7.2) = 7 high.
                int hh = (int) Math.round(h * (1 - 0.55 * edge * edge));
                Vec3 col = c.m_82549_(side.m_82490_(i));
                int x = (int) Math.floor(col.f_82479_), z = (int) Math.floor(col.f_82481_);
                // Water starts one above the surface found from start's y, so columns follow the
                // ground under them.
                int base = Fx.surfaceY(level, x, z, (int) Math.floor(start.f_82480_)) + 1;
                for (int dy = 0; dy < hh; dy++) {
                    // the top three layers lean forward
                    double lean = flood && dy >= hh - 3 ? (dy - (hh - 3)) * 0.9 : 0;
                    // Each layer is placed two blocks deep along dir.
                    for (int fwd = 0; fwd < 2; fwd++) {
                        Vec3 p2 = col.m_82549_(dir.m_82490_(fwd + lean));
                        place(new BlockPos((int) Math.floor(p2.f_82479_), base + dy, (int) Math.floor(p2.f_82481_)));
                    }
                }
                if (flood && i % 4 == 0 && t % 3 == 0) // toon puffs along the crest
                    MeshFx.toon(level, col.m_82549_(dir.m_82490_(2.5)).m_82520_(0, base - col.f_82480_ + hh, 0),
                        2.4f, 18, 4);
                if (flood && random.m_188501_() < 0.5f) {
                    Vec3 spray = col.m_82549_(dir.m_82490_(2.5)).m_82520_(0, base - col.f_82480_ + hh, 0);
                    Fx.send(level, ParticleTypes.f_123769_, spray.f_82479_, spray.f_82480_, spray.f_82481_,
                        12, 0.6, 0.4, 0.6, 0.3);
                    Fx.send(level, ParticleTypes.f_123796_, spray.f_82479_, spray.f_82480_, spray.f_82481_,
                        2, 0.4, 0.3, 0.4, 0.02);
                }
            }
        }

        void place(BlockPos b) {
            // Columns are filled from i = -16 upward, so if the 1400 budget runs out, the columns
            // on the positive side go without water that step.
            if (budget <= 0) return;
            if (!level.m_8055_(b).m_60795_()) return; // never overwrite terrain
            budget--;
            // Only positions actually filled are recorded in placed, so clearWater never touches
            // blocks this task skipped.
            level.m_7731_(b, Blocks.f_49990_.m_49966_(), 2);
            placed.add(b);
        }

        void clearWater() { // remove placed water blocks that are still water
            for (BlockPos b : placed) {
                BlockState s = level.m_8055_(b);
                // A recorded position is reset only while it still holds that water block.
                // Anything that replaced it since is left alone.
                if (s.m_60819_().m_205070_(FluidTags.f_13131_) && s.m_60713_(Blocks.f_49990_))
                    level.m_7731_(b, Blocks.f_50016_.m_49966_(), 2);
            }
            placed.clear();
        }

        /**
         * Runs when the task ends, throws or is cleared, so the last wall is always removed.
         */
        @Override void cleanup() { clearWater(); }
    }
}
