/*
 * Builds six ultimate abilities as AwBase tasks, which create picks by index. Each task sets
 * itself up in run when t is 0 and keeps its positions and models in fields between calls. Later
 * phases are scheduled by the value of t, and run returns true to finish or false to go on. The
 * shared helpers goldBurst and bless give the common landing burst and the heal for the caster's
 * side. GoldenFist and HaloJudgement also queue a separate Shockwave through QuakeTasks when they
 * land.
 */
package com.dorlelia;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * 阿弥陀仏 (Amida Buddha) ultimates.
 */
public final class AwBuddha {
    private AwBuddha() {}

    /**
     * Indices 0 to 4 map in order to GoldenFist, GoldenPath, Mantra, Bell and Lotus; every other
     * index, negative or larger, falls to HaloJudgement, so callers need no range check.
     */
    static QuakeTasks.Task create(int index, net.minecraft.server.level.ServerLevel lv,
                                         net.minecraft.world.entity.LivingEntity p, float power) {
        return switch (index) {
            case 0 -> new GoldenFist(lv, p, power);
            case 1 -> new GoldenPath(lv, p, power);
            case 2 -> new Mantra(lv, p, power);
            case 3 -> new Bell(lv, p, power);
            case 4 -> new Lotus(lv, p, power);
            default -> new HaloJudgement(lv, p, power);
        };
    }

    /**
     * ARGB colours with full alpha in the top byte, shared by the effects below.
     */
    static final int GOLD = 0xFFFFB347;
    static final int HALO = 0xFFFFE6A0;

    /** Golden landing impact: impact ring, area damage and sounds. */
    static void goldBurst(AwBase o, Vec3 at, float r, float dmg) {
        // A radius of 3.5 or more sets the last impact flag, so a burst of r 5 passes true and one
        // of r 3 passes false; the damage area is 1.4 times the ring, e.g. 7 for r 5.
        o.impact(at, r, 3, GOLD, r >= 3.5f);
        o.hitAll(at, r * 1.4, dmg, 2.0, 0.8);
        o.sound(at, SoundEvents.f_11913_, 3, 0.7f);
        o.sound(at, SoundEvents.f_11699_, 3, 0.8f);
    }

