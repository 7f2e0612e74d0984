/*
 * Builds the six flame special moves as tick-driven tasks. create picks one of six task classes by
 * index. Each class extends AwBase and implements run(), which reads the counter t, sets up its
 * state when t is 0, and returns true once its sequence is finished. The shared helpers burst and
 * pillar draw their effects and deal damage through the AwBase instance they are given. pillar
 * records struck entities in that instance's hitOnce set, and Cage clears the set so that its
 * final burst can strike again.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** 炎系の奥義。 */
public final class AwFlame {

    /**
     * Packed ARGB ints; the top byte 0xFF is full alpha.
     */
    static final int ORANGE = 0xFFFF9A2E;
    static final int HOT    = 0xFFFFD27A;

    private AwFlame() {}

    /**
     * Indices 0 to 4 pick a specific move, and every other value, negative ones included, falls to
     * Supernova.
     */
    static QuakeTasks.Task create(int i, ServerLevel lv, LivingEntity p, float pw) {
        return switch (i) {
            case 0 -> new Shiranui(lv, p, pw);
            case 1 -> new Kagero(lv, p, pw);
            case 2 -> new Firestorm(lv, p, pw);
            case 3 -> new Hibashira(lv, p, pw);
            case 4 -> new Cage(lv, p, pw);
            default -> new Supernova(lv, p, pw);
        };
    }

    /** 各奥義の命中演出の素。size で大小、dmg で威力。 */
    static void burst(AwBase b, Vec3 c, float size, float dmg) {
        // The last flag is true only from size 3.5 up, so Shiranui's bursts (4.5 or more) pass
        // true and Kagero's at power 0 (size 3) pass false.
        b.impact(c, size, 0, ORANGE, size >= 3.5f);
        // All radii scale with size; at size 4.5 hitAll covers 5.85 and the foes scan covers 6.3.
        b.hitAll(c, size * 1.3, dmg, 1.4, 0.6);
        for (LivingEntity e : b.foes(c, size * 1.4)) e.m_20254_(7);
        // The fire count is size times 1.5, truncated (size 3 gives 4 and size 2.4 gives 3).
        // fireAt, like ground, takes the vertical component f_82480_ last.
        for (int i = 0; i < (int) (size * 1.5); i++)
            b.fireAt(c.f_82479_ + b.r.m_188583_() * size * 0.6,
                    c.f_82481_ + b.r.m_188583_() * size * 0.6, c.f_82480_);
        b.sound(c, SoundEvents.f_11913_, 3f, 0.8f);
        b.sound(c, SoundEvents.f_11705_, 3f, 0.5f);
    }

    /** 一本の炎の柱。 */
    static void pillar(AwBase b, Vec3 ground, double height, double rim, float dmg) {
        MeshFx.beam(b.lv, 0, ground, ground.m_82520_(0, height, 0), (float) rim, 12, 0xFFFF8A2A, 0);
        MeshFx.ring(b.lv, ground.m_82520_(0, 0.3, 0), AwBase.UP, 0.3f, (float) rim * 2.5f, 0.35f, 9, ORANGE);
        // One particle puff every 3 blocks up the column; a height of 18 gives puffs at offsets 0,
        // 3, … 15.
        for (int y = 0; y < height; y += 3)
            Fx.send(b.lv, ParticleTypes.f_123744_, ground.f_82479_, ground.f_82480_ + y, ground.f_82481_,
                    6, rim * 0.5, 1.0, rim * 0.5, 0.06);
        Fx.send(b.lv, ParticleTypes.f_123756_, ground.f_82479_, ground.f_82480_ + 0.5, ground.f_82481_,
                3, rim * 0.4, 0.2, rim * 0.4, 0);

        // Foes are scanned around a point 2 above the base with radius rim plus 1.2. hitOnce.add
        // returns false for an already recorded UUID, so a foe takes pillar damage, burning and
        // knock-up once per task, however many pillars that task raises.
        for (LivingEntity e : b.foes(ground.m_82520_(0, 2, 0), rim + 1.2)) {
            if (!b.hitOnce.add(e.m_20148_())) continue;
            b.hit(e, dmg);
            e.m_20254_(8);
            b.knock(e, new Vec3(0, 1.4, 0));
        }
        b.fireAt(ground.f_82479_, ground.f_82481_, ground.f_82480_);
        b.sound(ground, SoundEvents.f_11874_, 3f, 0.6f);
    }

