/*
 * Builds one of six timed ability tasks and drives each through its phases. create maps an index
 * to a task, and AwBase supplies the helpers each one uses (fx, foes, hit, knock, sound, ground)
 * plus the counter t. Every class reports persistent() as true and puts all its behaviour in
 * run(). On the t == 0 call, run sets up the models and positions that later calls read. Each
 * later call then checks t against fixed thresholds to choose what happens, and run returns true
 * once its end condition holds.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Holds only static members; the private constructor keeps it from being instantiated, so the
 * nested tasks are reached through create or by name.
 */
public final class AwSoru {
    private AwSoru() {
    }

    /**
     * Shared colour arguments for the MeshFx, impact and ultimate calls in the tasks below.
     */
    static final int PINK = 0xFFFF7FB8;
    static final int EMBER = 0xFFFF8A2A;
    static final int VOLT = 0xFFBFEFFF;

    /**
     * Indexes 0 to 4 select a specific task, and every other value, including negatives and
     * anything above 5, falls to the default branch and yields Carnival.
     */
    static QuakeTasks.Task create(int index, ServerLevel level, LivingEntity player, float power) {
        return switch (index) {
            case 0 -> new Napoleon(level, player, power);
            case 1 -> new Tempo(level, player, power);
            case 2 -> new SolarWave(level, player, power);
            case 3 -> new Harvest(level, player, power);
            case 4 -> new Parade(level, player, power);
            default -> new Carnival(level, player, power);
        };
    }

    // -- 1 Napoleon ---------------------------------------------------------

    /** Giant sword slash that travels straight ahead through whoever is in front. */
    public static class Napoleon extends AwBase {
        /**
         * origin, dir and sword are first set on the t == 0 call, so later calls rely on that call
         * having happened first.
         */
        Vec3 origin;
        Vec3 dir;
        Model.Sword sword;
        /** Stable flight id for the sword mesh (cross-tick persistent). */
        final int id = (int) (System.nanoTime() & 0x7FFFFFFF);

        public Napoleon(ServerLevel lv, LivingEntity player, float power) {
            super(lv, player, power);
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            // The start position and aim are captured once, so the slash keeps travelling along
            // the first facing even if the player turns afterwards.
            if (t == 0) {
                origin = eye();
                dir = look();
                sword = fx(new Model.Sword(lv, 2, 2));
                MeshFx.flying(lv, id, origin.m_82549_(dir.m_82490_(2)), dir.m_82490_(2.6),
                        new Vec3(-dir.f_82481_, 0, dir.f_82479_).m_82541_().m_82520_(0, 0.3, 0).m_82541_(),
                        dir, 8f, 0.15f, 3, 14);
                sound(origin, SoundEvents.f_12317_, 4, 0.5f);
                sound(origin, SoundEvents.f_12404_, 3, 0.7f);
            }
            // the sword sweeps across in front during the first ticks
            if (t < 6) {
                // The angle falls linearly from 1.5 at t = 0 to 0 at t = 2.5 and to -1.5 at t = 5.
                // Mixing cos(a) of the facing with sin(a) of side() swings the blade across the
                // front.
                double a = 1.5 - 3.0 * t / 5.0;
                Vec3 side = new Vec3(dir.f_82479_, 0, dir.f_82481_).m_82541_().m_82490_(Math.cos(a))
                        .m_82549_(side().m_82490_(Math.sin(a)))
                        .m_82520_(0, 0.25, 0).m_82541_();
                // The blade length is 14 + 2 * power, so a power of 1 gives 16.
                sword.at(eye().m_82492_(0, 0.2, 0),
                        eye().m_82492_(0, 0.2, 0).m_82549_(side.m_82490_(14 + 2 * power)), 3.2, UP, 1);
            } else {
                // From t = 6 on, the sword is placed at the same start and end point with size and
                // last argument 0.
                sword.at(origin, origin, 0, UP, 0);
            }
            // The tip's distance factor grows by 2.6 per step, matching the flying mesh speed
            // given at t == 0. At t = 13 it reaches 2 + 33.8 = 35.8.
            Vec3 tip = origin.m_82549_(dir.m_82490_(2 + t * 2.6));
            // The search radius widens with t, from 7 at t = 0 to 9.34 at t = 13. The body runs
            // only when hitOnce.add returns true, so a foe caught on several calls takes damage,
            // fire and knockback once.
            for (LivingEntity e : foes(tip, 7 + t * 0.18))
                if (hitOnce.add(e.m_20148_())) {
                    hit(e, 20 + 10 * power);
                    e.m_20254_(4);
                    knock(e, dir.m_82490_(1.2).m_82520_(0, 0.4, 0));
                    MeshFx.speed(lv, mid(e), 2.5f, 6, PINK);
                }
            Fx.send(lv, SoruTasks.SOUL, tip.f_82479_, tip.f_82480_, tip.f_82481_, 6, 1.5, 0.6, 1.5, 0.02);
            // The task finishes once t reaches 13.
            return t >= 13;
        }
    }

