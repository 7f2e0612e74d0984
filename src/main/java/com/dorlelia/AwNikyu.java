/*
 * Runs six cat-themed abilities as tasks, picked by slot in create. Each ability is an AwBase
 * subclass whose run() reads the counter t, sets up its state in fields when t == 0, and returns
 * true once it is finished. The shared helpers paw() and ursus() provide the paw model and the
 * slam that most abilities end with. Models made through fx() are moved each tick with at() and
 * later removed with remove().
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Nikyu (the cat) — six ultimates, each cat-themed. */
public final class AwNikyu {
    /**
     * The class only holds static helpers and nested ability classes, so it is never instantiated.
     */
    private AwNikyu() {}

    /**
     * Colour value passed to the impact, ring and shock effects. LILAC is only used for the final
     * shock of GreatPaw.
     */
    static final int PINK = -25402;
    static final int LILAC = -3561232;

    /**
     * Slots 0 to 4 map to specific abilities. Any other value, including negative ones and values
     * above 5, falls through to GreatPaw. The task is only built and returned here, not scheduled.
     */
    static QuakeTasks.Task create(int slot, ServerLevel lv, LivingEntity p, float pw) {
        return switch (slot) {
            case 0 -> new PainExtract(lv, p, pw);
            case 1 -> new PadRain(lv, p, pw);
            case 2 -> new RepelDome(lv, p, pw);
            case 3 -> new BonVoyage(lv, p, pw);
            case 4 -> new UrsusRain(lv, p, pw);
            default -> new GreatPaw(lv, p, pw);
        };
    }

    /**
     * The paw is created through t.fx with two block states and a fixed starting vector. Callers
     * place it with at() on every tick and call remove() when they are done with it.
     */
    static Model.Paw paw(AwBase t) {
        return t.fx(new Model.Paw(t.lv, Vec3.f_82478_, Blocks.f_50496_.m_49966_(),
                Blocks.f_50147_.m_49966_()));
    }

    /** Shared slam: impact, shock and ring effects, then area damage and sounds. */
    static void ursus(AwBase t, Vec3 c, float r, float dmg) {
        // The last impact flag depends on the radius. BonVoyage's first slam (r = 1.5) passes
        // false, while PainExtract's slam (r = 4 or more) passes true.
        t.impact(c, r, 4, PINK, r >= 3.5f);
        MeshFx.shock(t.lv, c, .5f, r * 3f, 14, PINK);
        MeshFx.ring(t.lv, c.m_82520_(0, .3, 0), AwBase.UP, .5f, r * 3.2f, .25f, 12, -1);
        // Damage reaches r * 1.5 and the shock reaches r * 3. For example, r = 4 gives damage
        // within 6, a shock out to 12 and a ring out to 12.8.
        t.hitAll(c, r * 1.5, dmg, 2.2, 0.9);
        t.sound(c, SoundEvents.f_11913_, 4, .7f);
        t.sound(c, SoundEvents.f_215771_, 2, 1.3f);
    }

    /** 1. Pain extraction — draw the pain out of a foe and fire it at another target. */
    public static class PainExtract extends AwBase {
        LivingEntity foe;
        Model.Paw hand, pain;
        Vec3 painPos;
        /**
         * Holds the damage returned by the opening hit. It is later scaled into the final slam.
         */
        float stored;
        /**
         * Created once, on the first tick after the drag phase ends. While it is non-null, the
         * retargeting block is skipped.
         */
        Homer homer;