    /* ================================================================
     * 1. 不知火 — 二振りの剣。左右から突き込む。
     * ================================================================ */
    public static class Shiranui extends AwBase {
        /**
         * Two blades with their tip positions pa and pb, the shared target goal, and lock, the
         * entity chosen when t is 0.
         */
        Model.Sword a, b;
        Vec3 pa, pb, goal;
        LivingEntity lock;

        public Shiranui(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            if (t == 0) {
                a = fx(new Model.Sword(lv, 2, 1));
                b = fx(new Model.Sword(lv, 2, 1));
                // The blades start 3 units to either side of the eye along side(), and 1 unit up.
                pa = eye().m_82549_(side().m_82490_(3)).m_82520_(0, 1, 0);
                pb = eye().m_82549_(side().m_82490_(-3)).m_82520_(0, 1, 0);
                lock = aimed(50);
                sound(eye(), SoundEvents.f_11705_, 3f, 0.6f);
            }
            // goal tracks the middle of lock while lock is non-null and passes m_6084_. Otherwise
            // goal keeps its last value, and if it was never set it becomes the aim point at range
            // 50 raised by 1.
            goal = lock != null && lock.m_6084_() ? mid(lock) : (goal == null ? aim(50).m_82520_(0, 1, 0) : goal);
            double speed = 3.2;
            Vec3 da = goal.m_82546_(pa), db = goal.m_82546_(pb);
            // && binds tighter than ||, so the strike fires when both tips are within one step of
            // goal, or whenever t exceeds 20, which makes tick 21 the latest possible strike.
            boolean hit = da.m_82553_() < speed && db.m_82553_() < speed || t > 20;
            // Each tip advances by the smaller of speed and the remaining distance, so it stops on
            // goal without overshooting.
            pa = pa.m_82549_(da.m_82541_().m_82490_(Math.min(speed, da.m_82553_())));
            pb = pb.m_82549_(db.m_82541_().m_82490_(Math.min(speed, db.m_82553_())));
            // Each sword is drawn from 8 units back along its approach direction up to its tip.
            a.at(pa.m_82546_(da.m_82541_().m_82490_(8)), pa, 1.1, AwBase.UP, 1);
            b.at(pb.m_82546_(db.m_82541_().m_82490_(8)), pb, 1.1, AwBase.UP, 1);
            Fx.send(lv, ParticleTypes.f_123744_, pa.f_82479_, pa.f_82480_, pa.f_82481_, 3, 0.2, 0.2, 0.2, 0.02);
            Fx.send(lv, ParticleTypes.f_123744_, pb.f_82479_, pb.f_82480_, pb.f_82481_, 3, 0.2, 0.2, 0.2, 0.02);
            if (!hit) return false;
            // The slash plane uses the cross product of the two approaches. When they are near
            // parallel (squared length under 1e-4) it falls back to UP rather than normalising a
            // near-zero vector.
            MeshFx.slash(lv, goal, da.m_82537_(db).m_82556_() < 1e-4 ? AwBase.UP : da.m_82537_(db).m_82541_(),
                    da.m_82541_(), 3, 1, 8);
            // At power 0 the burst has size 4.5 and damage 26; at power 1 it has size 5.2 and
            // damage 40.
            burst(this, goal, 4.5f + power * 0.7f, 26 + 14 * power);
            return true;
        }
    }

    /* ================================================================
     * 2. 陽炎 — 火の拳を連射し、敵を追尾させる。
     * ================================================================ */
    public static class Kagero extends AwBase {
        /**
         * Each entry holds the Fist model at index 0 and its Homer at index 1, and the loop below
         * casts them back.
         */
        final List<Object[]> fists = new ArrayList<>(); // [Fist model] + Homer state
        /**
         * The one set is passed to every Homer.step call, so all fists of this cast consult the
         * same record.
         */
        final Set<UUID> claimed = new HashSet<>();

