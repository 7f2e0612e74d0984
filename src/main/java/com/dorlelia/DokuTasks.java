/*
 * Builds poison-themed effects as FTask subclasses, each advanced by its run method, which returns
 * true once the effect ends. Static helpers do the per-point work: poison applies three status
 * effects, corrode rewrites one surface column against the task's budget, and splash combines
 * particles, area damage and six corrode calls. Hydra, Flood and Judgement chain into other tasks
 * by handing new Crater, Lake and Shockwave instances to QuakeTasks.add at their impact step.
 * Lake, Cloud, Rain, Flood and Judgement refill budget at the start of every run, which caps ROT
 * conversions per call.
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
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Poison-themed effect tasks. */
public final class DokuTasks {
    /**
     * VENOM and TOXIC are used for ground and trail particles, and FOG for the Cloud, Rain and
     * Flood hazes.
     */
    static final ParticleOptions VENOM = FTask.dust(0.62f, 0.18f, 0.95f, 2.8f);
    static final ParticleOptions TOXIC = FTask.dust(0.55f, 1.00f, 0.30f, 2.2f);
    static final ParticleOptions FOG   = FTask.dust(0.40f, 0.12f, 0.60f, 4.0f);
    /**
     * Colour passed to every MeshFx.shock call in this class.
     */
    static final int PURPLE = 0xFFB040FF;
    /**
     * Block state that corrode writes over ground it neither skips nor erases; it is also passed
     * to every Big.Crater created here.
     */
    static final BlockState ROT = Blocks.f_50516_.m_49966_();

