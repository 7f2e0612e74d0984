/*
 * Runs a set of timed phoenix abilities, each an FTask subclass whose run method branches on the
 * shared counter t and returns true once its last step has run. The static helpers are shared by
 * every ability: friend decides who is spared or healed, heal applies a cleansing heal, and wings
 * draws flapping particle wings. Talon and BlueBird keep UUID sets so that each entity is struck
 * once per cast, and Ascension keeps a set so that each friend is healed once. Ascension hands off
 * to a new Dive through QuakeTasks.add, and most tasks pair Forms.start on their first run with
 * Forms.end in cleanup.
 */
package com.dorlelia;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Phoenix fruit abilities.
 */
public final class PhoenixTasks {

    /**
     * These are shared particle styles: BLUE marks rings and orbs, CYAN marks wing tips and
     * trails, and GOLD marks the middle tail line.
     */
    static final ParticleOptions BLUE = FTask.dust(0.25F, 0.65F, 1.0F, 2.6F);
    static final ParticleOptions CYAN = FTask.dust(0.5F, 1.0F, 0.95F, 2.0F);
    static final ParticleOptions GOLD = FTask.dust(1.0F, 0.85F, 0.3F, 2.0F);

    // A player caster counts itself, other players and animals it has tamed as friends;
    // any other caster only counts itself.
    static boolean friend(LivingEntity player, Entity e) {
        // A non-player caster has no allies, because only e equal to the caster passes, so every
        // caller's enemy branch reaches every other entity.
        if (!(player instanceof Player)) return e == player;
        // For a player caster, any Player counts with no further check, and a tamed animal counts
        // only when ta.m_21830_ called with this caster returns true.
        return e == player || e instanceof Player
                || (e instanceof TamableAnimal ta && ta.m_21830_(player));
    }

