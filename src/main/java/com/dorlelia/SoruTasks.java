/*
 * Runs a set of staged abilities as FTask subclasses, each driven by its run method, which
 * branches on the step counter t and returns true once its final stage has run. Pocus, Ikoku and
 * HeavenlyFire act around the caster's position and look vector. Zeus and Prometheus share the
 * Companion base, which keeps a model floating beside the caster and calls the subclass attack on
 * a cadence, using nearestFoe to pick a target. Longer effects spawn further tasks through
 * QuakeTasks.add, such as a Fireball, a Beam, a Crater or a Shockwave. Empress chains all of these
 * into one timed sequence.
 */
package com.dorlelia;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SoruTasks {
    /**
     * Shared particle options: SOUL is used by Pocus and Ikoku, EMBER by the Empress beam and
     * STATIC by the Zeus trail.
     */
    static final ParticleOptions SOUL = FTask.dust(1f, 0.55f, 0.85f, 2.2f);
    static final ParticleOptions EMBER = FTask.dust(1f, 0.55f, 0.12f, 2.6f);
    static final ParticleOptions STATIC = FTask.dust(0.75f, 0.9f, 1f, 1.8f);

    /**
     * Picks a target in priority order and returns the first hit: the Big.lookTarget result, then
     * a live m_5448_ when the caster is a Mob, then m_21214_ if it is alive and its m_20238_ to
     * from is under r*r, and finally the live entity nearest to from in a box of half-size r. It
     * returns null when all four find nothing.
     */
    static LivingEntity nearestFoe(FTask t, Vec3 from, double r) {
        LivingEntity l = Big.lookTarget(t.lv, t.player, r);
        if (l != null) return l;
        if (t.player instanceof Mob m && m.m_5448_() != null && m.m_5448_().m_6084_()) return m.m_5448_();
        LivingEntity n = t.player.m_21214_();
        if (n != null && n.m_6084_() && n.m_20238_(from) < r * r) return n;
        // The filter drops the caster itself and keeps only Enemy instances, plus Player instances
        // when the caster is a Mob, so a mob caster can aim at players.
        return t.lv.m_6443_(LivingEntity.class, new AABB(from, from).m_82400_(r),
                        e -> e != t.player && e.m_6084_() && (e instanceof Enemy || t.player instanceof Mob && e instanceof Player))
                .stream().min(Comparator.comparingDouble(e -> e.m_20238_(from))).orElse(null);
    }

    /**
     * Cone that widens with each step and hits each living entity once, damaging it, applying an
     * effect and feeding part of the damage back to the caster.
     */
    public static class Pocus extends FTask {
        // entities already hit by the expanding cone
        final Set<UUID> done = new HashSet<>();
        public Pocus(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw);
        }

        /**
         * The reach d is 8 at t=0 and grows by 3 per step, so it is 32 at t=8, the last step
         * before run returns true.
         */
        boolean run() {
            Vec3 e = player.m_146892_();
            Vec3 lk = player.m_20154_();
            if (t == 0) {
                sound(e, SoundEvents.f_12404_, 6f, 0.5f);
                sound(e, SoundEvents.f_12549_, 4f, 0.4f);
            }
            double d = 8 + t * 3;
            // Twelve particles, alternating SOUL and f_123746_, are placed at distance d along
            // randomly jittered copies of the look vector to show the cone's front.
            for (int i = 0; i < 12; i++) {
                Vec3 dir = lk.m_82520_((r.m_188500_() - 0.5) * 0.8, (r.m_188500_() - 0.5) * 0.5, (r.m_188500_() - 0.5) * 0.8).m_82541_();
                Fx.send(lv, i % 2 == 0 ? SOUL : ParticleTypes.f_123746_, e.f_82479_ + dir.f_82479_ * d, e.f_82480_ + dir.f_82480_ * d, e.f_82481_ + dir.f_82481_ * d, 1, 0.3, 0.3, 0.3, 0.01);
            }
            for (Entity ent : lv.m_45933_(player, new AABB(e, e).m_82400_(d))) {
                if (ent instanceof LivingEntity le && !done.contains(ent.m_20148_())) {
                    Vec3 to = ent.m_20182_().m_82520_(0, ent.m_20206_() / 2, 0).m_82546_(e);
                    if (to.m_82553_() > d || to.m_82541_().m_82526_(lk) < 0.55) continue;
                    // Recording the UUID before damage stops the same entity from being hit again
                    // on later, larger steps.
                    done.add(ent.m_20148_());
                    float hp = le.m_21233_();
                    // Weak targets take double their m_21233_ value, so 30 gives 60; above 40 the
                    // damage is flat, 30 + 20*power, which is 50 at power 1.
                    float dmg = hp <= 40 ? hp * 2f : 30f + 20f * power;
                    le.m_6469_(lv.m_269111_().m_269425_(), dmg);
                    // The caster gets 30% of the damage, capped at 40: a hit of 60 gives 18, and a
                    // hit of 200 gives 40.
                    player.m_5634_(Math.min(40f, dmg * 0.3f));
                    le.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 2, false, true));
                    // u runs 0, 0.08, … 0.96, placing 13 particles on the line from the target's
                    // mid-height to the eye.
                    for (double u = 0; u < 1; u += 0.08) {
                        Vec3 p = ent.m_20182_().m_82520_(0, ent.m_20206_() / 2, 0).m_165921_(e, u);
                        Fx.send(lv, ParticleTypes.f_123746_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.1, 0.1, 0.1, 0.01);
                    }
                    MeshFx.bolt(lv, ent.m_20182_().m_82520_(0, ent.m_20206_() / 2, 0), e.m_82520_(0, -0.4, 0), 0.12f, 6, 0xFFFF8CD8);
                }
            }
            return t >= 8;
        }
    }

    /**
     * Base for floating helpers: run moves the model and finds a foe, while subclasses supply the
     * material, the side, every() for cadence and attack for the strike.
     */
    abstract static class Companion extends FTask {
        Model.Homie body;
        final int life;
        final double side;
        final int mat;
        Vec3 at;

        Companion(ServerLevel lv, LivingEntity p, float pw, int mat, double side, int life) {
            super(lv, p, pw);
            this.mat = mat;
            this.side = side;
            this.life = life;
        }

        boolean persistent() {
            return true;
        }

        /**
         * Model size grows with power, so it is 2.0 at power 1.
         */
        double rad() {
            return 1.6 + 0.4 * power;
        }

        /**
         * left is flat turned a quarter turn in the horizontal plane. The point sits side*3.2 to
         * one side and 0.8 behind, and 1.8 above the caster's height with a 0.4 sine bob. The
         * bob's phase is offset by side, so helpers on opposite sides bob out of step.
         */
        Vec3 home() {
            Vec3 flat = Big.flat(player);
            Vec3 left = new Vec3(-flat.f_82481_, 0, flat.f_82479_);
            return player.m_20182_().m_82549_(left.m_82490_(side * 3.2)).m_82549_(flat.m_82490_(-0.8)).m_82520_(0, player.m_20206_() + 1.8 + Math.sin(t * 0.12 + side) * 0.4, 0);
        }

        abstract void attack(LivingEntity target);

        abstract int every();

        boolean run() {
            // The companion ends as soon as the caster's m_6084_ is false.
            if (!player.m_6084_()) return true;
            // The model and position are created on the first run, not in the constructor, so they
            // start at the caster's position at that moment.
            if (body == null) {
                body = fx(new Model.Homie(lv, mat));
                at = home();
            }
            // Blending at toward home() by 0.3 each step makes the model trail the caster instead
            // of jumping with it.
            at = at.m_165921_(home(), 0.3);
            // Foes are looked up only when t is a multiple of every() and past 10, with at as the
            // origin and a radius of 40. For Zeus (16) the first lookups are at t=16 and t=32, and
            // for Prometheus (22) at t=22 and t=44.
            LivingEntity foe = t % every() == 0 && t > 10 ? nearestFoe(this, at, 40) : null;
            double k = foe != null ? 1.0 : 0.3;
            if (foe != null) attack(foe);
            // The model faces the foe when one was attacked, and otherwise along the caster's
            // m_20154_. The last argument is 0 only on the first step.
            body.at(at, rad(), foe != null ? foe.m_20182_().m_82546_(at) : player.m_20154_(), k, t == 0 ? 0 : 1);
            return t >= life;
        }
    }

    public static class Zeus extends Companion {
        public Zeus(ServerLevel lv, LivingEntity p, float pw) {
            // Material 9, left side (-1.0), and a life of 500 steps.
            super(lv, p, pw, 9, -1.0, 500);
        }

        int every() {
            return 16;
        }

        boolean run() {
            if (t == 0) {
                sound(player.m_20182_(), SoundEvents.f_12090_, 4f, 1.3f);
                MeshFx.shock(lv, player.m_20182_(), 1f, 8, 12, 0xFFBFE8FF);
            }
            // at is still null on the very first call, because Companion.run sets it after this
            // line runs.
            if (at != null && t % 4 == 0) p(STATIC, at, 4, rad() * 0.6, 0.02);
            return super.run();
        }

        void attack(LivingEntity tg) {
            Vec3 to = tg.m_20182_();
            MeshFx.bolt(lv, at, to.m_82520_(0, tg.m_20206_() / 2, 0), 0.35f, 8, 0xFFCDEBFF);
            Gfx.flash(lv, to.m_82520_(0, 1, 0), 3, 0xD8F4FF);
            sound(to, SoundEvents.f_12089_, 4f, 1f);
            // Direct damage is 26 + 18*power. It is followed by a 3.5-radius blast of 10 +
            // 6*power.
            Big.dmg(this, tg, 26f + 18f * power);
            tg.m_20254_(3);
            blast(to, 3.5, 10f + 6f * power, 1.0, 0.4, 2);
        }
    }

    public static class Prometheus extends Companion {
        public Prometheus(ServerLevel lv, LivingEntity p, float pw) {
            // Material 2, right side (+1.0), and a life of 500 steps.
            super(lv, p, pw, 2, 1.0, 500);
        }

        int every() {
            return 22;
        }

        boolean run() {
            if (t == 0) {
                sound(player.m_20182_(), SoundEvents.f_11705_, 4f, 0.5f);
                MeshFx.shock(lv, player.m_20182_(), 1f, 8, 12, 0xFFFFB060);
            }
            if (at != null && t % 3 == 0) p(ParticleTypes.f_123744_, at, 4, rad() * 0.5, 0.03);
            return super.run();
        }

        void attack(LivingEntity tg) {
            Vec3 to = tg.m_20182_().m_82520_(0, tg.m_20206_() / 2, 0);
            // Instead of hitting at once, this queues a separate Fireball from the companion's
            // position to the target's mid-height. Its radius is 1.1 + 0.3*power and its damage is
            // 20 + 14*power.
            QuakeTasks.add(new Fireball(lv, player, at, to, 1.1 + 0.3 * power, 20f + 14f * power));
            sound(at, SoundEvents.f_11705_, 3f, 0.8f);
        }
    }

    static class Fireball extends FTask {
        Vec3 pos;
        final Vec3 vel;
        final double rad;
        final float dmg;
        final int travel;
        Model.Orb orb;

        /**
         * travel is the step count, about one step per 2.2 blocks with a minimum of 3. A 22-block
         * shot takes 10 steps, and vel is the offset divided by that, so pos lands on to after
         * travel moves.
         */
        Fireball(ServerLevel lv, LivingEntity p, Vec3 from, Vec3 to, double rad, float dmg) {
            super(lv, p, 1f);
            pos = from;
            this.rad = rad;
            this.dmg = dmg;
            travel = Math.max(3, (int) (from.m_82554_(to) / 2.2));
            vel = to.m_82546_(from).m_82490_(1.0 / travel);
        }

        boolean persistent() {
            return true;
        }

        boolean run() {
            // The orb model is created lazily on the first run.
            if (orb == null) orb = fx(new Model.Orb(lv, 2, 2, 1.2f));
            if (t < travel) pos = pos.m_82549_(vel);
            orb.at(pos, rad, t * 0.3f, t == 0 ? 0 : 1);
            p(ParticleTypes.f_123744_, pos, 4, rad * 0.4, 0.02);
            // Until t reaches travel the ball only moves and draws. On the step that reaches it,
            // the ball detonates once and ends.
            if (t < travel) return false;
            Gfx.explosion(lv, pos, rad * 4);
            // The blast radius is rad*3 + 1, and six fires are scattered within ±3 in x and z.
            blast(pos, rad * 3 + 1, dmg, 1.2, 0.5, 6);
            for (int i = 0; i < 6; i++)
                fireAt(pos.f_82479_ + (r.m_188500_() - 0.5) * 6, pos.f_82481_ + (r.m_188500_() - 0.5) * 6, pos.f_82480_);
            sound(pos, SoundEvents.f_11913_, 3f, 1f);
            return true;
        }
    }

    public static class Ikoku extends FTask {
        public Ikoku(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw);
        }

        /**
         * Charges for t 0–9, with particles 2 blocks ahead whose spread grows from 0.8 to 1.7. At
         * t=10 it fires a single power-scaled Big.Beam from the eye and finishes.
         */
        boolean run() {
            Vec3 e = player.m_146892_(), lk = player.m_20154_();
            if (t < 10) {
                p(SOUL, e.m_82549_(lk.m_82490_(2)), 15, 0.8 + t * 0.1, 0.02);
                if (t == 0) sound(e, SoundEvents.f_12404_, 6f, 0.6f);
                return false;
            }
            sound(e, SoundEvents.f_215771_, 8f, 0.7f);
            Fx.airCrack(lv, e.m_82549_(lk.m_82490_(3)), lk, 5);
            QuakeTasks.add(new Big.Beam(lv, player, e.m_82549_(lk.m_82490_(2)), lk, 110 + 30f * power, 3.2 + power, 14, 110 + 50f * power, 0, SOUL, ParticleTypes.f_123746_, 0, 0).look(3).blocks(Blocks.f_50141_.m_49966_(), Blocks.f_50206_.m_49966_()));
            return true;
        }
    }

    public static class HeavenlyFire extends FTask {
        final Vec3 target;
        Vec3 pos;
        Vec3 vel;
        Model.Orb sun;
        final int travel = 26;

        public HeavenlyFire(ServerLevel lv, LivingEntity p, Vec3 target, float pw) {
            super(lv, p, pw);
            this.target = target;
        }

        boolean persistent() {
            return true;
        }

        /**
         * Brings an orb down from above the caster onto the target over 26 steps, then applies one
         * large impact.
         */
        boolean run() {
            if (t == 0) {
                // Start and velocity are fixed on the first step: 30 above and 10 behind the
                // caster. The velocity is the offset to target divided by 26.
                pos = player.m_20182_().m_82520_(0, 30, 0).m_82549_(Big.flat(player).m_82490_(-10));
                vel = target.m_82546_(pos).m_82490_(1.0 / travel);
                sun = fx(new Model.Orb(lv, 2, 2, 1.2f));
                sound(pos, SoundEvents.f_11705_, 8f, 0.4f);
                sound(pos, SoundEvents.f_12090_, 8f, 0.7f);
            }
            if (t < travel) {
                pos = pos.m_82549_(vel);
                double rad = 4.0 + power * 1.5;
                sun.at(pos, rad, t * 0.2f, t == 0 ? 0 : 1);
                // Every second step a bolt is drawn from the orb to a random point 12–22 below it,
                // spread ±10 in x and z.
                if (t % 2 == 0) MeshFx.bolt(lv, pos, pos.m_82520_((r.m_188500_() - 0.5) * 20, -12 - r.m_188500_() * 10, (r.m_188500_() - 0.5) * 20), 0.3f, 6, 0xFFCDEBFF);
                p(ParticleTypes.f_123744_, pos, 20, rad, 0.05);
                return false;
            }
            // The impact radius is 16 + 5*power, which gives 21 at power 1. That makes the blast
            // radius 29.4 with damage 180, and ten bolts fall at random points up to 31.5 away.
            double rad = 16f + 5f * power;
            sound(target, SoundEvents.f_11913_, 12f, 0.4f);
            sound(target, SoundEvents.f_12090_, 12f, 0.5f);
            Gfx.explosion(lv, target, rad * 1.5);
            blast(target, rad * 1.4, 120f + 60f * power, 3.0, 1.2, 12);
            for (int i = 0; i < 10; i++) {
                double a = r.m_188500_() * Math.PI * 2, m = r.m_188500_() * rad * 1.5;
                bolt(target.f_82479_ + Math.cos(a) * m, target.f_82481_ + Math.sin(a) * m, target.f_82480_, false);
            }
            QuakeTasks.add(new Big.Crater(lv, player, target, rad, rad * 0.6, 8, 0.05f, Blocks.f_50450_.m_49966_(), 0.3f));
            QuakeTasks.add(new Shockwave(lv, player, target, rad + 2, rad * 4, 1f));
            Big.shakeAll(lv, target, 150, 9f, 20);
            return true;
        }
    }

    public static class Empress extends FTask {
        final Vec3 c;
        Model.Homie zeus, prom;
        Model.Orb fused;

        /**
         * The centre is 55 blocks along away from the caster, snapped with Big.ground at the
         * caster's m_20186_ height.
         */
        public Empress(ServerLevel lv, LivingEntity p, Vec3 away, float pw) {
            super(lv, p, pw);
            Vec3 spot = p.m_20182_().m_82549_(away.m_82490_(55));
            c = Big.ground(lv, spot.f_82479_, spot.f_82481_, p.m_20186_());
        }

        boolean persistent() {
            return true;
        }

        boolean run() {
            // budget is reset to 5000 on every step, not just the first.
            budget = 5000;
            Vec3 flat = Big.flat(player);
            Vec3 left = new Vec3(-flat.f_82481_, 0, flat.f_82479_);
            // One-time setup: an announcement, lv.m_8606_, a 300-step effect on the caster, and
            // two Homie models using the same materials as Zeus (9) and Prometheus (2).
            if (t == 0) {
                Big.announce(lv, "message.dorlelia.soul_empress", ChatFormatting.LIGHT_PURPLE);
                lv.m_8606_(0, 2000, true, true);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 300, 4, false, false));
                zeus = fx(new Model.Homie(lv, 9));
                prom = fx(new Model.Homie(lv, 2));
                sound(c, SoundEvents.f_12090_, 16f, 0.5f);
                sound(c, SoundEvents.f_11705_, 16f, 0.3f);
            }
            // grow ramps the models from 0 to full size over the first 30 steps, so it is 0.5 at
            // t=15.
            double grow = Math.min(1.0, t / 30.0);
            Vec3 homeZ = c.m_82549_(left.m_82490_(-26)).m_82520_(0, 50 + Math.sin(t * 0.07) * 3, 0);
            Vec3 homeP = c.m_82549_(left.m_82490_(26)).m_82520_(0, 55 + Math.cos(t * 0.06) * 3, 0);
            // Phase one, t below 150: the two figures hover 26 blocks either side of c at heights
            // near 50 and 55, and attack only after t=30.
            if (t < 150) {
                zeus.at(homeZ, 14 * grow, c.m_82546_(homeZ), 0.8, t == 0 ? 0 : 1);
                prom.at(homeP, 15 * grow, c.m_82546_(homeP), 1.0, t == 0 ? 0 : 1);
                if (t > 30) {
                    if (t % 3 == 0) {
                        // Taking sqrt of the random value spreads strike points evenly over the
                        // 55-block disc instead of bunching them at the centre.
                        double a = r.m_188500_() * Math.PI * 2, m = Math.sqrt(r.m_188500_()) * 55;
                        Vec3 sp = Big.ground(lv, c.f_82479_ + Math.cos(a) * m, c.f_82481_ + Math.sin(a) * m, c.f_82480_);
                        MeshFx.bolt(lv, homeZ.m_82520_(0, -8, 0), sp, 0.8f, 8, 0xFFCDEBFF);
                        bolt(sp.f_82479_, sp.f_82481_, sp.f_82480_, false);
                    }
                    if (t % 9 == 0) {
                        double a = r.m_188500_() * Math.PI * 2, m = Math.sqrt(r.m_188500_()) * 45;
                        Vec3 sp = Big.ground(lv, c.f_82479_ + Math.cos(a) * m, c.f_82481_ + Math.sin(a) * m, c.f_82480_);
                        // This anonymous Fireball subclass adds a Crater where the ball ends, on
                        // the step its own run reports done.
                        QuakeTasks.add(new Fireball(lv, player, homeP.m_82520_(0, -10, 0), sp, 3.5, 60f + 30f * power) {
                            boolean run() {
                                boolean done = super.run();
                                if (done) QuakeTasks.add(new Big.Crater(lv, player, pos, 7, 4, 3, 0.06f, Blocks.f_50450_.m_49966_(), 0.4f));
                                return done;
                            }
                        });
                    }
                }
                if (t % 20 == 0) Big.shakeAll(lv, c, 200, 3.0f, 12);
                return false;
            }
            if (t < 175) {
                // Phase two, t 150–174: u goes from 0 to 0.96, so both figures slide toward a
                // point 70 above c. Their size shrinks to 14*(1-0.6u), which is about 5.9 for Zeus
                // at t=174.
                double u = (t - 150) / 25.0;
                Vec3 mid = c.m_82520_(0, 70, 0);
                zeus.at(homeZ.m_165921_(mid, u), 14 * (1 - u * 0.6), c.m_82546_(homeZ), 1.0, 1);
                prom.at(homeP.m_165921_(mid, u), 15 * (1 - u * 0.6), c.m_82546_(homeP), 1.0, 1);
                // On the last merge step both figures collapse to size 0.01 at mid and the fused
                // orb takes their place.
                if (t == 174) {
                    zeus.at(mid, 0.01, c.m_82546_(mid), 1.0, 1);
                    prom.at(mid, 0.01, c.m_82546_(mid), 1.0, 1);
                    fused = fx(new Model.Orb(lv, 2, 10, 1.3f));
                }
                return false;
            }
            Vec3 mid = c.m_82520_(0, 70, 0);
            // fused exists only once the t==174 step has run, hence the null check. It grows by 2
            // per step and reaches its cap of 18 at t=183.
            if (fused != null) fused.at(mid, Math.min(18, (t - 174) * 2), t * 0.1f, 1);
            if (t == 182) {
                sound(c, SoundEvents.f_215771_, 16f, 0.3f);
                // A single downward Beam from the fused orb, fired one step before the orb reaches
                // full size.
                QuakeTasks.add(new Big.Beam(lv, player, mid, new Vec3(0, -1, 0), 70, 12, 10, 600f, 20, EMBER, ParticleTypes.f_123744_, 0, 0).look(3).blocks(Blocks.f_50701_.m_49966_(), Blocks.f_50148_.m_49966_()));
            }
            if (t == 190) {
                // The threshold 160000 is 400 squared, so every player within 400 blocks of c gets
                // the strong shake.
                for (var sp : lv.m_6907_()) if (sp.m_20238_(c) < 160000.0) Net.shake(sp, 24f, 80);
                Gfx.explosion(lv, c, 60);
                // The final blast has radius 60 and damage 400, followed by 16 bolts placed 20–60
                // blocks from c, a Crater and a Shockwave.
                blast(c, 60, 400f, 5.0, 2.0, 15);
                for (int i = 0; i < 16; i++) {
                    double a = r.m_188500_() * Math.PI * 2, m = 20 + r.m_188500_() * 40;
                    bolt(c.f_82479_ + Math.cos(a) * m, c.f_82481_ + Math.sin(a) * m, c.f_82480_, false);
                }
                QuakeTasks.add(new Big.Crater(lv, player, c, 45, 26, 24, 0.04f, Blocks.f_50450_.m_49966_(), 0.25f));
                QuakeTasks.add(new Shockwave(lv, player, c, 46, 220, 1.5f));
            }
            // The task ends 15 steps after the impact.
            return t >= 205;
        }
    }
}