    // -- 2 Tempo ------------------------------------------------------------

    /** Zeus hovers above and behind you, calling lightning down on the nearest foe. */
    public static class Tempo extends AwBase {
        Model.Homie zeus;
        Vec3 at;

        public Tempo(ServerLevel lv, LivingEntity player, float power) {
            super(lv, player, power);
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            // The model and the starting point six above the player are created only here. Every
            // later call moves at and the model from this state.
            if (t == 0) {
                zeus = fx(new Model.Homie(lv, 9));
                at = player.m_20182_().m_82520_(0, 6, 0);
                sound(at, SoundEvents.f_12090_, 3, 1.2f);
            }
            // at is eased 0.3 toward a target point above the player's head, offset behind along
            // flat(), so Zeus trails the player smoothly instead of snapping to it.
            at = at.m_165921_(player.m_20182_().m_82520_(0, player.m_20206_() + 4, 0)
                    .m_82546_(flat().m_82490_(1.5)), 0.3);
            // A target is looked for only when t is above 8 and a multiple of 6. Among the values
            // below 56 that means t = 12, 18 and so on up to 54, at most eight strikes.
            LivingEntity pick = t > 8 && t % 6 == 0 ? nearest(player.m_20182_(), 30, null) : null;
            // Zeus faces the picked foe at full weight and otherwise faces the player's look with
            // weight 0.4. The last argument is 0 only on the first call.
            zeus.at(at, 3.6 + 0.5 * power, pick != null ? pick.m_20182_().m_82546_(at) : look(),
                    pick != null ? 1 : 0.4, t == 0 ? 0 : 1);
            if (pick != null) {
                MeshFx.bolt(lv, at, mid(pick), 0.35f, 6, VOLT);
                AwLightning.strike(this, pick.m_20182_(), 6, 9 + 5 * power, 3.6);
                impact(pick.m_20182_().m_82520_(0, 0.5, 0), 2.8f, 4, VOLT, false);
                sound(at, SoundEvents.f_12217_.m_203334_(), 3, 0.6f + (t / 6 % 4) * 0.2f);
            }
            // The task finishes once t reaches 56.
            return t >= 56;
        }
    }

    // -- 3 Solar wave -------------------------------------------------------

    /** Sun advances across the ground igniting everything behind it, then bursts. */
    public static class SolarWave extends AwBase {
        Model.Homie sun;
        Vec3 pos;
        Vec3 dir;

