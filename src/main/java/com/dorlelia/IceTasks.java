/*
 * Frost-themed spell effects run on a ServerLevel as QuakeTasks.Task subclasses, each driven
 * through its run method until run returns true. They share four static helpers: freeze damages
 * and hinders one entity, encase walls a living entity in blocks, freezeColumn turns the surface
 * of one x/z column to frost, and spike builds a tapered pillar. Per-task state lives in the
 * task's fields, with the counter t and the random source r coming from the base class. Chill is a
 * wind-up that adds a follow-up task to QuakeTasks only when it ends, so the wrapped spell starts
 * after the wind-up.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class IceTasks {

    /**
     * Dust particle colours given as RGB fractions: FROST is a pale blue at scale 3, DEEP a
     * stronger blue at scale 2.
     */
    static final ParticleOptions FROST = new DustParticleOptions(new Vector3f(0.75f, 0.92f, 1.0f), 3.0f);
    static final ParticleOptions DEEP = new DustParticleOptions(new Vector3f(0.45f, 0.75f, 1.0f), 2.0f);

    /**
     * The caster is skipped so a spell never hits its own user; a null player still reaches the
     * damage call through the first branch of the source choice.
     */
    static void freeze(ServerLevel lv, LivingEntity player, Entity e, float dmg, int sec) {
        if (e == player) return;
        if (e instanceof LivingEntity le) {
            // The damage source depends on the caster: one source when player is null, one built
            // from the Player when it is a Player, and one built from any other living caster.
            le.m_6469_(player == null ? lv.m_269111_().m_269109_()
                    : player instanceof Player p ? lv.m_269111_().m_269075_(p) : lv.m_269111_().m_269333_(player), dmg);
            // Keeps the larger of the current value and the base value plus sec*40, so a second
            // hit can raise the value but never lower it; for sec=6 the added term is 240.
            le.m_146917_(Math.max(le.m_146888_(), le.m_146891_() + sec * 40));
            // Durations are sec*20 ticks, so sec=6 gives 120 ticks; the two effects use amplifiers
            // 6 and 3, and neither is flagged ambient or visible.
            le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, sec * 20, 6, false, false));
            le.m_7292_(new MobEffectInstance(MobEffects.f_19599_, sec * 20, 3, false, false));
            // Only players get the third effect, with amplifier 128.
            if (le instanceof Player) {
                le.m_7292_(new MobEffectInstance(MobEffects.f_19603_, sec * 20, 128, false, false));
            }
            Fx.send(lv, ParticleTypes.f_175821_, e.m_20185_(), e.m_20186_() + e.m_20206_() / 2, e.m_20189_(), 15, 0.4, 0.6, 0.4, 0.05);
        }
        // This and the next line run for every entity except the caster, living or not, so
        // non-living entities still have their motion overwritten and the flag set.
        e.m_20256_(Vec3.f_82478_);
        e.f_19864_ = true;
    }

    static void encase(ServerLevel lv, Entity e, LivingEntity player) {
        // Non-living entities and the caster get no shell.
        if (e == player || !(e instanceof LivingEntity)) return;
        AABB b = e.m_20191_();
        // The box is widened by one block on each horizontal side and one block above the top; the
        // lower y bound is the entity's own floor, so nothing is placed under it. For an entity
        // spanning x 10.2 to 10.8, x0=9 and x1=11.
        int x0 = (int) Math.floor(b.f_82288_) - 1, x1 = (int) Math.floor(b.f_82291_) + 1;
        int y0 = (int) Math.floor(b.f_82289_), y1 = (int) Math.floor(b.f_82292_) + 1;
        int z0 = (int) Math.floor(b.f_82290_) - 1, z1 = (int) Math.floor(b.f_82293_) + 1;
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            // A cell is shell if it lies on a side wall or the top layer; interior cells are left
            // untouched so the entity is not filled in.
            boolean shell = x == x0 || x == x1 || z == z0 || z == z1 || y == y1;
            BlockPos bp = new BlockPos(x, y, z);
            // Only positions whose state passes m_247087_ are overwritten, so existing blocks in
            // the shell keep their place.
            if (shell && lv.m_8055_(bp).m_247087_())
                lv.m_7731_(bp, Blocks.f_50126_.m_49966_(), 2);
        }
    }

    /**
     * Returns a count of blocks attributed to this column: 1 for the surface cell whichever branch
     * runs, even when none does, plus extra cells below and any spike. nearY of Integer.MIN_VALUE
     * turns off the height check.
     */
    static int freezeColumn(ServerLevel lv, int x, int z, int nearY, boolean grow, RandomSource r) {
        // The heightmap gives the first free y above the top motion-blocking block, so subtracting
        // one selects that top block itself.
        int y = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
        // Columns whose surface is more than 48 blocks above or below the reference height are
        // skipped and count 0, which keeps a spell from frosting distant cliffs or caverns.
        if (nearY != Integer.MIN_VALUE && Math.abs(y - nearY) > 48) return 0;
        BlockPos p = new BlockPos(x, y, z);
        BlockState s = lv.m_8055_(p);
        int placed = 1;
        // Branch order matters: the first matching case wins, so a cell matching the first test
        // never reaches the tag test or the layer cases.
        if (s.m_60713_(Blocks.f_49990_) || (s.m_60819_().m_205070_(FluidTags.f_13131_) && s.m_247087_())) {
            lv.m_7731_(p, Blocks.f_50126_.m_49966_(), 2);
            // Walks down at most three cells while they match f_49990_, converting each and
            // counting it; the first non-matching cell stops the walk. Three matching cells below
            // give a return of 4.
            for (int d = 1; d <= 3; d++) {
                BlockPos below = p.m_6625_(d);
                BlockState bs = lv.m_8055_(below);
                if (bs.m_60713_(Blocks.f_49990_)) { lv.m_7731_(below, Blocks.f_50354_.m_49966_(), 2); placed++; }
                else break;
            }
        } else if (s.m_60713_(Blocks.f_49991_)) {
            lv.m_7731_(p, Blocks.f_50080_.m_49966_(), 2);
        } else if (s.m_204336_(BlockTags.f_13035_)) {
            // About 70% of tagged cells become f_50126_ and the rest f_50354_.
            lv.m_7731_(p, r.m_188501_() < 0.7f ? Blocks.f_50126_.m_49966_() : Blocks.f_50354_.m_49966_(), 2);
        } else if (s.m_247087_() && !s.m_60795_()) {
            // Replaceable non-air cells are replaced by a SnowLayerBlock state with 1 or 2 layers.
            lv.m_7731_(p, Blocks.f_50125_.m_49966_().m_61124_(SnowLayerBlock.f_56581_, 1 + r.m_188503_(2)), 2);
        } else if (s.m_60783_(lv, p, Direction.UP) && lv.m_8055_(p.m_7494_()).m_60795_()) {
            lv.m_7731_(p.m_7494_(), Blocks.f_50125_.m_49966_().m_61124_(SnowLayerBlock.f_56581_, 1 + r.m_188503_(3)), 2);
            if (s.m_60713_(Blocks.f_50440_) || s.m_60713_(Blocks.f_50493_)) lv.m_7731_(p, Blocks.f_50127_.m_49966_(), 2);
        }
        // Spike chance per column is 0.004 without a reference height and 0.006 with one; the
        // spike starts one block above the surface with height 3 to 10.
        if (grow && r.m_188501_() < (nearY == Integer.MIN_VALUE ? 0.004f : 0.006f))
            placed += spike(lv, p.m_7494_(), 3 + r.m_188503_(8), r);
        return placed;
    }

    /**
     * Builds h layers upward from base, narrowing toward the tip, and returns only the number of
     * cells actually changed.
     */
    static int spike(ServerLevel lv, BlockPos base, int h, RandomSource r) {
        int placed = 0;
        for (int i = 0; i < h; i++) {
            // Layer radius is round((1 - i/h) * min(2, h/4)). For h=8 the radii are
            // 2,2,2,1,1,1,1,0; for h=3 they are 1,1,0, so short spikes stay one block wide near
            // the tip.
            int rad = Math.max(0, (int) Math.round((1.0 - (double) i / h) * Math.min(2.0, h / 4.0)));
            for (int dx = -rad; dx <= rad; dx++) for (int dz = -rad; dz <= rad; dz++) {
                // The disc test allows rad*rad+1, so rad 1 fills a full 3x3 and rad 2 fills a 5x5
                // minus its four corners.
                if (dx * dx + dz * dz > rad * rad + 1) continue;
                BlockPos p = base.m_7918_(dx, i, dz);
                // Cells that fail m_247087_ are left alone and not counted, so a spike wraps
                // around existing terrain.
                if (lv.m_8055_(p).m_247087_()) {
                    // Mixes in f_50568_ where (i+dx+dz) is a multiple of 4, giving a speckled
                    // pattern; negative sums such as -1 leave a non-zero remainder and take
                    // f_50354_.
                    lv.m_7731_(p, ((i + dx + dz) % 4 == 0) ? Blocks.f_50568_.m_49966_() : Blocks.f_50354_.m_49966_(), 2);
                    placed++;
                }
            }
        }
        return placed;
    }

    // frost wind-up around the caster that queues the next task when it ends
    public static class Chill extends QuakeTasks.Task {
        /**
         * Number of runs the wind-up lasts before it hands over to next.
         */
        final int len;
        final QuakeTasks.Task next;

        public Chill(ServerLevel l, LivingEntity player, int len, QuakeTasks.Task next) {
            // The wind-up takes its power from the task it wraps rather than from its own
            // parameter.
            super(l, player, next.power);
            this.len = len;
            this.next = next;
        }

        /**
         * Each run scatters 24 particles on a ring around the caster that shrinks from radius 2.5
         * at t=0 to 0.7 at t=len; with len=20, t=10 gives 1.6.
         */
        @Override
        boolean run() {
            Vec3 c = player.m_20182_().m_82520_(0, 1, 0);
            // The local r is this radius, so the random source has to be read as this.r in the
            // loop below.
            double r = 2.5 - t * (1.8 / len);
            for (int i = 0; i < 24; i++) {
                double a = this.r.m_188500_() * Math.PI * 2, y = (this.r.m_188500_() - 0.3) * 2;
                Fx.send(lv, i % 2 == 0 ? ParticleTypes.f_175821_ : FROST, c.f_82479_ + Math.cos(a) * r, c.f_82480_ + y, c.f_82481_ + Math.sin(a) * r, 1, 0, 0, 0, 0);
            }
            // The repeating sound rises in pitch by 0.03 per run, so later wind-up ticks sound
            // higher.
            if (t % 4 == 0) sound(c, SoundEvents.f_144243_, 2f, 1.2f + t * 0.03f);
            if (t == 0) sound(c, SoundEvents.f_144205_, 2f, 0.5f);
            // Queuing next only at the end is what chains the spells; returning true finishes the
            // wind-up.
            if (t >= len) {
                QuakeTasks.add(next);
                return true;
            }
            return false;
        }
    }

    // ice partisan — frost javelins hurled forward
    public static class Partisan extends QuakeTasks.Task {
        /**
         * Each entry holds the spear's current position and its per-run velocity; alive and rods
         * are indexed in parallel with it.
         */
        final List<Vec3[]> spears = new ArrayList<>();
        final List<Boolean> alive = new ArrayList<>();
        final List<Model.Rod> rods = new ArrayList<>();

        /**
         * Rods are created on demand until the list reaches index i, each new one at its spear's
         * origin, so rods.get(i) always belongs to spears.get(i).
         */
        void showSpear(int i, int phase) {
            while (rods.size() <= i) rods.add(new Model.Rod(lv, spears.get(rods.size())[0], Blocks.f_50354_.m_49966_(), Blocks.f_50203_.m_49966_()));
            Vec3[] s = spears.get(i); Vec3 dir = s[1].m_82541_();
            // The drawn shaft runs from 3.4 blocks behind the tip to 0.8 ahead of it along the
            // spear's direction.
            rods.get(i).at(s[0].m_82546_(dir.m_82490_(3.4)), s[0].m_82549_(dir.m_82490_(0.8)), 0.32, phase);
        }

        /**
         * Guards against spears whose rod was never created.
         */
        void dropSpear(int i) { if (i < rods.size()) rods.get(i).remove(); }

        @Override
        void cleanup() { for (Model.Rod r : rods) r.remove(); rods.clear(); super.cleanup(); }

        /**
         * Spawns 6 + (int)(8*power) spears, so power 0.5 gives 10, spread up to 3 blocks left or
         * right and 0 to 3 up in a plane facing the look direction, 1.5 blocks in front of the
         * eyes.
         */
        public Partisan(ServerLevel l, LivingEntity player, float power) {
            super(l, player, power);
            Vec3 look = player.m_20154_();
            // right and up are unit vectors perpendicular to the look direction, used to offset
            // spear origins sideways and upward.
            Vec3 right = look.m_82537_(new Vec3(0, 1, 0)).m_82541_();
            Vec3 up = right.m_82537_(look).m_82541_();
            int n = 6 + (int) (8 * power);
            for (int i = 0; i < n; i++) {
                double rs = (r.m_188500_() - 0.5) * 6, uu = r.m_188500_() * 3;
                Vec3 origin = player.m_146892_().m_82549_(right.m_82490_(rs)).m_82549_(up.m_82490_(uu)).m_82549_(look.m_82490_(1.5));
                // The look direction is jittered slightly, renormalized and scaled to 2.6, so each
                // spear covers 2.6 blocks per run.
                Vec3 dir = look.m_82520_((r.m_188500_() - 0.5) * 0.08, (r.m_188500_() - 0.5) * 0.05, (r.m_188500_() - 0.5) * 0.08).m_82541_().m_82490_(2.6);
                spears.add(new Vec3[]{origin, dir});
                alive.add(true);
            }
        }

        @Override
        boolean run() {
            if (t == 0) { sound(player.m_20182_(), SoundEvents.f_11986_, 3f, 0.6f); sound(player.m_20182_(), SoundEvents.f_12520_, 3f, 0.6f); }
            // For the first six runs the spears hover where they spawned, shown in phase 0 on the
            // first run and phase 1 afterwards, with a short trail of particles.
            if (t < 6) {
                for (int i = 0; i < spears.size(); i++) showSpear(i, t == 0 ? 0 : 1);
                for (Vec3[] s : spears) {
                    Vec3 d = s[1].m_82541_();
                    for (int k = 0; k < 6; k++) Fx.send(lv, k % 2 == 0 ? FROST : ParticleTypes.f_123810_, s[0].f_82479_ - d.f_82479_ * k * 0.35, s[0].f_82480_ - d.f_82480_ * k * 0.35, s[0].f_82481_ - d.f_82481_ * k * 0.35, 1, 0, 0, 0, 0);
                }
                return false;
            }
            // any records whether a spear was still alive when its turn came this run, so the task
            // ends on the run after the last spear has stopped.
            boolean any = false;
            for (int s = 0; s < spears.size(); s++) {
                if (!alive.get(s)) continue;
                any = true;
                Vec3[] v = spears.get(s);
                // Moves in three sub-steps of a third of the velocity (about 0.87 blocks each) so
                // hits and walls are checked along the path instead of only at the end.
                for (int step = 0; step < 3 && alive.get(s); step++) {
                    v[0] = v[0].m_82549_(v[1].m_82490_(1.0 / 3));
                    Vec3 d = v[1].m_82541_();
                    for (int k = 0; k < 4; k++) Fx.send(lv, k == 0 ? ParticleTypes.f_123810_ : FROST, v[0].f_82479_ - d.f_82479_ * k * 0.4, v[0].f_82480_ - d.f_82480_ * k * 0.4, v[0].f_82481_ - d.f_82481_ * k * 0.4, 1, 0, 0, 0, 0);
                    for (Entity e : lv.m_45933_(player, new AABB(v[0], v[0]).m_82400_(1.2))) {
                        // Every entity in the 1.2-block box is frozen, so one spear can hit
                        // several targets in the same sub-step before it stops.
                        freeze(lv, player, e, 10 + 14 * power, 6);
                        alive.set(s, false);
                    }
                    BlockPos bp = BlockPos.m_274446_(v[0]);
                    // A spear stops on entering a cell with a non-empty collision shape, or once t
                    // passes 40, which bounds its flight.
                    if (!lv.m_8055_(bp).m_60812_(lv, bp).m_83281_() || t > 40) alive.set(s, false);
                    if (alive.get(s)) showSpear(s, 1);
                    if (!alive.get(s)) {
                        dropSpear(s);
                        // On stopping, the rod is removed, a small spike of height 2 to 4 grows at
                        // the stop cell, and nine random columns within two blocks are frosted
                        // relative to that height.
                        spike(lv, bp.m_5484_(Direction.UP, 0), 2 + r.m_188503_(3), r);
                        for (int k = 0; k < 9; k++) freezeColumn(lv, bp.m_123341_() + r.m_188503_(5) - 2, bp.m_123343_() + r.m_188503_(5) - 2, bp.m_123342_(), false, r);
                        Fx.send(lv, ParticleTypes.f_175821_, v[0].f_82479_, v[0].f_82480_, v[0].f_82481_, 30, 1, 1, 1, 0.1);
                        sound(v[0], SoundEvents.f_11983_, 2f, 0.8f);
                    }
                }
            }
            return !any;
        }
    }

    // permafrost — the ground turns into a spreading glacier
    public static class IceAge extends QuakeTasks.Task {
        /**
         * Cast position, fixed at creation, so the glacier does not move with the caster.
         */
        final Vec3 c;
        final double maxR;
        double rad = 0;

        public IceAge(ServerLevel l, LivingEntity player, float power) {
            super(l, player, power);
            this.c = player.m_20182_();
            // Final radius; power 1 gives 140 blocks, reached after 140 runs because the ring
            // grows by one block per run.
            this.maxR = 60 + 80 * power;
        }

        @Override
        boolean run() {
            if (t == 0) {
                sound(c, SoundEvents.f_11983_, 6f, 0.3f);
                sound(c, SoundEvents.f_11880_, 5f, 0.4f);
                sound(c, SoundEvents.f_144205_, 5f, 0.5f);
                Fx.shake(lv, c, maxR, 3f, 30);
            }
            if (t % 5 == 0) sound(c.m_82520_(rad, 0, 0), SoundEvents.f_144243_, 6f, 0.5f + r.m_188501_() * 0.4f);
            if (t % 7 == 0) sound(c, SoundEvents.f_11983_, 5f, 0.4f + r.m_188501_() * 0.3f);
            double prev = rad;
            // The ring covers distances from prev up to grow, exclusive at the outer edge, so each
            // column inside maxR is frosted exactly once across all runs; the first run covers
            // only the centre column.
            double grow = Math.min(maxR, rad + 1.0);
            int minted = 0, R = (int) Math.ceil(grow);
            int cx = (int) Math.floor(c.f_82479_), cz = (int) Math.floor(c.f_82481_), cy = (int) Math.floor(c.f_82480_);
            for (int x = -R; x <= R; x++) for (int z = -R; z <= R; z++) {
                double dd = Math.sqrt(x * x + z * z);
                if (dd < prev || dd >= grow) continue;
                minted += freezeColumn(lv, cx + x, cz + z, cy, true, r);
            }
            // Draws grow*3 rim particles, so the ring stays about equally dense as it widens;
            // every sixth one adds a second particle type.
            for (int i = 0, n = (int) (grow * 3); i < n; i++) {
                double ang = Math.PI * 2 * i / n;
                double px = c.f_82479_ + Math.cos(ang) * grow, pz = c.f_82481_ + Math.sin(ang) * grow;
                int py = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(px), (int) Math.floor(pz));
                Fx.send(lv, i % 3 == 0 ? ParticleTypes.f_175821_ : FROST, px, py + 0.6, pz, 1, 0.3, 0.4, 0.3, 0.02);
                if (i % 6 == 0) Fx.send(lv, ParticleTypes.f_123796_, px, py + 0.5, pz, 1, 0.2, 0.1, 0.2, 0.01);
            }
            // Entities within 40 blocks vertically whose horizontal distance falls in the band
            // [prev-1, grow+1) are frozen; the one-block margin on both sides can catch the same
            // entity again on the next run.
            for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82377_(grow + 1, 40, grow + 1))) {
                double d = Math.sqrt(e.m_20275_(c.f_82479_, e.m_20186_(), c.f_82481_));
                if (d < prev - 1 || d >= grow + 1) continue;
                freeze(lv, player, e, 6 + 10 * power, 10);
            }
            rad = grow;
            // Finishes once the radius reaches maxR; the min above clamps the last step so it
            // never overshoots.
            return rad >= maxR;
        }
    }

    // frost cone in front of the caster that freezes and encases what it hits
    public static class IceTime extends QuakeTasks.Task {
        /**
         * A two-stage cone: seven runs of visuals (t=0 to 6), then one run at t=7 that applies all
         * effects and ends the task.
         */
        public IceTime(ServerLevel l, LivingEntity player, float power) { super(l, player, power); }

        @Override
        boolean run() {
            Vec3 eye = player.m_146892_(), look = player.m_20154_();
            // Cone reach d is 16 + 14*power blocks; power 1 gives 30.
            double d = 16 + 14 * power;
            if (t <= 6) {
                // The visible front grows with t: with d=30, q is about 4.3 at t=0 and reaches 30
                // at t=6.
                double q = d * (t + 1) / 7.0;
                for (int i = 0; i < 40; i++) {
                    double k = r.m_188500_();
                    // Particle scatter grows with distance k*q from the eyes, giving the spray its
                    // cone shape.
                    Vec3 p = eye.m_82549_(look.m_82490_(k * q)).m_82520_((r.m_188500_() - 0.5) * k * q * 0.6, (r.m_188500_() - 0.5) * k * q * 0.4, (r.m_188500_() - 0.5) * k * q * 0.6);
                    Fx.send(lv, i % 2 == 0 ? FROST : ParticleTypes.f_175821_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0.01);
                }
                if (t == 0) { sound(eye, SoundEvents.f_144205_, 4f, 0.6f); sound(eye, SoundEvents.f_11986_, 4f, 0.5f); }
                return false;
            }
            for (Entity e : lv.m_45933_(player, player.m_20191_().m_82400_(d))) {
                Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() / 2, 0).m_82546_(eye);
                // Targets are measured to their mid-height and must be within d of the eyes and
                // within about 57 degrees of the look direction, since the cosine limit is 0.55.
                if (to.m_82553_() > d || to.m_82541_().m_82526_(look) < 0.55) continue;
                freeze(lv, player, e, 8 + 12 * power, 15);
                encase(lv, e, player);
            }
            // Frosting samples 60 random points in a square of side 0.8*d around the cone's
            // midpoint, keeping those whose direction from the eyes has a cosine above 0.5 with
            // the look vector.
            Vec3 mid = eye.m_82549_(look.m_82490_(d * 0.5));
            for (int i = 0; i < 60; i++) {
                Vec3 p = mid.m_82520_((r.m_188500_() - 0.5) * d * 0.8, 0, (r.m_188500_() - 0.5) * d * 0.8);
                if (p.m_82546_(eye).m_82541_().m_82526_(look) <= 0.5) continue;
                // Column heights are checked against the caster's feet, so ground more than 48
                // blocks off is skipped.
                freezeColumn(lv, (int) Math.floor(p.f_82479_), (int) Math.floor(p.f_82481_), (int) Math.floor(player.m_20186_()), false, r);
            }
            sound(mid, SoundEvents.f_11983_, 4f, 0.4f);
            return true;
        }
    }

    // rime pheasant — a spectral bird of frost that carries frost across the land
    public static class Pheasant extends QuakeTasks.Task {
        /**
         * Normalized flight direction with a clamped vertical part, fixed for the whole flight.
         */
        final Vec3 dir;
        Vec3 pos;
        final double len;
        /**
         * Blocks flown so far, compared with len to end the flight.
         */
        double travelled = 0;

        public Pheasant(ServerLevel l, LivingEntity player, Vec3 dir, float power) {
            super(l, player, power);
            // The vertical component is clamped to between -0.35 and 0.2 before normalizing, so
            // the bird dives or climbs only gently.
            double dy = Math.max(-0.35, Math.min(0.2, dir.f_82480_));
            this.dir = new Vec3(dir.f_82479_, dy, dir.f_82481_).m_82541_();
            this.pos = player.m_146892_().m_82549_(this.dir.m_82490_(3.0));
            // Flight length is 50 + 50*power blocks; at 3 blocks per run, power 1 gives 100 blocks
            // in about 34 runs.
            this.len = 50 + 50 * power;
        }

        @Override
        boolean run() {
            if (t == 0) { sound(pos, SoundEvents.f_11894_, 4f, 1.4f); sound(pos, SoundEvents.f_12232_, 5f, 0.5f); }
            Vec3 side = dir.m_82537_(new Vec3(0, 1, 0)).m_82541_(), up = side.m_82537_(dir).m_82541_();
            double span = 7 + 5 * power;
            double flap = Math.sin(t * 0.6) * 2.5;
            // The model is keyed by this task's identity hash so each pheasant draws its own bird.
            MeshFx.bird(lv, System.identityHashCode(this), pos.m_82546_(dir.m_82490_(1.0)), dir.m_82490_(3.0), dir,
                    (float) span * 0.42f, 6, 0xFFD8F4FF);
            for (int i = 0; i < 6; i++) {
                double d = 4 + i * 1.2, sw = (r.m_188500_() - 0.5) * span * 0.8;
                Vec3 p = pos.m_82546_(dir.m_82490_(d)).m_82549_(side.m_82490_(sw));
                Fx.send(lv, i % 2 == 0 ? ParticleTypes.f_175821_ : FROST, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.3, 0.3, 0.3, 0.02);
            }
            if (t % 4 == 0) sound(pos, SoundEvents.f_12230_, 4f, 0.5f);
            // Advances three one-block steps per run, frosting, spiking and hitting at each step
            // so nothing between steps is skipped.
            for (int i = 0; i < 3; i++) {
                pos = pos.m_82549_(dir);
                travelled += 1;
                int cx = (int) Math.floor(pos.f_82479_), cz = (int) Math.floor(pos.f_82481_);
                // Frosts a disc of cells with x*x+z*z <= 18, about 4.2 blocks in radius, around
                // each step.
                for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) if (x * x + z * z <= 18)
                    freezeColumn(lv, cx + x, cz + z, (int) Math.floor(pos.f_82480_), false, r);
                if (r.m_188501_() < 0.35f) {
                    int gy = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING, cx, cz);
                    // Spikes are placed only where the ground is within 20 blocks of the bird's
                    // height, so a high flight leaves no spikes far below.
                    if (Math.abs(gy - pos.f_82480_) < 20) spike(lv, new BlockPos(cx + r.m_188503_(7) - 3, gy, cz + r.m_188503_(7) - 3), 3 + r.m_188503_(5), r);
                }
                // The hit box is span*0.7 wide on each side and 5 blocks vertically; each entity
                // hit is frozen and passed a forward-and-up push of (1.5*dir.x, 0.5, 1.5*dir.z).
                for (Entity e : lv.m_45933_(player, new AABB(pos, pos).m_82377_(span * 0.7, 5, span * 0.7))) {
                    freeze(lv, player, e, 14 + 18 * power, 10);
                    e.m_5997_(dir.f_82479_ * 1.5, 0.5, dir.f_82481_ * 1.5);
                }
                BlockPos bp = BlockPos.m_274446_(pos);
                // Entering a cell with a non-empty collision shape ends the flight at once with an
                // impact, before later steps of this run.
                if (!lv.m_8055_(bp).m_60812_(lv, bp).m_83281_()) { impact(); return true; }
            }
            // Reaching the flight length also ends with an impact, so every flight finishes in
            // impact.
            if (travelled >= len) { impact(); return true; }
            return false;
        }

        void impact() {
            sound(pos, SoundEvents.f_11983_, 6f, 0.3f);
            Fx.shake(lv, pos, 50, 4f, 15);
            Fx.send(lv, ParticleTypes.f_175821_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 200, 4, 3, 4, 0.2);
            MeshFx.toon(lv, pos, 5f, 26, 4);
            MeshFx.ring(lv, pos.m_82520_(0, 0.5, 0), new Vec3(0, 1, 0), 1f, 14f, 0.25f, 14, 0xFF9FE0FF);
            int cx = (int) Math.floor(pos.f_82479_), cz = (int) Math.floor(pos.f_82481_);
            for (int i = 0; i < 6; i++) {
                // The ground height is read at the impact column and reused for all six spikes,
                // which are offset up to 5 blocks sideways.
                int gy = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING, cx, cz);
                spike(lv, new BlockPos(cx + r.m_188503_(11) - 5, gy, cz + r.m_188503_(11) - 5), 5 + r.m_188503_(8), r);
            }
            // Frosts a disc of radius 9 around the impact point.
            for (int x = -9; x <= 9; x++) for (int z = -9; z <= 9; z++) if (x * x + z * z <= 81)
                freezeColumn(lv, cx + x, cz + z, (int) Math.floor(pos.f_82480_), false, r);
        }
    }

    // ice thorns — the ground erupts in a spreading ring of spikes
    public static class Spikes extends QuakeTasks.Task {
        final Vec3 c;
        final double maxR;

        public Spikes(ServerLevel l, LivingEntity player, float power) {
            super(l, player, power);
            this.c = player.m_20182_();
            // The ring stops once its outer edge reaches 18 + 22*power; power 1 gives 40, reached
            // at t=18.
            this.maxR = 18 + 22 * power;
        }

        @Override
        boolean run() {
            // The ring's inner edge starts at 3 and moves out 2 blocks per run, with a 2-block
            // band.
            double rad = 3 + t * 2.0, band = 2;
            if (t == 0) { sound(c, SoundEvents.f_11983_, 5f, 0.4f); Fx.shake(lv, c, maxR + 10, 3f, 20); }
            if (t % 2 == 0) sound(c, SoundEvents.f_144242_, 5f, 0.5f + r.m_188501_() * 0.3f);
            // Spike count scales with the ring's outer edge: at t=5 the edge is 15, giving 16
            // spikes.
            int n = (int) ((rad + band) * 1.1);
            for (int i = 0; i < n; i++) {
                double ang = r.m_188500_() * Math.PI * 2, d = rad + r.m_188500_() * band;
                int px = (int) Math.floor(c.f_82479_ + Math.cos(ang) * d), pz = (int) Math.floor(c.f_82481_ + Math.sin(ang) * d);
                int gy = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING, px, pz);
                // Columns whose ground is more than 20 blocks from the cast height are skipped.
                if (Math.abs(gy - c.f_82480_) > 20) continue;
                // Spike height is 4 to 9 plus (int)(6*power).
                int h = 4 + r.m_188503_(6) + (int) (6 * power);
                spike(lv, new BlockPos(px, gy, pz), h, r);
                Fx.send(lv, ParticleTypes.f_175821_, px + 0.5, gy + 1, pz + 0.5, 12, 0.5, 1, 0.5, 0.1);
            }
            for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82377_(rad + band + 1, 20, rad + band + 1))) {
                double dh = Math.sqrt(e.m_20275_(c.f_82479_, e.m_20186_(), c.f_82481_));
                // Hits entities within one extra block on either side of the band, then launches
                // them with a vertical value of 1.2 + 0.6*power.
                if (dh < rad - 1 || dh > rad + band + 1) continue;
                freeze(lv, player, e, 12 + 16 * power, 6);
                e.m_20334_(0, 1.2 + power * 0.6, 0);
                e.f_19864_ = true;
            }
            return rad + band >= maxR;
        }
    }

    // absolute zero — a long charge-up, then a frost shockwave that leaves a lasting ice zone
    public static class Absolute extends QuakeTasks.Task {
        final Vec3 c;
        /**
         * The zone radius is fixed at 2000 and does not scale with power.
         */
        final int radius;

        public Absolute(ServerLevel l, LivingEntity player, float power) {
            super(l, player, power);
            this.c = player.m_20182_();
            this.radius = 2000;
        }

        @Override
        boolean run() {
            // effects follow the caster; the shockwave and zone stay at the cast position
            Vec3 here = player.m_20182_();
            if (t == 0) {
                // Run once at the start together with the broadcast message, sounds and three
                // effects on the caster: 50 ticks at amplifier 1, 300 at 0 and 300 at 4.
                lv.m_8606_(0, 12000, true, true);
                for (ServerPlayer pl : lv.m_6907_())
                    pl.m_5661_(Component.m_237115_("message.dorlelia.absolute").m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD), false);
                sound(here, SoundEvents.f_11880_, 8f, 0.3f);
                sound(here, SoundEvents.f_215769_, 6f, 0.5f);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 50, 1, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 300, 0, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 300, 4, false, false));
            }
            // Charge-up for 60 runs: a particle spiral whose radius shrinks from 14 to about 3.4
            // (plus up to 4 per particle) while the shake strength grows by 0.06 per run.
            if (t < 60) {
                for (int i = 0; i < 60; i++) {
                    // The angle advances by 0.35 per run; the added i staggers particles, and i%12
                    // sets heights from -4 to 9.2 blocks.
                    double ang = (t * 0.35 + i * 0.105) % (Math.PI * 2) + i, rad = 14 - t * 0.18 + (i % 5), h = (i % 12) * 1.2 - 4;
                    Fx.send(lv, i % 3 == 0 ? ParticleTypes.f_175821_ : i % 3 == 1 ? FROST : ParticleTypes.f_123796_,
                            here.f_82479_ + Math.cos(ang) * rad, here.f_82480_ + h, here.f_82481_ + Math.sin(ang) * rad, 1, 0.1, 0.1, 0.1, 0.02);
                }
                if (t % 10 == 0) sound(here, SoundEvents.f_276532_, 6f, 0.5f + t * 0.01f);
                if (t % 10 == 0) sound(here, SoundEvents.f_11983_, 4f, 0.4f);
                Fx.shake(lv, here, 200, 0.5f + t * 0.06f, 6);
                return false;
            }
            // At t=60 the burst fires once, every player in the level is shaken, and the lasting
            // zone is registered at the floored cast position.
            if (t == 60) {
                Fx.send(lv, ParticleTypes.f_123747_, here.f_82479_, here.f_82480_, here.f_82481_, 5, 3, 3, 3, 0);
                Fx.send(lv, ParticleTypes.f_175821_, here.f_82479_, here.f_82480_, here.f_82481_, 600, 6, 6, 6, 1.2);
                sound(here, SoundEvents.f_11983_, 10f, 0.2f);
                sound(here, SoundEvents.f_215771_, 10f, 0.3f);
                sound(here, SoundEvents.f_12090_, 10f, 0.3f);
                for (ServerPlayer pl : lv.m_6907_()) Net.shake(pl, 14f, 40);
                IceZones.get(lv).addZone(lv, (int) Math.floor(c.f_82479_), (int) Math.floor(c.f_82481_), radius);
            }
            // The shockwave ring grows 7 blocks per run from the cast position; at t=60 it has
            // radius 0 and no particles, and at t=80 it has radius 140 and 308 particles.
            double rad = (t - 60) * 7.0;
            int n = (int) Math.min(900, rad * 2.2);
            for (int i = 0; i < n; i++) {
                double ang = Math.PI * 2 * i / n;
                Fx.send(lv, i % 2 == 0 ? Fx.WHITE : ParticleTypes.f_175821_, c.f_82479_ + Math.cos(ang) * rad, c.f_82480_ + 1 + (i % 4), c.f_82481_ + Math.sin(ang) * rad, 1, 0.3, 0.6, 0.3, 0.01);
            }
            if (t % 6 == 0) sound(here, SoundEvents.f_11983_, 6f, 0.3f + r.m_188501_() * 0.3f);
            // The task ends 50 runs after the burst, at t=110, when the ring has radius 350.
            return t >= 60 + 50;
        }
    }
}
