/*
 * Builds and runs six timed area abilities, each a subclass of AwBase whose run() is called
 * repeatedly against the inherited counter t and returns true once the ability is over. create
 * picks the ability from an id, each ability captures its positions and models when t is 0, and
 * later calls read that captured state to move effects, damage foes and break blocks. Two shared
 * helpers, heavy and rockBurst, supply the pinning debuff and the finishing explosion several
 * abilities reuse.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Zushi special abilities.
 *
 * <ul>
 *   <li><b>Moko</b> – a wave that travels forward, crushing foes in its path
 *   and splitting the ground.</li>
 *   <li><b>Press</b> – pins the targets around the player down, crushes them
 *   repeatedly, then finishes with a rock burst.</li>
 *   <li><b>GravityBall</b> – a sphere grows from earth pulled up around it,
 *   then is launched and leaves a crater on impact.</li>
 *   <li><b>Orbit</b> – six rocks orbit the player, striking anything nearby,
 *   then launch one by one at the nearest enemy.</li>
 *   <li><b>Reverse</b> – everything in a field is lifted, stones levitate,
 *   followed by a huge downward crush.</li>
 *   <li><b>Starfall</b> – meteors rain toward a point, then a planet falls
 *   onto it.</li>
 * </ul>
 */
public final class AwZushi {

    /** Violet (ARGB) used for the Zushi effects. */
    static final int VIOLET = 0xFF8A6BFF;

    private AwZushi() {}

    // =====================================================================
    // Dispatch
    // =====================================================================
    static QuakeTasks.Task create(int abilityId, ServerLevel level, LivingEntity owner,
                                  float power) {
        // Ids 0 to 4 select a specific ability; any other id, negative or above 4, falls through
        // to Starfall.
        return switch (abilityId) {
            case 0 -> new Moko(level, owner, power);
            case 1 -> new Press(level, owner, power);
            case 2 -> new GravityBall(level, owner, power);
            case 3 -> new Orbit(level, owner, power);
            case 4 -> new Reverse(level, owner, power);
            default -> new Starfall(level, owner, power);
        };
    }

