/*
 * Builds the Gojo technique tasks that QuakeTasks runs, plus the Infinity and freeze helpers that
 * other code can query. create maps a kind number to a task, and every task extends Base, which
 * clears the target's hurt cooldown before routing damage through Big.dmg. Each task's run reads
 * the counter t to pick its current phase and returns true once the cast is over. Infinity and
 * freeze state are stored in the entity's persistent data as game-tick deadlines, so infinity,
 * frozen and pierces can read them even when no task is running. UnlimitedVoid is marked SureHit,
 * and pierces uses that mark to let its hits through other entities' Infinity.
 */
package com.dorlelia;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Static holder only; the private constructor prevents instances.
 */
public final class GojoTasks {

    private GojoTasks() {
    }

    /**
     * These are opaque ARGB colours that the impact, ring and shock effects below receive.
     */
    static final int BLUE_C = 0xFF4AA8FF;   // limitless blue
    static final int RED_C = 0xFFFF2A3A;   // reversal red
    static final int PURPLE_C = 0xFFA040FF;  // hollow purple
    static final int WHITE = 0xFFFFFFFF;
    static final int SKY = 0xFF8AD8FF;

    // persistent data keys
    public static final String INF = "dorlelia_infinity_until";
    /**
     * Holds the game tick until which frozen reports true; freeze overwrites it on each call.
     */
    public static final String FROZEN = "dorlelia_frozen_until";
    /**
     * Holds the last game tick at which stopped drew its effect, which limits that effect to once
     * every 4 ticks.
     */
    public static final String INF_FX = "dorlelia_infinity_fx";
    /**
     * Marker interface: while QuakeTasks.CURRENT implements it, pierces lets that task's hits past
     * other entities' Infinity.
     */
    public interface SureHit {
    }

    /**
     * Kinds 0 to 4 give Blue, Red, Infinity, Blink and a small Purple; any other value, negatives
     * included, gives a small UnlimitedVoid. The big variants are only built directly, as
     * UnlimitedVoid does for Purple.
     */
    static QuakeTasks.Task create(int kind, ServerLevel lv, LivingEntity c, float p) {
        return switch (kind) {
            case 0 -> new Blue(lv, c, p);
            case 1 -> new Red(lv, c, p);
            case 2 -> new Infinity(lv, c, p);
            case 3 -> new Blink(lv, c, p);
            case 4 -> new Purple(lv, c, p, false);
            default -> new UnlimitedVoid(lv, c, p, false);
        };
    }

    /* ===================================================================== */
    /* shared GoJo base: every hit goes through Big.dmg */
    /* ===================================================================== */

    abstract static class Base extends AwBase {
        Base(ServerLevel l, LivingEntity c, float p) {
            super(l, c, p);
        }

        /**
         * Every shown task deals its damage through hit, so this override is the one place where
         * the cooldown reset and Big.dmg are applied.
         */
        @Override
        float hit(LivingEntity e, float dmg) {
            e.f_19802_ = 0;                  // clear invulnerability ticks so every hit lands
            return Big.dmg(this, e, dmg);
        }
    }

    /* ===================================================================== */
    /* Innate: INFINITY */
    /* ===================================================================== */

    public static boolean infinity(LivingEntity e) {
        // True while the stored INF deadline is still ahead of the level's game time, or while
        // Transform reports the gojo form, which keeps Infinity up with no deadline at all.
        return e.getPersistentData().m_128454_(INF) > e.m_9236_().m_46467_()
                || "gojo".equals(Transform.active(e));
    }