        public PainExtract(ServerLevel l, LivingEntity o, float p) { super(l, o, p); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            if (t == 0) {
                // Looks for an aimed target within 12, then falls back to the nearest one within
                // 6. If neither exists, the player is told and the task ends on its first tick, so
                // later ticks never see a null foe.
                foe = aimed(12);
                if (foe == null) foe = nearest(player.m_20182_(), 6, null);
                if (foe == null) { tell("message.dorlelia.no_target"); return true; }
                hand = paw(this);
                pain = paw(this);
                Vec3 c = mid(foe);
                hand.at(c.m_82546_(look().m_82490_(1.2)), look(), 1.6, 0);
                // For example, power 1 requests 21 damage, and the returned amount becomes the
                // stored value.
                stored = hit(foe, 14 + 7f * power);
                stun(foe, 20);
                MeshFx.speed(lv, c, 2.5f, 6, PINK);
                sound(c, SoundEvents.f_12384_, 3, .5f);
                painPos = c;
            }
            // On ticks 0 to 11 the orb rises 0.18 per tick and drifts back toward the player. Its
            // scale grows from .4 to 1.72 by t = 11. The hand is removed at t = 4. While the foe
            // lives, it takes an extra hit on ticks 0, 3, 6 and 9.
            if (t < 12) {                       // drag a bright "pain" orb out of them
                painPos = painPos.m_82520_(0, .18, 0).m_82549_(look().m_82490_(-.05));
                pain.at(painPos, look().m_82490_(-1), .4 + t * .12, 1);
                if (t == 4) hand.remove();
                if (t % 3 == 0 && foe.m_6084_()) {
                    hit(foe, 3 + power);
                    Fx.send(lv, ParticleTypes.f_123798_, foe.m_20185_(), foe.m_20186_() + 1, foe.m_20189_(),
                            4, .3, .3, .3, .1);
                }
                if (t % 4 == 0) sound(painPos, SoundEvents.f_11774_, 2, .6f);
                return false;
            }
            if (homer == null) {                // fire the pain at the nearest other target
                // The foe's UUID is excluded so the pain goes to someone else. With no one else
                // within 30, the target is the foe if still alive, otherwise a point 6 blocks
                // ahead of the player.
                var skip = new HashSet<UUID>();
                skip.add(foe.m_20148_());
                LivingEntity victim = nearest(painPos, 30, skip);
                Vec3 tgt = victim != null ? mid(victim)
                        : foe.m_6084_() ? mid(foe) : painPos.m_82549_(look().m_82490_(6));
                homer = new Homer(painPos, tgt.m_82546_(painPos).m_82541_().m_82490_(1.2), 1.4, .2);
                // The target id is only set when a real victim was found. The fallback points are
                // plain positions.
                if (victim != null) homer.tgt = victim.m_20148_();
                sound(painPos, SoundEvents.f_12473_, 3, .5f);
            }
            // A null result keeps the task running. The first non-null point is where the slam
            // happens.
            Vec3 end = homer.step(1.6, 40, null, 0);
            pain.at(homer.pos, homer.vel.m_82541_(), 1.8, 1);
            if (end == null) return false;
            // For example, stored = 21 and power = 1 give radius 4.5 and damage 21 * 1.4 + 10 + 6
            // = 45.4.
            ursus(this, end, 4 + power * .5f, stored * 1.4f + 10 + 6 * power);
            return true;
        }
    }

    /** 2. Pad rain — cat paws rain down onto the field. */
    public static class PadRain extends AwBase {
        /**
         * The start tick is overwritten with -1 once a paw has landed, which makes the loop skip
         * it from then on.
         */
        final List<Object[]> paws = new ArrayList<>();   // [Paw, from, to, startTick]
        Vec3 spot;