    /** Apply the common "heavy" debuff: strong slowness plus an extreme jump effect. */
    static void heavy(LivingEntity le, int ticks) {
        // Both effects use ambient and visible flags of false, so no effect particles are shown;
        // amplifiers are 5 and 200, and callers that reapply this every tick, as Press does, keep
        // the effects topped up.
        le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 5, false, false));
        le.m_7292_(new MobEffectInstance(MobEffects.f_19603_, ticks, 200, false, false));
    }

    /** Common finishing impact used by several abilities. */
    static void rockBurst(AwBase task, Vec3 center, float radius, float damage) {
        // The final impact flag is true only for radii of at least 3.5, and the damage area is 1.4
        // times the visual radius, e.g. 3.5 gives 4.9; Press and Reverse pass damage 0 because
        // they deal their own hit just before calling this.
        task.impact(center, radius, 6, VIOLET, radius >= 3.5f);
        task.hitAll(center, radius * 1.4, damage, 1.7, 0.7);
        task.sound(center, SoundEvents.f_11913_, 3f, 0.7f);
        task.sound(center, SoundEvents.f_12442_, 3f, 0.5f);
    }

    // =====================================================================
    // Moko – forward destruction wave
    // =====================================================================
    public static class Moko extends AwBase {
        /**
         * Wave start, one block above the player, fixed at t 0 so the wave does not follow the
         * player afterwards.
         */
        Vec3 origin;
        Vec3 dir;
        /**
         * Masking with 0x7fffffff keeps the id non-negative; it ties the MeshFx.flying model to
         * this wave instance.
         */
        final int id = (int) (System.nanoTime() & 0x7fffffff);

        public Moko(ServerLevel level, LivingEntity owner, float power) { super(level, owner, power); }
        @Override boolean persistent() { return true; }

        @Override
        boolean run() {
            if (t == 0) {
                origin = player.m_20182_().m_82520_(0, 1, 0);
                dir = flat();
                // The model moves 2.4 per step along dir, the same per-tick advance the wave front
                // uses below, so the visual stays level with the damage zone.
                MeshFx.flying(lv, id, origin.m_82549_(dir.m_82490_(2.0)), dir.m_82490_(2.4),
                        new Vec3(-dir.f_82481_, 0, dir.f_82479_), UP.m_82490_(-1), 5f, 0.12f, 2, 18);
                sound(origin, SoundEvents.f_12317_, 3f, 0.5f);
                sound(origin, SoundEvents.f_215772_, 2f, 1.5f);
            }

            // The front advances 2.4 blocks per tick and slowly widens: at t 10 dist is 26 and
            // width 5.3; at the last step, t 17, dist is 42.8 and the tip sits at 45.2.
            double dist = 2.0 + t * 2.4;
            double width = 4.5 + t * 0.08;
            Vec3 tip = origin.m_82549_(dir.m_82490_(dist + 2.4));

            // Damage everything caught in the wave
            for (LivingEntity le : foes(tip, width)) {
                // hitOnce.add is false for an entity already recorded, so each foe takes the
                // wave's damage, debuff and downward knock at most once even though it may sit
                // inside the front for several ticks.
                if (hitOnce.add(le.m_20148_())) {
                    hit(le, 16f + power * 8f);
                    heavy(le, 60);
                    knock(le, new Vec3(0, -1.2, 0));
                    MeshFx.ring(lv, le.m_20182_().m_82520_(0, 0.2, 0), UP, 0.3f, 2.5f, 0.3f, 8, VIOLET);
                }
            }

            // Each tick cracks the slice from dist to dist + 2.4, exactly the distance the front
            // moved, so successive slices join without gaps or overlap; the ground is searched
            // once from the origin height.
            fissureStep(ground(origin.f_82479_, origin.f_82481_, origin.f_82480_ - 1), dir, dist, dist + 2.4,
                    1.6, 4, 0f);

            // The face of the wave itself
            Fx.send(lv, ZushiTasks.VIOLET, tip.f_82479_, tip.f_82480_ - 0.6, tip.f_82481_, 6, 0.8, 0.3, 0.8, 0.02);

            // Finishes after the call at t 17, giving 18 steps of travel.
            return t >= 17;
        }
    }

    // =====================================================================
    // Press – pin and crush
    // =====================================================================
    public static class Press extends AwBase {
        /**
         * Targets are gathered once at t 0; later steps only reapply effects to this list and skip
         * members whose m_6084_ is false.
         */
        final List<LivingEntity> held = new ArrayList<>();

        public Press(ServerLevel level, LivingEntity owner, float power) { super(level, owner, power); }
        @Override boolean persistent() { return true; }

        @Override
        boolean run() {
            if (t == 0) {
                // Collect the targets around the player
                held.addAll(targets(player.m_20182_(), 28, 16));
                // With nothing to hold the ability ends on its first step after telling the
                // player.
                if (held.isEmpty()) { tell("message.dorlelia.no_target"); return true; }
                sound(player.m_20182_(), SoundEvents.f_215772_, 4f, 0.5f);
                MeshFx.shock(lv, player.m_20182_().m_82520_(0, 1, 0), 0.5f, 20f, 12, VIOLET);
            }

            for (LivingEntity le : held) {
                if (!le.m_6084_()) continue;
                // Pin them down with the heavy debuff and a downward push
                heavy(le, 20);
                knock(le, new Vec3(0, -1.0, 0));
                Vec3 pos = le.m_20182_();
                // Descending mesh rings
                if (t % 4 == 0) {
                    // Rings are spawned at t multiples of 4, whose t % 12 values cycle 0, 4, 8,
                    // giving heights 3.5, 2.5 and 1.5 above the target, a repeating downward
                    // sweep.
                    MeshFx.ring(lv, pos.m_82520_(0, 3.5 - (t % 12) * 0.25, 0), UP, 1.4f, 0.3f, 0.4f, 6, VIOLET);
                }
                // The "press": repeated crushing in place
                if (t % 10 == 5) {
                    // Crush hits land at t 5, 15, 25, 35 and 45, five in all.
                    hit(le, 5f + power * 3f);
                    BlockPos gp = BlockPos.m_274446_(pos).m_7495_();
                    // Ground breaking stops after t 35, so only the first four crushes disturb the
                    // 3x3 block area under each target; a block that cannot be thrown is erased
                    // instead.
                    if (t < 40) {
                        for (int gx = -1; gx <= 1; gx++)
                            for (int gz = -1; gz <= 1; gz++) {
                                BlockPos bp = gp.m_7918_(gx, 0, gz);
                                if (!throwBlock(bp, new Vec3(gx * 0.3, 0.4, gz * 0.3))) erase(bp);
                            }
                    }
                    Fx.send(lv, ZushiTasks.ROCK, pos.f_82479_, pos.f_82480_, pos.f_82481_, 12, 0.8, 0.1, 0.8, 0.05);
                    sound(pos, SoundEvents.f_12442_, 2f, 0.5f);
                }
            }
            // Periodic ground shake around the player
            if (t % 12 == 0) Big.shakeAll(lv, player.m_20182_(), 30, 2f, 8);

            // Holds until t 50, then every still-living target takes the finishing hit and a
            // 3.5-radius burst, which turns on rockBurst's large-impact flag.
            if (t < 50) return false;
            // The finish
            for (LivingEntity le : held) {
                if (!le.m_6084_()) continue;
                hit(le, 18f + power * 9f);
                rockBurst(this, le.m_20182_().m_82520_(0, 0.5, 0), 3.5f, 0);
            }
            return true;
        }
    }

    // =====================================================================
    // GravityBall – growing sphere, then launched
    // =====================================================================
    public static class GravityBall extends AwBase {
        Model.Planet ball;
        Vec3 core;
        Homer homer;

        /**
         * Number of forming steps; the sphere grows for t 0 to 25 and launches at t 26.
         */
        static final int FORM = 26;

        public GravityBall(ServerLevel level, LivingEntity owner, float power) { super(level, owner, power); }
        @Override boolean persistent() { return true; }

        @Override
        boolean run() {
            // Set on every call, not only at t 0.
            budget = 2000;
            if (t == 0) {
                // The sphere forms eight blocks ahead on the horizontal facing and eight above the
                // player, fixed at t 0.
                core = player.m_20182_().m_82549_(flat().m_82490_(8.0)).m_82520_(0, 8, 0);
                ball = fx(new Model.Planet(lv, 3));
                this.sound(core, SoundEvents.f_11736_, 3f, 0.5f);
            }

            if (t < FORM) {
                // Forming: pull blocks from the ground around the core
                // into the growing sphere.
                double radius = 0.6 + (4.2 + power) * t / FORM;
                ball.at(core, radius, t * 0.1, 0.5, 1);
                for (int i = 0; i < 6; i++) {
                    double a = r.m_188500_() * Math.PI * 2;
                    // Six random points per tick in a band 4 to 12 blocks from the core; the
                    // ground search starts five below the core.
                    double d = 4 + r.m_188500_() * 8;
                    Vec3 from = ground(core.f_82479_ + Math.cos(a) * d, core.f_82481_ + Math.sin(a) * d, core.f_82480_ - 5);
                    BlockPos bp = BlockPos.m_274446_(from).m_7495_();
                    // The block is thrown along the unit vector toward the core at speed 0.9 with
                    // 0.3 added upward; if throwing fails it is erased, so the ground is stripped
                    // either way.
                    if (!throwBlock(bp, core.m_82546_(from).m_82541_().m_82490_(0.9).m_82520_(0, 0.3, 0))) erase(bp);
                }
                if (t % 4 == 0) MeshFx.ring(lv, core, UP, (float) radius * 3, (float) radius, 0.3f, 5, VIOLET);
                if (t % 5 == 0) this.sound(core, SoundEvents.f_12442_, 3f, 0.5f);
                return false;
            }

            // The homer is created only on the first post-forming step, with the player's look
            // direction at that moment, so later aiming changes do not redirect the launch.
            if (homer == null) {
                homer = new Homer(core, look().m_82490_(1.4), 1.6, 0.12);
                this.sound(core, SoundEvents.f_215771_, 2f, 1.6f);
            }
            // step returns null while the ball is still travelling and the impact point once it
            // lands; the ball then holds a fixed radius of 4.8 + power.
            Vec3 impact = homer.step(5, 40, null, 2);
            ball.at(homer.pos, 4.8 + power, t * 0.15, 0.5, 1);
            Fx.send(lv, ZushiTasks.ROCK, homer.pos.f_82479_, homer.pos.f_82480_, homer.pos.f_82481_, 4, 1, 1, 1, 0.02);

            if (impact == null) return false;
            // Impact deals 32 + 16 * power within 1.4 * (7 + power) and leaves a crater whose
            // radius grows with power.
            rockBurst(this, impact, 7f + power, 32f + power * 16f);
            QuakeTasks.add(new Big.Crater(lv, player, ground(impact.f_82479_, impact.f_82481_, impact.f_82480_),
                    6 + power * 1.5, 4, 4, 0.25f, Blocks.f_152551_.m_49966_(), 0));
            return true;
        }
    }

    // =====================================================================
    // Orbit – orbiting rocks launched one by one
    // =====================================================================
    public static class Orbit extends AwBase {
        /**
         * A slot is set to null once its rock launches, so orbit and hit logic skip it and the end
         * check sees it as gone.
         */
        final List<Model.Planet> rocks = new ArrayList<>();
        // Each launched stone drags its own model: {planet, homer}
        final List<Object[]> flying = new ArrayList<>();

        public Orbit(ServerLevel level, LivingEntity owner, float power) { super(level, owner, power); }
        @Override boolean persistent() { return true; }

        @Override
        boolean run() {
            if (t == 0) {
                // Sizes alternate 3 and 5 for even and odd slots.
                for (int i = 0; i < 6; i++) rocks.add(fx(new Model.Planet(lv, i % 2 == 0 ? 3 : 5)));
                this.sound(player.m_20182_(), SoundEvents.f_12447_, 3f, 0.5f);
            }

            // The six rocks orbit the player
            Vec3 pivot0 = player.m_20182_().m_82520_(0, 1.2, 0);
            for (int i = 0; i < rocks.size(); i++) {
                Model.Planet pl = rocks.get(i);
                if (pl == null) continue;
                // Slots are spaced pi/3 apart, so the six rocks are evenly spread on a six-block
                // circle and advance 0.22 radians per tick, with a vertical bob of up to 1.2.
                double a = t * 0.22 + i * Math.PI / 3;
                double dist = 6.0;
                Vec3 p = pivot0.m_82520_(Math.cos(a) * dist, Math.sin(t * 0.15 + i) * 1.2, Math.sin(a) * dist);
                pl.at(p, 1.3 + power * 0.2, t * 0.1, 0.6, 1);
                // Orbiting stones strike anything they skim
                for (LivingEntity le : foes(p, 2.6)) {
                    // A foe near a rock is hit only on ticks divisible by 4, and a foe near two
                    // rocks on such a tick is hit by both; knockback points away from the pivot
                    // with 0.4 lift.
                    if (t % 4 == 0) {
                        hit(le, 6f + power * 3f);
                        knock(le, le.m_20182_().m_82546_(pivot0).m_82541_().m_82490_(1.2).m_82520_(0, 0.4, 0));
                        this.sound(p, SoundEvents.f_12446_, 2f, 0.6f);
                    }
                }
                // Begin the sequential launch: one stone every 8 ticks after 1.2s
                if (t >= 24 && (t - 24) % 8 == 0 && (t - 24) / 8 == i) {
                    LivingEntity target = nearest(pivot0, 32, null);
                    if (target != null) {
                        // The homer starts at the rock's current orbit point aimed at the target's
                        // midpoint at speed 1.5; the planet model moves with it into flying.
                        flying.add(new Object[]{pl, new Homer(p, mid(target).m_82546_(p).m_82541_().m_82490_(1.5), 1.8, 0.2)});
                        rocks.set(i, null);
                        this.sound(p, SoundEvents.f_215771_, 1.5f, 1.8f);
                    }
                }
            }

            // Flying rocks home in one by one
            for (Object[] f : flying) {
                Homer h = (Homer) f[1];
                if (!h.alive) continue;
                // Returns the impact point when the rock lands, which triggers a burst of 16 + 8 *
                // power damage and removes the model.
                Vec3 hit = h.step(1.5, 30, null, 0);
                ((Model.Planet) f[0]).at(h.pos, 1.5, t * 0.15, 0.6, 1);
                if (hit != null) {
                    rockBurst(this, hit, 4f + power * 0.5f, 16f + power * 8f);
                    ((Model.Planet) f[0]).remove();
                }
            }

            // Before t 81 the ability ends once no rock is orbiting and no launched rock is alive.
            boolean active = rocks.stream().anyMatch(Objects::nonNull)
                    || flying.stream().anyMatch(f -> ((Homer) f[1]).alive);
            // After t 80, any rock that never launched is removed, and the ability waits only for
            // launched rocks still flying.
            if (t > 80) {
                // Safety: dispose any stone that never launched
                for (Model.Planet pl : rocks) if (pl != null) pl.remove();
                return flying.stream().noneMatch(f -> ((Homer) f[1]).alive);
            }
            return !active;
        }
    }

    // =====================================================================
    // Reverse – lift field, then crush
    // =====================================================================
    public static class Reverse extends AwBase {
        Vec3 center;
        double radius;
        /**
         * Lift phase length; the field rises for t 0 to 49 and the crush happens at t 50.
         */
        static final int UPT = 50;

        public Reverse(ServerLevel level, LivingEntity owner, float power) { super(level, owner, power); }
        @Override boolean persistent() { return true; }

        @Override
        boolean run() {
            budget = 2500;
            if (t == 0) {
                Vec3 a = aim(40);
                center = ground(a.f_82479_, a.f_82481_, a.f_82480_);
                // With power 0 the field is 16 blocks wide in radius, each power point adding 3.
                radius = 16 + power * 3;
                this.sound(center, SoundEvents.f_11738_, 4f, 0.5f);
            }

            if (t < UPT) {
                // Inside the field everything is lifted up to a ceiling
                // 18 blocks above the centre and hangs there.
                // Stones rip free and levitate too.
                if (t % 5 == 0) {
                    // The ring climbs 0.2 per tick, from 0.3 at t 0 to 9.3 at t 45, and is redrawn
                    // every fifth tick.
                    MeshFx.ring(lv, center.m_82520_(0, 0.3 + t * 0.2, 0), UP, (float) radius, (float) radius * 1.05f, 0.1f, 8, VIOLET);
                    Gfx.magicCircle(lv, center, radius, 0x8A6BFF, 6);
                }
                for (LivingEntity le : foes(center, radius + 2)) {
                    // foes searches a slightly larger area, and this check keeps only entities
                    // within the field's horizontal radius, making the field a vertical cylinder.
                    if (Math.hypot(le.m_20185_() - center.f_82479_, le.m_20189_() - center.f_82481_) > radius) continue;
                    // Upward speed is 0.35 until 18 blocks above the centre, then 0.02 so they
                    // hover; halving horizontal speed each tick damps any drift, and f_19789_ is
                    // reset every lift tick.
                    double ly = le.m_20186_() < center.f_82480_ + 18 ? 0.35 : 0.02;
                    knock(le, new Vec3(le.m_20184_().f_82479_ * 0.5, ly, le.m_20184_().f_82481_ * 0.5));
                    le.f_19789_ = 0;
                }
                if (t % 2 == 0) {
                    for (int i = 0; i < 8; i++) {
                        double a = r.m_188500_() * Math.PI * 2;
                        // Taking the square root of a uniform number spreads the eight points
                        // evenly over the disc's area instead of crowding them at the centre.
                        double d = Math.sqrt(r.m_188500_()) * radius;
                        BlockPos bp = BlockPos.m_274446_(ground(center.f_82479_ + Math.cos(a) * d, center.f_82481_ + Math.sin(a) * d, center.f_82480_)).m_7495_();
                        throwBlock(bp, new Vec3(0, 0.9 + r.m_188500_() * 0.6, 0));
                    }
                }
                if (t % 3 == 0) Fx.send(lv, ParticleTypes.f_123789_, center.f_82479_, center.f_82480_ + 2, center.f_82481_, 20, radius * 0.6, 2.0, radius * 0.6, 0.05);
                if (t % 10 == 0) this.sound(center, SoundEvents.f_11886_, 3f, 0.5f);
                return false;
            }

            // Field drops: a catastrophic crush on everything caught
            for (LivingEntity le : foes(center.m_82520_(0, 10, 0), radius + 18)) {
                knock(le, new Vec3(0, -4.0, 0));
                hit(le, 30f + power * 15f);
                le.f_19789_ = 0;
            }
            // The burst and crater both use 0.6 of the field radius, 9.6 at power 0; damage was
            // already dealt just above.
            rockBurst(this, center.m_82520_(0, 1, 0), (float) radius * 0.6f, 0);
            cataclysm(center.m_82520_(0, 1, 0), (float) radius * 0.5f, 6, VIOLET);
            MeshFx.shock(lv, center, 1f, (float) radius * 2, 14, VIOLET);
            QuakeTasks.add(new Big.Crater(lv, player, center, radius * 0.6, 3, 4, 0.1f, null, 0));
            Big.shakeAll(lv, center, 80, 10f, 20);
            return true;
        }
    }

    // =====================================================================
    // Starfall – ultimate
    // =====================================================================
    public static class Starfall extends AwBase {
        Vec3 center;
        /**
         * Strike count; strikes fall at t 0, 7, up to 77, and the last one, index 11, is the
         * planet rather than a meteor.
         */
        static final int N = 12;
        Model.Planet moon;
        /**
         * Stays -1 until the planet spawns; from then on the planet's descent is timed from this
         * tick.
         */
        int moonT = -1;
        double moonR;

        public Starfall(ServerLevel level, LivingEntity owner, float power) { super(level, owner, power); }
        @Override boolean persistent() { return true; }

        @Override
        boolean run() {
            if (t == 0) {
                Vec3 a = aim(70);
                center = ground(a.f_82479_, a.f_82481_, a.f_82480_);
                Big.announce(lv, "message.dorlelia.aw_starfall", ChatFormatting.LIGHT_PURPLE);
                this.sound(center, SoundEvents.f_215772_, 6f, 0.5f);
            }

            if (t % 3 == 0) Gfx.magicCircle(lv, center, 30, 0x8A6BFF, 4);
            // Everything in reach is slowly dragged toward the centre
            for (LivingEntity le : foes(center, 34)) {
                if (t % 2 == 0) {
                    // Pull is horizontal only and applies every other tick to foes more than two
                    // blocks out, since squared length above 4 means distance above 2; it adds
                    // 0.08 toward the centre to current velocity.
                    Vec3 pull = center.m_82546_(le.m_20182_()).m_82542_(1, 0, 1);
                    if (pull.m_82556_() > 4) knock(le, le.m_20184_().m_82549_(pull.m_82541_().m_82490_(0.08)));
                }
            }

            // The star field: one strike every 7 ticks, focusing in
            if (t % 7 == 0 && t / 7 < N) {
                int i = t / 7;
                boolean quake = i == N - 1;
                // Strikes spiral inward: offset 36 at i 0, 33 at i 1, down to 6 at i 10, and 0 for
                // the planet; each step turns the angle 2.1 radians.
                double off = quake ? 0 : 36 - i * 3;
                double a = i * 2.1;
                Vec3 strike = ground(center.f_82479_ + Math.cos(a) * off, center.f_82481_ + Math.sin(a) * off, center.f_82480_);
                // The meteor starts 70 up and 40 sideways at an angle 1.4 radians past the
                // strike's own, so it comes in on a slant.
                Vec3 sky = strike.m_82520_(Math.cos(a + 1.4) * 40, 70, Math.sin(a + 1.4) * 40);
                double big = quake ? 7f + power : 3.6 + power * 0.6;
                if (quake) {
                    // The last strike is a planet that descends onto the centre
                    moon = fx(new Model.Planet(lv, 3));
                    moonT = t;
                    moonR = 14f + power * 3;
                } else {
                    // Only non-final strikes reach here, so quake is false and the meteor gets 18,
                    // 3.6 + 0.6 * power, 5 + 0.5 * power, 0 and 26 + 12 * power.
                    QuakeTasks.add(new Big.Meteor(lv, player, sky, strike, quake ? 30 : 18, big,
                            quake ? 12f + power * 2 : 5 + power * 0.5,
                            quake ? 60 : 0, quake ? 90f + power * 40 : 26f + power * 12,
                            ZushiTasks.ROCK, ZushiTasks.HOT,
                            Blocks.f_50730_.m_49966_()));
                }
                this.sound(sky, SoundEvents.f_11874_, 6f, 0.4f);
            }

            // The planet descends onto the centre over 45 ticks
            if (moonT >= 0) {
                // The planet starts at t 77 and its progress f reaches 1 after 45 ticks, at t 122;
                // squaring f makes it start slow and speed up, e.g. f 0.5 has covered only a
                // quarter of the path.
                double f = Math.min(1, (t - moonT) / 45.0);
                Vec3 from = center.m_82520_(-60, 160, 30);
                Vec3 to = center.m_82520_(0, moonR * 0.5, 0);
                Vec3 pos = from.m_165921_(to, f * f);
                moon.at(pos, moonR, t * 0.02, 0.35, 1);
                if ((t - moonT) % 6 == 0) {
                    // Every sixth tick of the descent the shake strength grows with progress, from
                    // 2 at the start to 10 at landing.
                    Big.shakeAll(lv, center, 200, 2f + 8f * (float) f, 10);
                    this.sound(pos, SoundEvents.f_11874_, 12f, 0.3f);
                }
                for (LivingEntity le : foes(center, 40)) {
                    if (t % 3 == 0) knock(le, le.m_20184_().m_82549_(center.m_82546_(le.m_20182_())
                            .m_82542_(1, 0, 1).m_82541_().m_82490_(0.1)));
                }
                if (f >= 1) {
                    moon.remove();
                    ultimate(center.m_82520_(0, 2, 0), (float) moonR * 1.2f, 6, VIOLET);
                    // On landing every foe within 2.5 planet radii, 35 at power 0, takes 110 + 50
                    // * power damage and is thrown outward with 1.4 lift.
                    for (LivingEntity le : foes(center, moonR * 2.5)) {
                        hit(le, 110f + power * 50);
                        knock(le, le.m_20182_().m_82546_(center).m_82541_().m_82490_(2.5).m_82520_(0, 1.4, 0));
                    }
                    QuakeTasks.add(new Big.Crater(lv, player, center, moonR * 1.3, moonR * 0.6, 12, 0.05f,
                            Blocks.f_50730_.m_49966_(), 0.1f));
                    return true;
                }
                return false;
            }
            // This time limit applies only before the planet spawns; once moonT is set, the branch
            // above decides when Starfall ends.
            return t >= 12 * 12;
        }
    }
}