    static MobEffect neutralization() {
        // Looks the effect up by id on every call; pierces treats a null result as no
        // neutralization.
        return ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("jujutsucraft", "neutralization"));
    }

    /** Whether a hit gets through Infinity. */
    public static boolean pierces(DamageSource src, LivingEntity e) {
        // Sources in this damage-type tag pierce first, before any of the attacker checks.
        if (src.m_269533_(DamageTypeTags.f_268738_)) {
            return true;
        }
        // no attacker and no direct source
        if (src.m_7639_() == null && src.m_7640_() == null) {
            return true;
        }
        // Self-inflicted hits, where the attacker is the entity itself, also pass.
        if (src.m_7639_() == e) {
            return true;
        }
        // a running sure-hit technique of someone else
        if (QuakeTasks.CURRENT instanceof SureHit && QuakeTasks.CURRENT.player != e) {
            return true;
        }
        // As the last check, an active neutralization effect on the defender lets the hit through;
        // if the effect isn't registered, the result is false.
        MobEffect neu = neutralization();
        return neu != null && e.m_21023_(neu);
    }

    /** Effect shown where a hit is stopped by Infinity, between the target and the attacker. */
    public static void stopped(LivingEntity e, DamageSource src) {
        // Effects are only drawn on a server level; on any other level nothing happens.
        if (!(e.m_9236_() instanceof ServerLevel lv)) {
            return;
        }
        long now = lv.m_46467_();
        // at most once every 4 ticks
        if (now - e.getPersistentData().m_128454_(INF_FX) < 4L) {
            return;
        }
        // The tick is stamped before drawing, so nearby hits skip the effect: stamped at 100, hits
        // at 101 to 103 return early and a hit at 104 draws again.
        e.getPersistentData().m_128356_(INF_FX, now);
        // The direct entity, such as a projectile, is preferred over the attacker, so the ring
        // faces whatever actually struck.
        Entity by = src.m_7640_() != null ? src.m_7640_() : src.m_7639_();
        // The reference point sits at 55% of the entity's height.
        Vec3 heart = e.m_20182_().m_82520_(0, e.m_20206_() * 0.55, 0);
        // With no entity to face, the entity's own look vector sets the ring direction.
        Vec3 toward = by != null ? by.m_20182_().m_82520_(0, by.m_20206_() * 0.5, 0).m_82546_(heart) : e.m_20154_();
        // A zero-length direction can't be normalized, so it falls back to +Z.
        if (toward.m_82556_() < 0.0001) {
            toward = new Vec3(0, 0, 1);
        }
        Vec3 n = toward.m_82541_();
        // The rings sit 0.9 plus the entity's width out from that point toward the source, so a
        // wider body pushes them further out.
        Vec3 at = heart.m_82549_(n.m_82490_(0.9 + e.m_20205_()));
        MeshFx.ring(lv, at, n, 0.1f, 1.6f, 0.12f, 8, 0xC0BFE8FF);
        MeshFx.ring(lv, at, n, 0.1f, 0.9f, 0.08f, 6, WHITE);
        Fx.send(lv, ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_, 3, 0.2, 0.2, 0.2, 0.01);
        lv.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144243_, SoundSource.PLAYERS, 1.2f, 1.6f);
    }

    /** Slows incoming projectiles near the entity to a crawl. */
    static void stall(ServerLevel lv, LivingEntity e) {
        // Scans for projectiles inside the entity's bounding box grown by 4 blocks on each side.
        for (Projectile pr : lv.m_45976_(Projectile.class, e.m_20191_().m_82400_(4.0))) {
            // Projectiles that the entity itself owns are left alone.
            if (pr.m_19749_() == e) {
                continue;
            }
            Vec3 toE = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(pr.m_20182_());
            // only projectiles moving toward the entity
            if (pr.m_20184_().m_82526_(toE) <= 0) {
                continue;
            }
            // Keeps 12% of the current velocity on each call, so repeated calls shrink it
            // geometrically: a speed of 2.0 becomes 0.24, then about 0.029.
            pr.m_20256_(pr.m_20184_().m_82490_(0.12));
            // Flags the entity so that the changed velocity is sent out.
            pr.f_19864_ = true;
            // Particles are sent only on game ticks divisible by 4.
            if (lv.m_46467_() % 4L == 0L) {
                Fx.send(lv, ParticleTypes.f_123810_, pr.m_20185_(), pr.m_20186_(), pr.m_20189_(), 1, 0.05, 0.05, 0.05, 0);
            }
        }
    }

    /**
     * True while the FROZEN deadline is still ahead of the current game time.
     */
    public static boolean frozen(LivingEntity e) {
        return e.getPersistentData().m_128454_(FROZEN) > e.m_9236_().m_46467_();
    }

    /**
     * Sets the deadline and applies effects for the same number of ticks, with one extra for
     * players and a path stop for mobs; the effects, not the deadline, are what hold the entity in
     * place.
     */
    static void freeze(ServerLevel lv, LivingEntity e, int ticks) {
        // Mahoraga at gojo stage 2 or higher can no longer be frozen
        if (e instanceof Mahoraga m && m.stage.getOrDefault("gojo", 0).intValue() >= 2) {
            return;
        }
        // The deadline is overwritten with now plus ticks, so a shorter freeze can cut a longer
        // one short.
        e.getPersistentData().m_128356_(FROZEN, lv.m_46467_() + ticks);
        // The amplifiers are zero-based levels, and the two false flags turn off the ambient and
        // particle display.
        e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 9, false, false));
        e.m_7292_(new MobEffectInstance(MobEffects.f_19603_, ticks, 200, false, false));
        e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ticks, 9, false, false));
        e.m_7292_(new MobEffectInstance(MobEffects.f_19599_, ticks, 4, false, false));
        if (e instanceof Player) {
            // Players get one more effect that lasts 40 ticks beyond the freeze.
            e.m_7292_(new MobEffectInstance(MobEffects.f_19604_, ticks + 40, 0, false, false));
        }
        if (e instanceof Mob mob) {
            mob.m_21573_().m_26573_();
            // Horizontal motion is zeroed and vertical speed is capped at 0, so an airborne mob
            // still falls but can't rise.
            mob.m_20334_(0, Math.min(0, mob.m_20184_().f_82480_), 0);
        }
    }

    /**
     * Advances pos[0] by step, checking along the way for foes (and blocks after the
     * first tick). Returns the hit point, the end point once tick reaches max, else null.
     */
    static Vec3 fly(AwBase b, Vec3[] pos, Vec3 step, double rad, int tick, int max) {
        // Samples the step every 0.8 blocks from the current position; a step of length 3.2 checks
        // s = 0, 0.8, 1.6 and 2.4. The endpoint itself becomes the first sample of the next call.
        Vec3 n = step.m_82541_();
        for (double s = 0; s < step.m_82553_(); s += 0.8) {
            Vec3 at = pos[0].m_82549_(n.m_82490_(s));
            // Blocks are ignored while tick is 0 or 1, so a shot fired next to terrain doesn't
            // burst at once, while foes are checked on every tick. On a hit, pos[0] snaps to the
            // sample point.
            if (!b.foes(at, rad).isEmpty() || tick > 1 && !b.lv.m_8055_(BlockPos.m_274446_(at)).m_60795_()) {
                pos[0] = at;
                return at;
            }
        }
        // With no hit the position advances by the full step; once tick reaches max, the end point
        // is returned as a hit, so the flight always ends.
        pos[0] = pos[0].m_82549_(step);
        return tick >= max ? pos[0] : null;
    }

    /* ===================================================================== */
    /* BLUE — orb travels to the target, pulls foes and blocks in, then bursts */
    /* ===================================================================== */

    public static class Blue extends Base {
        public Blue(ServerLevel lv, LivingEntity c, float p) {
            super(lv, c, p);
        }

        @Override
        boolean persistent() {
            return true;
        }

        /**
         * Orb model registered through fx and moved by its at calls in every phase.
         */
        Model.Limitless orb;
        /**
         * from is the launch point at the hand and at is the fixed vortex centre; both are set on
         * tick 0.
         */
        Vec3 at, from;
        /**
         * Orb radius: 1.4 plus 0.3 per power.
         */
        double R;
        /**
         * Number of ticks the orb spends travelling from the hand to the target.
         */
        static final int GO = 6;
        /**
         * Number of pull ticks after arrival; the release happens at t = GO + PULL = 50.
         */
        static final int PULL = 44;

        @Override
        boolean run() {
            budget = 600;
            if (t == 0) {
                orb = fx(new Model.Limitless(lv));
                from = eye().m_82549_(look().m_82490_(1.2)).m_82492_(0, 0.3, 0);
                // Cast point is up to 30 blocks along the aim; the closeness check below measures
                // from the caster's feet, not the eyes.
                Vec3 cast = aim(30);
                at = cast.m_82554_(player.m_20182_()) < 4 ? player.m_20182_().m_82549_(flat().m_82490_(8)) : cast; // too close: place it ahead instead
                // Raised by 1.5 so the vortex hangs above the ground point.
                at = at.m_82520_(0, 1.5, 0);
                R = 1.4 + 0.3 * power;
                sound(from, SoundEvents.f_11736_, 3, 1.8f);
                sound(from, SoundEvents.f_276532_, 3, 0.6f);
            }
            /* ── move the sphere from the hand to the target ── */
            if (t <= GO) {
                // Linear path from hand to target: at t = 3 the orb is halfway. The fifth argument
                // ramps from 0.3 and is capped at 1 from t = 5 onward.
                Vec3 sc = from.m_165921_(at, t / (double) GO);
                orb.at(0, 24, sc, R, Math.min(1, 0.3 + t / (double) GO), 0, Vec3.f_82478_, 1);
                return false;
            }
            // v is 1 on the first pull tick, because t = GO still belonged to the travel phase.
            int v = t - GO;
            if (v < PULL) {
                // The radius pulses by ±15% following a sine of v.
                orb.at(0, 24, at, R * (1 + 0.15 * Math.sin(v * 0.5)), 1, 0, Vec3.f_82478_, 2);
                // Pull range: 7 blocks plus 1.5 per power.
                double pr = 7 + 1.5 * power;
                for (LivingEntity e : foes(at, pr)) {
                    Vec3 pull = at.m_82546_(mid(e));
                    double d = pull.m_82553_();
                    // Foes within 0.6 blocks of the centre are no longer pulled.
                    if (d > 0.6) {
                        // Keeps 40% of the foe's velocity and adds a pull that grows with
                        // distance, 0.35 + 0.12 per block, capped at 1.1: at 5 blocks the pull is
                        // 0.95, and at 7 it hits the cap.
                        e.m_20256_(e.m_20184_().m_82490_(0.4).m_82549_(pull.m_82541_().m_82490_(Math.min(1.1, 0.35 + d * 0.12))));
                        e.f_19864_ = true;
                    }
                    // Damage lands at v = 4, 8 and so on up to 40, which is ten hits for a foe
                    // that stays in range.
                    if (v % 4 == 0) {
                        hit(e, 4 + 2.5f * power);
                    }
                }
                // block draw — random blocks below the vortex are thrown toward it
                if (v % 3 == 0) {
                    // Takes three sample points below the centre on every third tick; positions
                    // that are air are skipped.
                    for (int i = 0; i < 3; i++) {
                        Vec3 a = at.m_82520_(r.m_188583_() * 3, -1.5 - r.m_188500_() * 1.5, r.m_188583_() * 3);
                        BlockPos bp = BlockPos.m_274446_(a);
                        if (!lv.m_8055_(bp).m_60795_())
                            throwBlock(bp, at.m_82546_(a).m_82541_().m_82490_(0.9).m_82520_(0, 0.3, 0));
                    }
                }
                if (v % 8 == 0) {
                    MeshFx.ring(lv, at, look(), (float) R * 4f, (float) R * 0.6f, 0.2f, 8, 0xC08AD8FF);
                }// gate rings
                if (v % 6 == 0) {
                    Fx.send(lv, ParticleTypes.f_123760_, at.f_82479_, at.f_82480_, at.f_82481_, 30, 3, 3, 3, -1.2);
                } // dust draw
                if (v % 10 == 0) {
                    sound(at, SoundEvents.f_11737_, 3, 1.6f);
                }
                return false;
            }
            // ── release ── the orb collapses and bursts
            orb.at(0, 24, at, 0, 0, 0, Vec3.f_82478_, 3);
            impact(at, 3 + power * 0.5f, 4, BLUE_C, false);
            carve(at, 2.2 + 0.3 * power, 0, 0.4f, 0.6, null);
            // The burst radius of 4 plus power is smaller than the pull range, so foes at the edge
            // of the pull miss it; damage is 14 + 8 per power, so 22 at power 1.
            for (LivingEntity e : foes(at, 4 + power)) {
                hit(e, 14 + 8f * power);
            }
            sound(at, SoundEvents.f_11913_, 3, 1.4f);
            // Returning true ends the task on this single release tick.
            return true;
        }
    }

    /* ===================================================================== */
    /* RED — charge in the hand, then a fired orb whose blast pushes foes away */
    /* ===================================================================== */

    public static class Red extends Base {
        public Red(ServerLevel lv, LivingEntity c, float p) {
            super(lv, c, p);
        }

        @Override
        boolean persistent() {
            return true;
        }

        Model.Limitless orb;
        /**
         * Single-element array, so fly can move the position in place.
         */
        Vec3[] pos = new Vec3[1];
        /**
         * Set once at t = CHARGE: 3.2 blocks per tick, toward the aimed foe's middle or along the
         * look.
         */
        Vec3 vel;
        /**
         * Number of ticks spent charging in the hand before launch.
         */
        static final int CHARGE = 14;

        @Override
        boolean run() {
            // Orb radius is 1 + 0.25 per power, which also sets the flight hit radius to 2.2 +
            // 0.25 per power.
            double rr = 1 + 0.25 * power;
            if (t == 0) {
                orb = fx(new Model.Limitless(lv));
                sound(player.m_20182_(), SoundEvents.f_11739_, 3.0f, 1.6f);// hand charge
            }
            // The hand point is recomputed on every tick from the current eye and look, so the
            // charging orb follows the caster.
            Vec3 hand = eye().m_82549_(look().m_82490_(1.3)).m_82549_(side().m_82490_(0.25)).m_82492_(0, 0.2, 0);
            if (t < CHARGE) {
                // The orb grows from 30% toward full size: at t = 13 it is 0.3 + 0.7 × 13/14 =
                // 0.95 of rr.
                orb.at(0, 25, hand, rr * (0.3 + 0.7 * t / CHARGE), 1, 0, Vec3.f_82478_, 1);
                if (t % 3 == 0) {
                    Fx.send(lv, DustParticleOptions.f_123656_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 6, 0.4, 0.4, 0.4, 0);
                }
                return false;
            }
            // Launch tick: position and velocity are fixed here, so turning afterwards doesn't
            // steer the shot.
            if (t == CHARGE) {
                pos[0] = hand;
                LivingEntity c = aimed(48);
                vel = (c != null ? mid(c).m_82546_(hand) : look()).m_82541_().m_82490_(3.2);
                sound(hand, SoundEvents.f_215771_, 3, 1.6f);
                MeshFx.ring(lv, hand, vel.m_82541_(), 0.3f, 3, 0.3f, 8, RED_C);
            }
            // prev is kept so the trail particle lands where the orb was before this move.
            Vec3 prev = pos[0];
            // fly's tick is t - CHARGE, so block checks start at the second flight tick after
            // launch. Without a hit the shot bursts on flight tick 18, after 19 moves of 3.2,
            // which is 60.8 blocks from the hand.
            Vec3 boom = GojoTasks.fly(this, pos, vel, 1.2 + rr, t - CHARGE, 18);
            orb.at(0, 25, pos[0], rr, 1, 0, Vec3.f_82478_, 1);
            Fx.send(lv, ParticleTypes.f_123747_, prev.f_82479_, prev.f_82480_, prev.f_82481_, 0, 0, 0, 0, 0);
            if (boom == null) {
                return false;
            }
            // impact: blast that throws every foe outward
            orb.at(0, 25, boom, 0, 0, 0, Vec3.f_82478_, 2);
            impact(boom, 5 + power, 0, RED_C, true);
            MeshFx.shock(lv, boom, 1, 12 + 2 * power, 12, RED_C);
            // Blast radius is 6 + power and damage is 26 + 14 per power, so 40 at power 1.
            for (LivingEntity e : foes(boom, 6 + power)) {
                hit(e, 26 + 14f * power);
                Vec3 out = mid(e).m_82546_(boom);
                // Knockback is 3.2 outward plus 1.1 up; a foe sitting on the blast point is pushed
                // along the shot direction, because its offset can't be normalized.
                knock(e, (out.m_82556_() < 1.0E-3 ? vel.m_82541_() : out.m_82541_()).m_82490_(3.2).m_82520_(0, 1.1, 0));
            }
            sound(boom, SoundEvents.f_11913_, 6f, 0.7f);
            return true;
        }
    }

    /* ===================================================================== */
    /* INFINITY — timed barrier that stalls incoming projectiles */
    /* ===================================================================== */

    public static class Infinity extends Base {
        /**
         * Duration in ticks, set once on tick 0.
         */
        int dur;

        public Infinity(ServerLevel lv, LivingEntity c, float p) {
            super(lv, c, p);
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            if (t == 0) {
                // 200 ticks plus 40 per power: power 1.5 gives 260, which the message shows as 13
                // through the integer division dur / 20.
                dur = 200 + (int) (40f * power);
                // The deadline lives in persistent data, so infinity() reads it independently of
                // this task, and a recast overwrites it.
                player.getPersistentData().m_128356_(INF, lv.m_46467_() + dur);
                // the Limitless bubble around the caster
                Vec3 heart = mid(player);
                MeshFx.dome(lv, 0, heart, 2.2f, 14, 0x90BFE8FF, 0);
                MeshFx.ring(lv, heart, UP, 0.5f, 4, 0.2f, 12, SKY);
                sound(heart, SoundEvents.f_276532_, 3, 1.2f);
                sound(heart, SoundEvents.f_11736_, 3, 1.6f);
                if (player instanceof Player sp) {
                    sp.m_5661_(Component.m_237110_("message.dorlelia.infinity_on", new Object[]{dur / 20}).m_130940_(ChatFormatting.AQUA), true);
                }
            }
            // The task ends when the caster dies or the stored deadline has passed, including when
            // that value is changed elsewhere.
            if (!player.m_6084_() || player.getPersistentData().m_128454_(INF) <= lv.m_46467_()) {
                // The off message is skipped if the caster is dead.
                if (player instanceof Player sp && player.m_6084_()) {
                    sp.m_5661_(Component.m_237115_("message.dorlelia.infinity_off").m_130940_(ChatFormatting.GRAY), true);
                }
                return true;
            }
            // Projectiles are slowed here on each run, not inside infinity().
            GojoTasks.stall(lv, player);
            if (t % 12 == 0) {
                Vec3 heart = mid(player);
                Fx.send(lv, ParticleTypes.f_123810_, heart.f_82479_, heart.f_82480_, heart.f_82481_, 2, 0.7, 0.9, 0.7, 0.005);
            }
            return false;
        }
    }

    /* ===================================================================== */
    /* BLINK — short-range teleport */
    /* ===================================================================== */

    public static class Blink extends Base {
        public Blink(ServerLevel lv, LivingEntity c, float p) {
            super(lv, c, p);
        }

        /**
         * Finishes in a single run: it picks the destination, teleports the caster and hits the
         * aimed foe if there is one.
         */
        @Override
        boolean run() {
            LivingEntity c = aimed(40);
            Vec3 from = player.m_20182_();
            Vec3 to;
            if (c != null) {
                // land just past the target, on its far side
                Vec3 toT = c.m_20182_().m_82546_(from).m_82542_(1, 0, 1);
                // If the caster is directly above or on top of the target, the flat look is used
                // instead.
                Vec3 dir = toT.m_82556_() < 1.0E-3 ? flat() : toT.m_82541_();
                // The caster lands 1.6 plus the target's width past the target: a width of 0.6
                // puts the caster 2.2 blocks beyond it.
                to = c.m_20182_().m_82549_(dir.m_82490_(1.6 + c.m_20205_()));
            } else to = Fx.target(lv, player, 24);
            MeshFx.beam(lv, 0, from.m_82520_(0, 1, 0), to.m_82520_(0, 1, 0), 0.25f, 6, SKY, 1);
            MeshFx.speed(lv, from.m_82520_(0, 1, 0), 2, 6, SKY);
            player.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
            // Fall distance is reset so the jump doesn't count toward fall damage.
            player.f_19789_ = 0;
            sound(from, SoundEvents.f_11852_, 2, 1.6f);
            sound(to, SoundEvents.f_144243_, 3, 0.8f);
            if (c != null) {
                player.m_7618_(EntityAnchorArgument.Anchor.EYES, c.m_146892_());// lock eyes
                Vec3 mc = mid(c);
                // Damage is 16 + 10 per power.
                hit(c, 16 + 10f * power);
                // The foe is pushed away from the landing point, back toward the caster's starting
                // side: 2.2 horizontally plus 0.7 up.
                knock(c, mc.m_82546_(to).m_82542_(1, 0, 1).m_82541_().m_82490_(2.2).m_82520_(0, 0.7, 0));
                MeshFx.shock(lv, mc, 0.3f, 4, 8, SKY);
                Fx.send(lv, ParticleTypes.f_123813_, mc.f_82479_, mc.f_82480_, mc.f_82481_, 1, 0, 0, 0, 0);
                sound(mc, SoundEvents.f_12316_, 3, 0.7f);
            }
            return true;
        }
    }

    /* ===================================================================== */
    /* PURPLE (Hollow Purple) — blue and red spheres spiral together, merge */
    /* into one sphere, which then flies forward carving through terrain.   */
    /* ===================================================================== */

    public static class Purple extends Base {
        /**
         * The big variant, which UnlimitedVoid's big form spawns, has longer phases, a larger
         * sphere, a longer aim range and more damage.
         */
        final boolean big;

        public Purple(ServerLevel lv, LivingEntity c, float p, boolean big) {
            super(lv, c, p);
            this.big = big;
            // Phase lengths are fixed per instance here: merge 20 or 30, form 8 or 12, and fly 26
            // or 40 ticks, for small and big respectively.
            MERGE = big ? 30 : 20;
            FORM = big ? 12 : 8;
            FLY = big ? 40 : 26;
        }

        @Override
        boolean persistent() {
            return true;
        }

        Model.Limitless blue, red, ball;
        Vec3[] pos = new Vec3[1];
        Vec3 dir, start;
        double R, run;
        /**
         * UUIDs of the foes already struck, so each foe takes the flight damage at most once per
         * cast.
         */
        final Set<UUID> hitOnce2 = new HashSet<>();
        final int MERGE;
        final int FORM;
        final int FLY;

        @Override
        boolean run() {
            budget = big ? 5000 : 2600;
            // Fall distance is cleared on every tick of the cast.
            player.f_19789_ = 0;
            if (t == 0) {
                blue = fx(new Model.Limitless(lv));
                red = fx(new Model.Limitless(lv));
                ball = fx(new Model.Limitless(lv));
                // Sphere radius is 3 + 0.5 per power, or 5.5 + 0.5 per power for the big version.
                R = big ? 5.5 + 0.5 * power : 3 + 0.5 * power;
                Big.announce(lv, big ? "message.dorlelia.aw_hollow_purple" : "message.dorlelia.hollow_purple", ChatFormatting.LIGHT_PURPLE);
                sound(player.m_20182_(), SoundEvents.f_11736_, 6, 0.6f);
                sound(player.m_20182_(), SoundEvents.f_276532_, 6, 0.5f);
            }
            Vec3 d0 = look();
            // hub sits ahead of the eyes, further out for a larger R, and is recomputed every
            // tick, so the merging follows the caster's view until launch.
            Vec3 hub = eye().m_82549_(d0.m_82490_(2.0 + R * 0.6)).m_82492_(0, 0.4, 0);
            /* ── PHASE 1: twin spheres spiral in toward each other ── */
            if (t < MERGE) {
                // k runs from 0 to just under 1 while the gap shrinks linearly toward 0 and the
                // angle turns through 1.1 circles: for the small version with R 3 at t 10, k is
                // 0.5 and the gap is 2.1.
                double k = t / (double) MERGE, gap = (1 - k) * (2.4 + R * 0.6);
                double ang = k * Math.PI * 2.2;
                // The offset lies in the caster's side/up plane with half the vertical size, and
                // blue and red take opposite signs, so they close in on hub from both sides.
                Vec3 off = side().m_82490_(Math.cos(ang) * gap).m_82549_(UP.m_82490_(Math.sin(ang) * gap * 0.5));
                double bs = big ? 1.8 : 1.1;
                blue.at(0, 24, hub.m_82546_(off), bs, 1, 0, Vec3.f_82478_, 1);
                red.at(0, 25, hub.m_82549_(off), bs, 1, 0, Vec3.f_82478_, 1);
                if (t % 4 == 0) {
                    // Shake strength rises with k, from 1 toward 4.
                    Big.shakeAll(lv, hub, 60, 1 + (float) k * 3, 4);
                }
                if (t % 6 == 0) {
                    sound(hub, SoundEvents.f_11737_, 4, 0.6f + (float) k);
                }
                return false;
            }
            /* ── PHASE 2: the spheres merge (flash + shock) ── */
            int v = t - MERGE;
            // Merge tick: both twins are set to size 0, and a flash and shock mark the fusion.
            if (v == 0) {
                blue.at(0, 24, hub, 0, 0, 0, Vec3.f_82478_, 2);
                red.at(0, 25, hub, 0, 0, 0, Vec3.f_82478_, 2);
                Gfx.flash(lv, hub, big ? 16 : 8, 0xC070FF);
                MeshFx.shock(lv, hub, 0.5f, (float) R * 4f, 12, PURPLE_C);
                sound(hub, SoundEvents.f_215771_, 6, 0.5f);
            }
            if (v < FORM) {// the purple sphere grows to full size
                // Size ramps with (v + 1) / FORM and reaches full R on the last form tick: with
                // FORM 8 at v 3 it is 0.3 + 0.7 × 0.5 = 0.65 R.
                ball.at(0, 26, hub, R * (0.3 + 0.7 * (v + 1) / FORM), 1, 0, d0, 1);
                return false;
            }
            /* ── PHASE 3: it flies toward the aimed target, or along the look */
            int fv = v - FORM;
            // Launch tick: start, pos and dir are fixed here; dir points to the middle of a foe
            // aimed within 64 blocks (100 for big), otherwise along the look.
            if (fv == 0) {
                pos[0] = hub;
                start = hub;
                dir = d0;
                LivingEntity c = aimed(big ? 100 : 64);
                if (c != null) {
                    dir = mid(c).m_82546_(hub).m_82541_();
                }
                sound(hub, SoundEvents.f_215771_, 10, 0.3f);
                sound(hub, SoundEvents.f_11913_, 8, 0.4f);
                Big.shakeAll(lv, hub, 120, big ? 10f : 6f, 20);
            }
            double sp = big ? 3.2 : 2.8;
            // Moves in a straight line with no terrain stop, at 2.8 or 3.2 blocks per tick,
            // starting on the launch tick itself.
            Vec3 nxt = pos[0].m_82549_(dir.m_82490_(sp));
            pos[0] = nxt;
            // run is the distance flown so far, which the model receives capped at 8R.
            run = nxt.m_82554_(start);
            ball.at(0, 26, nxt, R, 1, Math.min(run, R * 8), dir, 1);
            // carves its path; each foe is hit only once
            carve(nxt, R * 0.9, 0, 0, 0, null);
            // Hit radius is R + 1.5; damage is 60 + 30 per power, or 130 + 60 per power for big.
            for (LivingEntity e : foes(nxt, R + 1.5)) {
                if (hitOnce2.add(e.m_20148_())) {
                    hit(e, big ? 130 + 60f * power : 60 + 30f * power);
                    knock(e, dir.m_82490_(1.5).m_82520_(0, 0.8, 0));
                    MeshFx.shock(lv, mid(e), 0.4f, 5, 8, PURPLE_C);
                }
            }
            if (fv % 3 == 0) {
                Fx.send(lv, ParticleTypes.f_123789_, nxt.f_82479_, nxt.f_82480_, nxt.f_82481_, 30, R * 0.6, R * 0.6, R * 0.6, 0.2);
            }// its trail
            if (fv % 4 == 0) {
                sound(nxt, SoundEvents.f_11738_, 6, 0.5f);
            }
            // The flight makes FLY + 1 moves: 27 moves of 2.8 is 75.6 blocks for the small
            // version, and 41 moves of 3.2 is 131.2 blocks for the big one.
            if (fv >= FLY) {// end of flight
                ball.at(0, 26, nxt, 0, 0, 0, dir, 4);
                MeshFx.shock(lv, nxt, 1, (float) R * 3f, 14, PURPLE_C);
                return true;
            }
            return false;
        }
    }

    /* ===================================================================== */
    /* UNLIMITED VOID — domain that freezes and damages every foe inside,    */
    /* then collapses; the big version ends with a Hollow Purple.           */
    /* ===================================================================== */

    public static class UnlimitedVoid extends Base implements SureHit {
        final boolean big;

        public UnlimitedVoid(ServerLevel lv, LivingEntity c, float p, boolean big) {
            super(lv, c, p);
            this.big = big;
            // Active phase lasts 150 ticks, or 200 for big; it is set here because it is final and
            // depends on big.
            ACTIVE = (big ? 200 : 150);
        }

        @Override
        boolean persistent() {
            return true;
        }

        /**
         * Single dome model centred on c.
         */
        Model.Limitless dome;
        /**
         * Fixed centre one block above where the caster stood on tick 0; the domain doesn't follow
         * the caster.
         */
        Vec3 c;
        double R;
        /**
         * Number of ticks in the opening phase.
         */
        final int OPEN = 14;
        final int ACTIVE;

        @Override
        boolean run() {
            player.f_19789_ = 0;// no fall damage while casting
            if (t == 0) {
                c = player.m_20182_().m_82520_(0, 1, 0);
                // Radius is 24 + 3 per power, or 40 + 4 per power for big.
                R = big ? 40 + 4f * power : 24 + 3f * power;
                dome = fx(new Model.Limitless(lv));
                Big.announce(lv, big ? "message.dorlelia.aw_unlimited_void" : "message.dorlelia.unlimited_void", ChatFormatting.AQUA);
                // The caster's effects last exactly OPEN + ACTIVE ticks, covering the opening and
                // active phases.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, OPEN + ACTIVE, 2, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, OPEN + ACTIVE, 2, false, false));
                sound(c, SoundEvents.f_11736_, 10, 0.5f);
                sound(c, SoundEvents.f_276532_, 10, 0.4f);
                Gfx.flash(lv, c, 20, 0xBFD8FF);
                // The shake reaches out to twice the radius.
                Big.shakeAll(lv, c, R * 2, 8f, 20);
            }
            if (t <= OPEN) {// domain expands
                // The fifth argument grows from 0 to 1 over the opening; the 0.02 floor keeps it
                // above zero at t = 0.
                dome.at(0, 27, c, R, Math.max(0.02, t / (double) OPEN), 0, Vec3.f_82478_, 1);
                if (t == OPEN) {
                    MeshFx.shock(lv, c, 1, (float) R * 1.2f, 16, SKY);
                }
                return false;
            }
            // v is 1 on the first active tick, because t = OPEN still belonged to the opening.
            int v = t - OPEN;
            if (v < ACTIVE) {
                // The model is refreshed every 20 ticks with a matching last argument of 20.
                if (v % 20 == 0) {
                    dome.at(0, 27, c, R, 1, 0, Vec3.f_82478_, 20);
                }
                for (LivingEntity e : foes(c, R)) {
                    // Each run re-freezes foes for 12 ticks, so the hold continues while a foe
                    // stays inside and runs out within 12 ticks after it leaves or the domain
                    // ends.
                    GojoTasks.freeze(lv, e, 12);
                    if (v % 10 == 0) {
                        // Damage comes every 10 ticks, 6 + 3 per power or 9 + 3 per power for big;
                        // v runs 1 to 149 in a small domain, which gives 14 hits. While this task
                        // is QuakeTasks.CURRENT, pierces lets these hits through.
                        hit(e, (big ? 9 : 6) + 3f * power);
                        Fx.send(lv, ParticleTypes.f_123810_, e.m_20185_(), e.m_20186_() + e.m_20206_(), e.m_20189_(), 4, 0.3, 0.3, 0.3, 0.02);
                    }
                }
                if (v % 40 == 0) {
                    sound(c, SoundEvents.f_11737_, 8, 0.5f);
                }
                return false;
            }
            // implosion
            int w = v - ACTIVE;
            if (w == 0) {
                dome.at(0, 27, c, R, 0, 0, Vec3.f_82478_, 10);
                MeshFx.shock(lv, c, 1, (float) R * 1.3f, 16, SKY);
                sound(c, SoundEvents.f_11738_, 10, 0.5f);
                if (big) {
                    // The follow-up Purple is added as a separate task with the same caster and
                    // power.
                    QuakeTasks.add(new GojoTasks.Purple(lv, player, power, true));
                }// big domain finishes with a big Hollow Purple
            }
            // Returns true at w = 10, which is t = OPEN + ACTIVE + 10 = 174 for a small domain.
            return w >= 10;
        }
    }
}