        public Kagero(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            // A fist spawns on each even tick below 16 (t = 0, 2, … 14), which makes eight fists.
            if (t < 16 && t % 2 == 0) {
                // Spawn point is 1.5 ahead of the eye, up to ±1.2 sideways and up to ±0.6
                // vertically.
                Vec3 from = eye().m_82549_(look().m_82490_(1.5))
                        .m_82549_(side().m_82490_((r.m_188500_() - 0.5) * 2.4))
                        .m_82520_(0, (r.m_188500_() - 0.5) * 1.2, 0);
                // The look direction gets small Gaussian jitter, is normalised, and is scaled to
                // speed 1.6.
                Vec3 dir = look().m_82520_(r.m_188583_() * 0.08, r.m_188583_() * 0.08, r.m_188583_() * 0.08).m_82541_().m_82490_(1.6);
                fists.add(new Object[]{ fx(new Model.Fist(lv, 2, false)),
                        new Homer(from, dir, 1.7, 0.12) });
                sound(from, SoundEvents.f_11705_, 2f, 0.7f + r.m_188501_() * 0.3f);
            }
            // any starts true during the launch window so that the task cannot end before every
            // fist exists. After that it ends on the first tick in which no Homer reports alive.
            boolean any = t < 16;
            for (Object[] f : fists) {
                Homer h = (Homer) f[1];
                if (!h.alive) continue;
                any = true;
                Vec3 hit = h.step(1.4, 30, claimed, 3);
                ((Model.Fist) f[0]).at(h.pos, h.vel, 1.8 + 0.3 * power, null, 1);
                Fx.send(lv, ParticleTypes.f_123744_, h.pos.f_82479_, h.pos.f_82480_, h.pos.f_82481_, 3, 0.3, 0.3, 0.3, 0.02);
                if (hit != null) {
                    // At power 0 each fist's burst has size 3 and damage 9.
                    burst(this, hit, 3f + power * 0.4f, 9 + 5 * power);
                    ((Model.Fist) f[0]).remove();
                }
            }
            return !any;
        }
    }

    /* ================================================================
     * 3. 火焔龍 — 業火の龍が進路を焼き払う。終端で大爆発。
     * ================================================================ */
    public static class Firestorm extends AwBase {
        Vec3 center, dir;
        Model.Serpent dragon;
        /**
         * The low 31 bits of nanoTime are always non-negative, and the same value is passed on
         * every tornado call for this instance.
         */
        final int id = (int) (System.nanoTime() & 0x7fffffff);

        public Firestorm(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            if (t == 0) {
                // The storm starts on the ground 5 blocks ahead of the player along the flat
                // heading.
                dir = flat();
                center = ground(player.m_20185_() + dir.f_82479_ * 5, player.m_20189_() + dir.f_82481_ * 5, player.m_20186_());
                sound(center, SoundEvents.f_11936_, 5, 0.4f);
                dragon = fx(new Model.Serpent(lv, 3));
                sound(center, SoundEvents.f_11894_, 3, 1.2f);
            }
            // The centre advances 0.45 per tick and is re-grounded each tick, which adds up to 45
            // blocks over the 100 ticks.
            center = ground(center.f_82479_ + dir.f_82479_ * 0.45, center.f_82481_ + dir.f_82481_ * 0.45, center.f_82480_);

            // 龍の骨格：螺旋しながら空へ
            double length = 5.0 + 1.5 * power;
            double height = 24 + 4 * power;
            List<Vec3> bones = new ArrayList<>();
            // The 40 bones rotate 0.25 rad per tick, each trailing the previous one by 0.28 rad.
            // Their heights run from 0.95 down to about 0.09 of height. At power 0 (length 5,
            // height 24) the top bone sits at y 22.8 with radius about 7.3.
            for (int i = 0; i < 40; i++) {
                double ang = t * 0.25 - i * 0.28;
                double y = height * 0.95 - i * height * 0.022;
                double rr = length * (0.6 + 0.9 * (y / height));
                bones.add(center.m_82520_(Math.cos(ang) * rr, y, Math.sin(ang) * rr));
            }
            dragon.at(bones, 1.1 + 0.2 * power, 0.5 + 0.5 * Math.sin(t * 0.2), 1);

            if (t % 8 == 0)
                MeshFx.tornado(lv, id, center, dir.m_82490_(0.45), (float) length, (float) height,
                        12, 0xF0FF8A30);
            for (int i = 0; i < 4; i++) {
                double y = r.m_188500_() * height, ang = r.m_188500_() * Math.PI * 2;
                double rr = length * (0.25 + 0.75 * (y / height));
                Fx.send(lv, i % 2 == 0 ? ParticleTypes.f_123744_ : ParticleTypes.f_123755_,
                        center.f_82479_ + Math.cos(ang) * rr, center.f_82480_ + y,
                        center.f_82481_ + Math.sin(ang) * rr, 1, 0.2, 0.2, 0.2, 0.02);
            }
            // Foes are gathered around a point at 40 percent of the height, with radius 2.2 times
            // length (11 at power 0).
            for (LivingEntity e : foes(center.m_82520_(0, height * 0.4, 0), length * 2.2)) {
                Vec3 push = new Vec3(center.f_82479_ - e.m_20185_(), 0, center.f_82481_ - e.m_20189_());
                // out points from the foe toward the centre. Within 0.5 horizontally (squared
                // 0.25) it is zero, to avoid normalising a near-zero vector.
                Vec3 out = push.m_82556_() < 0.25 ? Vec3.f_82478_ : push.m_82541_();
                // The knock keeps half of e.m_20184_(), adds 0.4 inward and a sideways swirl of
                // (-out.z, out.x) times 0.6, and lifts by 0.3 below 70 percent of the height or
                // drops by 0.1 above it.
                knock(e, e.m_20184_().m_82490_(0.5).m_82549_(out.m_82490_(0.4))
                        .m_82520_(-out.f_82481_ * 0.6, e.m_20186_() - center.f_82480_ < height * 0.7 ? 0.3 : -0.1, out.f_82479_ * 0.6));
                e.f_19789_ = 0;
                e.m_20254_(6);
                // Damage lands only every eighth tick, 5 per hit at power 0, while knock and
                // burning apply every tick.
                if (t % 8 == 0) hit(e, 5 + 3 * power);
            }
            if (t % 3 == 0)
                fireAt(center.f_82479_ + r.m_188583_() * length, center.f_82481_ + r.m_188583_() * length, center.f_82480_);
            if (t % 16 == 0) sound(center, SoundEvents.f_11702_, 4, 0.5f);

            // At t = 100 a final burst of size 6 + power and damage 18 + 10 × power ends the move.
            if (t < 100) return false;
            burst(this, center.m_82520_(0, 2, 0), 6 + power, 18 + 10 * power);
            return true;
        }
    }