    // Heals, grants regeneration, clears harmful effects and puts out fire.
    static void heal(FTask t, LivingEntity e, float amount) {
        e.m_5634_(amount);
        // The MobEffectInstance arguments are duration 200 and amplifier 2, with ambient false and
        // visible true.
        e.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 2, false, true));
        e.m_21195_(MobEffects.f_19614_);
        e.m_21195_(MobEffects.f_19615_);
        e.m_21195_(MobEffects.f_19613_);
        e.m_21195_(MobEffects.f_19597_);
        e.m_21195_(MobEffects.f_19610_);
        e.m_21195_(MobEffects.f_216964_);
        e.m_20095_();
        t.p(ParticleTypes.f_123745_, e.m_20182_().m_82520_(0, 1, 0), 15, 0.5, 0.03);
    }

    /** Flapping, swept-back particle wings on both sides of the body. */
    static void wings(FTask t, LivingEntity p, double span) {
        Vec3 fwd = Big.flat(p);
        // side is fwd turned a quarter turn about the vertical axis, so s = -1 and s = 1 put the
        // two wings on opposite sides.
        Vec3 side = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
        // root sits at three quarters of the height value and 0.4 behind along fwd, so both wings
        // grow from the upper back.
        Vec3 root = p.m_20182_().m_82520_(0, p.m_20206_() * 0.75, 0).m_82546_(fwd.m_82490_(0.4));
        // flap swings between -0.4 and 0.4 as t advances, and it is multiplied by i below, so the
        // tips move the most.
        double flap = Math.sin(t.t * 0.5) * 0.4;
        for (int s = -1; s <= 1; s += 2) {
            // With span 3.5, i runs 0.3, 0.65 and so on up to 3.45, which gives ten points per
            // wing.
            for (double i = 0.3; i < span; i += 0.35) {
                // The height adds the flap and an arch, sin(i / span * PI) * 0.4, which peaks
                // mid-wing and falls toward both ends.
                Vec3 pt = root.m_82549_(side.m_82490_(s * i))
                        .m_82520_(0, flap * i * 0.6 + Math.sin(i / span * Math.PI) * 0.4, 0)
                        .m_82546_(fwd.m_82490_(i * 0.15)); // sweep backward
                // Points past 70% of span are CYAN; with span 3.5 that means i above 2.45, so the
                // outer three points.
                Fx.send(t.lv, i > span * 0.7 ? CYAN : ParticleTypes.f_123745_,
                        pt.f_82479_, pt.f_82480_, pt.f_82481_, 1, 0.05, 0.05, 0.05, 0);
            }
        }
    }

    // ======================================================================
    //  Talon Strike — forward dash that hits everything on the way, then a
    //  flame burst around the caster.
    // ======================================================================
    public static class Talon extends FTask {
        /**
         * d is read once in the constructor, so the dash and every knockback keep that direction
         * even if the caster turns mid-dash.
         */
        final Vec3 d;
        /**
         * add returns false for a repeat, so each entity is handled once across all dash steps;
         * friends are added before the friend test too, so they are simply never revisited.
         */
        final Set<UUID> hit = new HashSet<>();
        public Talon(ServerLevel lv, LivingEntity p, float power) {
            super(lv, p, power);
            d = p.m_20154_();
        }
        @Override boolean run() {
            if (t == 0) {
                sound(player.m_20182_(), SoundEvents.f_12232_, 5f, 0.6f);
                Forms.start(player, this, 4, 1f);
            }
            // For t from 0 to 9 the dash step runs and returns false; the first run with t at 10
            // or more does the burst and finishes.
            if (t < 10) {
                // the dash: forward boost with the wings spread
                player.m_20256_(d.m_82490_(3.2));
                player.f_19864_ = true;
                player.f_19789_ = 0f;
                wings(this, player, 3.5);
                Vec3 nose = player.m_20182_().m_82549_(d.m_82490_(1.5));
                p(ParticleTypes.f_123745_, nose, 10, 0.6, 0.05); // flame trail
                // The search box is the point nose grown by 3, so it stays 1.5 ahead of the caster
                // on each step.
                for (Entity e : lv.m_45933_(player, new AABB(nose, nose).m_82400_(3))) {
                    if (hit.add(e.m_20148_()) && !friend(player, e)) {
                        // The damage is 45 + 30 * power, so power 1 gives 75; non-living entities
                        // get no damage but still get fire and knockback.
                        if (e instanceof LivingEntity le) Big.dmg(this, le, 45f + 30f * power);
                        e.m_20254_(8);
                        e.m_20256_(d.m_82490_(3).m_82520_(0, 1, 0));
                        e.f_19864_ = true;
                    }
                }
                BlockPos b = BlockPos.m_274446_(nose);
                // The t > 1 guard skips the block test while t is 0 or 1; after that, a non-empty
                // shape at nose sets t to 9, the last value still handled as a dash step.
                if (t > 1 && !lv.m_8055_(b).m_60812_(lv, b).m_83281_()) t = 9; // ends at a solid block
                return false;
            }
            // flames erupt all around
            Vec3 c = player.m_20182_();
            player.m_20256_(player.m_20184_().m_82490_(0.2));
            player.f_19864_ = true;
            p(ParticleTypes.f_123745_, c, 120, 3.0, 0.2);
            // The burst is centred on the caster's current position, and its damage is 25 + 15 *
            // power, which is 40 at power 1.
            carve(c, 5, 0, 0.3f, 1.4, Blocks.f_50136_.m_49966_());
            blast(c, 9, 25f + 15f * power, 2.2, 0.8, 8);
            sound(c, SoundEvents.f_11913_, 6f, 0.8f);
            // This is the only path that returns true, so the burst happens exactly once.
            return true;
        }
        @Override void cleanup() { Forms.end(player, this); super.cleanup(); }
    }

    // ======================================================================
    //  Healing — heals all friends in range, with extra buffs for the caster.
    // ======================================================================
    public static class Heal extends FTask {
        public Heal(ServerLevel lv, LivingEntity p, float power) { super(lv, p, power); }
        @Override boolean run() {
            Vec3 c = player.m_20182_();
            // All healing and buffs happen only when t is 0; later runs only draw the wings, the
            // ring and the flames.
            if (t == 0) {
                Forms.start(player, this, 4, 1f);
                sound(c, SoundEvents.f_12513_, 3f, 1.4f);
                // The box reaches 30 around the caster, and every friendly living entity in it
                // gets heal with 100.
                for (Entity e : lv.m_45933_(null, new AABB(c, c).m_82400_(30))) {
                    if (e instanceof LivingEntity le) {
                        if (friend(player, e)) {
                            heal(this, le, 100f);
                            // Only the caster also gets the two extra effects: 600 at amplifier 4,
                            // and 200 at amplifier 1.
                            if (e == player) {
                                le.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 600, 4, false, true));
                                le.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 1, false, true));
                            }
                        }
                    }
                }
            }
            wings(this, player, 4);
            // The ring radius 2 + t * 1.4 grows from 2 at t 0 to 30 at t 20, the same reach as the
            // heal box.
            Fx.dustRing(lv, c.m_82520_(0, 0.3, 0), new Vec3(0, 1, 0),
                    2 + t * 1.4, 60, BLUE);
            p(ParticleTypes.f_123745_, c.m_82520_(0, 1, 0), 20, 1.2, 0.05);
            return t >= 20;
        }
        @Override void cleanup() { Forms.end(player, this); super.cleanup(); }
    }

    // ======================================================================
    //  Blue Bird — a flying dash that plows through enemies.
    // ======================================================================
    public static class BlueBird extends FTask {
        final Vec3 d;
        final Set<UUID> hit = new HashSet<>();
        public BlueBird(ServerLevel lv, LivingEntity p, float power) {
            super(lv, p, power);
            d = p.m_20154_();
        }
        @Override boolean run() {
            budget = 4000;
            if (t == 0) {
                sound(player.m_20182_(), SoundEvents.f_11893_, 6f, 1.3f);
                Forms.start(player, this, 1, 0.5f);
            }
            // Every run, not just the first, reapplies the dash along the fixed d; nothing stops
            // it at a solid block as in Talon, so only t ends it.
            player.m_20256_(d.m_82490_(2.6)); // flying dash
            player.f_19864_ = true;
            player.f_19789_ = 0f;
            Vec3 c = player.m_20182_().m_82520_(0, 1, 0);
            ball(c, 3, 30, BLUE, 0);
            carve(c.m_82549_(d.m_82490_(2)), 3.5, 0, 0.1f, 1.2, null);
            // The hit box reaches 6 around c, and the hit set limits each entity to one hit per
            // cast: damage 40 + 25 * power (65 at power 1), fire, and a push of d * 2 plus 1.2 up.
            for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82400_(6))) {
                if (hit.add(e.m_20148_()) && !friend(player, e)) {
                    if (e instanceof LivingEntity le) Big.dmg(this, le, 40f + 25f * power);
                    e.m_20254_(10);
                    e.m_20256_(d.m_82490_(2).m_82520_(0, 1.2, 0));
                    e.f_19864_ = true;
                }
            }
            // fireAt runs only on even t, half as often as the rest.
            if (t % 2 == 0) fireAt(c.f_82479_, c.f_82481_, c.f_82480_);
            return t >= 26; // ~1.3 seconds
        }
        @Override void cleanup() { Forms.end(player, this); super.cleanup(); }
    }

    // ======================================================================
    //  Dive — leap up, fly to the target point, then a flaming impact that
    //  damages enemies and heals friends.
    // ======================================================================
    public static class Dive extends FTask {
        /**
         * target is both where the steering aims and where the impact lands.
         */
        Vec3 target;
        int downAt = -1;
        public Dive(ServerLevel lv, LivingEntity p, Vec3 target, float power) {
            super(lv, p, power);
            this.target = target;
        }
        @Override boolean run() {
            // Dive has three phases: the leap for t 0 to 13, then steering, then a single impact
            // step.
            if (t < 14) { // the leap up
                if (t == 0) {
                    sound(player.m_20182_(), SoundEvents.f_11893_, 6f, 1f);
                    Forms.start(player, this, 1, 0.45f);
                }
                player.m_20334_(0, 2.4, 0);
                player.f_19864_ = true;
                player.f_19789_ = 0f;
                return false;
            }
            // steer toward the target until close or until tick 60
            Vec3 pos = player.m_20182_();
            Vec3 to = target.m_82546_(pos);
            // Steering stops within 3 of target or once t reaches 60, whichever comes first; if
            // time runs out far away, the impact is still centred on target and not on the caster.
            if (to.m_82553_() > 3 && t < 60) {
                // The direction is rebuilt from the current position on each step, so the path
                // keeps homing on target.
                player.m_20256_(to.m_82541_().m_82490_(4.5));
                player.f_19864_ = true;
                player.f_19789_ = 0f;
                ball(pos.m_82520_(0, 1, 0), 3, 40, BLUE, 0);
                // The trail runs from the caster 12 back along the reverse of to.
                line(pos, pos.m_82546_(to.m_82541_().m_82490_(12)), 0.6, ParticleTypes.f_123745_, 1.2);
                return false;
            }
            // impact
            Vec3 g = target;
            // r = 14 + 6 * power, so it is 20 at power 1 and 27.2 for the 2.2 that Ascension
            // passes.
            double r = 14 + 6 * power;
            Fx.send(lv, ParticleTypes.f_123747_, g.f_82479_, g.f_82480_ + 1, g.f_82481_, 2, 1, 1, 1, 0);
            ball(g.m_82520_(0, 3, 0), r, 400, ParticleTypes.f_123745_, 0.2);
            sound(g, SoundEvents.f_11913_, 12f, 0.6f);
            // The search box reaches r * 1.5, for example 40.8 when r is 27.2; friends inside get
            // heal with 20 and then continue, so they take no fire or push.
            for (Entity e : lv.m_45933_(player, new AABB(g, g).m_82400_(r * 1.5))) {
                if (friend(player, e)) {
                    if (e instanceof LivingEntity le) heal(this, le, 20f);
                    continue;
                }
                // Other entities take 80 + 50 * power, which is 190 at power 2.2; non-living ones
                // still get fire and knockback.
                if (e instanceof LivingEntity le) Big.dmg(this, le, 80f + 50f * power);
                e.m_20254_(12);
                // The knockback points from g toward the entity, scaled by 3, plus 1.5 up.
                e.m_20256_(e.m_20182_().m_82546_(g).m_82541_().m_82490_(3).m_82520_(0, 1.5, 0));
                e.f_19864_ = true;
            }
            // Crater (radii r and r * 0.6) and Shockwave (r + 2 and r * 4) are queued on
            // QuakeTasks as separate tasks.
            QuakeTasks.add(new Big.Crater(lv, player, g, r, r * 0.6, 8, 0.04f, Blocks.f_50136_.m_49966_(), 0.25f));
            QuakeTasks.add(new Shockwave(lv, player, g, r + 2, r * 4, 1f));
            player.f_19789_ = 0f;
            // Returning true right after the impact means the impact step runs once.
            return true;
        }
        @Override void cleanup() { Forms.end(player, this); super.cleanup(); }
    }

    // ======================================================================
    //  Phoenix Flames — a lasting flame field: enemies inside burn, friends heal.
    // ======================================================================
    public static class Field extends FTask {
        /**
         * c and R are fixed at construction, so the field stays where it was cast even if the
         * caster moves.
         */
        final Vec3 c;
        final double R;
        public Field(ServerLevel lv, LivingEntity p, float power) {
            super(lv, p, power);
            c = p.m_20182_();
            // R = 28 + 10 * power, which is 38 at power 1.
            R = 28 + 10 * power;
        }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            if (t == 0) sound(c, SoundEvents.f_11736_, 6f, 1.2f);
            // On every third t, a ring is drawn at R with R * 3 particles (114 when R is 38),
            // along with 20 flame points scattered inside it.
            if (t % 3 == 0) {
                Fx.dustRing(lv, c.m_82520_(0, 0.3, 0), new Vec3(0, 1, 0), R, (int) (R * 3), BLUE);
                for (int i = 0; i < 20; i++) {
                    double a = r.m_188500_() * Math.PI * 2, d = Math.sqrt(r.m_188500_()) * R;
                    Fx.send(lv, ParticleTypes.f_123745_, c.f_82479_ + Math.cos(a) * d,
                            c.f_82480_ + 0.3 + r.m_188500_() * 4, c.f_82481_ + Math.sin(a) * d,
                            1, 0.1, 0.4, 0.1, 0.02);
                }
            }
            // Effects pulse on every multiple of 20 from 0 through 400, which is 21 pulses when t
            // steps by one.
            if (t % 20 == 0) {
                // The box reaches R sideways and 15 up and down; the next check trims it to a
                // circle of radius R.
                for (Entity e : lv.m_45933_(null, new AABB(c, c).m_82377_(R, 15, R))) {
                    if (!(e instanceof LivingEntity le)) continue;
                    // e.m_20186_() is passed as the middle coordinate, so only the sideways gap is
                    // compared, squared, against R * R.
                    if (e.m_20275_(c.f_82479_, e.m_20186_(), c.f_82481_) > R * R) continue;
                    if (friend(player, e)) { heal(this, le, 8f); continue; } // healing inside
                    // Enemies take 20 + 10 * power per pulse, which is 30 at power 1.
                    Big.dmg(this, le, 20f + 10f * power);
                    le.m_20254_(4);
                }
            }
            return t >= 400; // ~20 seconds
        }
    }

    // ======================================================================
    //  Ascension — grow giant, rise, fly a swaying path raining flames on the
    //  ground below, then shrink and finish with a Dive.
    // ======================================================================
    public static class Ascension extends FTask {
        /**
         * d is the flattened direction at cast time; the swaying flight and the final landing are
         * both built from it.
         */
        final Vec3 d;
        final Vec3 start;
        /**
         * healed holds the UUIDs of friends already healed, so each friend gets heal with 40 once
         * per Ascension rather than once per strike row.
         */
        final Set<UUID> healed = new HashSet<>();
        public Ascension(ServerLevel lv, LivingEntity p, float power) {
            super(lv, p, power);
            d = Big.flat(p);
            start = p.m_20182_();
        }
        @Override boolean persistent() { return true; }

        /**
         * Flames appear on even t and CYAN on every third t, set back along d by 0.6 and 1.2 times
         * scale, so the trail lengthens as scale grows.
         */
        void bigBird(Vec3 c, double scale) {
            if (t % 2 == 0) p(ParticleTypes.f_123745_, c.m_82546_(d.m_82490_(scale * 0.6)), 20, scale * 0.35, 0.04);
            if (t % 3 == 0) p(CYAN, c.m_82546_(d.m_82490_(scale * 1.2)), 12, scale * 0.3, 0);
        }

        // A particle phoenix: head in front, flapping wings on each side, fanned tail behind.
        void oldBird(Vec3 c, double s) {
            // perp is d turned a quarter turn, which gives the wing axis.
            Vec3 perp = new Vec3(-d.f_82481_, 0, d.f_82479_);
            double flap = Math.sin(t * 0.35) * 0.5;
            // head & beak out front
            ball(c, s * 0.25, 60, BLUE, 0);
            line(c, c.m_82549_(d.m_82490_(s * 0.6)).m_82520_(0, s * 0.15, 0),
                    1, ParticleTypes.f_123745_, s * 0.08);
            // wings
            for (int side = -1; side <= 1; side += 2) {
                // Wing points are 1.2 apart out to 1.6 * s, and those past 1.1 * s are CYAN.
                for (double i = 0; i < s * 1.6; i += 1.2) {
                    Vec3 pt = c.m_82549_(perp.m_82490_(side * i))
                            .m_82520_(0, flap * i * 0.7, 0)
                            .m_82546_(d.m_82490_(i * 0.25));
                    Fx.send(lv, i > s * 1.1 ? CYAN : ParticleTypes.f_123745_,
                            pt.f_82479_, pt.f_82480_, pt.f_82481_, 2, 0.4, 0.4, 0.4, 0.01);
                }
            }
            // a fanning tail behind
            for (int i = 0; i < 3; i++) {
                // The three tail lines end 1.4 * s behind c, spread sideways by -0.3 * s, 0 and
                // 0.3 * s; the middle one is GOLD.
                line(c, c.m_82546_(d.m_82490_(s * 1.4)).m_82549_(perp.m_82490_((i - 1) * s * 0.3)).m_82520_(0, -s * 0.1, 0),
                        1.2, i == 1 ? GOLD : BLUE, 0.6);
            }
        }

        @Override boolean run() {
            if (t == 0) {
                Big.announce(lv, "message.dorlelia.phoenix_ascension", ChatFormatting.AQUA);
                // Scale 4 is undone at t == 180. cleanup also undoes it if the task ends earlier
                // while dorlelia_giant is set and the caster passes the m_6084_ check.
                NikaTasks.scale(player, 4);
                Forms.start(player, this, 1, 1f);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 260, 4, false, false));
                sound(start, SoundEvents.f_11894_, 16f, 1.4f);
            }
            Vec3 c = player.m_20182_();
            // phase 1 (0-20): rise straight up
            if (t < 20) {
                player.m_20334_(0, 1.6, 0);
                player.f_19864_ = true;
                player.f_19789_ = 0f;
                // The bird's scale, 6 + t, grows from 6 to 25 during the rise.
                bigBird(c.m_82520_(0, 4, 0), 6 + t);
                return false;
            }
            // phase 2 (20-180): fly a swaying path about 26 blocks above the ground, raining flames
            if (t < 180) {
                budget = 6000;
                // ang traces one full sine cycle from t 20 to 180: 0 at t 20, 0.6 at t 60, 0 at t
                // 100, -0.6 at t 140, and 0 again at t 180.
                double ang = Math.sin((t - 20) / 160.0 * Math.PI * 2) * 0.6;
                // look is d rotated by ang about the vertical axis, using the 2D rotation formula
                // on the two horizontal components.
                Vec3 look = new Vec3(d.f_82479_ * Math.cos(ang) - d.f_82481_ * Math.sin(ang), 0,
                        d.f_82479_ * Math.sin(ang) + d.f_82481_ * Math.cos(ang));
                double gy = Big.ground(lv, c.f_82479_, c.f_82481_, c.f_82480_).f_82480_;
                // The vertical part is a tenth of the gap to gy + 26: at 20 above the ground it is
                // (26 - 20) * 0.1 = 0.6 upward, and above 26 it turns downward.
                player.m_20256_(look.m_82490_(1.6).m_82520_(0, (gy + 26 - c.f_82480_) * 0.1, 0));
                player.f_19864_ = true;
                player.f_19789_ = 0f;
                bigBird(c.m_82520_(0, 4, 0), 26);
                // A strike row fires on every fourth t, which gives 40 rows from t 20 to 176 when
                // t steps by one.
                if (t % 4 == 0) {
                    // a row of strikes on the ground across the flight line
                    Vec3 g = Big.ground(lv, c.f_82479_, c.f_82481_, c.f_82480_);
                    Vec3 side = new Vec3(-look.f_82481_, 0, look.f_82479_);
                    // There are seven ground points, from i -3 to 3, set 8 apart along side and
                    // spanning 48 across the path; their lines start only 4 apart at the caster,
                    // so they fan outward.
                    for (int i = -3; i <= 3; i++) {
                        Vec3 gg = Big.ground(lv, g.f_82479_ + side.f_82479_ * i * 8,
                                g.f_82481_ + side.f_82481_ * i * 8, g.f_82480_);
                        line(c.m_82549_(side.m_82490_(i * 4)), gg, 1.5,
                                ParticleTypes.f_123745_, 0.8);
                        carve(gg, 4.5, 0, 0.12f, 1.2, Blocks.f_50136_.m_49966_());
                        if (r.m_188499_()) fire(BlockPos.m_274561_(gg.f_82479_, gg.f_82480_ - 4, gg.f_82481_));
                    }
                    // The box reaches 30 in each direction around g; friends are healed at most
                    // once through healed, while enemies take 30 + 20 * power and fire on every
                    // row that reaches them.
                    for (Entity e : lv.m_45933_(player, new AABB(g, g).m_82377_(30, 30, 30))) {
                        if (e instanceof LivingEntity le) {
                            if (friend(player, e)) {
                                if (healed.add(e.m_20148_())) heal(this, le, 40f);
                                continue;
                            }
                            Big.dmg(this, le, 30f + 20f * power);
                            le.m_20254_(10);
                        }
                    }
                    sound(c, SoundEvents.f_11893_, 16f, 0.6f);
                    Big.shakeAll(lv, g, 90, 4f, 8);
                }
                return false;
            }
            // phase 3 (180): shrink and dive onto the ground ahead
            if (t == 180) {
                NikaTasks.scale(player, 1);
                Vec3 landing = Big.ground(lv, c.f_82479_ + d.f_82479_ * 10, c.f_82481_ + d.f_82481_ * 10, c.f_82480_);
                QuakeTasks.add(new Dive(lv, player, landing, 2.2f));
            }
            return t >= 182;
        }
        @Override void cleanup() {
            if (player.getPersistentData().m_128471_("dorlelia_giant") && player.m_6084_()) NikaTasks.scale(player, 1);
            Forms.end(player, this);
            super.cleanup();
        }
    }
}
