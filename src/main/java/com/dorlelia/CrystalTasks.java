/*
 * Builds and drives the crystal spells, each a Base subclass whose run() reads the counter t to
 * choose its phase and returns true from its last phase. Most schedules follow the same pattern:
 * set-up at t 0, then a growing or holding phase, then a release or fade. Each spell stores a
 * Model.Prismatic kit on its first call and reuses it for all drawing. Shared static helpers add
 * sparkle and shatter effects, freeze entities, and place crystal blocks while drawing down the
 * task's budget field. Damage always passes through Base.hit, and the mark MirrorShield writes is
 * read back by mirrored and reflect.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Crystal abilities: Prism Laser Array, Crystal Spike Line, Crystallize, Mirror Shield, Prism Cannon
 * and the Crystal Cathedral. {@link #create} builds the basic task for an ability index; the storm,
 * field and grand variants are built with their constructor flag set.
 */
public final class CrystalTasks {

    private CrystalTasks() {}

    /**
     * Maps an ability index to its basic task: 0 to 4 pick the five explicit cases, and any other
     * value, negative ones included, falls through to the Cathedral. Every case built here passes
     * false for the variant flag, so the storm, field and grand forms only come from calling their
     * constructors directly.
     */
    static QuakeTasks.Task create(int op, ServerLevel lv, LivingEntity caster, float power) {
        return switch (op) {
            case 0 -> new PrismLasers(lv, caster, power, false);
            case 1 -> new Spikes(lv, caster, power);
            case 2 -> new Crystallize(lv, caster, power, false);
            case 3 -> new MirrorShield(lv, caster, power);
            case 4 -> new Cannon(lv, caster, power, false);
            default -> new Cathedral(lv, caster, power, false);
        };
    }

    abstract static class Base extends AwBase {
        Base(ServerLevel lv, LivingEntity caster, float power) {
            super(lv, caster, power);
        }

        /**
         * All spell damage funnels through this override. It sets f_19802_ on the target to 0 and
         * then defers to Big.dmg. The variant overrides below scale the raw amount first and then
         * come here, and reflect sets the same field on its source in the same way.
         */
        @Override
        float hit(LivingEntity target, float base) {
            target.f_19802_ = 0;
            return Big.dmg(this, target, base);
        }
    }

    /**
     * Colour values handed to MeshFx ring and shock calls. glitter picks a RAINBOW entry at
     * random, while the Cathedral's growth rings step through the array in order, one entry per
     * five calls.
     */
    static final int LILAC = -2569985, PINK = -18200, AQUA = -5705473, WHITE = -1;
    static final int[] RAINBOW = {-30054, -16262, -3958, -6623072, -7675649, -6644993, -2581761};
    /**
     * Persistent-data key holding the absolute end time written by MirrorShield; mirrored compares
     * it with the level's current m_46467_() value.
     */
    public static final String MIRROR = "dorlelia_mirror_until";

    /** A few glitter sparkles and a small rainbow ring at a point. */
    static void glitter(AwBase me, Vec3 at, float r) {
        // Particle counts grow with r: r 1.2 gives (int)(6 + 4.8) = 10 of the first kind and
        // (int)(4 + 3.6) = 7 of the second, spread by half and four tenths of r.
        Fx.send(me.lv, ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_, (int) (6 + r * 4), r * .5, r * .5, r * .5, .06);
        Fx.send(me.lv, ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_, (int) (4 + r * 3), r * .4, r * .4, r * .4, .1);
        // The ring's axis mixes random x and z with a constant 1 in y, so it stays mostly flat but
        // tilts a little on each call.
        MeshFx.ring(me.lv, at, new Vec3(me.r.m_188583_(), 1, me.r.m_188583_()).m_82541_(), .2f, r * 1.6f, .15f, 8, RAINBOW[me.r.m_188503_(RAINBOW.length)]);
    }