    /* ================================================================
     * 4. 日柱 — 左右一対の火柱が一直線に地を奔る。
     * ================================================================ */
    public static class Hibashira extends AwBase {
        Vec3 origin, dir;

        public Hibashira(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            if (t == 0) {
                origin = player.m_20182_();
                dir = flat();
                sound(origin, SoundEvents.f_11874_, 4, 0.4f);
            }
            // On even ticks wave = t/2, so wave 14 at t = 28 lands 60 ahead, with each pillar 4.7
            // to the side, 29.2 high and a rim of 3.0.
            if (t % 2 == 0) {
                int wave = t / 2;
                double along = 4 + wave * 4;
                // perp is dir turned 90 degrees in the horizontal plane, and s = -1 and 1 place
                // the left and right pillars.
                Vec3 perp = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
                for (int s : new int[]{-1, 1}) {
                    Vec3 base = ground(origin.f_82479_ + dir.f_82479_ * along + perp.f_82479_ * s * (1.2 + wave * 0.25),
                            origin.f_82481_ + dir.f_82481_ * along + perp.f_82481_ * s * (1.2 + wave * 0.25), origin.f_82480_);
                    pillar(this, base, 18 + wave * 0.8, 1.6 + 0.1 * wave, 14 + 7 * power);
                    // The extra impact fires on waves 0, 3, 6, 9 and 12.
                    if (wave % 3 == 0) impact(base.m_82520_(0, 0.5, 0), 3f, 0, ORANGE, false);
                }
                Big.shakeAll(lv, origin.m_82549_(dir.m_82490_(along)), 30, 2f, 6);
            }
            // The t = 28 wave still runs before true is returned, giving 15 waves in total.
            return t >= 28;
        }
    }

    /* ================================================================
     * 5. 炎獄檻 — 円陣に閉じ込め、内側を焼き続け、最後に火柱で吹き上げる。
     * ================================================================ */
    public static class Cage extends AwBase {
        Vec3 c;
        double rad;
        /**
         * Ticks spent in the confinement phase before the collapse starts.
         */
        static final int HOLD = 50;