        public PadRain(ServerLevel l, LivingEntity o, float p) { super(l, o, p); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            if (t == 0) {
                Vec3 a = aim(40);
                spot = ground(a.f_82479_, a.f_82481_, a.f_82480_);
                sound(spot, SoundEvents.f_12230_, 4, .5f);
            }
            // One paw is spawned per tick for t = 0 to 35, 36 in total.
            if (t < 36 && t % 1 == 0) {
                // On a random coin flip, the paw targets the nearest foe within 14. Otherwise it
                // lands on a ground point scattered around the spot with a Gaussian spread of 10.
                // It starts 22 blocks above its landing point, with a little horizontal jitter.
                LivingEntity mark = r.m_188499_() ? nearest(spot, 14, null) : null;
                Vec3 to = mark != null ? mark.m_20182_()
                        : ground(spot.f_82479_ + r.m_188583_() * 10, spot.f_82481_ + r.m_188583_() * 10, spot.f_82480_);
                paws.add(new Object[]{paw(this), to.m_82520_(r.m_188583_() * 2, 22, r.m_188583_() * 2), to, t});
            }
            // While spawning is ongoing the task stays alive. After that it only stays alive while
            // some paw is still falling, so it ends on the first tick after the last landing.
            boolean alive = t < 36;
            for (var ph : paws) {
                int t0 = (int) ph[3];
                if (t0 < 0) continue;
                alive = true;
                // The fall takes 7 ticks, and the position is interpolated by k squared so the paw
                // accelerates. For example, 3 ticks in gives k = 3/7 and 18% of the path covered.
                double k = Math.min(1, (t - t0) / 7.0);
                Vec3 from = (Vec3) ph[1], to = (Vec3) ph[2];
                ((Model.Paw) ph[0]).at(from.m_165921_(to, k * k).m_82520_(0, .6, 0),
                        to.m_82546_(from).m_82541_(), 3 + .4 * power, 1);
                if (k >= 1) {                   // slam
                    MeshFx.ring(lv, to.m_82520_(0, .2, 0), AwBase.UP, .4f, 7, .3f, 8, PINK);
                    // Only about one landing in three adds the larger impact effect.
                    if (r.m_188503_(3) == 0) impact(to.m_82520_(0, .5, 0), 3, 4, PINK, false);
                    Fx.send(lv, ParticleTypes.f_123796_, to.f_82479_, to.f_82480_ + .3, to.f_82481_, 10, 1.2, .1, 1.2, .08);
                    for (LivingEntity h : foes(to.m_82520_(0, 1, 0), 4.5)) {
                        hit(h, 8 + 4f * power);
                        // The knockback is horizontal and points away from the landing point,
                        // scaled to 1.2 with an extra 0.5 upward.
                        knock(h, h.m_20182_().m_82546_(to).m_82542_(1, 0, 1).m_82541_()
                                .m_82490_(1.2).m_82520_(0, .5, 0));
                    }
                    sound(to, SoundEvents.f_12390_, 3, .6f);
                    ((Model.Paw) ph[0]).remove();
                    ph[3] = -1;
                }
            }
            return !alive;
        }
    }

    /** 3. Repel dome — a cat-paw shield that flings projectiles away. */
    public static class RepelDome extends AwBase {
        /**
         * A single id is taken from the low 31 bits of nanoTime and passed to MeshFx.dome on every
         * tick of this instance.
         */
        final int id = (int) (System.nanoTime() & 0x7fffffff);
        Model.Halo dome, dome2;

