/*
 * Runs six multi-step area attacks and the growing fissure some of them spawn. Each is a subclass
 * of AwBase whose run() is called repeatedly and returns true once the attack has finished. create
 * maps an index to one of the attacks. Kabutowari and WorldSplit push extra Fissure tasks onto
 * QuakeTasks, and those tasks advance on their own calls. Every class except Gekishin overrides
 * persistent() to return true. Most centres, targets and directions are captured on the call where
 * t is 0 and read on later calls, so those fields stay null until that call has run.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class AwQuake {

    /**
     * The private constructor keeps this holder of constants, the factory and the nested task
     * classes from being instantiated.
     */
    private AwQuake() {
    }

    /**
     * Shared ints passed as the last argument of MeshFx and cataclysm calls; CRACK goes to every
     * MeshFx.crack call in this class.
     */
    static final int WHITE = 0xFFE8F6FF;
    static final int CRACK = 0xFFBFE6FF;

    /**
     * Indices 0 to 5 select the six attacks in declaration order; every other int, negatives
     * included, falls to the default branch and yields WorldSplit. The same level, caster and
     * scale go to each constructor.
     */
    static QuakeTasks.Task create(int idx, ServerLevel lv, LivingEntity p, float scale) {
        return switch (idx) {
            case 0 -> new Kabutowari(lv, p, scale);
            case 1 -> new Gekishin(lv, p, scale);
            case 2 -> new Kaishin(lv, p, scale);
            case 3 -> new Uplift(lv, p, scale);
            case 4 -> new Dome(lv, p, scale);
            default -> new WorldSplit(lv, p, scale);
        };
    }

    /** 指定方向へ毎tick少しずつ伸びる地割れ */
    static class Fissure extends AwBase {

        /**
         * c is the fixed origin; the fissure's extent along dir runs from 0 to len, and done
         * records how far earlier calls have reached.
         */
        final Vec3 c;
        final Vec3 dir;
        final double len;
        final double speed;
        final double half;
        final int depth;
        final float dmg;
        double done;

        /**
         * The base is built with scale 1f whatever the caller's strength, because size and damage
         * arrive already computed as len, half, depth, speed and dmg.
         */
        Fissure(ServerLevel lv, LivingEntity p, Vec3 c, Vec3 d, double len, double half, int depth, double speed, float dmg) {
            super(lv, p, 1f);
            this.c = c;
            dir = d.m_82541_();
            this.len = len;
            this.half = half;
            this.depth = depth;
            this.speed = speed;
            this.dmg = dmg;
        }

        @Override
        boolean persistent() {
            return true;
        }

        /**
         * Each call extends the fissure by at most speed, handing the segment from done to nd to
         * fissureStep; nd is capped at len, so the last step is shorter. With len 34 and speed
         * 2.6, thirteen calls reach 33.8, and the fourteenth is cut to 34 and returns true.
         */
        @Override
        boolean run() {
            budget = 5000;
            double nd = Math.min(len, done + speed);
            fissureStep(c, dir, done, nd, half, depth, dmg);
            if (t % 3 == 0) {
                // The sound plays at the new tip, found from c, dir and nd, on calls where t is a
                // multiple of 3.
                sound(c.m_82549_(dir.m_82490_(nd)), SoundEvents.f_11913_, 2, 0.5f + r.m_188501_() * 0.2f);
            }
            // done is updated only after fissureStep, which needs the old value as the start of
            // its segment.
            done = nd;
            return done >= len;
        }
    }

    /** 跳び上がって落下し、着地点から放射状に地割れ */
    public static class Kabutowari extends AwBase {

        /**
         * Set on the call where t is 0 and read by every later call.
         */
        Vec3 target;
        /**
         * The top byte is fixed at 0x5D and the low 24 bits are random, so these values never
         * equal Dome's, whose top byte is 0x5E, nor the 0 that Gekishin passes.
         */
        final int bubble = 0x5D000000 | (int) (Math.random() * 0xFFFFFF);

        public Kabutowari(ServerLevel lv, LivingEntity p, float scale) {
            super(lv, p, scale);
        }

        @Override
        boolean persistent() {
            return true;
        }

        /**
         * On the call where t is 0 it picks a point up to 32 away and launches the caster. After t
         * 6 it pulls them toward that point on each call. It stays airborne until the landing test
         * passes, then does all ground effects in one call and returns true.
         */
        @Override
        boolean run() {
            player.f_19789_ = 0;
            if (t == 0) {
                target = aim(32);
                Vec3 to = target.m_82546_(player.m_20182_());
                // The horizontal parts are 7% of the offset to target, so a target 30 away gives
                // 2.1, with a fixed upward 1.05.
                player.m_20334_(to.f_82479_ * 0.07, 1.05, to.f_82481_ * 0.07);
                player.f_19864_ = true;
                sound(player.m_20182_(), SoundEvents.f_12317_, 2, 0.5f);
            }

            // The bubble is redrawn on every call, so its position follows the caster while
            // airborne.
            Vec3 cc = player.m_20182_().m_82520_(0, 1.2, 0).m_82549_(flat().m_82490_(0.8));
            MeshFx.bubble(lv, bubble, cc, 1.2f + 0.3f * power, 4, WHITE);

            if (t > 6) {
                Vec3 to = target.m_82546_(player.m_20182_());
                // The horizontal pull is now 18% of the remaining offset. The vertical part is at
                // most -0.9: a current y of 0.2 gives -0.9, while -1.0 gives -1.3, so the descent
                // only speeds up.
                player.m_20334_(to.f_82479_ * 0.18, Math.min(player.m_20184_().f_82480_, -0.6) - 0.3, to.f_82481_ * 0.18);
                player.f_19864_ = true;
            }
            // && binds tighter than ||, so landing happens when t is above 5 and either m_20096_
            // holds or the distance to target is under 1.5. It also happens unconditionally once t
            // exceeds 26.
            if (!(t > 5 && (player.m_20096_() || player.m_20182_().m_82554_(target) < 1.5) || t > 26)) {
                return false;
            }

            // The impact centre comes from the player's position at landing, not from target, so
            // the two can differ.
            Vec3 gp = ground(player.m_20185_(), player.m_20189_(), player.m_20186_());
            Vec3 fwd = flat(), rt = side();
            // At power 1 reach is 34: axis fissures get the full 34 and the others 20.4.
            double reach = 26 + 8 * power;
            // The eight directions are fwd, rt, their negations, and four built by combining fwd
            // and rt with m_82549_ and m_82546_.
            for (Vec3 d : List.of(fwd, fwd.m_82490_(-1), rt, rt.m_82490_(-1),
                    fwd.m_82549_(rt).m_82541_(), fwd.m_82546_(rt).m_82541_(),
                    rt.m_82546_(fwd).m_82541_(), fwd.m_82549_(rt).m_82541_().m_82490_(-1))) {
                // The two halves are joined by ||, so a direction counts as axis when its m_82526_
                // with rt exceeds 0.9 in size, even if the first half fails.
                boolean axis = d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_ > 0.99 && Math.abs(d.m_82526_(fwd)) > 0.9
                        || Math.abs(d.m_82526_(rt)) > 0.9;
                // Fissure damage is 16 + 9*power, 25 at power 1. Depth adds the truncated power to
                // 5.
                QuakeTasks.add(new Fissure(lv, player, gp, d, reach * (axis ? 1 : 0.6), 1.8 + 0.3 * power, 5 + (int) power, 2.6, 16 + 9 * power));
            }

            impact(gp.m_82520_(0, 1, 0), 4.5f + power, 6, 0xFFE6F2FF, true);
            MeshFx.shock(lv, gp, 1.0f, (float) reach, 16, 0xE6FFFFFF);
            for (int i = 0; i < 3; i++) {
                MeshFx.crack(lv, gp.m_82520_(0, 1.2, 0), new Vec3(r.m_188583_(), 0.6, r.m_188583_()).m_82541_(), 4 + i, 18, CRACK);
            }
            hitAll(gp, 5, 24 + 14 * power, 1.4, 0.9);
            Big.shakeAll(lv, gp, 70, 6f, 18);
            sound(gp, SoundEvents.f_215771_, 4, 0.6f);
            sound(gp, SoundEvents.f_11913_, 5, 0.5f);
            return true;
        }
    }

    /** 前方へ扇状に8発の衝撃波 */
    public static class Gekishin extends AwBase {

        public Gekishin(ServerLevel lv, LivingEntity p, float scale) {
            super(lv, p, scale);
        }

        /**
         * On even t below 16 (0, 2 … 14) it fires one wave, with k running 0 to 7, so eight in
         * all. It returns true from t 16.
         */
        @Override
        boolean run() {
            if (t % 2 == 0 && t < 16) {
                int k = t / 2;
                // The sign alternates with k, and the size is 6 + (k*37 % 26), since * and % share
                // precedence left to right. k 0..7 give -6, 17, -28, 13, -24, 9, -20 and 31
                // degrees.
                double yaw = Math.toRadians((k % 2 == 0 ? -1 : 1) * (6 + k * 37 % 26));
                double pitch = Math.toRadians((r.m_188500_() - 0.5) * 14);
                Vec3 f = look();
                // f's x and z are rotated by yaw about the vertical, and sin(pitch) is added to y
                // before m_82541_.
                Vec3 d = new Vec3(f.f_82479_ * Math.cos(yaw) - f.f_82481_ * Math.sin(yaw), f.f_82480_ + Math.sin(pitch),
                        f.f_82479_ * Math.sin(yaw) + f.f_82481_ * Math.cos(yaw)).m_82541_();
                Vec3 start = eye().m_82549_(d.m_82490_(1.4)).m_82520_(0, -0.3, 0);
                Fx.airCrack(lv, start, d, 1.6 + power * 0.8);
                MeshFx.bubble(lv, 0, start, 0.9f + 0.2f * power, 4, WHITE);
                MeshFx.wave(lv, start, d, 1.4f + power * 0.5f, 0.3f, 4.5f, 7, 0xE6E6F2FF);
                // At power 1 reach is 30; the foes query is centred 15 along the wave with radius
                // 17, so it reaches past both ends.
                double reach = 24 + 6 * power;
                for (LivingEntity e : foes(start.m_82549_(d.m_82490_(reach / 2)), reach / 2 + 2)) {
                    Vec3 rel = e.m_20182_().m_82520_(0, e.m_20206_() / 2, 0).m_82546_(start);
                    double ax = rel.m_82526_(d);
                    // ax is rel's m_82526_ with d. Foes behind the start or past reach are
                    // skipped, as are those farther from the line than 2.5 + 0.12*ax, for example
                    // 4.9 at ax 20.
                    if (ax < 0 || ax > reach || rel.m_82546_(d.m_82490_(ax)).m_82553_() > 2.5 + ax * 0.12) {
                        continue;
                    }
                    hit(e, 9 + 6 * power);
                    // The knock adds 1.4 along d and 0.3 upward to the foe's current m_20184_.
                    knock(e, e.m_20184_().m_82549_(d.m_82490_(1.4)).m_82520_(0, 0.3, 0));
                }
                sound(start, SoundEvents.f_11913_, 2, 0.8f + k * 0.05f);
                sound(start, SoundEvents.f_11983_, 1.5f, 0.6f);
                // The shake comes only with the last wave, k 7 at t 14.
                if (k == 7) {
                    Fx.shake(lv, start, 40, 4, 10);
                }
            }
            return t >= 16;
        }
    }

    /** 足元から環状に広がる衝撃で地面を吹き飛ばす */
    public static class Kaishin extends AwBase {

        /**
         * c is taken in the constructor rather than on the first run call. R uses scale rather
         * than power, so it is 24 at scale 1.
         */
        final Vec3 c;
        final double R;
        double done = 1;

        public Kaishin(ServerLevel lv, LivingEntity p, float scale) {
            super(lv, p, scale);
            c = p.m_20182_();
            R = 18 + 6 * scale;
        }

        @Override
        boolean persistent() {
            return true;
        }

        /**
         * Each call widens the ring from done to at most done + 1.8, throwing blocks and hitting
         * foes in the new band. With R 24 the radius goes 1, 2.8, 4.6 …, and the thirteenth call
         * reaches 24 and returns true.
         */
        @Override
        boolean run() {
            budget = 6000;
            if (t == 0) {
                Fx.airCrack(lv, eye().m_82549_(look().m_82490_(1.2)), look(), 3);
                sound(c, SoundEvents.f_215771_, 5, 0.5f);
                Big.shakeAll(lv, c, 80, 7f, 30);
            }
            double prev = done, nr = Math.min(R, done + 1.8);
            // The sample count grows with the outer radius as (int)(nr*7), giving 19 samples when
            // nr is 2.8.
            for (int i = 0; i < (int) (nr * 7); i++) {
                // dd lies between prev and nr, so each sample falls in the band this call adds.
                double ang = r.m_188500_() * Math.PI * 2, dd = prev + r.m_188500_() * (nr - prev);
                int bx = (int) Math.floor(c.f_82479_ + Math.cos(ang) * dd), bz = (int) Math.floor(c.f_82481_ + Math.sin(ang) * dd);
                int by = Fx.surfaceY(lv, bx, bz, (int) Math.floor(c.f_82480_));
                // Samples whose surface is more than 8 blocks above or below c are skipped.
                if (Math.abs(by - c.f_82480_) > 8) {
                    continue;
                }
                BlockPos bp = new BlockPos(bx, by, bz);
                Vec3 dv = new Vec3(Math.cos(ang), 0, Math.sin(ang));
                // Only samples where r.m_188501_() is below 0.35 throw a block, outward along dv
                // with an upward 0.8 plus r.m_188500_()*0.7.
                if (r.m_188501_() < 0.35f) {
                    throwBlock(bp, dv.m_82490_(0.3).m_82520_(0, 0.8 + r.m_188500_() * 0.7, 0));
                }
            }
            if (t % 2 == 0) {
                MeshFx.shock(lv, c, (float) prev, (float) nr + 1.5f, 7, 0xC8E8F6FF);
            }
            for (LivingEntity e : foes(c, nr + 1)) {
                // Foes more than 1.5 inside the previous radius were already behind the front and
                // are skipped.
                if (Math.hypot(e.m_20185_() - c.f_82479_, e.m_20189_() - c.f_82481_) < prev - 1.5) {
                    continue;
                }
                // When hitOnce.add reports false the foe is skipped, so a foe still inside the
                // band on a later call is not struck again.
                if (!hitOnce.add(e.m_20148_())) {
                    continue;
                }
                hit(e, 14 + 8 * power);
                knock(e, e.m_20182_().m_82546_(c).m_82542_(1, 0, 1).m_82541_().m_82490_(1.2).m_82520_(0, 1.3, 0));
            }
            if (t % 3 == 0) {
                sound(c, SoundEvents.f_11913_, 3, 0.5f);
            }
            done = nr;
            return done >= R;
        }
    }

    /** 標的を岩柱で持ち上げ、頂上で炸裂 */
    public static class Uplift extends AwBase {

        /**
         * These fields are set on the call where t is 0. tgt stays null when aimed(40) finds
         * nothing, and the column then rises at the aim point.
         */
        Vec3 base;
        LivingEntity tgt;
        int height;
        Model.Crystal spire;

        public Uplift(ServerLevel lv, LivingEntity p, float scale) {
            super(lv, p, scale);
        }

        @Override
        boolean persistent() {
            return true;
        }

        /**
         * t 0 sets up, t 2 through 1 + height each add one layer, and t 6 + height bursts and
         * returns true; calls in between return false and do nothing. With height 17, layers go on
         * t 2..18 and the burst on t 23.
         */
        @Override
        boolean run() {
            budget = 4000;
            if (t == 0) {
                tgt = aimed(40);
                Vec3 tp = tgt != null ? tgt.m_20182_() : aim(40);
                base = ground(tp.f_82479_, tp.f_82481_, tp.f_82480_);
                // The (int) cast truncates, so power 1.5 gives 14 + 4 = 18.
                height = 14 + (int) (3 * power);
                MeshFx.crack(lv, base.m_82520_(0, 0.5, 0), UP, 4, 16, CRACK);
                spire = fx(new Model.Crystal(lv, 3));
                sound(base, SoundEvents.f_11913_, 3, 0.4f);
            }
            if (t >= 2 && t < 2 + height) {
                // y climbs one block per call, starting at floor(base.y).
                int y = (int) Math.floor(base.f_82480_) + (t - 2);
                spire.at(0, base.m_82520_(0, -2, 0), base.m_82520_(0, t - 2 + 3.5, 0), 3.2 + 0.4 * power, 5, 7, 1);
                // The block alternates, one kind when t is divisible by 3 and the other otherwise.
                BlockState mat = (t % 3 == 0) ? Blocks.f_152595_.m_49966_() : Blocks.f_152551_.m_49966_();
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        // Corner cells, where dx*dz is nonzero, are left out when t is height or
                        // height + 1, the top two layers, so the column ends in a plus shape.
                        if (dx * dz != 0 && t >= 2 + height - 2) {
                            continue;
                        }
                        place(BlockPos.m_274561_(base.f_82479_ + dx, y, base.f_82481_ + dz), mat);
                    }
                }
                // While tgt is non-null and m_6084_ holds, it is moved to 1.05 above the layer
                // just placed and given m_20334_(0, 0, 0) on each call.
                if (tgt != null && tgt.m_6084_()) {
                    tgt.m_6021_(base.f_82479_, y + 1.05, base.f_82481_);
                    tgt.m_20334_(0, 0, 0);
                    tgt.f_19864_ = true;
                }
                if (t % 2 == 0) {
                    sound(base.m_82520_(0, t - 2, 0), SoundEvents.f_12442_, 2, 0.5f);
                }
                Fx.send(lv, Big.col(0x7A6C60, 3), base.f_82479_, y, base.f_82481_, 6, 1.2, 0.2, 1.2, 0.05);
                return false;
            }
            // Only this exact t triggers the finale; the four calls after the last layer fall
            // through to return false.
            if (t == 6 + height) {
                Vec3 top = base.m_82520_(0, height, 0);
                impact(top, 4f + power, 6, 0xFFE6F2FF, false);
                MeshFx.shock(lv, top, 0.5f, 10.0f, 12, 0xE6FFFFFF);
                for (int i = 0; i < 3; i++) {
                    MeshFx.crack(lv, top, new Vec3(r.m_188583_(), r.m_188583_(), r.m_188583_()).m_82541_(), 3.5f, 14, CRACK);
                }
                if (tgt != null && tgt.m_6084_()) {
                    hit(tgt, 30 + 15 * power);
                    knock(tgt, new Vec3(r.m_188583_() * 0.4, 1.6, r.m_188583_() * 0.4));
                }
                hitAll(top, 4, 12 + 6 * power, 1.0, 0.6);
                // The point given to clearPlaced is half the column height below top, which is the
                // column's middle.
                clearPlaced(0.6f, top.m_82520_(0, -height / 2.0, 0));
                spire.remove();
                Big.shakeAll(lv, base, 50, 4f, 14);
                sound(top, SoundEvents.f_11913_, 4, 0.6f);
                sound(top, SoundEvents.f_11983_, 3, 0.5f);
                return true;
            }
            return false;
        }
    }

    /** 敵を減速させるドームを広げ、最後に炸裂 */
    public static class Dome extends AwBase {

        /**
         * The same value goes to every MeshFx.bubble call of this task.
         */
        final int id = 0x5E000000 | (int) (Math.random() * 0xFFFFFF);
        Vec3 c;
        final double R;

        public Dome(ServerLevel lv, LivingEntity p, float scale) {
            super(lv, p, scale);
            // R is 19 at scale 1; c stays null until the call where t is 0.
            R = 15 + 4 * scale;
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            if (t == 0) {
                c = player.m_20182_().m_82520_(0, 1, 0);
                sound(c, SoundEvents.f_215772_, 5, 0.6f);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 4, false, false));
            }
            if (t < 18) {
                // The radius grows linearly by R/12 per call, reaching R at t 11 and holding there
                // through t 17. With R 19, t 0 gives about 1.58.
                double g = R * Math.min(1, (t + 1) / 12.0);
                MeshFx.bubble(lv, id, c, (float) g, 4, 0xC8E8F6FF);
                if (t % 3 == 0) {
                    MeshFx.crack(lv, c.m_82549_(new Vec3(r.m_188583_(), r.m_188583_() * 0.5, r.m_188583_()).m_82541_().m_82490_(g)),
                            new Vec3(r.m_188583_(), r.m_188583_(), r.m_188583_()).m_82541_(), 3, 10, CRACK);
                }
                for (LivingEntity e : foes(c, g)) {
                    // Each foe inside the current radius has its m_20184_ scaled by 0.2 written
                    // back on every call, and takes 2 + power damage when t is divisible by 4.
                    e.m_20256_(e.m_20184_().m_82490_(0.2));
                    e.f_19864_ = true;
                    if (t % 4 == 0) {
                        hit(e, 2 + power);
                    }
                }
                if (t % 4 == 0) {
                    sound(c, SoundEvents.f_11985_, 3, 0.5f);
                }
                // The shake strength rises 0.2 per call, from 1 at t 0 to 4.4 at t 17.
                Big.shakeAll(lv, c, R * 3, 1f + t * 0.2f, 4);
                return false;
            }
            // The first call with t of 18 or more runs the finale and returns true, so it happens
            // once.
            MeshFx.shock(lv, c.m_82520_(0, -1, 0), (float) R * 0.5f, (float) R * 3.0f, 22, 0xF0FFFFFF);
            cataclysm(c, (float) R * 0.55f, 4, WHITE);
            for (int i = 0; i < 8; i++) {
                MeshFx.crack(lv, c.m_82549_(new Vec3(r.m_188583_(), r.m_188583_(), r.m_188583_()).m_82541_().m_82490_(R * 0.8)),
                        new Vec3(r.m_188583_(), r.m_188583_(), r.m_188583_()).m_82541_(), 6, 18, CRACK);
            }
            Gfx.flash(lv, c, R, 0xE8F6FF);
            // The final hit reaches 2 past the dome radius with 40 + 25*power damage, 65 at power
            // 1.
            hitAll(c, R + 2, 40 + 25 * power, 3.0, 1.2);
            Big.shakeAll(lv, c, R * 6, 9f, 24);
            sound(c, SoundEvents.f_11983_, 6, 0.4f);
            sound(c, SoundEvents.f_215771_, 6, 0.5f);
            sound(c, SoundEvents.f_11913_, 6, 0.5f);
            return true;
        }
    }

    /** 溜め→前方へ大地割れ→結晶落下→終点で炸裂 */
    public static class WorldSplit extends AwBase {

        /**
         * The charge runs while t is below this value, and the release happens when t equals it.
         */
        static final int CHARGE = 40;
        Vec3 c, dir;
        double len;
        Model.Crystal shards;
        /**
         * Each entry pairs a position with an offset vector. Index i here also selects slot i of
         * shards.
         */
        final List<Vec3[]> shardPos = new ArrayList<>();

        public WorldSplit(ServerLevel lv, LivingEntity p, float scale) {
            super(lv, p, scale);
        }

        @Override
        boolean persistent() {
            return true;
        }

        @Override
        boolean run() {
            if (t == 0) {
                c = player.m_20182_();
                dir = flat();
                // len is 145 at power 1 and sets the main fissure's length, the march of impacts
                // and the position of the end burst.
                len = 120 + 25 * power;
                Big.announce(lv, "message.dorlelia.aw_world_split", ChatFormatting.WHITE);
                shards = fx(new Model.Crystal(lv, 13));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 80, 4, false, false));
            }

            /* 溜め：前方の空中に裂け目を描き、上空に結晶を並べる */
            if (t < CHARGE) {
                // g grows by len/40 per call and equals len at t 39, so new shards and cracks
                // reach farther out as the charge builds.
                double g = len * (t + 1.0) / CHARGE;
                // A shard is added on t 0, 3 … 39, fourteen values in all, so the list ends with
                // 14 entries and the cap is met only by the last add.
                if (t % 3 == 0 && shardPos.size() < 14) {
                    Vec3 gp = c.m_82549_(dir.m_82490_(g * (0.4 + 0.6 * r.m_188500_())))
                            .m_82549_(side().m_82490_((r.m_188500_() - 0.5) * 14));
                    shardPos.add(new Vec3[]{gp.m_82520_(0, 26 + r.m_188500_() * 14, 0),
                            new Vec3(r.m_188583_(), -1.5, r.m_188583_()).m_82541_().m_82490_(6 + r.m_188500_() * 6)});
                }
                for (int i = 0; i < shardPos.size(); i++) {
                    Vec3[] q = shardPos.get(i);
                    // Every shard is redrawn on each charge call, its size varying with i % 3 and
                    // i % 2.
                    shards.at(i, q[0], q[0].m_82549_(q[1]), 1.6 + i % 3 * 0.5, 3 + i % 2, 0, 1);
                }
                if (t % 2 == 0) {
                    Vec3 g0 = c.m_82549_(dir.m_82490_(g * (0.3 + 0.7 * r.m_188500_())))
                            .m_82549_(side().m_82490_((r.m_188500_() - 0.5) * 6));
                    // The 70 - t argument shrinks as the charge proceeds, from 70 at t 0 to 32 at
                    // t 38.
                    MeshFx.crack(lv, g0.m_82520_(0, 6 + r.m_188500_() * 18, 0), dir, 6 + r.m_188501_() * 5, 70 - t, CRACK);
                    sound(g0, SoundEvents.f_11983_, 4, 0.5f + r.m_188501_() * 0.3f);
                }
                if (t % 8 == 0) {
                    sound(c, SoundEvents.f_215772_, 6, 0.5f + t * 0.01f);
                }
                Big.shakeAll(lv, c, 120, 1.5f + t * 0.12f, 4);
                return false;
            }

            // On release three Fissures are queued. The main one starts 3 ahead at speed 4.5,
            // which takes 33 calls for len 145. The two side ones start 10 ahead and 9 to either
            // side, angled 0.18 outward, and are 0.6 of len long.
            if (t == CHARGE) {
                Big.shakeAll(lv, c, 200, 12f, 50);
                sound(c, SoundEvents.f_215771_, 10, 0.4f);
                sound(c, SoundEvents.f_12090_, 10, 0.5f);
                for (int i = 0; i < 6; i++) {
                    Gfx.flash(lv, c.m_82549_(dir.m_82490_(len * i / 6.0)).m_82520_(0, 12, 0), 14, 0xE8F6FF);
                }
                QuakeTasks.add(new Fissure(lv, player, c.m_82549_(dir.m_82490_(3)), dir, len, 5 + 1.5 * power, 22, 4.5, 80 + 45 * power));
                Vec3 s = side();
                QuakeTasks.add(new Fissure(lv, player, c.m_82549_(dir.m_82490_(10)).m_82549_(s.m_82490_(9)),
                        dir.m_82549_(s.m_82490_(0.18)).m_82541_(), len * 0.6, 2 + 0.5 * power, 10, 4, 40 + 20 * power));
                QuakeTasks.add(new Fissure(lv, player, c.m_82549_(dir.m_82490_(10)).m_82546_(s.m_82490_(9)),
                        dir.m_82546_(s.m_82490_(0.18)).m_82541_(), len * 0.6, 2 + 0.5 * power, 10, 4, 40 + 20 * power));
                ultimate(c.m_82549_(dir.m_82490_(8)), 8f + power, 6, 0xFFE6F2FF);
                MeshFx.wave(lv, c.m_82520_(0, 1, 0), dir, 6.0f, 0.4f, 4.0f, (int) (len / 4), 0xE6E6F2FF);
                return false;
            }

            /* 結晶が地面へ落下し、直線上に衝撃が走り、終点で炸裂 */
            if (t > CHARGE && t <= CHARGE + 16) {
                // p runs from 1/16 to 1 over t 41..56. m_165921_ is given p*p, which is 0.25 at t
                // 48, so the factor starts slowly.
                double p = (t - CHARGE) / 16.0;
                for (int i = 0; i < shardPos.size(); i++) {
                    Vec3[] q = shardPos.get(i);
                    Vec3 gp = ground(q[0].f_82479_, q[0].f_82481_, c.f_82480_);
                    Vec3 pos = q[0].m_165921_(gp.m_82546_(q[1].m_82490_(0.5)), p * p);
                    // Below p 1 the shard is moved. At t 56 exactly, p is 1, and each shard is
                    // shrunk to its ground point and its impact and hitAll fire once.
                    if (p < 1) {
                        shards.at(i, pos, pos.m_82549_(q[1]), 1.6 + i % 3 * 0.5, 3 + i % 2, 0, 1);
                    } else {
                        shards.at(i, gp, gp, 0, 3, 0, 0);
                        impact(gp.m_82520_(0, 0.5, 0), 4.5f + power * 0.5f, 4, 0xFFE6F2FF, true);
                        hitAll(gp, 7, 24 + 12 * power, 1.5, 1.0);
                        sound(gp, SoundEvents.f_11983_, 6, 0.5f);
                    }
                }
            }
            // On every third call after release, an impact lands 4 blocks further along dir for
            // each call since t 40, so it is 8 ahead at t 42. With len 145 this lasts while t is
            // under 76.25, up to t 75.
            if (t > CHARGE && t < CHARGE + len / 4 && t % 3 == 0) {
                Vec3 h = c.m_82549_(dir.m_82490_((t - CHARGE) * 4));
                impact(ground(h.f_82479_, h.f_82481_, c.f_82480_), 5.5f + power, 6, 0xFFE6F2FF, false);
                hitAll(ground(h.f_82479_, h.f_82481_, c.f_82480_), 9, 20 + 10 * power, 1.5, 1.5);
            }
            // For len 145 the threshold is 78.25, so the end burst comes at t 79, after the march
            // has ended.
            if (t >= CHARGE + len / 4 + 2) {
                Vec3 end = c.m_82549_(dir.m_82490_(len));
                ultimate(ground(end.f_82479_, end.f_82481_, c.f_82480_), 9f + power, 6, 0xFFE6F2FF);
                // hitAll is centred on end itself, while ultimate uses the ground point beneath
                // it.
                hitAll(end, 18, 50 + 25 * power, 2.5, 1.5);
                return true;
            }
            return false;
        }
    }
}