        public SolarWave(ServerLevel lv, LivingEntity player, float power) {
            super(lv, player, power);
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            // The direction is fixed at the first call, so the sun keeps rolling the same way
            // however the player turns.
            if (t == 0) {
                sun = fx(new Model.Homie(lv, 2));
                dir = flat();
                pos = player.m_20182_().m_82549_(dir.m_82490_(2));
                sound(pos, SoundEvents.f_11705_, 4, 0.4f);
            }
            // Each call advances the sun 1.6 along dir and re-snaps it with ground(), passing the
            // previous height, so it follows the terrain.
            pos = ground(pos.f_82479_ + dir.f_82479_ * 1.6, pos.f_82481_ + dir.f_82481_ * 1.6, pos.f_82480_);
            // The radius drives the model size, the particle spread, the fire scatter and the hit
            // sphere. With power 1 it is 4.8.
            double radius = 4.2 + 0.6 * power;
            sun.at(pos.m_82520_(0, radius, 0), radius, dir, 1, 1);
            MeshFx.wave(lv, pos.m_82520_(0, 1, 0).m_82546_(dir.m_82490_(2)), dir.m_82490_(-1),
                    (float) radius * 1.4f, 0.2f, 0.2f, 6, 0xC0FF8A2A);
            Fx.send(lv, ParticleTypes.f_123744_, pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_, 10, radius, 0.4,
                    radius, 0.05);
            // Fire is placed on even t, jittered by Gaussian offsets scaled by the radius, so most
            // fires land within about one radius of the sun.
            if (t % 2 == 0) {
                fireAt(pos.f_82479_ + r.m_188583_() * radius, pos.f_82481_ + r.m_188583_() * radius, pos.f_82480_);
                MeshFx.toon(lv, pos.m_82546_(dir.m_82490_(4)).m_82520_(0, 0.6, 0), 3, 12, 0);
            }
            if (t % 5 == 0) impact(pos.m_82520_(0, 0.5, 0), 3, 0, EMBER, false);
            // Foes are searched around the sun's centre, raised by the radius, with radius + 2.5.
            // hitOnce makes each foe take the damage and knockback only once over the whole run.
            for (LivingEntity e : foes(pos.m_82520_(0, radius, 0), radius + 2.5))
                if (hitOnce.add(e.m_20148_())) {
                    hit(e, 20 + 10 * power);
                    e.m_20254_(8);
                    knock(e, dir.m_82490_(1.4).m_82520_(0, 0.8, 0));
                }
            if (t % 5 == 0) sound(pos, SoundEvents.f_11936_, 4, 0.6f);
            // All calls before t = 26 only roll the sun forward. At 26 the flame burst uses radius
            // + 2 and damage 16 + 8 * power, and the task ends.
            if (t < 26) return false;
            AwFlame.burst(this, pos.m_82520_(0, radius, 0), (float) radius + 2, 16 + 8 * power);
            return true;
        }
    }

    // -- 4 Harvest ----------------------------------------------------------

    /** Locks nearby foes, drains their health to you, and leaves them with debuffs. */
    public static class Harvest extends AwBase {
        /**
         * Targets are collected once at t == 0 and kept for the whole drain, so foes arriving
         * later are never added.
         */
        final List<LivingEntity> list = new ArrayList<>();