        public Cage(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            if (t == 0) {
                Vec3 hit = aim(40);
                c = ground(hit.f_82479_, hit.f_82481_, hit.f_82480_);
                // At power 0 the ring has radius 11 and is centred on the ground under the aim
                // point at range 40.
                rad = 11 + 2 * power;
                sound(c, SoundEvents.f_11701_, 4, 0.4f);
            }
            if (t < HOLD) {
                // 檻の立柱
                if (t % 6 == 0) for (int i = 0; i < 16; i++) {
                    double ang = i * Math.PI / 8 + t * 0.02;
                    Vec3 g = ground(c.f_82479_ + Math.cos(ang) * rad, c.f_82481_ + Math.sin(ang) * rad, c.f_82480_);
                    MeshFx.beam(lv, 0, g, g.m_82520_(0, 16 + power * 3, 0), 1.3f, 8, 0xFFFF8A2A, 0);
                    if (t == 0) fireAt(g.f_82479_, g.f_82481_, g.f_82480_);
                }
                Gfx.magicCircle(lv, c, rad, 0xFF8A2A, 4);
                for (LivingEntity e : foes(c, rad + 3)) {
                    Vec3 toC = new Vec3(c.f_82479_ - e.m_20185_(), 0, c.f_82481_ - e.m_20189_());
                    double d = toC.m_82553_();
                    // Foes in the band from rad − 1.5 to rad + 3 are pushed inward by 0.7 and up
                    // by 0.2, which holds them inside the ring.
                    if (d > rad - 1.5 && d < rad + 3) knock(e, toC.m_82541_().m_82490_(0.7).m_82520_(0, 0.2, 0));
                    // Anyone within rad + 1 takes 3 + 1.5 × power every sixth tick.
                    if (t % 6 == 0 && d < rad + 1) { hit(e, 3 + 1.5f * power); e.m_20254_(4); }
                }
                if (t % 4 == 0)
                    Fx.send(lv, ParticleTypes.f_123744_, c.f_82479_, c.f_82480_ + 1, c.f_82481_, 20, rad * 0.6, 0.5, rad * 0.6, 0.03);
                if (t % 10 == 0) sound(c, SoundEvents.f_11936_, 4f, 0.5f);
                return false;
            }
            // 解放 — 炎が中心へ収束する
            int k = t - HOLD;
            // The collapse radius shrinks linearly from rad at k = 0 to 0 at k = 8. Only the even
            // i are used, giving 8 beams 45 degrees apart.
            double collapse = rad * (1 - k / 8.0);
            for (int i = 0; i < 16; i += 2) {
                double ang = i * Math.PI / 8;
                Vec3 lip = c.m_82520_(Math.cos(ang) * collapse, 0, Math.sin(ang) * collapse);
                MeshFx.beam(lv, 0, lip, c.m_82520_(0, 14, 0), 0.7f, 3, 0xFFFFB050, 1);
            }
            if (k < 8) return false;
            // 火柱の後、命中記録を消して爆発でもう一度当てる
            pillar(this, c, 28 + 4 * power, 3.5 + power * 0.5, 0);
            hitOnce.clear();
            // At power 0 the burst has size 8.25 and damage 34.
            burst(this, c.m_82520_(0, 1.5, 0), (float) rad * 0.75f, 34 + 18 * power);
            cataclysm(c.m_82520_(0, 1.5, 0), (float) rad * 0.6f, 0, ORANGE);
            for (LivingEntity e : foes(c, rad + 2)) knock(e, new Vec3(0, 1.8, 0));
            Gfx.flash(lv, c.m_82520_(0, 3, 0), rad, 0xFFC060);
            return true;
        }
    }

    /* ================================================================
     * 6. 太陽 — 空へ上昇し、灼熱の火球と降り注ぐ火柱。地に落ちて爆発。
     * ================================================================ */
    public static class Supernova extends AwBase {
        Model.Orb sun;
        Model.Halo crown;
        Vec3 from, to, pos;
        /**
         * The phases are a 30-tick rise, a 40-tick drift and a 12-tick fall, so the finale runs at
         * t = 82.
         */
        static final int RISE = 30, DRIFT = 40;

