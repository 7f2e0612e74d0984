/*
 * Builds six timed crystal spells, each chosen by an id in create and driven by its run method.
 * run reads the inherited tick counter t and returns true once the spell's last phase is over.
 * Every spell builds a Model.Prismatic kit on its first tick and then redraws numbered parts of it
 * (prisms, rays, spires, gems, shells, encasings) each tick. A part is hidden by redrawing its
 * slot with zero size or zero alpha. The shared helpers segDist and ease handle beam hit tests and
 * eased motion. guardGoals and guardTick steer the summoned golems after the Golems spell, using
 * the GUARD tag and the OWNER and UNTIL persistent-data keys.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class AwCrystal {
    private AwCrystal() {}
    /**
     * Maps ids 0 to 5 to the spells numbered in each class's header comment; any other id,
     * negatives included, falls through to Eclipse.
     */
    static QuakeTasks.Task create(int id, ServerLevel lv, LivingEntity p, float s) {
        return switch (id) {
            case 0 -> new Kaleidoscope(lv, p, s);
            case 1 -> new Golems(lv, p, s);
            case 2 -> new Meteors(lv, p, s);
            case 3 -> new Lotus(lv, p, s);
            case 4 -> new Satellite(lv, p, s);
            default -> new Eclipse(lv, p, s);
        };
    }

    /**
     * ARGB colours with full alpha, used for impact, ring and ultimate tints.
     */
    static final int LILAC = 0xFFD8C8FF, WHITE = 0xFFFFFFFF;
    /**
     * GUARD is added as an entity tag to each summoned golem, and guardGoals uses it so guards
     * never target one another.
     */
    public static final String GUARD = "dorlelia_crystal_guard";
    /**
     * OWNER stores the summoner's UUID in the golem's persistent data; if guardTick finds no OWNER
     * key, the golem dissolves on its next check.
     */
    public static final String OWNER = "dorlelia_crystal_owner";
    /**
     * UNTIL holds the game time after which guardTick dissolves the golem, set to the spawn time
     * plus Golems.LIFE.
     */
    public static final String UNTIL = "dorlelia_crystal_until";
    static final int[] RAINBOW = CrystalTasks.RAINBOW;

    /** 0 - Kaleidoscope: six prisms wheel around the target; the rays between them cut whatever
        they cross, then the wheel slams inward and bursts */
    public static class Kaleidoscope extends AwBase {
        /**
         * c is the ground point under the target, and R0 is the starting wheel radius, 10 + power.
         */
        Model.Prismatic kit; Vec3 c; double R0; // centre, wheel radius
        /**
         * OUT is the number of ticks the prisms take to fly out from the user, SPIN the number of
         * ticks of cutting, and N the prism count; the spell ends at t = OUT + SPIN + 10 = 82.
         */
        static final int OUT = 12, SPIN = 60, N = 6;
        /**
         * This tick's prism positions, shared by the prism draw, the ray draw and the hit test.
         */
        final Vec3[] at = new Vec3[N];

        public Kaleidoscope(ServerLevel l, LivingEntity p, float s) { super(l, p, s); }
        boolean persistent() { return true; }

        /**
         * Places prism i at 60 degrees per index from ang, so prism 3 sits opposite prism 0, at
         * radius rr and height 2.2 bobbing by 0.3 with t.
         */
        Vec3 node(int i, double rr, double ang) {
            double a = ang + i * Math.PI / 3;
            return c.m_82520_(Math.cos(a) * rr, 2.2 + Math.sin(t * 0.15 + i) * 0.3, Math.sin(a) * rr);
        }

        boolean run() {
            if (t == 0) {
                kit = fx(new Model.Prismatic(lv));
                // Centres on a targeted entity within 60 if there is one, else on the aim point at
                // 40; ground takes x, z, then a start height.
                LivingEntity h = aimed(60);
                Vec3 a = h != null ? h.m_20182_() : aim(40);
                c = ground(a.f_82479_, a.f_82481_, a.f_82480_ + 1);
                R0 = 10 + power;
                Big.announce(lv, "message.dorlelia.aw_kaleidoscope", ChatFormatting.LIGHT_PURPLE);
                sound(player.m_20182_(), SoundEvents.f_276532_, 4, 1.2f);
                MeshFx.ring(lv, c.m_82520_(0, 0.2, 0), UP, (float) R0 - 0.5f, (float) R0 + 0.5f, 0.3f,
                        16, LILAC);
            }
            // rt counts from the end of the fly-out and is negative while the prisms are still
            // travelling.
            int rt = t - OUT;
            // The angle grows at 0.04 rad per tick plus a quadratic term; by rt = 60 the extra
            // turn is 60*60*0.0007 = 2.52 rad.
            double ang = t * 0.04 + (rt > 0 ? rt * rt * 0.0007 : 0); // the wheel accelerates
            // The radius eases down to 28% of R0 by rt = SPIN, so with power 0 it shrinks from 10
            // to 2.8.
            double rr = rt <= 0 ? R0 : R0 * (1 - 0.72 * ease(rt / (double) SPIN)); // and slams inward
            // The launch point sits one block above the user's eye.
            Vec3 center = eye().m_82520_(0, 1.0, 0);
            for (int i = 0; i < N; i++) {
                Vec3 end = node(i, rr, ang);
                // The fraction (t+1)/OUT puts each prism on its wheel spot by t = OUT-1, so there
                // is no jump when the wheel takes over.
                at[i] = t < OUT ? center.m_165921_(end, ease((t + 1) / (double) OUT)) : end;
                // Prisms stay at size 0.95 until six ticks after the burst, then size 0 hides
                // them.
                kit.prism(i, at[i], rt >= SPIN + 6 ? 0 : 0.95, t * 0.15 + i, 1, 1);
            }
            // During the fly-out there are no rays, damage or sounds.
            if (rt < 0) return false;
            if (rt < SPIN) {
                for (int i = 0; i < N; i++) { // edges to the next prism and to the one after
                    // Ray slots 10+i and 20+i keep the hexagon and the star apart, so the burst
                    // can hide one set and re-aim the other; the modulo wraps prism 5 back to
                    // prisms 0 and 1.
                    kit.ray(10 + i, at[i], at[(i + 1) % N], 0.16, 1, 1); // hexagon
                    kit.ray(20 + i, at[i], at[(i + 2) % N], 0.22, 1, 1); // star
                }
                // Damage and slowing apply only every third tick, so a foe standing in a ray takes
                // at most one hit per three ticks.
                if (rt % 3 == 0) {
                    for (LivingEntity e : foes(c, rr + 3)) {
                        Vec3 m = mid(e); boolean hit = false;
                        // The loop stops at the first segment within 1.2 plus half the foe's
                        // width, so one check hits each foe once however many of the 12 rays touch
                        // it.
                        for (int i = 0; i < N && !hit; i++)
                            hit = segDist(m, at[i], at[(i + 1) % N]) < 1.2 + e.m_20205_() * 0.5
                                    || segDist(m, at[i], at[(i + 2) % N]) < 1.2 + e.m_20205_() * 0.5;
                        if (hit) { hit(e, 7 + 3 * power); CrystalTasks.glitter(this, m, 1.0F); }
                        // inside the wheel: slowed
                        if (m.m_82546_(c).m_82542_(1, 0, 1).m_82553_() < rr)
                            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 2, false, false));
                    }
                }
                // The pitch climbs 0.015 per tick of spinning.
                if (rt % 6 == 0) sound(c, SoundEvents.f_144243_, 4, 0.8f + rt * 0.015f);
                // Particles spread over half the current radius, so the cloud tightens as the
                // wheel closes.
                if (rt % 2 == 0) Fx.send(lv, ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + 2, c.f_82481_, 4,
                        rr * 0.5, 0.3, rr * 0.5, 0.02);
            } else if (rt == SPIN) {
                Vec3 core = c.m_82520_(0, 2.2, 0);
                for (int i = 0; i < N; i++) {
                    // Hexagon rays collapse to zero length and width; the star slots are re-aimed
                    // from each prism into the core, with a thicker width.
                    kit.ray(10 + i, at[i], at[i], 0, 0, 1);
                    kit.ray(20 + i, at[i], core, 0.55, 1, 1);
                }
                impact(core, 5 + power * 0.5f, 4, LILAC, false);
                for (int i = 0; i < 3; i++) MeshFx.ring(lv, core, UP, 0.5f,
                        (float) R0 * (1.2f + 0.4f * i), 0.25f, 14 + i * 3,
                        RAINBOW[i * 2 % RAINBOW.length]);
                CrystalTasks.shatter(this, core, 4.0F);
                // The burst radius is rr + 4, where rr has already shrunk to 0.28 * R0, giving 6.8
                // at power 0.
                hitAll(c, rr + 4, 50 + 18 * power, 1.4, 1.0);
                sound(core, SoundEvents.f_11739_, 5, 1.5f);
            }
            if (rt == SPIN + 6)
                for (int i = 0; i < N; i++) kit.ray(20 + i, at[i], at[i], 0, 0, 1);
            // Finishes at rt = SPIN + 10; the ticks between hold the burst visuals.
            return rt >= SPIN + 10;
        }
    }

    /**
     * Finds the distance from p to segment a-b by projecting p onto ab and clamping the fraction
     * to [0,1]; a segment shorter than 1e-3 measures from a alone. Example: a=(0,0,0), b=(4,0,0),
     * p=(6,1,0) gives 24/16 = 1.5, clamped to 1, so the distance to b is about 2.236.
     */
    static double segDist(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.m_82546_(a); double q = ab.m_82556_();
        double f = q < 1e-6 ? 0 : Math.max(0, Math.min(1, p.m_82546_(a).m_82526_(ab) / q));
        return p.m_82554_(a.m_82549_(ab.m_82490_(f)));
    }
    /**
     * A cubic ease-out of x clamped to [0,1]: fast at first, then settling; ease(0.5) = 1 - 0.125
     * = 0.875.
     */
    static double ease(double x) { x = Math.max(0, Math.min(1, x)); return 1 - (1 - x) * (1 - x) * (1 - x); }

    /** 1 - Crystal Golems: three iron golems crowned with crystal spires guard the user until they
        fall, the user dies or their time runs out */
    public static class Golems extends AwBase {
        /**
         * The list order fixes each golem's spire slots at i*3 to i*3+2, so the order must stay
         * stable while the task runs.
         */
        final List<IronGolem> golems = new ArrayList<>();
        Model.Prismatic kit;
        /**
         * LIFE bounds both the task's own tick count and, through UNTIL, how long guardTick keeps
         * a golem.
         */
        static final int LIFE = 1800;

        public Golems(ServerLevel l, LivingEntity p, float s) { super(l, p, s); }
        boolean persistent() { return true; }

        boolean run() {
            if (t == 0) {
                kit = fx(new Model.Prismatic(lv));
                Vec3 fwd = flat(), side = side();
                // The golems stand 3 blocks ahead of the user, offset by -3, 0 and +3 blocks
                // sideways.
                for (int i = 0; i < 3; i++) { // a row of three in front of the user
                    Vec3 spot = ground(player.m_20185_() + fwd.f_82479_ * 3 + side.f_82479_ * (i - 1) * 3,
                            player.m_20189_() + fwd.f_82481_ * 3 + side.f_82481_ * (i - 1) * 3, player.m_20186_());
                    IronGolem golem = EntityType.f_20460_.m_20615_(lv);
                    // A failed creation skips that slot, so the list can hold fewer than three
                    // golems.
                    if (golem == null) continue;
                    golem.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, player.m_146908_(), 0);
                    golem.m_6518_(lv, lv.m_6436_(golem.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
                    golem.m_28887_(true);
                    golem.m_20049_(GUARD);
                    // Owner and expiry live on the golem itself, so guardTick can act on it after
                    // this task has ended.
                    golem.getPersistentData().m_128362_(OWNER, player.m_20148_());
                    golem.getPersistentData().m_128356_(UNTIL, lv.m_46467_() + LIFE);
                    AttributeInstance hp = golem.m_21051_(Attributes.f_22276_);
                    // Health and damage are raised to 100+40*power and 20+8*power, and health is
                    // then filled to the new maximum.
                    if (hp != null) hp.m_22100_(100 + 40 * power);
                    AttributeInstance dmg = golem.m_21051_(Attributes.f_22281_);
                    if (dmg != null) dmg.m_22100_(20 + 8 * power);
                    golem.m_21153_(golem.m_21233_());
                    // Target goals are replaced before the golem is added to the level.
                    guardGoals(golem, player.m_20148_());
                    lv.m_7967_(golem);
                    golems.add(golem);
                    CrystalTasks.shatter(this, spot.m_82520_(0, 1.5, 0), 2.0F);
                }
                Big.announce(lv, "message.dorlelia.aw_crystal_golems", ChatFormatting.LIGHT_PURPLE);
                sound(player.m_20182_(), SoundEvents.f_276532_, 6, 0.5f);
                sound(player.m_20182_(), SoundEvents.f_12009_, 6, 0.6f);
            }
            // Recounted every tick; golems that are dead or removed keep their list slot but count
            // as gone.
            int alive = 0;
            for (int i = 0; i < golems.size(); i++) {
                IronGolem g = golems.get(i);
                if (g.m_6084_() && !g.m_213877_()) {
                    alive++;
                    // Spires are redrawn every other tick, following the golem's yaw.
                    if (t % 2 == 0) { // three spires on the golem's back
                        float yaw = (float) Math.toRadians(g.m_146908_());
                        // Forward from yaw uses the game's convention of (-sin, 0, cos); side is
                        // that vector turned a quarter turn.
                        Vec3 fwd = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
                        Vec3 side = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
                        // The spires sprout from 72% of the golem's height, 0.45 blocks behind its
                        // centre.
                        Vec3 back = g.m_20182_().m_82520_(0, g.m_20206_() * 0.72, 0).m_82546_(fwd.m_82490_(0.45));
                        kit.spire(i * 3, back, 1.8, 0.28, 1, fwd.m_82490_(-0.6).m_82520_(0, 1, 0).m_82541_(), 0.75, 2);
                        kit.spire(i * 3 + 1, back.m_82549_(side.m_82490_(0.6)).m_82520_(0, 0.2, 0), 1.2, 0.2, 1,
                                side.m_82490_(0.8).m_82520_(0, 1, 0).m_82541_(), 0.6, 2);
                        kit.spire(i * 3 + 2, back.m_82546_(side.m_82490_(0.6)).m_82520_(0, 0.2, 0), 1.2, 0.2, 1,
                                side.m_82490_(-0.8).m_82520_(0, 1, 0).m_82541_(), 0.88, 2);
                    }
                    if (t % 10 == 0) Fx.send(lv, ParticleTypes.f_123810_, g.m_20185_(), g.m_20186_() + 2, g.m_20189_(),
                            2, 0.6, 0.8, 0.6, 0.01);
                } else {
                    // A fallen golem's three spires collapse to zero size at the user.
                    for (int k = 0; k < 3; k++) kit.spire(i * 3 + k, player.m_20182_(), 0.1, 0.1, 0, Vec3.f_82478_, 0, 1);
                }
            }
            // Ending the task does not remove the golems here; they are dissolved by guardTick
            // once the owner is absent or dead or UNTIL has passed.
            return alive == 0 || t > LIFE || !player.m_6084_();
        }
    }

    static void guardGoals(IronGolem golem, UUID owner) {
        // Clears every existing target goal so only the two below remain.
        golem.f_21346_.m_262460_(goal -> true);
        // Priority 1: strike back at whatever hurt the golem.
        golem.f_21346_.m_25352_(1, new HurtByTargetGoal(golem));
        // monsters (but not creepers), and whoever hurt the owner or was hurt by the owner
        golem.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(golem, LivingEntity.class, 5, false, false, target -> {
            // Never targets its owner or any entity carrying the guard tag.
            if (target.m_20148_().equals(owner) || target.m_19880_().contains(GUARD)) return false;
            // Players in creative or spectator mode are skipped.
            if (target instanceof Player p && (p.m_7500_() || p.m_5833_())) return false;
            // The owner is looked up by UUID on each check and is null when no such entity is
            // found in this server level.
            LivingEntity boss = golem.m_9236_() instanceof ServerLevel level
                    && level.m_8791_(owner) instanceof LivingEntity o ? o : null;
            // && binds tighter than ||, so a target qualifies if it is an Enemy that is not a
            // Creeper, or if the owner is known and the target is the owner's last attacker or
            // last victim.
            return target instanceof Enemy && !(target instanceof Creeper)
                    || boss != null && (target == boss.m_21188_() || target == boss.m_21214_());
        }));
    }

    static void guardTick(ServerLevel level, IronGolem golem) {
        // Runs only once every 20 of the golem's own ticks.
        if (golem.f_19797_ % 20 != 0) return;
        // A golem with no OWNER key gets a null owner and dissolves below.
        UUID owner = golem.getPersistentData().m_128403_(OWNER) ? golem.getPersistentData().m_128342_(OWNER) : null;
        Entity boss = owner == null ? null : level.m_8791_(owner);
        // The golem is kept only while its owner exists, is alive and the game time has not passed
        // UNTIL.
        if (boss != null && boss.m_6084_() && level.m_46467_() <= golem.getPersistentData().m_128454_(UNTIL)) {
            // With no target and more than 10 blocks away (squared distance 100), it walks back to
            // the owner at speed 1.1.
            if (golem.m_5448_() == null && golem.m_20280_(boss) > 100.0) golem.m_21573_().m_5624_(boss, 1.1);
            // Beyond 48 blocks (squared 2304) it teleports straight to the owner.
            if (golem.m_20280_(boss) > 2304.0) golem.m_6021_(boss.m_20185_(), boss.m_20186_(), boss.m_20189_());
            return;
        }
        // owner gone or time up: the golem dissolves
        Fx.send(level, ParticleTypes.f_123810_, golem.m_20185_(), golem.m_20186_() + 1.4, golem.m_20189_(), 30, 0.6,
                1.0, 0.6, 0.08);
        level.m_6263_(null, golem.m_20185_(), golem.m_20186_(), golem.m_20189_(), SoundEvents.f_144242_,
                SoundSource.NEUTRAL, 2.0F, 0.6F);
        // Removes the golem after its dissolve particles and sound.
        golem.m_146870_();
    }

    /**
     * 3 - Crystal Lotus: petals grow around the target and fold shut, pulling the caught into the
     * heart and encasing them; then the heart bursts and a shower of shards falls back down.
     */
    public static class Lotus extends AwBase {
        Model.Prismatic kit;
        /**
         * c is the ground centre, heart the point where petals close and caught foes gather, and R
         * the bloom radius, 7 + 0.6*power.
         */
        Vec3 c, heart; double R;
        /**
         * The caught are fixed at cast; each is given an encasing slot 60, 61 and so on, keyed by
         * UUID.
         */
        final List<LivingEntity> caught = new ArrayList<>();
        final Map<UUID, Integer> part = new HashMap<>();
        /**
         * P outer petals and Q heart petals are followed by phase lengths in ticks; the shower
         * starts at 16+22+14+14 = 66.
         */
        static final int P = 10, Q = 6, OPEN = 16, LIFT = 22, CLOSE = 14, HOLD = 14, SHARDS = 16;

        public Lotus(ServerLevel l, LivingEntity p, float s) { super(l, p, s); }
        boolean persistent() { return true; }

        boolean run() {
            // The budget is set again on every tick.
            budget = 1500;
            int shardAt = OPEN + LIFT + CLOSE + HOLD;
            if (t == 0) {
                kit = fx(new Model.Prismatic(lv));
                LivingEntity h = aimed(60);
                Vec3 a = h != null ? h.m_20182_() : aim(40);
                c = ground(a.f_82479_, a.f_82481_, a.f_82480_ + 1);
                R = 7 + 0.6 * power;
                heart = c.m_82520_(0, R * 0.65 + 0.8, 0);
                // Only foes within R + 2 at the first tick are caught; later arrivals are ignored.
                caught.addAll(foes(c, R + 2));
                int m = 0; for (LivingEntity e : caught) part.put(e.m_20148_(), 60 + m++);
                Big.announce(lv, "message.dorlelia.aw_crystal_lotus", ChatFormatting.LIGHT_PURPLE);
                sound(c, SoundEvents.f_276532_, 5, 0.7f);
                for (int i = 0; i < 40; i++) {
                    // The square root spreads the 40 ground crystals evenly over the disc rather
                    // than bunching them at the centre.
                    double ang = r.m_188500_() * Math.PI * 2, rr = Math.sqrt(r.m_188500_()) * R;
                    CrystalTasks.crystalGround(this, c.f_82479_ + Math.cos(ang) * rr, c.f_82481_ + Math.sin(ang) * rr, c.f_82480_ + 2, 0.15f);
                }
            }
            if (t < shardAt) {
                // grow reaches 1 at t = 15; fold stays 0 until t = 38, then eases to 1 by t = 51.
                double grow = ease((t + 1) / (double) OPEN), fold = t < OPEN + LIFT ? 0
                        : ease((t - OPEN - LIFT + 1) / (double) CLOSE);
                for (int i = 0; i < P + Q; i++) {
                    boolean heartP = i >= P;
                    // The heart petals are offset by 0.3 rad so they sit between the outer ones.
                    double a = heartP ? (i - P) * Math.PI * 2 / Q + 0.3 : i * Math.PI * 2 / P;
                    // Outer lean moves from 1.1 to -0.8 and heart lean from 0.45 to -0.45, so the
                    // tips swing past vertical and cross inward.
                    double lean = heartP ? 0.45 - 0.9 * fold : 1.1 - 1.9 * fold; // fold toward close
                    // Petal bases sit 0.28R out for the outer ring and 0.12R for the heart.
                    Vec3 bb = c.m_82520_(Math.cos(a) * R * (heartP ? 0.12 : 0.28), 0, Math.sin(a) * R * (heartP ? 0.12 : 0.28));
                    Vec3 dd = new Vec3(Math.cos(a) * lean, 1, Math.sin(a) * lean).m_82541_();
                    kit.spire(i, bb, R * (heartP ? 0.95 : 1.35), R * (heartP ? 0.13 : 0.19), grow, dd,
                            heartP ? 0.9 : 0.72 + 0.03 * (i % 4), 1);
                }
                // Shell slot 40 grows with fold once closing begins.
                if (t >= OPEN + LIFT) kit.shell(40, heart, R * 0.55, fold, 1); // the heart wall
                for (LivingEntity e : caught) {
                    // Dead entities stay in the list but are skipped.
                    if (!e.m_6084_()) continue;
                    if (t >= OPEN)  // the caught are pulled into the heart
                    {
                        Vec3 v = heart.m_82546_(mid(e));
                        // Beyond 1.2 blocks a foe gets 22% of its offset as velocity; closer ones
                        // are held still; fall distance is reset so the pull adds none.
                        if (v.m_82553_() > 1.2) { e.m_20256_(v.m_82490_(0.22)); e.f_19864_ = true; e.f_19789_ = 0; }
                        else { e.m_20334_(0, 0, 0); e.f_19864_ = true; }
                        // From t = 38 the caught are encased, and the crystal fills in at 1.5
                        // times the fold.
                        if (t >= OPEN + LIFT) {
                            CrystalTasks.encase(lv, e, 4);
                            Integer mi = part.get(e.m_20148_());
                            // Encasings are redrawn only on even ticks.
                            if (mi != null && t % 2 == 0)
                                kit.encase(mi, e.m_20182_(), e.m_20205_() * 1.6, e.m_20206_() * 1.15,
                                        Math.min(1, fold * 1.5), mi * 5 + 1, 2);
                        }
                        // Every 8 ticks from t = 16 each caught foe takes 4+2*power.
                        if (t % 8 == 0) hit(e, 4 + 2 * power);
                    }
                }
                // The ring height cycles from 0.3 to 3.6 every 12 ticks, and its colour steps
                // every 4 ticks.
                if (t % 4 == 0)
                    MeshFx.ring(lv, c.m_82520_(0, 0.3 + (t % 12) * 0.3, 0), UP, (float) R * 0.3f,
                            (float) R * 0.9f, 0.15f, 6, RAINBOW[(t / 4) % RAINBOW.length]);
                if (t % 6 == 0) sound(c, SoundEvents.f_144243_, 4, 0.6f + t * 0.015f);
                // Nothing below runs before the burst.
                return false;
            }
            int st = t - shardAt;
            if (st == 0) { // the heart bursts into a falling shower
                // On the burst tick every petal, the heart shell and every encasing are hidden.
                for (int i = 0; i < P + Q; i++) kit.spire(i, c, 0.1, 0.1, 0, Vec3.f_82478_, 0, 1);
                kit.shell(40, heart, 0, 0, 1);
                for (LivingEntity e : caught) {
                    Integer mi = part.get(e.m_20148_());
                    if (mi != null) kit.encase(mi, e.m_20182_(), 0, 0, 0, 0, 1);
                    if (!e.m_6084_()) continue;
                    CrystalTasks.shatter(this, mid(e), Math.max(1.5f, e.m_20206_()));
                    // The burst deals 70+25*power, then knock throws the foe horizontally outward
                    // by 1.2 and upward by 0.9.
                    hit(e, 70 + 25 * power);
                    knock(e, e.m_20182_().m_82546_(c).m_82542_(1, 0, 1).m_82541_().m_82490_(1.2)
                            .m_82520_(0, 0.9, 0)); // thrown outward
                }
                impact(heart, (float) R * 0.6f, 4, LILAC, false);
                CrystalTasks.shatter(this, heart, (float) R * 0.5f);
                // 16 shards leave the heart at even angles with up to 0.2 rad of jitter, rising at
                // 0.5 to 1.1 and moving outward at 0.9 to 1.5.
                for (int i = 0; i < 16; i++) { // the shower falling back down
                    double a = Math.PI * 2 * i / 16 + r.m_188500_() * 0.2, up = 0.5 + r.m_188500_() * 0.6,
                            out = 0.9 + r.m_188500_() * 0.6;
                    // Seeds the shard arrays declared at the end of the class; the loop below
                    // reads them from this same tick.
                    sp[i] = heart;
                    sv[i] = new Vec3(Math.cos(a) * out, up, Math.sin(a) * out);
                }
                sound(heart, SoundEvents.f_11983_, 6, 0.5f);
            }
            // alive stays true only if every shard has landed, so returning it means the shower is
            // finished.
            boolean alive = true; // the shard shower
            for (int i = 0; i < sdone.length; i++) {
                if (sdone[i]) continue; alive = false;
                // Each shard moves by its velocity, then loses 0.08 of vertical speed per tick as
                // gravity.
                sp[i] = sp[i].m_82549_(sv[i]); sv[i] = sv[i].m_82520_(0, -0.08, 0);
                kit.gem(i, sp[i], 0.7, t * 0.3 + i, 3, sv[i], 1);
                // A shard lands inside any non-air block, or after 40 ticks of flight.
                boolean hard = !lv.m_8055_(BlockPos.m_274446_(sp[i])).m_60795_();
                if (hard || st > 40) {
                    sdone[i] = true;
                    kit.gem(i, sp[i], 0, 0, 0, sv[i], 1);
                    CrystalTasks.glitter(this, sp[i], 2.0F);
                    MeshFx.ring(lv, sp[i].m_82520_(0, 0.3, 0), UP, 0.3f, 3.5f, 0.2f, 8, LILAC);
                    // Each landing deals 20+8*power within 3.2 blocks.
                    for (LivingEntity e : foes(sp[i], 3.2)) hit(e, 20 + 8 * power);
                    CrystalTasks.crystalGround(this, sp[i].f_82479_, sp[i].f_82481_, sp[i].f_82480_ + 2, 0.5f);
                    // Only every third shard plays a sound, keeping 16 landings from stacking.
                    if (i % 3 == 0) sound(sp[i], SoundEvents.f_144050_, 2, 0.8f + r.m_188501_() * 0.4f);
                }
            }
            return alive;
        }
        /**
         * Sized by SHARDS, filled on the burst tick, and advanced only after it.
         */
        final Vec3[] sp = new Vec3[SHARDS], sv = new Vec3[SHARDS]; final boolean[] sdone = new boolean[SHARDS];
    }

    /**
     * 2 - Crystal Meteors: fourteen crystals fall slanting out of the sky around the target and
     * burst where they land, raising crystals from the ground.
     */
    public static class Meteors extends AwBase {
        Model.Prismatic kit;
        Vec3 c;
        /**
         * 14 meteors, each tracked by its position, velocity, launch tick and landed flag.
         */
        final Vec3[] pos = new Vec3[14], vel = new Vec3[14];
        final int[] start = new int[14]; final boolean[] done = new boolean[14];

        public Meteors(ServerLevel l, LivingEntity p, float s) { super(l, p, s); }
        boolean persistent() { return true; }

        boolean run() {
            budget = 2500;
            if (t == 0) {
                kit = fx(new Model.Prismatic(lv));
                LivingEntity h = aimed(64);
                // The centre is the raw target or aim point, not snapped to ground; each landing
                // spot is snapped below.
                c = h != null ? h.m_20182_() : aim(64);
                Big.announce(lv, "message.dorlelia.aw_crystal_meteors", ChatFormatting.LIGHT_PURPLE);
                for (int i = 0; i < pos.length; i++) {
                    // Meteors launch at t = 0, 3, ..., 39.
                    start[i] = i * 3; // staggered three ticks apart
                    // random landing spot around the target, falling in from high above
                    double a = r.m_188500_() * Math.PI * 2,
                            rr = r.m_188500_() * (10 + 2 * power);
                    Vec3 tb = ground(c.f_82479_ + Math.cos(a) * rr, c.f_82481_ + Math.sin(a) * rr, c.f_82480_);
                    // Each starts 70 above its landing spot and about 30 west and 20 north, with
                    // Gaussian jitter of 6, so it falls on a slant.
                    pos[i] = tb.m_82520_(-30 + r.m_188583_() * 6, 70, -20 + r.m_188583_() * 6);
                    // At a constant 3.6 per tick, a straight start about 78.7 blocks away arrives
                    // in about 22 ticks.
                    vel[i] = tb.m_82546_(pos[i]).m_82541_().m_82490_(3.6);
                }
                sound(c, SoundEvents.f_11736_, 10, 0.6f);
            }
            boolean alive = true;
            for (int i = 0; i < pos.length; i++) {
                // Same inverted flag as the shower: alive is true only when every meteor has
                // landed.
                if (done[i]) continue; alive = false;
                // Meteors not yet launched neither move nor draw, but they still keep the task
                // open.
                if (t < start[i]) continue;
                pos[i] = pos[i].m_82549_(vel[i]);
                double sz = 1.6 + 0.3 * power;
                kit.gem(i, pos[i], sz, t * 0.2 + i, 10, vel[i], 1);
                // A meteor lands on a solid block or on contact with any foe within its size plus
                // one.
                boolean hard = !lv.m_8055_(BlockPos.m_274446_(pos[i])).m_60795_()
                        || !foes(pos[i], sz + 1).isEmpty();
                // After 40 ticks of flight it bursts wherever it is.
                if (hard || t - start[i] > 40) {
                    done[i] = true;
                    kit.gem(i, pos[i], 0, 0, 0, vel[i], 1);
                    impact(pos[i], 4.0f + power * 0.6f, 4, LILAC, true);
                    CrystalTasks.shatter(this, pos[i].m_82520_(0, 1, 0), 3.0F);
                    // Each burst deals 30+15*power within 6+power blocks, then raises ten ground
                    // crystals within 5 blocks.
                    for (LivingEntity e : foes(pos[i], 6 + power)) hit(e, 30 + 15 * power);
                    for (int k = 0; k < 10; k++) {
                        double a = r.m_188500_() * Math.PI * 2, rr = r.m_188500_() * 5;
                        CrystalTasks.crystalGround(this, pos[i].f_82479_ + Math.cos(a) * rr, pos[i].f_82481_ + Math.sin(a) * rr, pos[i].f_82480_ + 4, 0.35f);
                    }
                }
            }
            return alive;
        }
    }

    /** 4 - Prism Satellite: a gem rises from the user to high above the target and sweeps seven
        beams over the ground, then pulls them together into one final spear. */
    public static class Satellite extends AwBase {
        /**
         * from is the eye at cast, gemAt the gem's current position, area the sweep radius
         * 16+1.5*power, and gemR the gem size 3+0.3*power.
         */
        Model.Prismatic kit; Vec3 c, gemAt, from; double area, gemR;
        final Vec3[] spot = new Vec3[7];
        /**
         * RISE, SWEEP and MEET are phase lengths; the spell ends at t = 26+70+16 = 112.
         */
        static final int RISE = 26, SWEEP = 70, N = 7, MEET = 8;

        public Satellite(ServerLevel l, LivingEntity p, float s) { super(l, p, s); }
        boolean persistent() { return true; }

        boolean run() {
            budget = 1200;
            if (t == 0) {
                kit = fx(new Model.Prismatic(lv));
                LivingEntity h = aimed(120);
                Vec3 a = h != null ? h.m_20182_() : aim(80);
                c = ground(a.f_82479_, a.f_82481_, a.f_82480_ + 1);
                area = 16 + 1.5 * power; gemR = 3 + 0.3 * power;
                from = eye();
                Big.announce(lv, "message.dorlelia.aw_prism_satellite", ChatFormatting.LIGHT_PURPLE);
                sound(from, SoundEvents.f_11736_, 6, 1.2f);
            }
            // The gem rises to 55 blocks above the centre.
            Vec3 zenith = c.m_82520_(0, 55, 0);
            if (t <= RISE) { // the gem rises from the eye to above the target
                // The gem grows from 30% to full size as it rises.
                double e = ease((t + 1) / (double) RISE);
                gemAt = from.m_165921_(zenith, e);
                kit.gem(0, gemAt, gemR * (0.3 + 0.7 * e), t * 0.1, 8, zenith.m_82546_(from), 1);
                // In the second half of the rise, the sky ray's alpha climbs from 0 to 1, as
                // (t-13)/13.
                if (t > RISE / 2) kit.ray(1, gemAt.m_82520_(0, 160, 0), gemAt, 1.2, (t - RISE / 2.0) / (RISE / 2.0), 1);
                if (t % 4 == 0) sound(gemAt, SoundEvents.f_144243_, 4, 0.6f + t * 0.03f);
                // gemAt stops changing after the rise, so every later phase draws from where it
                // ended.
                return false;
            }
            int st = t - RISE;
            // The gem and sky ray stay until st = SWEEP+12, the same tick the spear is hidden
            // below.
            kit.gem(0, gemAt, st >= SWEEP + 12 ? 0 : gemR, t * 0.06, 0, UP, 1);
            if (st < SWEEP + 12) kit.ray(1, gemAt.m_82520_(0, 160, 0), gemAt, 1.2, 1, 1);
            if (st < SWEEP) {
                for (int i = 0; i < N; i++) {
                    // Even beams turn one way and odd beams the other at 0.06 rad per tick, with
                    // reach swinging between 0.15 and 1.0 times area.
                    double a = i * Math.PI * 2 / N + st * 0.06 * (i % 2 == 0 ? 1 : -1),
                            rr = area * (0.15 + 0.85 * Math.abs(Math.sin(st * 0.045 + i * 0.9)));
                    spot[i] = ground(c.f_82479_ + Math.cos(a) * rr, c.f_82481_ + Math.sin(a) * rr, c.f_82480_ + 6);
                    kit.ray(10 + i, gemAt, spot[i], 0.5, 1, 1);
                    // Beams strike when st%3 equals i%3, so beams 0, 3 and 6 strike together.
                    if (st % 3 == i % 3) { // each beam strikes every third tick
                        for (LivingEntity e : foes(spot[i].m_82520_(0, 1, 0), 2.6)) { hit(e, 9 + 3 * power); CrystalTasks.glitter(this, mid(e), 1.0F); }
                        CrystalTasks.crystalGround(this, spot[i].f_82479_, spot[i].f_82481_, spot[i].f_82480_ + 2, 0.12f);
                        MeshFx.ring(lv, spot[i].m_82520_(0, 0.2, 0), UP, 0.4f, 3, 0.2f, 6, RAINBOW[i]);
                        Fx.send(lv, ParticleTypes.f_123810_, spot[i].f_82479_, spot[i].f_82480_ + 0.5, spot[i].f_82481_, 3, 0.4, 0.3, 0.4, 0.05);
                    }
                }
                if (st % 5 == 0) sound(c, SoundEvents.f_11737_, 6, 1.6f);
                return false;
            }
            int f = st - SWEEP; // the beams converge on the centre
            if (f < MEET) {
                for (int i = 0; i < N; i++)
                    kit.ray(10 + i, gemAt, spot[i].m_165921_(c, ease((f + 1) / (double) MEET)), 0.5 + 0.1 * f, 1, 1);
                return false;
            }
            if (f == MEET) {
                // At convergence the seven beams are hidden and spear slot 30 is drawn at 1.2
                // times the gem size.
                for (int i = 0; i < N; i++) kit.ray(10 + i, gemAt, gemAt, 0, 0, 1);
                kit.ray(30, gemAt, c, gemR * 1.2, 1, 1); // the final spear
                impact(c.m_82520_(0, 1, 0), 7 + power, 4, LILAC, true);
                CrystalTasks.shatter(this, c.m_82520_(0, 2, 0), 5.0F);
                // The final blast reaches 12+power blocks and deals 80+30*power.
                hitAll(c, 12 + power, 80 + 30 * power, 1.6, 1.2);
                for (int i = 0; i < 30; i++) {
                    double a = r.m_188500_() * Math.PI * 2, rr = Math.sqrt(r.m_188500_()) * 10;
                    CrystalTasks.crystalGround(this, c.f_82479_ + Math.cos(a) * rr, c.f_82481_ + Math.sin(a) * rr, c.f_82480_ + 4, 0.3f);
                }
                sound(c, SoundEvents.f_11739_, 8, 0.6f);
            }
            // Four ticks after the spear, it and the sky ray are hidden and the gem shatters.
            if (f == MEET + 4) {
                kit.ray(30, gemAt, gemAt, 0, 0, 1);
                kit.ray(1, gemAt, gemAt, 0, 0, 1);
                CrystalTasks.shatter(this, gemAt, (float) gemR * 2);
            }
            return f >= MEET + 8;
        }
    }

    /**
     * 5 - Prismatic Eclipse: a crystal field spreads around the user under a dome while an eclipse
     * descends; a ring of prisms sends beams sweeping over the field, encasing whatever they touch,
     * then one beam falls from the sun and everything shatters at once.
     */
    public static class Eclipse extends AwBase {
        Model.Prismatic kit;
        /**
         * c is the user's position at cast, not snapped to ground; R is the field radius,
         * 48+4*power.
         */
        Vec3 c, sun; double R;
        final List<LivingEntity> caught = new ArrayList<>();
        /**
         * Encasing slots start at 100, one per caught entity in catch order.
         */
        final Map<UUID, Integer> part = new HashMap<>();
        final Vec3[] prism = new Vec3[12];
        /**
         * Phase lengths total 44+90+34 = 168 ticks, the same as the effect given to the user at
         * cast.
         */
        static final int FORM = 44, CROWN = 90, FIN = 34, RING = 12;

        public Eclipse(ServerLevel l, LivingEntity p, float s) { super(l, p, s); }
        boolean persistent() { return true; }

        /**
         * Each entity is caught once, keyed by UUID, so repeated beam contact neither re-adds it
         * nor replays the shatter.
         */
        void catchIt(LivingEntity e) {
            if (!part.containsKey(e.m_20148_())) {
                part.put(e.m_20148_(), 100 + caught.size());
                caught.add(e);
                CrystalTasks.shatter(this, mid(e), 1.2f);
            }
        }

        boolean run() {
            budget = 3000;
            player.f_19789_ = 0; // no fall damage while casting

            if (t == 0) {
                kit = fx(new Model.Prismatic(lv));
                c = player.m_20182_();
                R = 48 + 4 * power;
                Big.announce(lv, "message.dorlelia.aw_prismatic_eclipse", ChatFormatting.LIGHT_PURPLE);
                // 168 ticks spans exactly FORM + CROWN + FIN, so the effect lasts the whole cast.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 168, 3, false, false));
                sound(c, SoundEvents.f_276532_, 16, 0.4f);
                sound(c, SoundEvents.f_11736_, 16, 0.5f);
                Big.shakeAll(lv, c, R * 2, 8, 40);
            }
            double orbit = 34 + 0.4 * power; // final height of the sun above the centre
            // m counts ticks since the field formed and fm ticks since the crown ended; both are
            // negative before their phase.
            int m = t - FORM, fm = m - CROWN;
            double k = ease((t + 1) / (double) FORM);
            // The sun descends from 140 to orbit over FORM, reaching it at t = 43; with power 0
            // that height is 34.
            sun = c.m_82520_(0, 140 - (140 - orbit) * k, 0); // the sun descends

            // Dome, eclipse, gem and prisms are drawn until fm = 8, the tick they are hidden.
            if (fm < 8) {
                kit.shell(0, c, R, k, 2); // the dome
                kit.eclipse(1, sun, 14 + power, k, new Vec3(0, -1, 0.15), 1);
                kit.gem(2, sun.m_82520_(0, -2, 0), 4 + 0.3 * power, t * 0.03, 0, UP, 1);
                for (int i = 0; i < RING; i++) {
                    double a = i * Math.PI * 2 / RING + t * 0.012;
                    // Prisms circle at half the radius, rising to 4 + (orbit-12)*k and turning
                    // 0.012 rad per tick.
                    prism[i] = c.m_82520_(Math.cos(a) * R * 0.5, 4 + (orbit - 12) * k, Math.sin(a) * R * 0.5);
                    kit.prism(10 + i, prism[i], 1.6 * k, t * 0.1 + i, 1, 1);
                }
            }
            if (t < FORM) { // the crystal field spreads outward
                // Each tick fills the ring from r0 to r1 with 0.3 crystals per square block plus
                // 10, capped at 500; with R = 48 that is 11 at t = 0 and about 107 at t = 43.
                double r0 = R * t / (double) FORM, r1 = R * (t + 1) / (double) FORM;
                int n = (int) Math.min(500, Math.PI * (r1 * r1 - r0 * r0) * 0.3 + 10);
                for (int i = 0; i < n; i++) {
                    double a = r.m_188500_() * Math.PI * 2,
                            rr = Math.sqrt(r0 * r0 + r.m_188500_() * (r1 * r1 - r0 * r0));
                    CrystalTasks.crystalGround(this, c.f_82479_ + Math.cos(a) * rr, c.f_82481_ + Math.sin(a) * rr, c.f_82480_, 0.06f);
                }
                if (t % 5 == 0)
                    MeshFx.ring(lv, c.m_82520_(0, 0.4, 0), UP, (float) r0, (float) r1 + 2, 0.4f, 10,
                            RAINBOW[(t / 5) % RAINBOW.length]);
                if (t % 8 == 0) sound(c, SoundEvents.f_144243_, 12, 0.4f + t * 0.01f);
                return false;
            }
            if (m < CROWN) { // beams from the prisms sweep the field
                for (int i = 0; i < RING; i++) {
                    // Even and odd beams sweep in opposite directions, each reaching between 0.1R
                    // and 0.9R.
                    double a = i * Math.PI * 2 / RING + m * 0.03 * (i % 2 == 0 ? 1 : -1),
                            rr = R * (0.1 + 0.8 * (0.5 + 0.5 * Math.sin(m * 0.06 + i * 0.7)));
                    Vec3 sp = ground(c.f_82479_ + Math.cos(a) * rr, c.f_82481_ + Math.sin(a) * rr, c.f_82480_ + 8);
                    kit.ray(30 + i, sun, prism[i], 0.45, 1, 1);
                    kit.ray(50 + i, prism[i], sp, 0.75, 1, 1);
                    // Beams alternate ticks, so each beam catches foes only every other tick.
                    if (m % 2 == i % 2) {
                        for (LivingEntity e : foes(sp.m_82520_(0, 1, 0), 3.5)) catchIt(e);
                        if (m % 6 == 0) {
                            MeshFx.ring(lv, sp.m_82520_(0, 0.2, 0), UP, 0.5f, 4, 0.2f, 6, RAINBOW[i % RAINBOW.length]);
                            CrystalTasks.crystalGround(this, sp.f_82479_, sp.f_82481_, sp.f_82480_ + 2, 0.2f);
                        }
                    }
                }
                for (LivingEntity e : caught) { // the caught stay encased
                    if (!e.m_6084_()) continue;
                    CrystalTasks.encase(lv, e, 4);
                    Integer mm = part.get(e.m_20148_());
                    // Encasings are redrawn every third tick, and each caught foe takes 6+3*power
                    // every 10 ticks.
                    if (mm != null && m % 3 == 0)
                        kit.encase(mm, e.m_20182_(), e.m_20205_() * 1.6, e.m_20206_() * 1.15, 1, mm, 3);
                    if (m % 10 == 0) hit(e, 6 + 3 * power);
                }
                for (LivingEntity e : foes(c, R)) e.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 40, 0, false, false)); // and it steals their sight
                if (m % 10 == 0) sound(c, SoundEvents.f_11737_, 12, 0.5f + m * 0.01f);
                return false;
            }
            // On the first tick after the crown, all 24 prism beams are hidden and the one sun
            // beam is drawn.
            if (fm == 0) { // one beam from the sun down to the centre
                for (int i = 0; i < RING; i++) { kit.ray(30 + i, sun, sun, 0, 0, 1); kit.ray(50 + i, sun, sun, 0, 0, 1); }
                kit.ray(70, sun, c, 7 + 0.5 * power, 1, 1);
                Gfx.flash(lv, c.m_82520_(0, 4, 0), 50, 0xFFFFFF);
                sound(c, SoundEvents.f_11739_, 16, 0.4f);
            }
            // Eight ticks later, every remaining part is hidden and the shattering begins.
            if (fm == 8) {
                kit.ray(70, sun, sun, 0, 0, 1);
                kit.shell(0, c, 0, 0, 1);
                kit.eclipse(1, sun, 0, 0, UP, 1);
                kit.gem(2, sun, 0, 0, 0, UP, 1);
                for (int i = 0; i < RING; i++) { kit.prism(10 + i, prism[i], 0, 0, 0, 1); CrystalTasks.shatter(this, prism[i], 4.0F); }
                for (int i = 0; i < 16; i++) {
                    double a = Math.PI * 2 * i / 16;
                    // 16 bursts sit at 0.8R around the centre and 0.35R up.
                    CrystalTasks.shatter(this, c.m_82520_(Math.cos(a) * R * 0.8, R * 0.35, Math.sin(a) * R * 0.8), 8.0F);
                }
                CrystalTasks.shatter(this, sun, 12.0F);
                for (LivingEntity e : caught) { // the encased shatter
                    Integer mm = part.get(e.m_20148_());
                    if (mm != null) kit.encase(mm, e.m_20182_(), 0, 0, 0, 0, 1);
                    if (!e.m_6084_()) continue;
                    CrystalTasks.shatter(this, mid(e), Math.max(1.5f, e.m_20206_()));
                    // Caught entities take 160+60*power wherever they now are, even outside the
                    // field.
                    hit(e, 160 + 60 * power);
                }
                // Uncaught foes within R take 60+20*power; anyone ever caught is excluded, even if
                // it died before this tick.
                for (LivingEntity e : foes(c, R)) if (!part.containsKey(e.m_20148_())) hit(e, 60 + 20 * power); // the rest of the field
                ultimate(c.m_82520_(0, 1, 0), 14, 4, LILAC);
                sound(c, SoundEvents.f_11983_, 16, 0.4f);
                sound(c, SoundEvents.f_144242_, 16, 0.5f);
            }
            // The spell ends 34 ticks after the crown, at t = 168.
            return fm >= FIN;
        }
    }
}