    /**
     * s is in seconds and a is the amplifier. For example, poison(le, 8, 3) gives 160 ticks at
     * amplifier 3, then 80 ticks at amplifier 1 (3 - 2), then 160 ticks at a fixed amplifier 1.
     * Math.max keeps the second amplifier at 0 rather than negative when a is below 2.
     */
    static void poison(LivingEntity e, int s, int a) {
        e.m_7292_(new MobEffectInstance(MobEffects.f_19614_, s * 20, a, false, true));
        e.m_7292_(new MobEffectInstance(MobEffects.f_19615_, s * 10, Math.max(0, a - 2), false, true));
        e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, s * 20, 1, false, true));
    }

    /** Corrupts the surface at (x, z): clears replaceable blocks above, then rots or erases the ground block. */
    static void corrode(FTask t, double x, double z, double y) {
        // The ground block comes from surface(x, z, y), and y is used only for that lookup, so
        // callers pass their effect's centre height for every point.
        BlockPos g = BlockPos.m_274561_(x, t.surface(x, z, y), z);
        // The block above is replaced when it passes both state checks. This happens before the
        // budget test, so it still occurs after budget reaches 0.
        BlockState above = t.lv.m_8055_(g.m_7494_());
        if (!above.m_60795_() && above.m_247087_())
            t.lv.m_7731_(g.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
        BlockState gs = t.lv.m_8055_(g);
        if (!gs.m_60795_() && !gs.m_60713_(Blocks.f_50752_)
                && Fx.breakable(t.lv, g, gs) && t.budget > 0) {
            if (gs.m_204336_(BlockTags.f_13035_) || gs.m_204336_(BlockTags.f_13106_))
                t.erase(g);
            else {
                t.lv.m_7731_(g, ROT, 2);
                t.budget--;
            }
        }
    }

    /** Toxic splash at a point — particles, shock ring, poison + damage, and corrosion around it. */
    static void splash(FTask t, Vec3 c, double r, float dmg) {
        // Spread scales with r. For r = 9 the burst spreads 3.6 horizontally and 2.7 vertically,
        // and the VENOM count is 20 + 72 = 92.
        Fx.send(t.lv, ParticleTypes.f_123771_, c.f_82479_, c.f_82480_, c.f_82481_, 30, r * 0.4, r * 0.3, r * 0.4, 0.2);
        t.p(VENOM, c, (int)(20 + r * 8), r * 0.5, 0.05);
        MeshFx.shock(t.lv, c, 0.5f, (float)r * 1.4f, 10, PURPLE);
        // Candidates come from a cube of half-size r that excludes t.player. The squared-distance
        // test trims that cube to a sphere, and because the > is negated, entities at exactly
        // distance r are still hit.
        for (Entity e : t.lv.m_45933_(t.player, new AABB(c, c).m_82400_(r))) {
            if (e instanceof LivingEntity le && !(e.m_20238_(c) > r * r)) {
                Big.dmg(t, le, dmg);
                poison(le, 8, 3);
            }
        }
        // Each offset is taken independently on x and z, so the six points fall in a square of
        // side 2r rather than a circle.
        for (int i = 0; i < 6; i++)
            corrode(t, c.f_82479_ + (t.r.m_188500_() - 0.5) * r * 2,
                    c.f_82481_ + (t.r.m_188500_() - 0.5) * r * 2, c.f_82480_);
    }

    /** Expanding lake of venom. */
    public static class Lake extends FTask {
        /**
         * c is the centre, R the final radius, and life the value of t at which run reports
         * completion. painted is the radius already covered.
         */
        final Vec3 c; final double R; final int life;
        int painted = 0;
        public Lake(ServerLevel lv, LivingEntity pl, Vec3 c, double R, int life) {
            super(lv, pl, 1); this.c = c; this.R = R; this.life = life;
        }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            // Budget is refilled every run, so at most 4000 blocks turn to ROT per call.
            budget = 4000;
            // The lake grows in bands 3 wide until painted reaches R, with ten corrode calls per
            // unit of the band's outer radius. With R = 12, four runs cover bands 0-3, 3-6, 6-9
            // and 9-12 using 30, 60, 90 and 120 calls.
            if (painted < R) {
                double from = painted, to = Math.min(R, painted + 3);
                for (int i = 0; i < (int)(to * 10); i++) {
                    double a = r.m_188500_() * Math.PI * 2,
                            d = from + r.m_188500_() * (to - from);
                    corrode(this, c.f_82479_ + Math.cos(a) * d, c.f_82481_ + Math.sin(a) * d, c.f_82480_);
                }
                painted += 3;
            }
            if (t % 3 == 0)
                for (int i = 0; i < (int)(R * 1.5); i++) {
                    // Taking the square root before scaling by R spreads points over the disc's
                    // area instead of bunching them at the centre.
                    double a = r.m_188500_() * Math.PI * 2, d = Math.sqrt(r.m_188500_()) * R;
                    double x = c.f_82479_ + Math.cos(a) * d, z = c.f_82481_ + Math.sin(a) * d;
                    int y = surface(x, z, c.f_82480_) + 1;
                    Fx.send(lv, i % 3 == 0 ? TOXIC : VENOM, x, y + 0.1, z, 1, 0.2, 0.05, 0.2, 0);
                    if (i % 4 == 0) Fx.send(lv, ParticleTypes.f_123771_, x, y + 0.3, z, 1, 0.1, 0.2, 0.1, 0.02);
                }
            // Each entity is tested by horizontal distance only, because its own y replaces the
            // centre's. The box extends 6 up and down.
            if (t % 10 == 0)
                for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82377_(R, 6, R))) {
                    if (e instanceof LivingEntity le && !(e.m_20275_(c.f_82479_, e.m_20186_(), c.f_82481_) > R * R)) {
                        poison(le, 4, 2);
                        le.m_6469_(lv.m_269111_().m_269425_(), 3);
                        le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 2, false, false));
                    }
                }
            if (t % 30 == 0) sound(c, SoundEvents.f_11772_, 3, 0.5f);
            // Completion depends only on life, so the lake ends at t >= life even if its growth
            // has not finished.
            return t >= life;
        }
    }

    /** Six parabolic toxic orbs; each explodes into a splash on impact. */
    public static class Bullets extends FTask {
        /**
         * shots, orbs and age are parallel lists. A burst shot is set to null instead of being
         * removed, so its index still lines up with its orb and age.
         */
        final List<Vec3[]> shots = new ArrayList<>(); // [pos, vel]
        final List<Model.Orb> orbs = new ArrayList<>();
        final List<Integer> age = new ArrayList<>();
        public Bullets(ServerLevel lv, LivingEntity pl, float p) { super(lv, pl, p); }
        @Override boolean run() {
            // Fires at t = 0, 2, 4, 6, 8 and 10, which gives six shots. Each starts 1.5 ahead of
            // the eye and 0.3 lower, with speed 3 along a jittered look direction that is
            // normalised before scaling.
            if (t < 12 && t % 2 == 0) {
                Vec3 look = player.m_20154_();
                Vec3 dir = look.m_82520_((r.m_188500_() - 0.5) * 0.12,
                        (r.m_188500_() - 0.5) * 0.08, (r.m_188500_() - 0.5) * 0.12).m_82541_();
                shots.add(new Vec3[]{ player.m_146892_().m_82549_(look.m_82490_(1.5)).m_82520_(0, -0.3, 0),
                        dir.m_82490_(3.0) });
                orbs.add(fx(new Model.Orb(lv, 15, 8, 1.15f)));
                age.add(0);
                sound(player.m_20182_(), SoundEvents.f_12384_, 3, 0.6f);
            }
            // alive is true while t < 12 or any shot is still non-null, so the task ends only
            // after firing stops and every shot has burst.
            boolean alive = t < 12;
            for (int i = 0; i < shots.size(); i++) {
                Vec3[] s = shots.get(i); if (s == null) continue; alive = true;
                // Gravity is 0.05 per step applied after the move. A shot fired level has dropped
                // 0.05 × (0+1+…+19) = 9.5 after 20 steps.
                s[0] = s[0].m_82549_(s[1]);
                s[1] = s[1].m_82520_(0, -0.05, 0);
                age.set(i, age.get(i) + 1);
                orbs.get(i).at(s[0], 0.7, t * 0.3f, 1);
                p(VENOM, s[0], 3, 0.3, 0.01);
                // A shot bursts on a nearby living entity other than player, on a block shape at
                // its position that is not m_83281_, or once its age exceeds 22. No shot therefore
                // lasts more than 23 steps.
                boolean hit = !lv.m_6249_(player, new AABB(s[0], s[0]).m_82400_(1.2), e -> e instanceof LivingEntity).isEmpty()
                        || !lv.m_8055_(BlockPos.m_274446_(s[0])).m_60812_(lv, BlockPos.m_274446_(s[0])).m_83281_()
                        || age.get(i) > 22;
                if (hit) {
                    // At power 1 the splash has radius 5 and deals 34 damage. The orb is then
                    // shrunk to scale 0.01 and its slot nulled.
                    splash(this, s[0], 4 + power, 22 + 12 * power);
                    sound(s[0], SoundEvents.f_12389_, 3, 0.5f);
                    orbs.get(i).at(s[0], 0.01, 0, 2);
                    shots.set(i, null);
                }
            }
            return !alive;
        }
    }

    /**
     * Quadratic Bezier from a to b with control point c: (1-t)²a + 2(1-t)t·c + t²b. For example, t
     * = 0.5 gives 0.25a + 0.5c + 0.25b.
     */
    static Vec3 bez(Vec3 a, Vec3 c, Vec3 b, double t) {
        double i = 1 - t;
        return a.m_82490_(i * i).m_82549_(c.m_82490_(2 * i * t)).m_82549_(b.m_82490_(t * t));
    }

    /** Single poison drake rises behind the caster, then dives onto the target, leaving a crater and a venom lake. */
    public static class Hydra extends FTask {
        final Vec3 target;
        SkyDragon.Head head; Vec3 top, start;
        public Hydra(ServerLevel lv, LivingEntity pl, Vec3 target, float p) {
            super(lv, pl, p); this.target = target;
        }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            // beh is recomputed every run but only read at t == 0. start (3 behind, 1 up) and top
            // (4.5 behind, 16 up) therefore stay fixed if the caster turns.
            Vec3 beh = Big.flat(player).m_82490_(-3);
            if (t == 0) {
                start = player.m_20182_().m_82549_(beh).m_82520_(0, 1, 0);
                top = player.m_20182_().m_82549_(beh.m_82490_(1.5)).m_82520_(0, 16, 0);
                head = new SkyDragon.Head(lv, start, 0.9f + 0.2f * power, 1);
                sound(start, SoundEvents.f_11894_, 6, 1.2f);
            }
            // The rise factor sin(t/12 · π/2) reaches 1 at t = 12, so the head moves fastest early
            // and arrives exactly on top.
            if (t <= 12) {
                head.move(start.m_165921_(top, Math.sin(t / 12.0 * Math.PI / 2)), null, 0.2f);
                p(VENOM, head.pos(), 12, 1.2, 0.02);
            } else if (t <= 24) {
                // u is squared, so the dive accelerates. The control point is the top-target
                // midpoint raised by 14, which bows the path upward. At t = 24, u² = 1 and the
                // head sits 1 above target, which is when the impact fires.
                double u = (t - 12) / 12.0;
                Vec3 mid = top.m_82549_(target.m_82546_(top).m_82490_(0.5)).m_82520_(0, 14, 0);
                head.move(bez(top, mid, target.m_82520_(0, 1, 0), u * u), null, 1.0f);
                p(VENOM, head.pos(), 15, 1.5, 0.02);
                if (t == 24) {
                    sound(target, SoundEvents.f_11913_, 8, 0.5f);
                    sound(target, SoundEvents.f_12389_, 8, 0.4f);
                    // At power 1 the crater radius is 11 and the lake radius is 15, and the lake
                    // lasts 240.
                    splash(this, target, 9, 70 + 40 * power);
                    Big.shakeAll(lv, target, 80, 5, 12);
                    QuakeTasks.add(new Big.Crater(lv, player, target, 9f + 2 * power, 6, 6, 0.08f, ROT, 0f));
                    QuakeTasks.add(new Lake(lv, player, target, 12f + 3 * power, 240));
                }
            } else {
                // After impact the head sinks 1.2 per run and is removed at t = 46.
                head.move(head.pos().m_82520_(0, -1.2, 0), new Vec3(0, -1, 0), 0.4f);
                if (t >= 46) { head.remove(); return true; }
            }
            return false;
        }
        /**
         * Removes the head if the task stops before t = 46. The null check covers a stop before
         * the first run.
         */
        @Override void cleanup() { if (head != null) head.remove(); super.cleanup(); }
    }

    /** Stationary toxic cloud that poisons and corrodes within its radius. */
    public static class Cloud extends FTask {
        final Vec3 c; final double R;
        public Cloud(ServerLevel lv, LivingEntity pl, Vec3 c, float p) {
            // R is 18 at power 0 and 24 at power 1.
            super(lv, pl, p); this.c = c; R = 18 + 6 * p;
        }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            budget = 3000;
            if (t == 0) { MeshFx.shock(lv, c, 2f, (float) R, 24, PURPLE); sound(c, SoundEvents.f_11880_, 4, 0.5f); }
            if (t % 2 == 0)
                for (int i = 0; i < 30; i++) {
                    // The cube root spreads points through the volume. Height is u·d·0.7 and
                    // horizontal reach is d·√(1-u²), which flattens the cloud vertically to 0.7 of
                    // its width.
                    double u = r.m_188500_(), a = r.m_188500_() * Math.PI * 2, d = Math.cbrt(r.m_188500_()) * R;
                    Fx.send(lv, i % 5 == 0 ? TOXIC : FOG,
                            c.f_82479_ + Math.cos(a) * d * Math.sqrt(1 - u * u), c.f_82480_ + u * d * 0.7,
                            c.f_82481_ + Math.sin(a) * d * Math.sqrt(1 - u * u), 1, 0.4, 0.4, 0.4, 0);
                }
            // Every tenth t, damage is 4 + 2·power, together with poison(le, 5, 3) and a 100-tick
            // effect.
            if (t % 10 == 0)
                for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82400_(R)))
                    if (e instanceof LivingEntity le && !(e.m_20238_(c) > R * R)) {
                        poison(le, 5, 3);
                        le.m_6469_(lv.m_269111_().m_269425_(), 4 + 2 * power);
                        le.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0, false, false));
                    }
            for (int i = 0; i < 4; i++) {
                double a = r.m_188500_() * Math.PI * 2, d = Math.sqrt(r.m_188500_()) * R;
                corrode(this, c.f_82479_ + Math.cos(a) * d, c.f_82481_ + Math.sin(a) * d, c.f_82480_);
            }
            return t >= 260;
        }
    }

    /** Toxic rain over a wide area; poisons entities under open sky. */
    public static class Rain extends FTask {
        final Vec3 c; final double R;
        public Rain(ServerLevel lv, LivingEntity pl, Vec3 c, float p) {
            // R is 40 at power 0 and 55 at power 1.
            super(lv, pl, p); this.c = c; R = 40 + 15 * p;
        }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            budget = 3000;
            if (t == 0) { lv.m_8606_(0, 400, true, false); sound(c, SoundEvents.f_12549_, 6, 0.4f); }
            // The FOG haze sits 26 to 30 above the centre, with a second particle layer at 24.
            for (int i = 0; i < 40; i++) {
                double a = r.m_188500_() * Math.PI * 2, d = Math.sqrt(r.m_188500_()) * R;
                Fx.send(lv, FOG, c.f_82479_ + Math.cos(a) * d, c.f_82480_ + 26 + r.m_188500_() * 4,
                        c.f_82481_ + Math.sin(a) * d, 1, 1, 0.5, 1, 0);
            }
            for (int i = 0; i < 30; i++) {
                double a = r.m_188500_() * Math.PI * 2, d = Math.sqrt(r.m_188500_()) * R;
                Fx.send(lv, ParticleTypes.f_123787_, c.f_82479_ + Math.cos(a) * d, c.f_82480_ + 24,
                        c.f_82481_ + Math.sin(a) * d, 1, 0.3, 0.3, 0.3, 0);
            }
            for (int i = 0; i < 8; i++) {
                double a = r.m_188500_() * Math.PI * 2, d = Math.sqrt(r.m_188500_()) * R;
                corrode(this, c.f_82479_ + Math.cos(a) * d, c.f_82481_ + Math.sin(a) * d, c.f_82480_);
            }
            // The entity test uses the same horizontal-only distance as Lake, and m_45527_ must
            // also pass at the entity's block position.
            if (t % 6 == 0)
                for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82377_(R, 30, R)))
                    if (e instanceof LivingEntity le && !(e.m_20275_(c.f_82479_, e.m_20186_(), c.f_82481_) > R * R)
                            && lv.m_45527_(e.m_20183_())) {
                        poison(le, 4, 2);
                        le.m_6469_(lv.m_269111_().m_269425_(), 3 + power);
                    }
            if (t % 20 == 0) sound(c, SoundEvents.f_12541_, 8, 0.6f);
            return t >= 220;
        }
    }

    /** Venom wave travelling in a straight line, pushing and poisoning entities; leaves a lake where it ends. */
    public static class Flood extends FTask {
        final Vec3 dir, side; Vec3 front; final double half, len; double s = 0;
        final Set<UUID> hitSet = new HashSet<>();
        final Model.Orb[] crest = new Model.Orb[5];
        public Flood(ServerLevel lv, LivingEntity pl, Vec3 dir, float p) {
            super(lv, pl, p); this.dir = dir;
            // side is dir turned 90° in the horizontal plane with the same length, so lat steps
            // across the wave's width.
            this.side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
            front = pl.m_20182_().m_82549_(dir.m_82490_(3));
            // At power 1, the half-width is 11 and the travel is 80.
            half = 8 + 3 * p; len = 60 + 20 * p;
        }
        @Override boolean run() {
            budget = 5000;
            if (t == 0) sound(front, SoundEvents.f_11880_, 6, 0.4f);
            // At most two 1.4 steps are taken per run. With len = 80, s passes len after 58 steps
            // (s = 81.2), which is 29 runs. Each step corrodes across lat from -half to half,
            // which is 23 points when half = 11.
            for (int i = 0; i < 2 && s < len; i++, s += 1.4) {
                front = front.m_82549_(dir.m_82490_(1.4));
                for (double lat = -half; lat <= half; lat += 1.0) {
                    Vec3 c = front.m_82549_(side.m_82490_(lat));
                    corrode(this, c.f_82479_, c.f_82481_, front.f_82480_);
                    if (r.m_188501_() < 0.3f)
                        Fx.send(lv, r.m_188499_() ? VENOM : FOG, c.f_82479_,
                                surface(c.f_82479_, c.f_82481_, front.f_82480_) + 1.5, c.f_82481_, 2, 0.4, 0.8, 0.4, 0.02);
                }
            }
            double h = 3 + 2 * power;
            for (int i = 0; i < crest.length; i++) {
                if (crest[i] == null) crest[i] = fx(new Model.Orb(lv, 15, 8, 1.12f));
                // Crest orbs sit at -0.8, -0.4, 0, 0.4 and 0.8 times half. Scale is h in the
                // middle and drops by 0.15·h per slot, to 0.7·h at the edges.
                double lat = (i - 2) / 2.0 * half * 0.8;
                Vec3 c = front.m_82549_(side.m_82490_(lat));
                crest[i].at(new Vec3(c.f_82479_, surface(c.f_82479_, c.f_82481_, front.f_82480_) + h * 0.6, c.f_82481_),
                        h * (1 - Math.abs(i - 2) * 0.15), t * 0.2f, t == 0 ? 0 : 1);
            }
            // The box half-widths are the axis projections of side·half and dir·3. An axis-aligned
            // wave gets half across and 3 along its travel.
            for (Entity e : lv.m_45933_(player, new AABB(front, front).m_82377_(
                    Math.abs(side.f_82479_) * half + Math.abs(dir.f_82479_) * 3, 6,
                    Math.abs(side.f_82481_) * half + Math.abs(dir.f_82481_) * 3))) {
                if (e instanceof LivingEntity le) {
                    // The push repeats on every run an entity stays in the box, but hitSet admits
                    // each UUID once, so damage and poison land only on first contact.
                    e.m_20256_(dir.m_82490_(1.4).m_82520_(0, 0.5, 0));
                    e.f_19864_ = true;
                    if (hitSet.add(e.m_20148_())) { Big.dmg(this, le, 30 + 20 * power); poison(le, 10, 3); }
                }
            }
            if (t % 4 == 0) { sound(front, SoundEvents.f_11917_, 5, 0.5f); Fx.shake(lv, front, 40, 2, 6); }
            // The lake has radius half + 4 and is placed at the final front.
            if (s >= len) {
                QuakeTasks.add(new Lake(lv, player, front, half + 4, 240));
                return true;
            }
            return false;
        }
    }

    /** Nine poison drakes circle the target area and repeatedly dive at random points, then converge
     *  on the centre for a final impact that leaves a crater, a shockwave and a venom lake. */
    public static class Judgement extends FTask {
        final Vec3 c; final SkyDragon.Head[] heads = new SkyDragon.Head[9];
        final Vec3[] from = new Vec3[9], aim = new Vec3[9];
        public Judgement(ServerLevel lv, LivingEntity pl, Vec3 b, float p) {
            // The centre is 50 along b from the caster, grounded by Big.ground using the caster's
            // height.
            super(lv, pl, p); Vec3 v = pl.m_20182_().m_82549_(b.m_82490_(50));
            c = Big.ground(lv, v.f_82479_, v.f_82481_, pl.m_20186_());
        }
        @Override boolean persistent() { return true; }
        Vec3 perch(int i, double y) {
            // Perches are nine evenly spaced points on a ring of radius 32 that turns 0.01 radians
            // per t. Each sits at height 26 + y with a ±3 bob, phase-shifted by i.
            double a = i * Math.PI * 2 / 9.0 + t * 0.01;
            return c.m_82520_(Math.cos(a) * 32, 26 + y + Math.sin(t * 0.1 + i) * 3, Math.sin(a) * 32);
        }
        @Override boolean run() {
            budget = 6000;
            if (t == 0) {
                Big.announce(lv, "message.dorlelia.hydra_judgement", ChatFormatting.DARK_PURPLE);
                lv.m_8606_(0, 2000, true, true);
                lv.m_8615_(18000);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 300, 4, false, false));
                sound(c, SoundEvents.f_12563_, 16, 0.5f);
                MeshFx.shock(lv, c, 4, 60, 30, PURPLE);
            }
            for (int i = 0; i < 9; i++) {
                // Heads start 3 apart, so head 8 begins at t = 24.
                int lt = t - i * 3;
                if (lt < 0) continue;
                if (heads[i] == null) {
                    double a = i * Math.PI * 2 / 9.0;
                    heads[i] = new SkyDragon.Head(lv, c.m_82520_(Math.cos(a) * 32, -6, Math.sin(a) * 32), 1.5f, 1);
                    sound(heads[i].pos(), SoundEvents.f_11894_, 10, 0.9f + i * 0.05f);
                }
                // After the dives, lt 110-129 gathers toward 40 above the centre, and lt 130-139
                // closes in with factor (lt - 129)/10, reaching 1 at lt 139. Head 8 arrives at t =
                // 163, one run before the final impact.
                SkyDragon.Head h = heads[i];
                if (lt < 20)
                    h.move(heads[i].pos().m_165921_(perch(i, 0), 0.18), null, 0.3f);
                else if (lt < 110) {
                    // lt 20-109 holds three 30-step cycles, starting at lt 20, 50 and 80. aim[i]
                    // is set at ph 0 before any read: hover until ph 9, dive during ph 10-17, then
                    // return. Nine heads give 27 impacts.
                    int ph = (lt - 20) % 30;
                    if (ph == 0) {
                        from[i] = h.pos();
                        double a = r.m_188500_() * Math.PI * 2, d = Math.sqrt(r.m_188500_()) * 22;
                        aim[i] = Big.ground(lv, c.f_82479_ + Math.cos(a) * d, c.f_82481_ + Math.sin(a) * d, c.f_82480_);
                    }
                    if (ph < 10)
                        h.move(h.pos().m_165921_(perch(i, 6), 0.25), aim[i].m_82546_(h.pos()), 0.6f);
                    else if (ph < 18) {
                        double u = (ph - 10) / 8.0;
                        Vec3 st = perch(i, 6);
                        Vec3 mid = st.m_82549_(aim[i].m_82546_(st).m_82490_(0.5)).m_82520_(0, 10, 0);
                        h.move(bez(st, mid, aim[i].m_82520_(0, 1, 0), u * u), null, 1.0f);
                        // The impact fires on the last dive step, where u = 7/8 and the curve
                        // parameter is about 0.77.
                        if (ph == 17) {
                            splash(this, aim[i], 8, 90 + 40 * power);
                            QuakeTasks.add(new Big.Crater(lv, player, aim[i], 8, 5, 4, 0.08f, ROT, 0f));
                            sound(aim[i], SoundEvents.f_11913_, 10, 0.5f);
                            Big.shakeAll(lv, aim[i], 120, 4, 8);
                        }
                    } else
                        h.move(h.pos().m_165921_(perch(i, 0), 0.2), null, 0.4f);
                } else if (lt < 130)
                    h.move(h.pos().m_165921_(c.m_82520_(0, 40, 0), 0.12), c.m_82546_(h.pos()), 1.0f);
                else if (lt < 140)
                    h.move(h.pos().m_165921_(c, (lt - 129) / 10.0), new Vec3(0, -1, 0), 1.0f);
                else
                    h.move(h.pos().m_82520_(0, -1.5, 0), new Vec3(0, -1, 0), 0.2f);
            }
            // Particles are placed 40 above the centre over a disc of radius 55.
            for (int i = 0; i < 25; i++) {
                double a = r.m_188500_() * Math.PI * 2, d = Math.sqrt(r.m_188500_()) * 55;
                Fx.send(lv, ParticleTypes.f_123787_, c.f_82479_ + Math.cos(a) * d,
                        c.f_82480_ + 40, c.f_82481_ + Math.sin(a) * d, 1, 0.3, 0.3, 0.3, 0);
            }
            // 160000 is 400 squared, so shake reaches players within 400 blocks. At power 1 the
            // splash deals 400 damage.
            if (t == 164) {
                for (ServerPlayer sp : lv.m_6907_())
                    if (sp.m_20238_(c) < 160_000) Net.shake(sp, 22f, 70);
                Fx.send(lv, ParticleTypes.f_123812_, c.f_82479_, c.f_82480_ + 2, c.f_82481_, 30, 25, 3, 25, 0);
                sound(c, SoundEvents.f_11913_, 16, 0.3f);
                sound(c, SoundEvents.f_215771_, 16, 0.3f);
                splash(this, c, 40, 300 + 100 * power);
                QuakeTasks.add(new Big.Crater(lv, player, c, 42, 14, 24, 0.04f, ROT, 0f));
                QuakeTasks.add(new Shockwave(lv, player, c, 44, 160, 1.2f));
                QuakeTasks.add(new Lake(lv, player, c, 48, 600));
            }
            // Heads are removed 20 runs after the final impact.
            if (t >= 184) {
                for (var h : heads) if (h != null) h.remove();
                return true;
            }
            return false;
        }
        /**
         * Slots not yet filled are null and skipped.
         */
        @Override void cleanup() {
            for (var h : heads) if (h != null) h.remove();
            super.cleanup();
        }
    }
}