        public RepelDome(ServerLevel l, LivingEntity o, float p) { super(l, o, p); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            Vec3 c = player.m_20182_().m_82520_(0, 1, 0);
            // For example, power 2 gives a radius of 12.
            double R = 9 + 1.5 * power;
            if (t == 0) sound(c, SoundEvents.f_11736_, 3, 1.4f);
            MeshFx.dome(lv, id, c, (float) R, 3, 0x90FF9CC6, 0);
            // The two halos are created lazily on the first run, then counter-rotate every tick.
            if (dome == null) {
                dome = fx(new Model.Halo(lv, 12, 0));
                dome2 = fx(new Model.Halo(lv, 12, 0));
            }
            dome.at(c, R * 1.02, UP, t * .12, 1);
            dome2.at(c, R * .98, new Vec3(Math.sin(t * .05), .3, Math.cos(t * .05)), -t * .1, 1);

            // The box query returns entities other than the player within a cube of half-size R +
            // 1. The distance check after it trims this to a sphere of radius R + 0.5.
            for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82400_(R + 1))) {
                Vec3 d = e.m_20182_().m_82520_(0, e.m_20206_() * .5, 0).m_82546_(c);
                double dist = d.m_82553_();
                if (dist > R + .5) continue;
                // A fixed +x direction replaces normalising an almost-zero offset when an entity
                // sits at the centre.
                Vec3 out = dist < .2 ? new Vec3(1, 0, 0) : d.m_82541_();
                if (e instanceof Projectile pr) {         // hand them back
                    if (pr.m_19749_() == player) continue;
                    // The player's own projectiles are skipped. Others are sent straight outward
                    // at no less than 1.2 speed: a projectile moving at 3 keeps 3, while a slower
                    // one is raised to 1.2. The player is then assigned as their owner.
                    e.m_20256_(out.m_82490_(Math.max(1.2, e.m_20184_().m_82553_())));
                    pr.m_5602_(player);
                    e.f_19864_ = true;
                    MeshFx.ring(lv, e.m_20182_(), out, .2f, 1.5f, .4f, 6, PINK);
                } else if (e instanceof LivingEntity le && foe(le)) {   // shove foes out
                    // Foes are shoved outward on every tick but only damaged on every fifth tick.
                    // The task ends at t = 100.
                    knock(le, out.m_82490_(1.4).m_82520_(0, .35, 0));
                    if (t % 5 == 0) {
                        hit(le, 4 + 2f * power);
                        MeshFx.ring(lv, c.m_82549_(out.m_82490_(R)), out, .3f, 2.2f, .4f, 6, PINK);
                        sound(le.m_20182_(), SoundEvents.f_12387_, 2, .6f);
                    }
                }
            }
            if (t % 20 == 0) sound(c, SoundEvents.f_11737_, 2, 1.6f);
            return t >= 100;
        }
    }

    /** 4. Bon Voyage — claw rip, then a paw-pad launch into the sky. */
    public static class BonVoyage extends AwBase {
        LivingEntity foe;
        Model.Paw claws;
        boolean launched;

        public BonVoyage(ServerLevel l, LivingEntity o, float p) { super(l, o, p); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            if (t == 0) {
                foe = aimed(16);
                if (foe == null) foe = nearest(player.m_20182_(), 8, null);
                // Targeting works the same way as in PainExtract, with ranges of 16 and 8. If the
                // foe dies at any point, the ability ends.
                if (foe == null) { tell("message.dorlelia.no_target"); return true; }
                claws = paw(this);
                sound(mid(foe), SoundEvents.f_12384_, 3, .4f);
            }
            if (!foe.m_6084_()) return true;
            if (t < 8) {                        // rip
                Vec3 c = mid(foe);
                // The claws close in over 8 ticks, from 3.4 blocks in front of the foe at t = 0 to
                // 1.3 at t = 7.
                claws.at(c.m_82546_(flat().m_82490_(1 + (8 - t) * .3)), flat(), 2.2, 1);
                stun(foe, 4);
                return false;
            }
            if (t == 8) {                       // impact
                claws.remove();
                // At t = 8 a small slam (r = 1.5) is followed by a strong throw of 3.2 forward and
                // 3.8 up. A two-tick effect is applied with its particles hidden.
                ursus(this, mid(foe), 1.5f, 10 + 5f * power);
                knock(foe, flat().m_82490_(3.2).m_82520_(0, 3.8, 0));
                foe.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 2, 0, false, false));
                sound(mid(foe), SoundEvents.f_11932_, 4, .5f);
                launched = true;
                return false;
            }
            if (t % 2 == 0) {                   // pink pads follow the launch
                Fx.send(lv, NikyuTasks.PAD, foe.m_20185_(), foe.m_20186_(), foe.m_20189_(), 4, .3, .3, .3, .02);
            }
            // Ground or water contact only counts after t = 14, giving the throw time to lift off.
            // After t = 120 the landing happens regardless of contact.
            if ((foe.m_20096_() || foe.m_20069_()) && t > 14 || t > 120) {  // landed -> crater
                Vec3 c = foe.m_20182_();
                // For example, power 1 gives a slam of radius 7 with 60 damage.
                ursus(this, c.m_82520_(0, .5, 0), 6 + power, 40 + 20f * power);
                QuakeTasks.add(new Big.Crater(lv, player, c, 3 + power, 2, 3, .2f, null, 0));
                Big.shakeAll(lv, c, 50, 6, 12);
                return true;
            }
            return false;
        }
    }

    /** 5. Ursus rain — orbs hang overhead, then drop one after another. */
    public static class UrsusRain extends AwBase {
        /**
         * Land ticks start at 16, 21, ..., 46. Each is set to -1 once that orb has hit the ground.
         */
        final List<Object[]> balls = new ArrayList<>();   // [Orb, pos, landTick]
        Vec3 center;

        public UrsusRain(ServerLevel l, LivingEntity o, float p) { super(l, o, p); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            if (t == 0) {
                Vec3 a = aim(45);
                center = ground(a.f_82479_, a.f_82481_, a.f_82480_);
                // Orb 0 sits at the centre. Orbs 1 to 6 sit on a circle of radius 11 at 60-degree
                // steps, and each is snapped to the ground.
                for (int i = 0; i < 7; i++) {
                    double ang = i * Math.PI * 2 / 6;
                    Vec3 at = i == 0 ? center : ground(center.f_82479_ + Math.cos(ang) * 11,
                            center.f_82481_ + Math.sin(ang) * 11, center.f_82480_);
                    balls.add(new Object[]{fx(new Model.Orb(lv, 12, 0, 1.08f)), at, 16 + i * 5});
                }
                sound(center, SoundEvents.f_11736_, 4, 1.2f);
            }
            boolean alive = false;
            for (var b : balls) {
                int t0 = (int) b[2];
                if (t0 < 0) continue;
                alive = true;
                Vec3 at = (Vec3) b[1];
                Model.Orb orb = (Model.Orb) b[0];
                if (t < t0) {                   // hang overhead, shrink into place
                    // The scale shrinks by 0.12 per tick and bottoms out at 0.9 around t = 38.
                    // Later orbs hang at that size until they drop.
                    double sc = Math.max(.9, 5.5 - t * .12);
                    orb.at(at.m_82520_(0, 24, 0), sc, t * .2f, 1);
                    if (t % 5 == 0) MeshFx.ring(lv, at.m_82520_(0, 24, 0),
                            new Vec3(r.m_188583_(), r.m_188583_(), r.m_188583_()).m_82541_(),
                            (float) sc * 1.8f, (float) sc, .4f, 5, PINK);
                } else {
                    // Each drop lasts 6 ticks along 24 * (1 - k squared) + .5 above the ground.
                    // The last orb lands at t = 52, after which the task ends.
                    double k = Math.min(1, (t - t0) / 6.0);
                    orb.at(at.m_82520_(0, 24 * (1 - k * k) + .5, 0), 2.4, t * .3f, 1);
                    if (k >= 1) {
                        // For example, power 1 gives a slam of radius 5.6 with 39 damage.
                        ursus(this, at.m_82520_(0, .6, 0), 5 + power * .6f, 26 + 13f * power);
                        QuakeTasks.add(new Shockwave(lv, player, at, 4, 20, .9f));
                        orb.remove();
                        b[2] = -1;
                    }
                }
            }
            return !alive;
        }
    }

    /** 6. GREAT PAW — a giant paw forms and sweeps forward across the land. */
    public static class GreatPaw extends AwBase {
        Model.Paw paw;
        Model.Halo ring;
        Vec3 start, dir;
        /**
         * The paw spends FORM ticks growing overhead, then PUSH ticks sweeping forward.
         */
        static final int FORM = 20, PUSH = 36;

        public GreatPaw(ServerLevel l, LivingEntity o, float p) { super(l, o, p); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            budget = 3000;
            if (t == 0) {
                paw = paw(this);
                ring = fx(new Model.Halo(lv, 12, 0));
                // The start point and the flat direction are fixed on the first tick, so later
                // turning by the player does not steer the sweep.
                start = player.m_20182_().m_82520_(0, 6, 0);
                dir = flat();
                Big.announce(lv, "message.dorlelia.aw_great_paw", ChatFormatting.LIGHT_PURPLE);
                sound(start, SoundEvents.f_11736_, 6, .6f);
            }
            double size = 20 + 3 * power;
            if (t < FORM) {                     // paw materializes overhead
                // The scale grows linearly to size over 20 ticks. For example, power 1 gives size
                // 23.
                paw.at(start.m_82549_(dir.m_82490_(8)), dir, size * t / FORM + .5, 1);
                ring.at(start.m_82549_(dir.m_82490_(6)), size * 1.2 * t / FORM + .5, dir, t * .1, 1);
                if (t % 4 == 0) {
                    MeshFx.ring(lv, start.m_82549_(dir.m_82490_(8)), dir,
                            (float) size * 1.4f, (float) size * .6f, .3f, 6, PINK);
                    sound(start, SoundEvents.f_215762_, 5, 1.4f);
                }
                return false;
            }
            int k = t - FORM;
            // The paw travels from 10 to 105 blocks along dir over 36 ticks. For example, k = 18
            // puts it at 57.5.
            double pos = 10 + 95 * ((double) k / PUSH);
            Vec3 c = start.m_82549_(dir.m_82490_(pos));
            paw.at(c, dir, size, 1);
            ring.at(c.m_82546_(dir.m_82490_(3)), size * 1.25, dir, t * .1, 1);
            Vec3 imp = ground(c.f_82479_, c.f_82481_, c.f_82480_ - 6);
            for (LivingEntity h : foes(c, size * 1.1)) {
                // Foes more than 3 blocks behind the paw's centre are ignored. Everyone else is
                // knocked on every tick, but the hitOnce set limits the damage to once per entity.
                if (h.m_20182_().m_82546_(c).m_82526_(dir) < -3) continue;
                knock(h, dir.m_82490_(2.4).m_82520_(0, .5, 0));
                if (hitOnce.add(h.m_20148_())) {
                    hit(h, 40 + 20f * power);
                    MeshFx.speed(lv, mid(h), 2.5f, 6, PINK);
                }
            }
            if (k % 1 == 0) {                   // tear up blocks across the paw's width
                // Ten blocks per tick are thrown, each from a random spot within 0.8 * size of the
                // centre, taken across the paw's width. The block taken is the one under the
                // ground point.
                for (int i = 0; i < 10; i++) {
                    Vec3 perp = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
                    double w = (r.m_188500_() - .5) * size * 1.6;
                    BlockPos left = BlockPos.m_274446_(ground(
                            c.f_82479_ + perp.f_82479_ * w,
                            c.f_82481_ + perp.f_82481_ * w,
                            c.f_82480_ - 6)).m_7495_();
                    throwBlock(left, dir.m_82490_(1.4).m_82520_(0, .6, 0));
                }
            }
            if (k % 3 == 0) {
                Fx.send(lv, ParticleTypes.f_123796_, imp.f_82479_, imp.f_82480_ + 1, imp.f_82481_,
                        20, size * .5, 1, size * .5, .2);
                sound(c, SoundEvents.f_11886_, 5, .6f);
                Big.shakeAll(lv, c, 60, 4, 6);
            }
            // The finale fires at k = 36, that is t = 56. It removes both models and stacks the
            // slam, ultimate, shock, shockwave and shake effects.
            if (k < PUSH) return false;
            paw.remove();
            ring.remove();
            ursus(this, c, 9 + power, 50 + 25f * power);
            ultimate(c, 14 + 2f * power, 4, PINK);
            MeshFx.shock(lv, c, 2f, 60, 20, LILAC);
            QuakeTasks.add(new Shockwave(lv, player, imp, 6, 36, 1.2f));
            Big.shakeAll(lv, c, 140, 12, 25);
            return true;
        }
    }
}