    /** Heals the caster (and, for a player caster, other players) in range and grants an effect. */
    static void bless(AwBase o, Vec3 c, double radius) {
        // The query box is a cube reaching radius from c on each axis, so its corners lie farther
        // than radius; every entity inside it is checked.
        for (var e : o.lv.m_45933_(null, new net.minecraft.world.phys.AABB(c, c).m_82400_(radius))) {
            // Only the caster qualifies, unless the caster is a player, in which case every player
            // in the box qualifies too.
            if (e instanceof LivingEntity l && (l == o.player || (o.player instanceof net.minecraft.world.entity.player.Player
                    && l instanceof net.minecraft.world.entity.player.Player))) {
                l.m_5634_(2.0f);
                l.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 1, false, true));
            }
        }
    }

    // 1. GoldenFist — 接引之拳: a fist of pure light flies where you look
    public static class GoldenFist extends AwBase {
        Model.Fist fist;
        Vec3 pos, vel;
        public GoldenFist(ServerLevel l, LivingEntity p, float pw) { super(l, p, pw); }
        boolean persistent() { return true; }
        /**
         * pos starts from eye() and look() when t is 0, and vel is captured once, so turning the
         * head later does not steer the fist.
         */
        boolean run() {
            if (t == 0) {
                fist = fx(new Model.Fist(lv, 4, false));
                pos = eye().m_82549_(look().m_82490_(2));
                vel = look().m_82490_(2.2);
                sound(pos, SoundEvents.f_11700_, 3, 1.2f);
            }
            pos = pos.m_82549_(vel);
            // Fist size grows with power: 3.6 at power 0, 4.8 at power 2.
            fist.at(pos, vel, 3.6 + 0.6 * power, null, 1);
            Fx.send(lv, BuddhaTasks.GOLD, pos.f_82479_, pos.f_82480_, pos.f_82481_, 4, 0.6, 0.6, 0.6, 0.01);
            // hit also fires when any foe is within 3.6 of pos, the same figure as the fist's base
            // size.
            boolean hit = !lv.m_8055_(BlockPos.m_274446_(pos)).m_60795_() || !foes(pos, 3.6).isEmpty();
            // The t >= 24 cap ends the flight even without a hit, so the burst happens exactly
            // once; at power 1 it has radius 5.8 and damage 42.
            if (hit || t >= 24) {
                goldBurst(this, pos, 5 + power * 0.8f, 28 + 14 * power);
                // ground is given x, then z, then y here and throughout the file.
                QuakeTasks.add(new Shockwave(lv, player, ground(pos.f_82479_, pos.f_82481_, pos.f_82480_),
                        3, 18, 0.9f));
                return true;
            }
            return false;
        }
    }

    // 2. GoldenPath — 黄金の道: pillars of light carve a golden road forward
    public static class GoldenPath extends AwBase {
        Vec3 o, dir;
        public GoldenPath(ServerLevel l, LivingEntity p, float pw) { super(l, p, pw); }
        boolean persistent() { return true; }
        boolean run() {
            // o and dir are fixed once, so the road keeps its course if the caster moves or turns.
            if (t == 0) {
                o = player.m_20182_();
                dir = flat();
                BuddhaTasks.palmPrint(this, ground(o.f_82479_ + dir.f_82479_ * 2, o.f_82481_ + dir.f_82481_ * 2, o.f_82480_),
                        dir, 1.6, 1);
                sound(o, SoundEvents.f_11699_, 4, 0.6f);
            }
            // Pillars appear on even t below 26, 13 in all, each 4 + 2.2t ahead: 4 at t 0, 26 at t
            // 10, 56.8 at t 24.
            if (t % 2 == 0 && t < 26) {
                double dist = 4 + t * 2.2;
                Vec3 px = ground(o.f_82479_ + dir.f_82479_ * dist, o.f_82481_ + dir.f_82481_ * dist, o.f_82480_);
                MeshFx.beam(lv, 0, px, px.m_82520_(0, 14 + t * 0.3, 0), 2.0f, 10, GOLD, 0);
                // Only the pillars at t 0, 6, 12, 18 and 24 add an impact ring.
                if (t % 6 == 0) impact(px.m_82520_(0, 0.5, 0), 3.2f, 3, GOLD, false);
                MeshFx.ring(lv, px.m_82520_(0, 0.3, 0), UP, 0.3f, 3.5f, 0.35f, 8, HALO);
                Fx.send(lv, BuddhaTasks.GOLD, px.f_82479_, px.f_82480_ + 1, px.f_82481_, 10, 1, 2, 1, 0.05);
                for (LivingEntity e : foes(px.m_82520_(0, 1.5, 0), 4.0))
                    if (hitOnce.add(e.m_20148_())) {
                        hit(e, 18 + 9 * power);
                        knock(e, dir.m_82490_(0.6).m_82520_(0, 1.5, 0));
                    }
                // Pitch climbs with t, from 1.2 at t 0 to 1.68 at t 24.
                sound(px, SoundEvents.f_11699_, 2, 1.2f + t * 0.02f);
            }
            // Ends at t 26, after the last pillar at t 24.
            return t >= 26;
        }
    }

    // 3. Mantra — 念珠の加護: golden rings pulse out, push foes away and bless allies
    public static class Mantra extends AwBase {
        public Mantra(ServerLevel l, LivingEntity p, float pw) { super(l, p, pw); }
        boolean persistent() { return true; }
        boolean run() {
            // The centre is re-read on every call, so the rings follow the caster.
            Vec3 c = player.m_20182_();
            // Radius 15 at power 0, 19 at power 2.
            double r = 15 + 2 * power;
            if (t % 6 == 0) Gfx.magicCircle(lv, c, r, 0xFFB347, 8);
            // Waves fire at t 4, 18 and 32, giving wave 0, 1 and 2; the task ends at t 34, so
            // there are only three, and the third is drawn white.
            if (t % 14 == 4) {
                int wave = t / 14;
                MeshFx.ring(lv, c.m_82520_(0, 0.4, 0), UP, 0.5f, (float) r * 1.4f, 0.3f, 10,
                        wave == 2 ? 0xFFFFFFFF : GOLD);
                MeshFx.shock(lv, c.m_82520_(0, 1.0, 0), 0.5f, (float) r, 8, HALO);
                for (LivingEntity e : foes(c, r)) {
                    // Damage rises by 4 per wave: at power 1 it is 18, 22, then 26.
                    hit(e, 12 + 6 * power + wave * 4);
                    knock(e, e.m_20182_().m_82546_(c).m_82542_(1, 0, 1).m_82541_().m_82490_(1 + wave * 0.5)
                            .m_82520_(0, 0.5, 0));
                }
                // bless uses the same radius as the foe ring, so allies standing inside it are
                // healed on each wave.
                bless(this, c, r);
                sound(c, SoundEvents.f_11699_, 4, 0.6f + wave * 0.2f);
                Big.shakeAll(lv, c, 30, 2 + wave, 6);
            }
            return t >= 34;
        }
    }

    // 4. Bell — 極楽の鐘: a giant temple bell falls and tolls
    public static class Bell extends AwBase {
        Model.Bell bell;
        /**
         * The low 31 bits of System.nanoTime give a non-negative id for this bell's dome.
         */
        final int id = (int) (System.nanoTime() & 0x7fffffff);
        Vec3 c; LivingEntity target;
        public Bell(ServerLevel l, LivingEntity p, float pw) { super(l, p, pw); }
        boolean persistent() { return true; }
        boolean run() {
            if (t == 0) {
                // A target found within 40 fixes the drop point at its position when t is 0; the
                // bell does not follow it afterwards.
                target = aimed(40);
                var at = target != null ? target.m_20182_() : aim(40);
                c = ground(at.f_82479_, at.f_82481_, at.f_82480_);
                bell = fx(new Model.Bell(lv, 4));
                sound(c, SoundEvents.f_11700_, 4, 0.6f);
            }
            // Bell radius is 5.5 plus 0.8 per power, e.g. 7.1 at power 2.
            double r = 5.5 + 0.8 * power;
            if (t < 8) {
                // Falling bell
                bell.at(c.m_82520_(0, r + 30 * (1 - t / 8.0), 0), r, 0, 1);
                return false;
            }
            // Swing starts at t 14 as a sine scaled by a factor that shrinks linearly toward zero
            // at t 48; before t 14 it is 0.
            double swing = t >= 14 ? 0.14 * Math.sin((t - 14) * 0.62) * Math.max(0, 1 - (t - 14) / 34.0) : 0;
            bell.at(c.m_82520_(0, r, 0), r, swing, 1);
            MeshFx.dome(lv, id, c.m_82520_(0, r * 0.6, 0), (float) r + 0.3f, 3, 0x80FFC870, 0);
            // From t 8 on, every call stuns foes within r + 1.5 and pushes those farther than r -
            // 1.2 along dv, the reverse of the outward vector the tolls use.
            for (LivingEntity e : foes(c, r + 1.5)) {
                Vec3 dv = c.m_82546_(e.m_20182_()).m_82542_(1, 0, 1);
                if (dv.m_82553_() > r - 1.2) knock(e, dv.m_82541_().m_82490_(0.4));
                stun(e, 4);
            }
            if (t == 8) {
                impact(c.m_82520_(0, 0.5, 0), (float) r * 0.8f, 3, GOLD, false);
                sound(c, SoundEvents.f_11668_, 6, 0.5f);
            }
            // Tolls
            if (t >= 14 && (t - 14) % 10 == 0 && t < 44) {
                int toll = (t - 14) / 10;
                MeshFx.shock(lv, c.m_82520_(0, r * 0.6, 0), (float) r, (float) r * 3 + toll * 3, 10, HALO);
                for (LivingEntity e : foes(c, r + 1.5)) {
                    hit(e, 10 + 5 * power + toll * 3);
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 120, 0, false, true));
                }
                // Only foes beyond r + 1.5 and within 3r are pushed; those nearer were struck just
                // above, so no foe gets both.
                for (LivingEntity e : foes(c, r * 3))
                    if (e.m_20182_().m_82554_(c) > r + 1.5)
                        knock(e, e.m_20182_().m_82546_(c).m_82541_().m_82490_(0.8).m_82520_(0, 0.3, 0));
                sound(c, SoundEvents.f_11699_, 6, 0.4f + toll * 0.08f);
                sound(c, SoundEvents.f_11700_, 4, 0.5f);
                Big.shakeAll(lv, c, 40, 3 + toll * 2, 8);
            }
            // Ends at t 46 with the final burst at the bell's mid-height.
            if (t >= 46) {
                // Final toll
                goldBurst(this, c.m_82520_(0, r * 0.6, 0), (float) r, 30 + 15 * power);
                cataclysm(c.m_82520_(0, r * 0.6, 0), (float) r, 3, GOLD);
                return true;
            }
            return false;
        }
    }

    // 5. Lotus — 極楽浄土: a golden lotus blooms and its petals sweep foes away
    public static class Lotus extends AwBase {
        Model.Lotus flower;
        final java.util.List<Model.Rod> petals = new java.util.ArrayList<>();
        Vec3 c;
        public Lotus(ServerLevel l, LivingEntity p, float pw) { super(l, p, pw); }
        boolean persistent() { return true; }
        boolean run() {
            if (t == 0) {
                // c is fixed at the cast position, so the bloom stays put if the caster walks
                // away.
                c = player.m_20182_().m_82520_(0, 0.6, 0);
                flower = fx(new Model.Lotus(lv, 4));
                // Eight petal rods are created once and then reused by index on every call.
                for (int i = 0; i < 8; i++) petals.add(fx(new Model.Rod(lv, 4, -1)));
                sound(c, SoundEvents.f_276532_, 4, 0.6f);
                bless(this, c, 14);
            }
            // grow ramps from 0 to 1 over t 0 to 10, so petal reach r goes from 5 + 2 power to 18
            // + 2 power.
            double grow = Math.min(1.0, t / 10.0);
            double r = 5 + 13 * grow + power * 2;
            // After t 22 the flower rises 0.35 per call, reaching 4.2 by t 34.
            double rise = t > 22 ? (t - 22) * 0.35 : 0;
            flower.at(c.m_82520_(0, rise - 0.4, 0), 4 + 4 * grow + power, grow, t * 0.03, 1);
            for (int i = 0; i < 8; i++) {
                // Petals are spaced a quarter pi apart and all turn by 0.09 radians per call.
                double ang = Math.PI * i / 4 + t * 0.09;
                var dirv = new Vec3(Math.cos(ang), 0.15 + 0.6 * (1 - grow) + rise * 0.08, Math.sin(ang)).m_82541_();
                var a = c.m_82549_(dirv.m_82490_(1.2)).m_82520_(0, rise, 0);
                petals.get(i).at(a, a.m_82549_(dirv.m_82490_(r)), 0.7 + 0.15 * power, 1);
                // Every third call, sample points every 2 units from 2 up to r strike foes within
                // 2.2; a foe near several points or petals is struck once for each.
                if (t % 3 == 0) for (double d = 2; d < r; d += 2.0) {
                    var px = a.m_82549_(dirv.m_82490_(d));
                    for (LivingEntity e : foes(px, 2.2)) {
                        hit(e, 5 + 2.5f * power);
                        knock(e, e.m_20182_().m_82546_(c).m_82542_(1, 0, 1).m_82541_().m_82490_(0.6)
                                .m_82520_(0, 0.3, 0));
                    }
                }
            }
            if (t % 4 == 0) {
                Gfx.magicCircle(lv, c, r, 0xFFB347, 5);
                sound(c, SoundEvents.f_12317_, 3, 0.8f);
            }
            // The closing burst is centred at the flower's lifted height.
            if (t >= 34) {
                goldBurst(this, c.m_82520_(0, rise, 0), 6 + power, 20 + 10 * power);
                return true;
            }
            return false;
        }
    }

    // 6. HaloJudgement — 後光に諸行無常: fists rain from a halo in the sky, ending in one giant fist
    public static class HaloJudgement extends AwBase {
        /**
         * OPEN is the count of opening calls and RAIN the span of ts during which small fists are
         * added.
         */
        static final int OPEN = 20, RAIN = 50;
        Model.Halo halo;
        Vec3 c, sky;
        final java.util.List<Object[]> fists = new java.util.ArrayList<>();
        public HaloJudgement(ServerLevel l, LivingEntity p, float pw) { super(l, p, pw); }
        boolean persistent() { return true; }
        boolean run() {
            // budget is set again on every call, not only at setup.
            budget = 6000;
            if (t == 0) {
                var a = aim(60);
                c = ground(a.f_82479_, a.f_82481_, a.f_82480_);
                // The halo sits 50 above the ground point, and every fist starts from at or near
                // it.
                sky = c.m_82520_(0, 50, 0);
                halo = fx(new Model.Halo(lv, 4, 0));
                Big.announce(lv, "message.dorlelia.aw_halo_judgement", net.minecraft.ChatFormatting.GOLD);
                sound(c, SoundEvents.f_11700_, 8, 0.4f);
                bless(this, player.m_20182_(), 30);
            }
            if (t % 4 == 0) {
                // This local r is separate from the r used by the rain code below; the ring radius
                // grows to 28 + 3 power by t 20.
                double r = Math.min(1.0, t / (double) OPEN) * (28 + 3 * power);
                MeshFx.ring(lv, sky, UP, (float) r * 0.85f, (float) r, 0.2f, 6, GOLD);
                MeshFx.ring(lv, sky, UP, (float) r * 0.55f, (float) r * 0.62f, 0.3f, 6, HALO);
                Gfx.magicCircle(lv, c, r, 0xFFB347, 6);
            }
            // Using t + 1 gives the halo a nonzero size at t 0 and full size at t 19.
            halo.at(sky, Math.min(1.0, (t + 1) / (double) OPEN) * (24 + 3 * power),
                    UP, t * 0.02, 1);
            // For t 0 to 19 only the halo opens; the rain starts at t 20.
            if (t < OPEN) {
                if (t % 6 == 0) sound(c, SoundEvents.f_11699_, 6, 0.5f + t * 0.02f);
                return false;
            }
            int ts = t - OPEN;
            // A small fist is added on each even ts below 50, 25 in all; if the first draw from r
            // is below 0.6 it seeks the foe nearest a jittered point within 28, otherwise it takes
            // a jittered ground point around c.
            if (ts < RAIN && ts % 2 == 0) {
                LivingEntity foe = r.m_188501_() < 0.6f ? nearest(
                        c.m_82520_(r.m_188583_() * 10, 0, r.m_188583_() * 10), 28, null) : null;
                var tgt = foe != null ? foe.m_20182_()
                        : ground(c.f_82479_ + r.m_188583_() * 18, c.f_82481_ + r.m_188583_() * 18, c.f_82480_);
                var st = sky.m_82520_(r.m_188583_() * 10, 0, r.m_188583_() * 10);
                fists.add(new Object[]{fx(new Model.Fist(lv, 4, false)), st, tgt, t, 2.6 + r.m_188500_() * 1.2 + power * 0.4});
            }
            // At ts 50, i.e. t 70, the one giant fist of size 18 + 3 power is added, falling from
            // sky to c.
            if (ts == RAIN) fists.add(new Object[]{fx(new Model.Fist(lv, 4, false)), sky, c, t, 18.0 + 3 * power});
            // alive stays true until the rain ends, and after that only while some fist is still
            // falling, so the task finishes after the last landing.
            boolean alive = ts <= RAIN;
            // Each entry: fist model, start, target, spawn tick (-1 once landed), size
            for (Object[] best : fists) {
                // Landed fists are marked -1 and skipped; entries are never removed from the list.
                if ((int) best[3] < 0) continue;
                alive = true;
                double sz = (double) best[4];
                // Small fists are at most 3.8 + 0.4 power, so only the giant exceeds 12 unless
                // power passes 20.5.
                boolean god = sz > 12;
                // e goes from 0 to 1 over 7 calls for small fists and 12 for the giant; it is
                // squared before blending, so progress starts slow and speeds up.
                double e = Math.min(1.0, (t - (int) best[3]) / (god ? 12.0 : 7.0));
                var k = ((Vec3) best[1]).m_165921_(((Vec3) best[2]).m_82520_(0, sz * 0.6, 0), e * e);
                ((Model.Fist) best[0]).at(k, ((Vec3) best[2]).m_82546_((Vec3) best[1]).m_82541_(), sz, null, 1);
                // The fist only moves until e reaches 1; then it is removed and lands exactly
                // once, because best[3] becomes -1.
                if (e < 1) continue;
                ((Model.Fist) best[0]).remove();
                best[3] = -1;
                if (god) {
                    goldBurst(this, ((Vec3) best[2]).m_82520_(0, 1, 0), 12 + power, 90 + 45 * power);
                    ultimate(((Vec3) best[2]).m_82520_(0, 1, 0), 16 + 2 * power, 3, GOLD);
                    // The giant's landing also removes the halo, then adds a palm print, a
                    // Shockwave task and a wide shake.
                    halo.remove();
                    BuddhaTasks.palmPrint(this, (Vec3) best[2], flat(), 10, 5);
                    QuakeTasks.add(new Shockwave(lv, player, (Vec3) best[2], 8, 60, 1.3f));
                    Big.shakeAll(lv, (Vec3) best[2], 160, 14, 30);
                    sound((Vec3) best[2], SoundEvents.f_11699_, 10, 0.3f);
                } else {
                    goldBurst(this, ((Vec3) best[2]).m_82520_(0, 0.6, 0), (float) sz * 1.1f, 12 + 6 * power);
                    // A small landing shakes only when the draw from r with bound 3 is 0.
                    if (r.m_188503_(3) == 0) Big.shakeAll(lv, (Vec3) best[2], 40, 3, 6);
                }
            }
            return !alive;
        }
    }
}