        public Harvest(ServerLevel lv, LivingEntity player, float power) {
            super(lv, player, power);
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            if (t == 0) {
                list.addAll(targets(player.m_20182_(), 28, 14));
                // With no targets, the message is sent and the task ends on its first call, before
                // any effect or sound.
                if (list.isEmpty()) {
                    tell("message.dorlelia.no_target");
                    return true;
                }
                MeshFx.aura(lv, player, 40, PINK);
                sound(player.m_20182_(), SoundEvents.f_12404_, 4, 0.5f);
                sound(player.m_20182_(), SoundEvents.f_12554_, 2, 1.4f);
            }
            Vec3 hand = eye();
            for (LivingEntity e : list) {
                // Entries that fail the check are skipped but stay in the list, so the stun,
                // particles and drain only touch foes that pass it.
                if (!e.m_6084_()) continue;
                stun(e, 4);
                Vec3 m = mid(e);
                if (t % 2 == 0) {
                    // The blend fraction cycles 0, 0.2, …, 0.8 over ten values of t. Particles
                    // therefore step from the foe toward the player's eye and then restart.
                    Vec3 p = m.m_165921_(hand, (t % 10) / 10.0);
                    Fx.send(lv, ParticleTypes.f_123746_, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.1, 0.1, 0.1, 0.01);
                }
                if (t % 8 == 0) {
                    // The drain runs when t is a multiple of 8, including t = 40 before the end
                    // check: t = 0, 8, 16, 24, 32 and 40. The heal is 30% of what hit returns, so
                    // a return of 10 heals 3.
                    float got = hit(e, 5 + 2.5f * power);
                    player.m_5634_(got * 0.3f);
                    MeshFx.bolt(lv, m, hand.m_82492_(0, 0.4, 0), 0.1f, 5, 0xFFFF8CD8);
                }
            }
            // Until t = 40 only the stun and drain loop runs.
            if (t < 40) return false;
            // Each surviving target gets three effects for 200 ticks at amplifier 2. The flags
            // false, true are passed to MobEffectInstance as its ambient and visible arguments.
            for (LivingEntity e : list) if (e.m_6084_()) {
                e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 2, false, true));
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 2, false, true));
                e.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 200, 2, false, true));
            }

            // The player receives one effect for 200 ticks at amplifier 1, then the task ends.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 200, 1, false, true));
            MeshFx.shock(lv, player.m_20182_().m_82520_(0, 1, 0), 0.5f, 8, 10, PINK);
            sound(player.m_20182_(), SoundEvents.f_12513_, 2, 1.2f);
            return true;
        }
    }

    // -- 5 Parade -----------------------------------------------------------

    /** Zeus and Prometheus circle above you, hitting nearby foes with lightning and fire. */
    public static class Parade extends AwBase {
        Model.Homie zeus;
        Model.Homie prom;

        public Parade(ServerLevel lv, LivingEntity player, float power) {
            super(lv, player, power);
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            // This check comes before the t == 0 setup, so a task started for a dead player ends
            // without creating any models.
            if (!player.m_6084_()) return true; // stop when the player dies
            if (t == 0) {
                zeus = fx(new Model.Homie(lv, 9));
                prom = fx(new Model.Homie(lv, 2));
                sound(player.m_20182_(), SoundEvents.f_12275_, 3, 0.6f);
            }
            // The centre sits 1.5 above the player's head and is recomputed each call, so the
            // orbit follows the player.
            Vec3 center = player.m_20182_().m_82520_(0, player.m_20206_() + 1.5, 0);
            // Both figures share one orbit angle, and Prometheus is offset by π so the two stay on
            // opposite sides of a radius-6 circle. One full turn takes about 52 steps of t. Their
            // height bob uses sine for one and cosine for the other.
            double orb = t * 0.12;
            Vec3 zPos = center.m_82520_(Math.cos(orb) * 6, 1 + Math.sin(t * 0.2) * 0.5, Math.sin(orb) * 6);
            Vec3 pPos = center.m_82520_(Math.cos(orb + Math.PI) * 6, 1 + Math.cos(t * 0.2) * 0.5,
                    Math.sin(orb + Math.PI) * 6);
            // Zeus looks for a foe when t % 10 == 0, and Prometheus when t % 14 == 7, which only
            // odd t can satisfy. The two attacks therefore never fall on the same call.
            LivingEntity a = t % 10 == 0 ? nearest(zPos, 26, null) : null;
            LivingEntity b = t % 14 == 7 ? nearest(pPos, 26, null) : null;
            zeus.at(zPos, 2.6 + 0.3 * power, a != null ? a.m_20182_().m_82546_(zPos) : look(), a != null ? 1 : 0.3, 1);
            prom.at(pPos, 2.6 + 0.3 * power, b != null ? b.m_20182_().m_82546_(pPos) : look(), b != null ? 1 : 0.3, 1);
            if (a != null) {
                MeshFx.bolt(lv, zPos, mid(a), 0.25f, 5, VOLT);
                AwLightning.zap(this, a, 8 + 4 * power);
                sound(zPos, SoundEvents.f_12089_, 2, 1.2f);
            }
            if (b != null) {
                MeshFx.beam(lv, 0, pPos, mid(b), 0.8f, 4, EMBER, 0);
                AwFlame.burst(this, mid(b), 3.2f, 8 + 4 * power);
            }
            // The task ends at t = 120 unless the alive check above ends it first.
            return t >= 120;
        }
    }

    // -- 6 Carnival ---------------------------------------------------------

    /** Signature. Zeus and Prometheus spiral up and merge into a storm that
     *  charges overhead and then falls on the aimed spot. */
    public static class Carnival extends AwBase {
        /**
         * The phases run back to back. The spiral covers t 0–29, the charge t 30–59, and the fall
         * from t 60 until it completes at t 70.
         */
        static final int MERGE = 30, CHARGE = 30, FALL = 10;
        Model.Homie zeus;
        Model.Homie prom;
        Model.Orb storm;
        Model.Halo crown;
        Vec3 c;
        Vec3 sky;

        public Carnival(ServerLevel lv, LivingEntity player, float power) {
            super(lv, player, power);
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            if (t == 0) {
                // c is the ground point under the aimed spot, up to 60 away, and sky is 34 above
                // it. Both stay fixed for the rest of the task.
                Vec3 a = aim(60);
                c = ground(a.f_82479_, a.f_82481_, a.f_82480_);
                sky = c.m_82520_(0, 34, 0);
                zeus = fx(new Model.Homie(lv, 9));
                prom = fx(new Model.Homie(lv, 2));
                Big.announce(lv, "message.dorlelia.aw_carnival", ChatFormatting.LIGHT_PURPLE);
                sound(player.m_20182_(), SoundEvents.f_12563_, 4, 1.2f);
            }
            // -- phase A: the two spiral together and rise into the sky above the target --
            if (t < MERGE) {
                // k runs from 0 to 29/30, using the literal 30, which equals MERGE. spin reaches
                // 3π by the end, one and a half turns around the rising merge point.
                double k = t / 30.0;
                double spin = k * Math.PI * 3;
                Vec3 mergePoint = player.m_20182_().m_82520_(0, 4, 0).m_165921_(sky, k);
                // The gap between the pair shrinks from 6.5 at t = 0 to 3.5 at t = 15 and to about
                // 0.7 at t = 29.
                double gap = 6 * (1 - k) + 0.5;
                Vec3 z = mergePoint.m_82520_(Math.cos(spin) * gap, 0, Math.sin(spin) * gap);
                Vec3 pr = mergePoint.m_82520_(-Math.cos(spin) * gap, 0, -Math.sin(spin) * gap);
                zeus.at(z, 2.5 + k * 2, pr.m_82546_(z), 1, 1);
                prom.at(pr, 2.5 + k * 2, z.m_82546_(pr), 1, 1);
                if (t % 4 == 0) MeshFx.bolt(lv, z, pr, 0.2f, 4, VOLT);
                if (t % 6 == 0) sound(mergePoint, SoundEvents.f_11705_, 4, 0.5f);
                return false;
            }
            // -- they unite (burst!), storm charges overhead ------------------
            if (t == MERGE) {
                zeus.remove();
                prom.remove();
                storm = fx(new Model.Orb(lv, 2, 14, 1.15f));
                crown = fx(new Model.Halo(lv, 2, 2));
                Gfx.flash(lv, sky, 10, 0xFFC0E0);
                sound(sky, SoundEvents.f_12090_, 8, 0.6f);
            }
            // charge counts from 0 at t = 30. Charge-phase calls return false, and later calls
            // fall through to the descent.
            int charge = t - MERGE;
            if (charge < CHARGE) {
                // The size grows from 5 + power at charge 0 to about 15.6 + power at charge 29,
                // close to the 16 + power used during the fall. The halo is 1.5 times the orb.
                storm.at(sky, 5 + 11.0 * charge / CHARGE + power, t * 0.06f, 1);
                crown.at(sky, (5 + 11.0 * charge / CHARGE + power) * 1.5, UP, t * 0.06, 1);
                // Lightning comes every third charge step, fire beams every fourth, and shakes
                // every tenth. The shake strength is 2 + charge * 0.1, so 2, 3 and 4 at charge 0,
                // 10 and 20.
                if (charge % 3 == 0) // random lightning strikes
                    AwLightning.strike(this, ground(c.f_82479_ + r.m_188583_() * 14, c.f_82481_ + r.m_188583_() * 14,
                            c.f_82480_), 24, 6 + 3 * power, 2.5);
                if (charge % 4 == 0) { // fire beams strike the ground
                    Vec3 f = ground(c.f_82479_ + r.m_188583_() * 12, c.f_82481_ + r.m_188583_() * 12, c.f_82480_);
                    MeshFx.beam(lv, 0, sky, f, 0.4f, 4, EMBER, 1);
                    AwFlame.burst(this, f.m_82520_(0, 0.5, 0), 2, 6 + 3 * power);
                }
                if (charge % 10 == 0) Big.shakeAll(lv, c, 80, 2 + charge * 0.1f, 10);
                return false;
            }
            // -- the storm falls onto the target and explodes ------------------
            double fall = Math.min(1.0, (charge - CHARGE) / (double) FALL);
            storm.at(sky.m_165921_(c.m_82520_(0, 3, 0), fall * fall), 16 + power, t * 0.06f, 1);
            crown.at(sky.m_165921_(c.m_82520_(0, 3, 0), fall * fall), (16 + power) * 1.5, UP, t * 0.06, 1);
            // The explosion happens only on the call where fall reaches 1, which is t = 70. The
            // task then ends, so it runs once.
            if (fall < 1) return false;
            ultimate(c.m_82520_(0, 2, 0), 18 + 3 * power, 0, PINK);
            MeshFx.shock(lv, c, 1, 50, 20, PINK);
            for (int i = 0; i < 12; i++) {
                // Twelve bolts at π/6 steps (30°) fan out to ground points 26 from c.
                double ang = i * Math.PI / 6;
                MeshFx.bolt(lv, c.m_82520_(0, 2, 0),
                        ground(c.f_82479_ + Math.cos(ang) * 26, c.f_82481_ + Math.sin(ang) * 26, c.f_82480_),
                        0.35f, 12, VOLT);
            }
            Gfx.flash(lv, c.m_82520_(0, 3, 0), 16, 0xFFD0E0);
            Big.shakeAll(lv, c, 160, 14, 30);
            sound(c, SoundEvents.f_11913_, 12, 0.4f);
            sound(c, SoundEvents.f_12090_, 12, 0.5f);
            // The final blast ignores hitOnce. Every foe within 32 + 5 * power takes 80 + 40 *
            // power, plus fire, a zap and knockback pushed outward from c and raised by 1.3.
            for (LivingEntity e : foes(c, 32 + 5 * power)) {
                hit(e, 80 + 40 * power);
                e.m_20254_(10);
                AwLightning.zap(this, e, 10);
                knock(e, mid(e).m_82546_(c).m_82541_().m_82490_(2.4).m_82520_(0, 1.3, 0));
            }
            // The crater and shockwave are queued as separate tasks through QuakeTasks.add, so
            // their effects run on after this task has returned true.
            QuakeTasks.add(new Big.Crater(lv, player, c, 8 + power, 5, 5, 0.06f,
                    Blocks.f_50450_.m_49966_(), 0.3f));
            QuakeTasks.add(new Shockwave(lv, player, c, 10, 55, 1.2f));
            return true;
        }
    }
}