    /**
     * Heavier burst used when caged foes break at the end of Crystallize and the Cathedral. It
     * calls glitter at 1.5 times r and adds a white shock wave three times r wide, three slashes
     * on random axes, and 20 + 10r block particles. Two sounds follow, the first with a pitch
     * varied between .8 and 1.2.
     */
    static void shatter(AwBase me, Vec3 at, float r) {
        glitter(me, at, r * 1.5f);
        MeshFx.shock(me.lv, at, .3f, r * 3f, 10, WHITE);
        for (int i = 0; i < 3; i++)
            MeshFx.slash(me.lv, at, new Vec3(me.r.m_188583_(), me.r.m_188583_(), me.r.m_188583_()).m_82541_(),
                    new Vec3(me.r.m_188583_(), 0, me.r.m_188583_()).m_82541_(), r, 4, 6);
        Fx.send(me.lv, new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152490_.m_49966_()),
                at.f_82479_, at.f_82480_, at.f_82481_, (int) (20 + r * 10), r * .5, r * .5, r * .5, .3);
        me.sound(at, SoundEvents.f_11983_, 3f, .8f + me.r.m_188501_() * .4f);
        me.sound(at, SoundEvents.f_144050_, 3f, .7f);
    }

    /** Freezes an entity in place for {@code ticks}: a frozen-until mark, heavy slowness, a jump
     * effect and weakness, and its motion and pathing stopped. A Mahoraga adapted to crystal (stage 2+)
     * is immune. */
    static void encase(ServerLevel lv, LivingEntity e, int ticks) {
        // The Mahoraga check comes first, so an adapted one receives neither the mark nor any
        // effect.
        if (e instanceof Mahoraga mh && mh.stage.getOrDefault("crystal", 0) >= 2) return;
        // The mark stores an absolute end time, the current m_46467_() plus ticks. Callers that
        // renew it on every call, as Crystallize and the Cathedral do with 4, keep pushing that
        // end forward.
        e.getPersistentData().m_128356_("dorlelia_frozen_until", lv.m_46467_() + ticks);
        e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 9, false, false));
        e.m_7292_(new MobEffectInstance(MobEffects.f_19603_, ticks, 200, false, false));
        e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ticks, 9, false, false));
        // Only a downward vertical component survives, so a frozen entity can still drop but
        // cannot keep rising or drifting sideways.
        e.m_20334_(0, Math.min(0, e.m_20184_().f_82480_), 0);
        e.f_19864_ = true;
        if (e instanceof Mob mob) mob.m_21573_().m_26573_();
    }

    /** Turns the surface block at (x, z) into crystal and may sprout a cluster on top of it. */
    static void crystalGround(AwBase me, double x, double z, double y, float clusterChance) {
        // The three coordinates are floored to block coordinates before the surface lookup, in the
        // x, z, y order this method's own signature uses.
        int gy = Fx.surfaceY(me.lv, (int) Math.floor(x), (int) Math.floor(z), (int) Math.floor(y));
        BlockPos p = BlockPos.m_274561_(x, gy, z);
        BlockState cur = me.lv.m_8055_(p);
        // Air, blocks that Fx.breakable rejects, and a budget at or below 0 all end the call
        // before anything is placed. Because the test is <= 0, a budget of 1 still places one
        // block and is left at -1.
        if (cur.m_60795_() || !Fx.breakable(me.lv, p, cur) || me.budget <= 0) return;
        me.budget -= 2;
        // One roll picks the block: below .55 gives the first kind (55 percent), below .8 the
        // second (25 percent), and anything else the third (20 percent).
        float roll = me.r.m_188501_();
        me.lv.m_7731_(p, roll < .55f ? Blocks.f_152490_.m_49966_() : roll < .8f ? Blocks.f_152497_.m_49966_() : Blocks.f_50472_.m_49966_(), 2);
        BlockPos up = p.m_7494_();
        // The cluster takes a second, independent roll against clusterChance and only lands where
        // the block above passes m_247087_(). It always faces up and costs no budget.
        if (me.r.m_188501_() < clusterChance && me.lv.m_8055_(up).m_247087_())
            me.lv.m_7731_(up, (me.r.m_188499_() ? Blocks.f_152492_ : Blocks.f_152493_).m_49966_()
                    .m_61124_(AmethystClusterBlock.f_152006_, Direction.UP), 2);
    }

    /**
     * Stacks up to h crystal layers upward from the block containing at, using the alternate block
     * on every fifth layer (y 4, 9, 14 and so on). It stops at the first layer that is not empty,
     * does not pass m_247087_() and is not breakable, or once the budget runs out. Each placed
     * layer costs 2 budget. A cluster is then tried at height h, even if the column stopped lower.
     */
    static void crystalPillar(AwBase me, Vec3 at, int h) {
        BlockPos p = BlockPos.m_274446_(at);
        for (int y = 0; y < h && me.budget > 0; y++) {
            BlockPos q = p.m_6630_(y);
            BlockState s = me.lv.m_8055_(q);
            if (s.m_60795_() || s.m_247087_() || Fx.breakable(me.lv, q, s))
                me.lv.m_7731_(q, (y % 5 == 4 ? Blocks.f_152497_ : Blocks.f_152490_).m_49966_(), 2);
            else break;
            me.budget -= 2;
        }
        BlockPos top = p.m_6630_(h);
        if (me.lv.m_8055_(top).m_247087_())
            me.lv.m_7731_(top, Blocks.f_152492_.m_49966_().m_61124_(AmethystClusterBlock.f_152006_, Direction.UP), 2);
    }

    // ――――――――――――――――――――――――――――――――――――――――――――――― laser prisms ―――――――――――――――――――――――――――――――――――――――――――――――

    /** Prism Laser Array: hovering prisms fire periodic volleys of beams at nearby foes;
     * {@code storm} uses seven orbiting prisms, more volleys and more targets. */
    public static class PrismLasers extends Base {
        final boolean storm;
        Model.Prismatic kit;
        /**
         * Number of volleys before the task ends: 14 for storm, 3 otherwise.
         */
        final int VOLLEYS;

        public PrismLasers(ServerLevel lv, LivingEntity c, float p, boolean storm) {
            super(lv, c, p);
            this.storm = storm;
            this.VOLLEYS = storm ? 14 : 3;
        }

        @Override
        boolean persistent() {
            return true;
        }

        /** The storm variant hits harder, more so when cast by a player. */
        @Override
        float hit(LivingEntity t, float raw) {
            // Example: a player-cast storm bolt of 12 + 6 raw at power 1 becomes 18 × 1.6 = 28.8
            // before Base.hit, while a non-player caster deals 18 × 1.15 = 20.7.
            return storm ? super.hit(t, raw * (player instanceof Player ? 1.6f : 1.15f)) : super.hit(t, raw);
        }

        /**
         * Position of prism i out of n. A single prism sits beside the eye, 0.9 along the negative
         * of side() and 0.9 higher. Several prisms are spaced evenly round a 3.2-block circle
         * about the caster, which turns .12 radians per step of t, and each bobs ±0.4 in height on
         * its own phase.
         */
        Vec3 prismAt(int i, int n) {
            if (n == 1) return eye().m_82549_(side().m_82490_(-.9)).m_82520_(0, .9, 0);
            double a = t * .12 + i * Math.PI * 2 / n;
            return player.m_20182_().m_82520_(Math.cos(a) * 3.2, player.m_20206_() + .8 + Math.sin(t * .1 + i) * .4, Math.sin(a) * 3.2);
        }

        @Override
        boolean run() {
            // One prism for the basic form, seven for storm, all redrawn on every call so they
            // follow the caster.
            int n = storm ? 7 : 1;
            if (t == 0) {
                // The kit is created only at t 0 and reused afterwards, so the first call must
                // come with t 0.
                kit = fx(new Model.Prismatic(lv));
                sound(player.m_20182_(), SoundEvents.f_276532_, 3f, 1.4f);
            }
            for (int i = 0; i < n; i++) kit.prism(i, prismAt(i, n), storm ? .7 : .55, t * .08 + i, 1, 1);
            // b counts from t 8, and a volley fires whenever b is a multiple of every while fewer
            // than VOLLEYS have gone. Basic (every 8, 3 volleys) fires at t 8, 16 and 24 and
            // returns true at t 32. Storm (every 6, 14 volleys) fires from t 8 to t 86 and ends at
            // t 92.
            int every = storm ? 6 : 8, b = t - 8;
            if (b >= 0 && b % every == 0 && b / every < VOLLEYS) {
                List<LivingEntity> tg = targets(player.m_20182_(), storm ? 48 : 40, storm ? 14 : 7);
                // At least one bolt fires even with no targets; it is then drawn toward a point 30
                // blocks along the look direction and hits nothing. Bolt i comes from prism i % n,
                // so with seven storm prisms and 14 targets each prism fires twice, and beam slots
                // run from 100 up to 113.
                int bolts = Math.max(1, tg.size());
                for (int i = 0; i < bolts; i++) {
                    Vec3 from = prismAt(i % n, n);
                    Vec3 to = tg.isEmpty() ? eye().m_82549_(look().m_82490_(30)) : mid(tg.get(i));
                    kit.ray(100 + i, from, to, storm ? .32 : .26, 1, 1);
                    if (!tg.isEmpty()) {
                        // At power 1, basic volley damage is 14 + 8 = 22 per target and storm
                        // damage is 12 + 6 = 18 before its multiplier in hit.
                        hit(tg.get(i), storm ? 12f + 6f * power : 14f + 8f * power);
                        glitter(this, to, 1.2f);
                    }
                }
                sound(player.m_20182_(), SoundEvents.f_144243_, 4f, 1.2f + r.m_188501_() * .6f);
                sound(player.m_20182_(), SoundEvents.f_11739_, 1.5f, 1.8f);
            } else if (b >= 0 && b % every == 3)
                for (int i = 0; i < 14; i++) kit.ray(100 + i, player.m_20182_(), player.m_20182_(), 0, 0, 1);
            return b >= every * VOLLEYS;
        }
    }

    // ――――――――――――――――――――――――――――――――――――――――――――――― spikes ―――――――――――――――――――――――――――――――――――――――――――――――

    /** Crystal Spike Line: a wavering line of crystal spires streaks along the ground toward the aim,
     * launching each foe it passes once, then the spires collapse. */
    public static class Spikes extends Base {
        Model.Prismatic kit;
        Vec3 dir, from;
        double s = 0;
        int parts = 0;
        /**
         * UUIDs already struck. Each foe is hit and launched only once per cast, even though
         * consecutive spires overlap their 2.4-block search radii.
         */
        final Set<UUID> once = new HashSet<>();

        public Spikes(ServerLevel lv, LivingEntity c, float p) {
            super(lv, c, p);
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            // The block budget is reset to 400 on every call, so crystalGround's limit applies per
            // call rather than over the whole cast.
            budget = 400;
            if (t == 0) {
                kit = fx(new Model.Prismatic(lv));
                from = player.m_20182_();
                // The default direction is flat(). When aimed(40) finds a target, the direction
                // becomes the horizontal direction to that target instead. This is skipped if the
                // target is almost straight above or below (squared length .001 or less), where
                // the horizontal offset is too small to give a direction.
                dir = flat();
                LivingEntity a = aimed(40);
                if (a != null) {
                    Vec3 d = a.m_20182_().m_82546_(from).m_82542_(1, 0, 1);
                    if (d.m_82556_() > .001) dir = d.m_82541_();
                }
                sound(from, SoundEvents.f_276532_, 4f, .8f);
            }
            // Two spires are placed per call, 1.1 blocks apart, so s grows 2.2 per call. The line
            // stops after 16 calls at s 35.2, having used spire slots 0 to 31; until then run
            // returns false before reaching the collapse check.
            if (s < 34) {
                for (int i = 0; i < 2; i++) {
                    s += 1.1;
                    // The wobble is a horizontal offset perpendicular to dir, scaled by
                    // r.m_188583_() times 1.6, so spires wander to either side of the line.
                    Vec3 wob = new Vec3(-dir.f_82481_, 0, dir.f_82479_).m_82490_(r.m_188583_() * 1.6);
                    Vec3 at = from.m_82549_(dir.m_82490_(s)).m_82549_(wob);
                    Vec3 g = ground(at.f_82479_, at.f_82481_, at.f_82480_);
                    // Spires grow with power and distance: at s 33 the s term adds 2.64 blocks on
                    // top of 3 to 7 plus power.
                    double tall = 3 + r.m_188500_() * 4 + power + s * 0.08;
                    // Each spire's axis leans along dir and slightly toward its wobble before
                    // normalization, staying mostly upright.
                    Vec3 axZ = dir.m_82490_(.35).m_82549_(wob.m_82541_().m_82490_(.25)).m_82520_(0, 1, 0).m_82541_();
                    kit.spire(parts++, g, tall, .45 + .1 * power, 1, axZ, .55 + r.m_188500_() * .35, 3);
                    // About four in ten spires also turn the ground beneath them to crystal,
                    // drawing on the 400 budget.
                    if (r.m_188501_() < .4f) crystalGround(this, g.f_82479_, g.f_82481_, g.f_82480_, .4f);
                    for (LivingEntity e : foes(g.m_82520_(0, 1, 0), 2.4))
                        if (once.add(e.m_20148_())) {
                            hit(e, 18f + 9f * power);
                            knock(e, new Vec3(0, 1.4, 0).m_82549_(dir.m_82490_(.4)));
                            glitter(this, mid(e), 1);
                        }
                    // parts has already been incremented, so the sound and particles come on every
                    // third spire.
                    if (parts % 3 == 0) {
                        sound(g, SoundEvents.f_144053_, 3f, .6f + r.m_188501_() * .4f);
                        Fx.send(lv, ParticleTypes.f_123810_, g.f_82479_, g.f_82480_ + 1, g.f_82481_, 4, .5, 1, .5, .05);
                    }
                }
                return false;
            }
            // The collapse happens on a single call at t 60, which redraws every spire slot at
            // from with tiny size and zero strength. The task then idles until t 75, when it
            // returns true.
            if (t == 60)
                for (int i = 0; i < parts; i++) kit.spire(i, from, .1, .1, 0, Vec3.f_82478_, 0, 12);
            return t > 74;
        }
    }

    // ――――――――――――――――――――――――――――――――――――――――――――――― crystallize ―――――――――――――――――――――――――――――――――――――――――――――――

    /** Crystallize: foes around the aim freeze in place inside a growing crystal cage, take light
     * damage while held, then shatter. {@code field} centres it on the caster with a far larger radius. */
    public static class Crystallize extends Base {
        final boolean field;
        Model.Prismatic kit;
        /**
         * Maps each caught foe's UUID to its kit slot, numbered from 0 in the order foes returned
         * them.
         */
        final Map<UUID, Integer> part = new HashMap<>();
        /**
         * Filled only at t 0, so foes entering the area later are never frozen or shattered.
         */
        final List<LivingEntity> caught = new ArrayList<>();
        Vec3 c;
        /**
         * Length of the hold; the shatter happens on the first call with t at HOLD or more, and
         * that call ends the task.
         */
        static final int HOLD = 50;

        public Crystallize(ServerLevel lv, LivingEntity c, float p, boolean field) {
            super(lv, c, p);
            this.field = field;
        }

        @Override
        boolean persistent() {
            return true;
        }

        /** The field variant hits harder, more so when cast by a player. */
        @Override
        float hit(LivingEntity t, float raw) {
            // Example: the field shatter at power 1 is 60 + 30 = 90 raw, which becomes 144 after
            // the player multiplier or 103.5 otherwise.
            return field ? super.hit(t, raw * (player instanceof Player ? 1.6f : 1.15f)) : super.hit(t, raw);
        }

        @Override
        boolean run() {
            if (t == 0) {
                kit = fx(new Model.Prismatic(lv));
                // The field variant centres on the caster with a catch radius of 32 + 2 × power;
                // the basic one centres on aim(40) with 6 + power. The ring drawn below uses
                // constant radii of 34 and 7 regardless of power.
                c = field ? player.m_20182_() : aim(40);
                caught.addAll(foes(c, field ? 32f + 2f * power : 6f + power));
                if (field) Big.announce(lv, "message.dorlelia.aw_shatter_field", ChatFormatting.LIGHT_PURPLE);
                MeshFx.ring(lv, c.m_82520_(0, .3, 0), UP, .5f, field ? 34f : 7f, .3f, 16, LILAC);
                sound(c, SoundEvents.f_276532_, 5f, .6f);
                int n = 0;
                for (LivingEntity e : caught) part.put(e.m_20148_(), n++);
            }
            if (t < HOLD) {
                for (LivingEntity e : caught) {
                    if (!e.m_6084_()) continue;
                    // Renewing a 4-tick freeze on every call keeps the foe held for the whole
                    // hold, and the mark lapses a few ticks after the last renewal.
                    encase(lv, e, 4);
                    Integer pi = part.get(e.m_20148_());
                    // The cage is redrawn on even t. Its growth fraction (t + 1) / 12 reaches 1 at
                    // t 11 and stays capped there. Each slot also passes its own value, pi × 7 +
                    // 3.
                    if (pi != null && t % 2 == 0)
                        kit.encase(pi, e.m_20182_(), e.m_20205_() * 1.6, e.m_20206_() * 1.15, Math.min(1, (t + 1) / 12.0), pi * 7 + 3, 2);
                    // Light damage lands at t 0, 10, 20, 30 and 40: five hits of 3 + 2 × power
                    // before any field multiplier.
                    if (t % 10 == 0) hit(e, 3f + 2f * power);
                }
                if (t % 8 == 0)
                    sound(c, SoundEvents.f_144243_, 4f, .6f + t * .02f);
                return false;
            }
            // shatter
            sound(player.m_20182_(), SoundEvents.f_144242_, 4f, 1.6f);
            // Every caught slot is reset with zero sizes before the alive check, so dead foes'
            // cages are reset too. Only living foes shatter and take the heavy hit.
            for (LivingEntity e : caught) {
                Integer pi = part.get(e.m_20148_());
                if (pi != null) kit.encase(pi, e.m_20182_(), 0, 0, 0, 0, 1);
                if (!e.m_6084_()) continue;
                shatter(this, mid(e), Math.max(1.2f, e.m_20206_()));
                hit(e, field ? 60f + 30f * power : 40f + 20f * power);
            }
            return true;
        }
    }

    // ――――――――――――――――――――――――――――――――――――――――――――――― mirror shield ―――――――――――――――――――――――――――――――――――――――――――――――

    /** Mirror Shield: a shell around the caster sets {@link #MIRROR} for its duration and turns
     * incoming projectiles back toward their owner. */
    public static class MirrorShield extends Base {
        Model.Prismatic kit;
        /**
         * Shield length in calls of run, set at t 0 as 160 + 30 × power. Power 2 gives 220, shown
         * to a player caster as 220 / 20 = 11 in the message.
         */
        int dur;

        public MirrorShield(ServerLevel lv, LivingEntity c, float p) {
            super(lv, c, p);
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            if (t == 0) {
                kit = fx(new Model.Prismatic(lv));
                dur = 160 + (int) (30 * power);
                // The MIRROR mark is written once as an absolute end time, so mirrored keeps
                // reporting true for the full dur even if the task ends early because the caster
                // dies.
                player.getPersistentData().m_128356_(MIRROR, lv.m_46467_() + dur);
                sound(player.m_20182_(), SoundEvents.f_276532_, 4f, 1.2f);
                if (player instanceof Player pl) pl.m_5661_(Component.m_237110_("message.dorlelia.mirror_on", dur / 20).m_130940_(ChatFormatting.LIGHT_PURPLE), true);
            }
            // On ending, the shell slot is given zero radius and strength before run returns true.
            if (!player.m_6084_() || t >= dur) {
                kit.shell(0, mid(player), 0, 0, 2);
                return true;
            }
            // The shell radius is the larger of 1.6 and 0.95 of the caster's height, and it fades
            // in over eight calls via min(1, (t + 1) / 8).
            kit.shell(0, mid(player), Math.max(1.6, player.m_20206_() * 0.95), Math.min(1, (t + 1) / 8.0), 1);
            // Each call scans projectiles in the caster's bounding box grown by 3.5. The caster's
            // own projectiles are left alone.
            for (Projectile pr : lv.m_45976_(Projectile.class, player.m_20191_().m_82400_(3.5))) {
                if (pr.m_19749_() == player) continue;
                Vec3 to = mid(player).m_82546_(pr.m_20182_());
                // Only projectiles whose velocity points toward the caster's middle count as
                // incoming; the rest are skipped.
                if (pr.m_20184_().m_82526_(to) <= 0) continue;
                Entity owner = pr.m_19749_();
                // With an owner, the new heading aims at the owner's mid-height; without one, the
                // projectile simply reverses.
                Vec3 out = (owner != null ? owner.m_20182_().m_82520_(0, owner.m_20206_() * .5, 0).m_82546_(pr.m_20182_()).m_82541_()
                        : pr.m_20184_().m_82541_().m_82490_(-1));
                // Speed becomes 1.3 times the old speed but never drops below 1.5: speed 2 becomes
                // 2.6, and speed 1 becomes 1.5.
                pr.m_20256_(out.m_82490_(Math.max(1.5, pr.m_20184_().m_82553_() * 1.3)));
                pr.m_5602_(player);
                pr.f_19864_ = true;
                glitter(this, pr.m_20182_(), .8f);
                sound(pr.m_20182_(), SoundEvents.f_144245_, 3f, 1.5f);
            }
            return false;
        }
    }

    /** Whether the entity's {@link #MIRROR} mark is still running. */
    public static boolean mirrored(LivingEntity e) {
        return e.getPersistentData().m_128454_(MIRROR) > e.m_9236_().m_46467_();
    }

    /** Sends part of a hit on a mirrored entity back at its source, with a small flare and sound. */
    public static void reflect(LivingEntity guarded, LivingEntity src, float base) {
        // Works only in a ServerLevel and never sends a hit back onto the entity that took it.
        if (!(guarded.m_9236_() instanceof ServerLevel lv) || src == guarded) return;
        // The flare sits at 55 percent of the guarded entity's height and is pushed 1.4 blocks
        // toward the source.
        Vec3 c = guarded.m_20182_().m_82520_(0, guarded.m_20206_() * .55, 0);
        Vec3 out = src.m_20182_().m_82520_(0, src.m_20206_() * .5, 0).m_82546_(c);
        // A source at the same point would give a zero vector that cannot be normalized, so (0, 0,
        // 1) is used instead.
        if (out.m_82556_() < 1.0E-4) out = new Vec3(0, 0, 1);
        MeshFx.ring(lv, c.m_82549_(out.m_82541_().m_82490_(1.4)), out.m_82541_(), .2f, 2f, .15f, 8, LILAC);
        Fx.send(lv, ParticleTypes.f_123810_, c.f_82479_, c.f_82480_, c.f_82481_, 6, .6, .6, .6, .05);
        lv.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_144245_, SoundSource.PLAYERS, 2f, 1.3f);
        src.f_19802_ = 0;
        // Returned damage is 1.5 × base + 4, capped at 400: base 20 returns 34, while base 300
        // would give 454 and is cut to 400.
        src.m_6469_(guarded.m_269291_().m_269374_(guarded), Math.min(400f, base * 1.5f + 4f));
    }

    // ――――――――――――――――――――――――――――――――――――――――――――――― prism cannon ―――――――――――――――――――――――――――――――――――――――――――――――

    /** The Prism Cannon: orbiting prisms charge a point in front of the caster, then one sustained
     * beam travels along the aim, carving the ground and hitting each foe once. {@code grand} has more
     * prisms, a longer charge and a far larger, longer beam. */
    public static class Cannon extends Base {
        final boolean grand;
        Model.Prismatic kit;
        Vec3 muzzle, dir;
        /**
         * R is the beam radius and L the beam length, both set at t 0; s is how far the beam head
         * has travelled from the muzzle.
         */
        double R, L, s = 0;
        final Set<UUID> once = new HashSet<>();

        public Cannon(ServerLevel lv, LivingEntity c, float p, boolean grand) {
            super(lv, c, p);
            this.grand = grand;
            // CHARGE is a final field declared below, so it is assigned here in the constructor:
            // 36 calls for grand, 18 for basic.
            this.CHARGE = grand ? 36 : 18;
        }

        final int CHARGE;

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        float hit(LivingEntity t, float raw) {
            return grand ? super.hit(t, raw * (player instanceof Player ? 1.6f : 1.15f)) : super.hit(t, raw);
        }

        @Override
        boolean run() {
            // The budget is refilled on every call, 6000 for grand or 2500 for basic, so block
            // work is limited per call rather than per cast.
            budget = grand ? 6000 : 2500;
            player.f_19789_ = 0;
            int n = grand ? 7 : 3;
            if (t == 0) {
                kit = fx(new Model.Prismatic(lv));
                // Basic at power 0 gets R 3 and L 120; grand at power 2 gets R 10 and L 260.
                R = grand ? 8f + power : 3 + .4 * power;
                L = grand ? 260 : 120;
                Big.announce(lv, grand ? "message.dorlelia.aw_grand_prism_cannon" : "message.dorlelia.prism_cannon", ChatFormatting.LIGHT_PURPLE);
                sound(player.m_20182_(), SoundEvents.f_11736_, 6f, 1.4f);
                sound(player.m_20182_(), SoundEvents.f_276532_, 6f, .5f);
            }
            Vec3 aim = look();
            // tip, the charge point, sits 2.5 + 0.4 × R ahead of the eye and follows the look
            // direction throughout the charge.
            Vec3 tip = eye().m_82549_(aim.m_82490_(2.5 + R * .4));
            if (t < CHARGE) {
                // k runs from 1/CHARGE up to 1 on the last charge call. The orbit radius shrinks
                // from about 1.4 to 1 times (R × 0.9 + 1.2); with R 3 it starts near 5.4 and
                // closes to 3.9.
                double k = (t + 1.0) / CHARGE;
                Vec3 side = side();
                Vec3 flatish = side.m_82537_(aim).m_82541_();
                for (int i = 0; i < n; i++) {
                    double a = i * Math.PI * 2 / n + t * .15;
                    double rr = (R * .9 + 1.2) * (1.4 - .4 * k);
                    // Prisms sit on a circle centred on tip, in the plane spanned by side and
                    // flatish, turning .15 radians per step of t.
                    Vec3 pos = tip.m_82549_(side.m_82490_(Math.cos(a) * rr)).m_82549_(flatish.m_82490_(Math.sin(a) * rr));
                    kit.prism(i, pos, grand ? 1.4 : .6, t * .2 + i, k, 1);
                    kit.ray(20 + i, pos, tip, .12 * k * (grand ? 2 : 1), 1, 1);
                }
                if (t % 3 == 0) glitter(this, tip, (float) (R * k));
                if (t % 4 == 0) {
                    Big.shakeAll(lv, tip, 80, (float) (1 + k * (grand ? 6 : 2)), 4);
                    sound(tip, SoundEvents.f_144243_, 5f, .5f + (float) k);
                }
                return false;
            }
            int st = t - CHARGE;
            // The first call after charging sets muzzle and dir. When aimed(100 or 160) finds a
            // target, dir points at it, and the beam keeps that heading even if the caster turns.
            // Charge rays 20 onward are zeroed here.
            if (st == 0) {
                muzzle = tip;
                dir = aim;
                LivingEntity lock = aimed(grand ? 160 : 100);
                if (lock != null) dir = mid(lock).m_82546_(tip).m_82541_();
                for (int i = 0; i < n; i++) kit.ray(20 + i, tip, tip, 0, 0, 1);
                Gfx.flash(lv, tip, grand ? 24 : 10, 0xFFFFFF);
                MeshFx.shock(lv, tip, .5f, (float) R * 5, 14, WHITE);
                sound(tip, SoundEvents.f_215771_, 12f, 1.2f);
                sound(tip, SoundEvents.f_11739_, 12f, .6f);
                Big.shakeAll(lv, tip, grand ? 320 : 140, grand ? 14 : 6, 30);
            }
            // The head advances by adv per call. Basic 120 / 10 takes 12 calls; grand 260 / 12
            // takes 22, with the last step clamped to L.
            double adv = grand ? 12 : 10;
            if (s < L) {
                double from = s;
                s = Math.min(L, s + adv);
                // Samples between the old and new head positions every max(1, 0.7 × R) blocks.
                // With R 3 that is 2.1, about five samples per 10-block advance, each carving and
                // checking for foes within R + 2.
                for (double q = from; q < s; q += Math.max(1, R * .7)) {
                    Vec3 p = muzzle.m_82549_(dir.m_82490_(q));
                    carve(p, R, 0, .02f, .6, null);
                    for (LivingEntity e : foes(p, R + 2))
                        if (once.add(e.m_20148_())) {
                            // At power 1, basic damage is 90 and grand damage is 230 before the
                            // grand multiplier.
                            hit(e, grand ? 160f + 70f * power : 60f + 30f * power);
                            knock(e, dir.m_82490_(2).m_82520_(0, .8, 0));
                            glitter(this, mid(e), 2);
                        }
                }
                Vec3 head = muzzle.m_82549_(dir.m_82490_(s));
                kit.ray(0, muzzle, head, R * .85, 1, 1);
                for (int i = 0; i < n; i++)
                    kit.prism(i, muzzle.m_82549_(dir.m_82490_(-1.5)).m_82549_(new Vec3(Math.cos(i * .9), Math.sin(i * .9), 0).m_82490_(R * .5)),
                            grand ? 1.4 : .6, t * .3 + i, 1, 1);
                if (st % 2 == 0) glitter(this, head, (float) R);
                if (st % 3 == 0) sound(head, SoundEvents.f_276532_, 8f, 1.5f);
                return false;
            }
            // fade counts the calls since the head reached L. The beam narrows linearly over 16
            // calls, and run returns true at fade 16, so a basic cast ends at st 28, which is t
            // 46.
            int fade = (int) (st - Math.ceil(L / adv));
            if (fade < 16) {
                kit.ray(0, muzzle, muzzle.m_82549_(dir.m_82490_(L)), R * .85 * (1 - fade / 16.0), 1, 1);
                return false;
            }
            return true;
        }
    }

    // ――――――――――――――――――――――――――――――――――――――――――――――― crystal cathedral ―――――――――――――――――――――――――――――――――――――――――――――――

    /** The Crystal Cathedral: crystal spreads outward across the ground while spires rise across it,
     * every foe inside is then encased and struck by light columns, and finally all of it shatters.
     * {@code grand} is larger in every way. Block budgets are large here. */
    public static class Cathedral extends Base {
        final boolean grand;
        Model.Prismatic kit;
        Vec3 c;
        double R;
        int spires;
        final List<LivingEntity> caught = new ArrayList<>();
        final Map<UUID, Integer> part = new HashMap<>();
        /**
         * Phase lengths: while t is below GROW, crystal spreads; the next HOLD calls freeze foes;
         * END calls after that finish the shatter. That is 150 calls in all, matching the 150
         * duration of the effect the caster receives at t 0.
         */
        static final int GROW = 40, HOLD = 60, END = 50;

        public Cathedral(ServerLevel lv, LivingEntity c, float p, boolean grand) {
            super(lv, c, p);
            this.grand = grand;
        }

        @Override
        boolean persistent() {
            return true;
        }

        /** The grand variant hits harder, more so when cast by a player. */
        @Override
        float hit(LivingEntity t, float raw) {
            return grand ? super.hit(t, raw * (player instanceof Player ? 1.6f : 1.15f)) : super.hit(t, raw);
        }

        @Override
        boolean run() {
            // The budget is refilled per call, and each ground block or pillar layer costs 2. That
            // allows roughly 1500 placements per call for basic and 2500 for grand.
            budget = grand ? 5000 : 3000;
            player.f_19789_ = 0;
            if (t == 0) {
                kit = fx(new Model.Prismatic(lv));
                c = player.m_20182_();
                // At power 0 the basic radius is 48 and the grand radius 90. spires counts the
                // random spires; the central spire uses slot spires, one past them.
                R = grand ? 90f + 8f * power : 48f + 5f * power;
                spires = grand ? 44 : 26;
                Big.announce(lv, grand ? "message.dorlelia.aw_crystal_cathedral" : "message.dorlelia.crystal_cathedral", ChatFormatting.LIGHT_PURPLE);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 150, 3, false, false));
                sound(c, SoundEvents.f_276532_, 16f, .4f);
                sound(c, SoundEvents.f_11736_, 16f, .8f);
                Gfx.flash(lv, c.m_82520_(0, 2, 0), 30, 0xF0E8FF);
                Big.shakeAll(lv, c, R * 2.5, 10, 40);
            }
            if (t < GROW) {
                // Each call covers the ring between r0 and r1, a 1/GROW slice of R. fill is half
                // the ring's area plus 20, capped at 700 or 1400: with R 48, t 0 gives about 22
                // placements and t 39 about 198.
                double r0 = R * t / GROW, r1 = R * (t + 1) / GROW;
                int fill = (int) Math.min(grand ? 1400 : 700, Math.PI * (r1 * r1 - r0 * r0) * .5 + 20);
                for (int i = 0; i < fill; i++) {
                    double ang = r.m_188500_() * Math.PI * 2;
                    // Taking the square root of a uniform value between r0² and r1² spreads points
                    // evenly by area across the ring, instead of bunching them near its inner
                    // edge.
                    double rr = Math.sqrt(r0 * r0 + r.m_188500_() * (r1 * r1 - r0 * r0));
                    crystalGround(this, c.f_82479_ + Math.cos(ang) * rr, c.f_82481_ + Math.sin(ang) * rr, c.f_82480_, .08f);
                }
                // Integer division spreads the spires over the 40 growth calls. With 26 spires,
                // some calls get none and others get one, and hi reaches 26 at t 39, so each index
                // from 0 to 25 is used exactly once.
                int lo = spires * t / GROW, hi = spires * (t + 1) / GROW;
                for (int i = lo; i < hi; i++) {
                    double ang = r.m_188500_() * Math.PI * 2;
                    // Spires stay outside 15 percent of R, and the square root evens them out by
                    // area over the remaining band.
                    double rr = R * (.15 + .85 * Math.sqrt(r.m_188500_()));
                    Vec3 g = ground(c.f_82479_ + Math.cos(ang) * rr, c.f_82481_ + Math.sin(ang) * rr, c.f_82480_);
                    double tall = (grand ? 22 : 14) + r.m_188500_() * (grand ? 40 : 24);
                    Vec3 axZ = new Vec3(Math.cos(ang) * .25 + r.m_188583_() * .1, 1, Math.sin(ang) * .25 + r.m_188583_() * .1).m_82541_();
                    kit.spire(i, g, tall, tall * .09, 1, axZ, .5 + r.m_188500_() * .45, 6);
                    // Every third spire also raises a real pillar of 4 to 9 blocks (4 to 13 for
                    // grand), and every second one plays a sound.
                    if (i % 3 == 0) crystalPillar(this, g, 4 + r.m_188503_(grand ? 10 : 6));
                    if (i % 2 == 0) sound(g, SoundEvents.f_144053_, 10f, .4f + r.m_188501_() * .3f);
                }
                // one towering central spire, raised once behind the caster
                if (t == 0) {
                    // The central spire is raised 14 blocks behind the caster along flat(), in
                    // slot spires, so it never shares a slot with the random spires.
                    Vec3 pivot = ground(c.f_82479_ - flat().f_82479_ * 14, c.f_82481_ - flat().f_82481_ * 14, c.f_82480_);
                    kit.spire(spires, pivot, grand ? 130 : 80, grand ? 9 : 6, 1, UP, .78, 40);
                }
                // Every fifth call draws a ring over the band just grown, stepping through RAINBOW
                // in order.
                if (t % 5 == 0)
                    MeshFx.ring(lv, c.m_82520_(0, .4, 0), UP, (float) r0, (float) r1 + 2, .4f, 10, RAINBOW[(t / 5) % RAINBOW.length]);
                return false;
            }
            int st = t - GROW;
            if (st == 0) {
                // Foes are gathered once, on the first hold call, from the full radius R. Cage
                // slots start at 200, clear of the spire slots, which never exceed 44.
                List<LivingEntity> in = foes(c, R);
                caught.addAll(in);
                int n = 0;
                for (LivingEntity e : in) part.put(e.m_20148_(), 200 + n++);
            }
            if (st < HOLD) {
                for (LivingEntity e : caught) {
                    if (!e.m_6084_()) continue;
                    encase(lv, e, 4);
                    Integer pi = part.get(e.m_20148_());
                    // Cages are redrawn every third call and reach full size when (st + 1) / 14
                    // hits 1, at st 13.
                    if (pi != null && st % 3 == 0)
                        kit.encase(pi, e.m_20182_(), e.m_20205_() * 1.6, e.m_20206_() * 1.15, Math.min(1, (st + 1) / 14.0), pi, 3);
                    // Six light hits land, at st 0, 10, 20, 30, 40 and 50.
                    if (st % 10 == 0) hit(e, 4f + 2f * power);
                }
                // Every sixth call raises a light column 120 blocks tall at a random point within
                // R. Slots cycle through 400 to 407, so the ten columns raised over the hold reuse
                // the first two slots.
                if (st % 6 == 0) {
                    double ang = r.m_188500_() * Math.PI * 2;
                    double rr = r.m_188500_() * R;
                    Vec3 s0 = ground(c.f_82479_ + Math.cos(ang) * rr, c.f_82481_ + Math.sin(ang) * rr, c.f_82480_);
                    kit.ray(400 + st / 6 % 8, s0, s0.m_82520_(0, 120, 0), 1.2 + r.m_188500_(), 1, 2);
                    glitter(this, s0.m_82520_(0, 2, 0), 3);
                }
                if (st % 10 == 0) sound(c, SoundEvents.f_144243_, 12f, .5f + st * .015f);
                return false;
            }
            int ex = st - HOLD;
            // The release happens on a single call: flashes and shock waves, the eight column
            // slots cleared, and cages reset for every caught foe. Living foes shatter for 80 + 40
            // × power, or 140 + 60 × power for grand.
            if (ex == 0) {
                sound(player.m_20182_(), SoundEvents.f_144242_, 16f, 1.6f);
                sound(c, SoundEvents.f_11983_, 16f, .5f);
                Gfx.flash(lv, c.m_82520_(0, 4, 0), 40, 0xFFFFFF);
                for (int j = 0; j < 3; j++)
                    MeshFx.shock(lv, c.m_82520_(0, 1 + j * 3, 0), 1, (float) R * (1.2f + .2f * j), 24, j == 1 ? LILAC : WHITE);
                for (int i = 0; i < 8; i++) kit.ray(400 + i, c, c, 0, 0, 2);
                for (LivingEntity e : caught) {
                    Integer pi = part.get(e.m_20148_());
                    if (pi != null) kit.encase(pi, e.m_20182_(), 0, 0, 0, 0, 1);
                    if (!e.m_6084_()) continue;
                    shatter(this, mid(e), Math.max(1.5f, e.m_20206_()));
                    hit(e, grand ? 140f + 60f * power : 80f + 40f * power);
                }
                // The threshold R × R × 9 is the square of 3R, so players within three radii of
                // the centre get a screen shake.
                for (ServerPlayer sp : lv.m_6907_())
                    if (sp.m_20238_(c) < R * R * 9) Net.shake(sp, 12, 30);
            }
            // At ex 30, every spire slot from 0 through spires, the central one included, is
            // collapsed at the centre; run returns true at ex 50.
            if (ex == 30) // unmake the lattice
                for (int i = 0; i <= spires; i++) kit.spire(i, c, .1, .1, 0, Vec3.f_82478_, 0, 18);
            return ex >= END;
        }
    }
}