        public Supernova(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean persistent() { return true; }

        @Override boolean run() {
            // budget is reassigned on every run, not only at setup.
            budget = 6000;
            if (t == 0) {
                from = player.m_20182_().m_82520_(0, 28, 0);
                Vec3 hit = aim(70);
                to = ground(hit.f_82479_, hit.f_82481_, hit.f_82480_);
                sun = fx(new Model.Orb(lv, 2, 10, 1.12f));
                crown = fx(new Model.Halo(lv, 2, 2));
                Big.announce(lv, "message.dorlelia.aw_supernova", ChatFormatting.GOLD);
                sound(player.m_20182_(), SoundEvents.f_215772_, 6f, 0.7f);
            }
            double size;
            if (t < RISE) {
                double k = t / (double) RISE;
                // from is fixed at t 0 to 28 above the starting spot, but the start of this
                // interpolation follows the player each tick. size grows from 1 to just under 13 +
                // 2 × power.
                pos = player.m_20182_().m_82520_(0, 2, 0).m_165921_(from, k);
                size = 1 + (12 + 2 * power) * k;
            } else if (t < RISE + DRIFT) {
                double k = (t - RISE) / (double) DRIFT;
                // Smoothstep 3k² − 2k³ eases the drift in and out; at k = 0.5 the value is 0.5.
                double e = k * k * (3 - 2 * k);
                pos = from.m_165921_(to.m_82520_(0, 30, 0), e);
                size = 13 + 2 * power;
            } else {
                // k is capped at 1 after 12 ticks, and k² accelerates the drop from 30 to 6 above
                // the target.
                double k = Math.min(1, (t - RISE - DRIFT) / 12.0);
                Vec3 peak = to.m_82520_(0, 30, 0);
                pos = peak.m_165921_(to.m_82520_(0, 6, 0), k * k);
                size = 13 + 2 * power;
            }
            sun.at(pos, size, t * 0.04f, 1);
            // The crown's axis points from the player to the sun unless look() times (1, 0, 1) has
            // zero squared length, in which case UP is used.
            crown.at(pos, size * 1.45, look().m_82542_(1, 0, 1).m_82556_() > 0
                    ? pos.m_82546_(player.m_20182_()).m_82541_() : AwBase.UP, t * 0.05, 1);
            if (t % 3 == 0)
                Fx.send(lv, ParticleTypes.f_123744_, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                        12, size * 0.8, size * 0.8, size * 0.8, 0.08);
            if (t % 10 == 0) {
                sound(pos, SoundEvents.f_11702_, 6f, 0.4f);
                Big.shakeAll(lv, pos, 80, 2f, 10);
            }
            // 接近した敵を炙る
            for (LivingEntity e : foes(pos, size + 4)) e.m_20254_(4);

            // 滞空中、地表へ光の柱を落とす
            if (t >= RISE && t < RISE + DRIFT && t % 3 == 0) {
                // Strikes fall on drift ticks 30, 33, … 69, which makes 14 strikes. A strike lands
                // on the nearest entity only if one is found and the random boolean is true;
                // otherwise it lands on ground Gaussian-scattered by 12 around the target.
                LivingEntity near = nearest(to, 30, null);
                Vec3 spot = near != null && r.m_188499_() ? near.m_20182_()
                        : ground(to.f_82479_ + r.m_188583_() * 12, to.f_82481_ + r.m_188583_() * 12, to.f_82480_);
                MeshFx.beam(lv, 0, pos, spot, 0.5f, 4, 0xFFFFA040, 1);
                burst(this, spot.m_82520_(0, 0.5, 0), 2.4f, 10 + 5 * power);
            }

            if (t < RISE + DRIFT + 12) return false;

            // 落下 — 太陽が堕ちる終幕
            Vec3 crash = to.m_82520_(0, 2, 0);
            ultimate(crash, 18 + 3 * power, 0, ORANGE);
            MeshFx.shock(lv, crash, 2f, 40f, 22, 0xE8FFB060);
            for (int i = 0; i < 3; i++)
                MeshFx.ring(lv, crash.m_82520_(0, 0.5, 0), AwBase.UP, 2 + i * 4, 45 + i * 10, 0.2f, 18 + i * 4,
                        i == 0 ? 0xFFFFFFFF : ORANGE);
            Gfx.flash(lv, crash, 20, 0xFFE0A0);
            Big.shakeAll(lv, crash, 180, 16f, 35);
            sound(crash, SoundEvents.f_11913_, 14f, 0.3f);
            sound(crash, SoundEvents.f_215771_, 10f, 0.4f);
            // At power 0 the finale hits within radius 36 for 85 damage and throws foes outward by
            // 2.6 plus 1.3 upward.
            for (LivingEntity e : foes(crash, 36 + 6 * power)) {
                hit(e, 85 + 40 * power);
                e.m_20254_(12);
                knock(e, mid(e).m_82546_(crash).m_82541_().m_82490_(2.6).m_82520_(0, 1.3, 0));
            }
            // クレーターと衝撃波
            QuakeTasks.add(new Big.Crater(lv, player, to, 15 + 3 * power, 8, 8, 0.06f,
                    Blocks.f_50450_.m_49966_(), 0.35f));
            QuakeTasks.add(new Shockwave(lv, player, to, 12, 70, 1.3f));
            for (int i = 0; i < 30; i++)
                fireAt(to.f_82479_ + r.m_188583_() * 18, to.f_82481_ + r.m_188583_() * 18, to.f_82480_);
            return true;
        }
    }
}
