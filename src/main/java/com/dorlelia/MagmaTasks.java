/*
 * Runs magma-themed skill effects on the server as FTask subclasses, each stepped by repeated
 * calls to run until it returns true. The shared dust options and the rock and magmaFist helpers
 * are static and reused across tasks. Most tasks keep a counter or a list between calls: a
 * distance done, a ring radius, or lists of live projectiles. Volcano is staged: run sends each
 * call to rise until the terrain list is used up, then uses the steps since that moment to choose
 * bulge, a single blowTop, or erupt. Its cleanup hands the collected lava positions to a Cooler.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** マグマ系スキル（溶岩・炎・噴火）の共通定義と各タスク。 */
public final class MagmaTasks {
    /**
     * Built once at class load and shared by every task, so no dust option is rebuilt per tick.
     */
    final static ParticleOptions MAGMA = FTask.dust(1.0f, 0.35f, 0.05f, 3.5f);
    final static ParticleOptions EMBER = FTask.dust(1.0f, 0.75f, 0.2f, 1.6f);
    final static ParticleOptions ASHD = FTask.dust(0.18f, 0.16f, 0.16f, 4f);

    /** 噴火用の岩石ブレンド。 */
    static BlockState rock(RandomSource r) {
        // A single draw x picks the state: below 0.45 the first, 0.45 up to 0.75 the second,
        // otherwise the third, so with a uniform draw the weights are 45%, 30% and 25%.
        float x = r.m_188501_();
        return x < 0.45f ? Blocks.f_50137_.m_49966_()
                : x < 0.75f ? Blocks.f_50730_.m_49966_() : Blocks.f_50450_.m_49966_();
    }

    static void magmaFist(FTask t, Vec3 p, double s) {
        // The particle count grows with size and is truncated by the int cast: s = 1.8 gives 20 +
        // 18 = 38, and s = 2.2 gives 42.
        t.ball(p, s, (int)(20 + s * 10), MAGMA, 0);
        t.ball(p, s * 0.8, 10, ParticleTypes.f_123756_, 0);
        t.p(ParticleTypes.f_123755_, p, 6, s * 0.6, 0.02);
    }

    /** 大地神花・粉砕 — 溶岩を幅広に壁状放出 */
    public static class DaiFunka extends FTask {
        /**
         * Both are fixed in the constructor, so the wall keeps the direction the player had at
         * cast time and ignores later turning.
         */
        final Vec3 origin, dir;
        final double len, rad;
        /**
         * Distance along dir that has already been processed; each call advances it by at most 5
         * until it reaches len.
         */
        double done = 0;
        Model.Fist fistM;

        public DaiFunka(ServerLevel lv, LivingEntity player, float p) {
            super(lv, player, p);
            dir = player.m_20154_();
            origin = player.m_146892_().m_82549_(dir.m_82490_(2.5));
            // With p = 1 the wall is 80 long and 4.5 wide in radius; with p = 0 it is 40 and 2.5.
            len = 40 + 40f * p; rad = 2.5 + 2.0f * p;
        }

        @Override
        boolean run() {
            if (t == 0) { sound(origin, SoundEvents.f_11705_, 4, 0.4f); sound(origin, SoundEvents.f_11913_, 4, 0.5f); Fx.shake(lv, origin, 40, 4, 12); }
            int seg = 5; // 1tickあたりの前進距離
            // to is clamped to len so the last call handles only the remainder: with len 42 the
            // calls cover 0–5, 5–10, and so on, then 40–42.
            double to = Math.min(len, done + seg);
            for (double d = done; d < to; d += 1) {
                // Each whole step d gets a hit, particles and a 35% lava chance, while carving
                // runs only on even d, which halves the carve calls.
                Vec3 c = origin.m_82549_(dir.m_82490_(d));
                // 断面を削る
                if ((int) d % 2 == 0) carve(c, rad, 0, 0.04f, 1.2, Blocks.f_50450_.m_49966_());
                // 地面に溶岩
                if (r.m_188501_() < 0.35f) lava(BlockPos.m_274446_(c.m_82520_(0, -rad + 0.5, 0)));
                hit(c, rad + 1, 14 + 20 * power, dir.m_82490_(2.2).m_82520_(0, 0.6, 0), 10);
                p(ParticleTypes.f_123755_, c, 2, rad * 0.5, 0.02);
            }
            // 先端の巨拳
            if (fistM == null) { fistM = fx(new Model.Fist(lv, origin, Blocks.f_50450_.m_49966_(), true, null, true)); fistM.armRatio = 0.45f; }
            // rde equals to, so the fist model, created once on the first call and then reused,
            // sits at the leading edge of the span just processed. The last argument to at is 0
            // only on the call where t is 0.
            double rde = Math.min(len, this.done + 5);
            fistM.at(origin.m_82549_(dir.m_82490_(rde)), dir, (rad + 0.5) * 1.8, player.m_146892_().m_82520_(0, -0.4, 0), t == 0 ? 0 : 1);
            p(ParticleTypes.f_123755_, origin.m_82549_(dir.m_82490_(rde)), 4, rad * 0.6, 0.02);
            if (t % 3 == 0) sound(origin.m_82549_(dir.m_82490_(rde)), SoundEvents.f_12032_, 4, 0.5f);
            done = to;
            // The end explosion fires on the one call where done first reaches len, and that same
            // call returns true.
            boolean fin = done >= len;
            if (fin) {
                Vec3 end = origin.m_82549_(dir.m_82490_(len));
                Fx.explode(lv, player, end.f_82479_, end.f_82480_, end.f_82481_, 3 + 2 * power, true, Level.ExplosionInteraction.TNT);
            }
            return fin;
        }
    }

    /** 流星溶岩弾 — 大量のマグマ巨拳を降らせ順次着弾・爆発 */
    public static class Ryusei extends FTask {
        final Vec3 target; final double radius;
        /**
         * Each entry is {position, velocity, impact point}. fists and fistModels are parallel
         * lists, so every add and remove must use the same index in both.
         */
        final List<Vec3[]> fists = new ArrayList<>(); // pos, vel, target
        final List<Model.Fist> fistModels = new ArrayList<>();
        /**
         * total is 18 + 20p truncated: 18 at p = 0 and 38 at p = 1.
         */
        int spawned = 0; final int total;

        public Ryusei(ServerLevel lv, LivingEntity player, Vec3 target, float p) {
            super(lv, player, p);
            this.target = target; radius = 16 + 14f * p;
            total = 18 + (int) (20 * p);
        }

        @Override
        boolean run() {
            var me = player.m_20182_();
            // While t is below 15 only the column above the player is drawn and false is returned,
            // so no fist spawns before t reaches 15.
            if (t < 15) { // 上昇
                // y steps 1, 2.5, 4, 5.5 … so y % 3 < 1.5 alternates between MAGMA and the other
                // particle.
                for (double y = 1; y < 40; y += 1.5)
                    Fx.send(lv, y % 3 < 1.5 ? MAGMA : ParticleTypes.f_123756_, me.f_82479_, me.f_82480_ + y, me.f_82481_, 2, 0.4, 0.4, 0.4, 0);
                if (t == 0) { sound(me, SoundEvents.f_11705_, 4, 0.3f); sound(me, SoundEvents.f_12030_, 5, 0.5f); }
                return false;
            }
            // At most one fist is added per call, and only on calls where t is even.
            if (spawned < total && t % 2 == 0) {
                // Taking the square root of the radius draw spreads impact points evenly over the
                // disc area instead of bunching them at the centre.
                double a = r.m_188500_() * Math.PI * 2, rr = Math.sqrt(r.m_188500_()) * radius;
                Vec3 tp = target.m_82520_(Math.cos(a) * rr, 0, Math.sin(a) * rr);
                Vec3 sp = tp.m_82520_(-6 + r.m_188500_() * 4, 50, -4 + r.m_188500_() * 4);
                // Falling 2 per step, a fist needs about 25 steps to drop the 50 of height,
                // drifting 3 on x and 2 on z. The negative offsets on the spawn point partly
                // cancel that drift.
                Vec3 v = new Vec3((0.12), -2.0, (0.08));
                fists.add(new Vec3[]{sp, v, tp});
                fistModels.add(fx(new Model.Fist(lv, tp, Blocks.f_50450_.m_49966_(), true, null, false)));
                spawned++;
            }
            // The loop runs backwards so that removing index i does not skip the next entry.
            for (int i = fists.size() - 1; i >= 0; i--) {
                var f = fists.get(i);
                f[0] = f[0].m_82549_(f[1]);
                var fm = fistModels.get(i);
                if (fm != null) { fm.at(f[0], f[1], 3.4, null, 1); p(ParticleTypes.f_123755_, f[0].m_82520_(0, 2, 0), 2, 0.6, 0.01); } else magmaFist(this, f[0], 1.8);
                p(ParticleTypes.f_123755_, f[0].m_82520_(0, 2, 0), 3, 0.5, 0.01);
                // The height test compares against f[2], which is fixed at spawn and ignores the
                // real terrain; the collision-shape test catches fists that meet blocks sooner.
                BlockPos bp = BlockPos.m_274446_(f[0]);
                // 着弾（地面への到達、または当たり判定のあるブロックに衝突）
                if (f[0].f_82480_ <= f[2].f_82480_ + 1 || !lv.m_8055_(bp).m_60812_(lv, bp).m_83281_()) {
                    Fx.explode(lv, player, f[0].f_82479_, f[0].f_82480_, f[0].f_82481_, 2.5f + 1.5f * power, true, Level.ExplosionInteraction.TNT);
                    for (int k = 0; k < 4; k++) lava(BlockPos.m_274446_(f[0].m_82520_(r.m_188503_(3) - 1, -1, r.m_188503_(3) - 1)));
                    blast(f[0], 5, 10 + 10 * power, 1.2, 0.6, 8);
                    // Removing at the same index in both lists keeps them aligned, and a removed
                    // model also gets its remove call.
                    fists.remove(i); var rm = fistModels.remove(i); if (rm != null) rm.remove();
                }
            }
            if (t % 6 == 0) { sound(target, SoundEvents.f_11913_, 5, 0.5f); Fx.shake(lv, target, 60, 2.5f, 8); }
            // Ends only after every planned fist has spawned and every one has landed.
            return spawned >= total && fists.isEmpty();
        }
    }

    /** 犬神・火龍 — 溶岩でブーストしながら全身で激突 */
    public static class Inugami extends FTask {
        public Inugami(ServerLevel lv, LivingEntity player, float p) { super(lv, player, p); }

        @Override
        boolean run() {
            var dir = player.m_20154_();
            // Recomputed every call from the player's current position, 1 up and 2.5 ahead along
            // dir, so the effects travel with the charge.
            var c = player.m_20182_().m_82520_(0, 1, 0).m_82549_(dir.m_82490_(2.5));
            if (t == 0) { sound(c, SoundEvents.f_12619_, 4, 0.4f); sound(c, SoundEvents.f_11705_, 3, 0.5f); }
            if (t < 10) {
                // 溶岩の力で突進（強め）
                var mv = new Vec3(dir.f_82479_, Math.max(-0.2, Math.min(0.35, dir.f_82480_)), dir.f_82481_).m_82541_().m_82490_(2.4);
                // mv takes its vertical part from dir clamped to -0.2..0.35 before normalising,
                // then is scaled to length 2.4, so a steep look still keeps most of the speed
                // horizontal.
                player.m_20256_(mv); player.f_19864_ = true; player.f_19789_ = 0;
                magmaFist(this, c, 2.2);
                var perp = dir.m_82537_(new Vec3(0, 1, 0)).m_82541_();
                for (int s = -1; s <= 1; s += 2) p(MAGMA, c.m_82549_(perp.m_82490_(s * 1.6)).m_82520_(0, 1.5, 0), 4, 0.3, 0);
                hit(c, 3.5, 25 + 20 * power, dir.m_82490_(1.5).m_82520_(0, 0.4, 0), 12);
                carve(c, 2.2, 0, 0, 0, Blocks.f_50450_.m_49966_());
                return false;
            }
            // 自爆的着地
            player.m_20256_(player.m_20184_().m_82490_(0.2)); player.f_19864_ = true; player.f_19789_ = 0;
            // Reached on the first call with t at 10 or more. It scales the velocity by 0.2,
            // explodes, places lava and returns true, so this branch runs only once.
            Fx.explode(lv, player, c.f_82479_, c.f_82480_, c.f_82481_, 3 + power, true, Level.ExplosionInteraction.TNT);
            blast(c, 7, 12 + 10 * power, 2, 1.0, 10);
            for (int k = 0; k < 10; k++) lava(BlockPos.m_274446_(c.m_82520_(r.m_188503_(5) - 2, -1.5, r.m_188503_(5) - 2)));
            Fx.shake(lv, c, 30, 5, 10);
            return true;
        }
    }

    /** 溶岩床 — 地面が溶岩化し、上に立つ対象が燃える（波紋状に拡大） */
    public static class Floor extends FTask {
        final Vec3 c; final double maxR;
        /**
         * Inner edge of the ring already converted; each call converts the ring from rad out to
         * to, then moves rad outward.
         */
        double rad = 1;

        public Floor(ServerLevel lv, LivingEntity player, float p) {
            super(lv, player, p); c = player.m_20182_(); maxR = 12 + 20f * p;
        }

        @Override
        boolean run() {
            if (t == 0) { sound(c, SoundEvents.f_12030_, 5, 0.5f); sound(c, SoundEvents.f_11874_, 4, 0.4f); }
            // The ring grows by 1.3 per call. With maxR 12 the outer edge goes 2.3, 3.6 … 11.4,
            // then 12.7 clamped to 12, so the task ends after 9 calls.
            double to = Math.min(maxR, rad + 1.3);
            int r0 = (int) Math.ceil(to);
            for (int dx = -r0; dx <= r0; dx++) for (int dz = -r0; dz <= r0; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                // Cells inside rad were converted earlier and cells at or beyond to belong to
                // later rings. d < 1.5 leaves the caster's own column and its 8 neighbours (d of 1
                // or about 1.41) untouched.
                if (d < rad || d >= to || d < 1.5) continue;
                int x = (int) Math.floor(c.f_82479_) + dx, z = (int) Math.floor(c.f_82481_) + dz;
                int y = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
                // Columns whose surface is more than 12 above or below the caster's height are
                // skipped.
                if (Math.abs(y - c.f_82480_) > 12) continue;
                BlockPos bp = new BlockPos(x, y, z);
                BlockState bs = lv.m_8055_(bp);
                // 地表ブロックを溶岩床へ変換（表層の置換可能ブロックは取り除いてその下を変換）
                if (bs.m_60713_(Blocks.f_49990_)) { lv.m_7731_(bp, Blocks.f_50016_.m_49966_(), 3); Fx.send(lv, ParticleTypes.f_123796_, x + 0.5, y + 1, z + 0.5, 4, 0.4, 0.5, 0.4, 0.05); continue; }
                // The block is replaced only while budget is positive, but the step down to the
                // block below always happens, so the conversion below still targets the lower
                // block.
                if (bs.m_204336_(BlockTags.f_13035_) || bs.m_247087_()) { if (budget-- > 0) lv.m_7731_(bp, Blocks.f_50016_.m_49966_(), 2); bp = bp.m_7495_(); bs = lv.m_8055_(bp); }
                if (Fx.breakable(lv, bp, bs)) {
                    // One roll decides the result: below 0.12 lava, 0.12 up to 0.85 the first
                    // state, otherwise the second. The last two are placed only while budget
                    // lasts.
                    var roll = r.m_188501_();
                    if (roll < 0.12f) lava(bp); // 穴
                    else if (budget-- > 0) lv.m_7731_(bp, roll < 0.85f ? Blocks.f_50450_.m_49966_() : Blocks.f_50137_.m_49966_(), 2);
                    if (r.m_188501_() < 0.08f) fire(bp.m_7494_());
                    if (r.m_188501_() < 0.2f) Fx.send(lv, r.m_188499_() ? ParticleTypes.f_123756_ : EMBER, x + 0.5, y + 1.1, z + 0.5, 1, 0.3, 0.1, 0.3, 0);
                }
            }
            // 溶岩床の上に立つ対象は燃え、定期的にダメージ
            for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82377_(to, 6, to))) {
                // The box reaches to horizontally and 6 vertically around c. Every entity that
                // passes the m_20096_ check gets m_20254_(8) on each call, but damage of 4 +
                // 4·power applies only on calls where t is divisible by 5.
                if (!e.m_20096_()) continue;
                e.m_20254_(8);
                if (t % 5 == 0 && e instanceof LivingEntity le) le.m_6469_(src(), 4 + 4 * power);
            }
            if (t % 5 == 0) sound(c, SoundEvents.f_12032_, 4, 0.6f);
            rad = to;
            return rad >= maxR;
        }
    }

    /** 超噴火 — 圧縮→爆縮・溶岩噴出・岩石飛散・周囲の小爆発 */
    public static class Eruption extends FTask {
        final Vec3 c;

        public Eruption(ServerLevel lv, LivingEntity player, Vec3 c, float p) { super(lv, player, p); this.c = c; }

        @Override
        boolean run() {
            // For t below 12 the task only builds up. The ball radius grows by 0.2 per step, from
            // 3 at t = 0 to 5.2 at t = 11.
            if (t < 12) {
                // 圧縮
                ball(c.m_82520_(0, 0.5, 0), 3 + t * 0.2, 20, ParticleTypes.f_123756_, 0);
                p(ParticleTypes.f_123755_, c, 10, 2, 0.05);
                if (t % 3 == 0) { sound(c, SoundEvents.f_12030_, 4, 0.4f); Fx.shake(lv, c, 40, 1.5f + t * 0.2f, 4); }
                return false;
            }
            // Runs only at t == 12: the central explosion and carve, then six explosions on a ring
            // of radius 8 at 60° steps, each set 1 above the surface there.
            if (t == 12) {
                // 爆縮
                Fx.explode(lv, player, c.f_82479_, c.f_82480_, c.f_82481_, 4 + 2 * power, true, Level.ExplosionInteraction.TNT);
                carve(c, 4 + 2 * power, 0, 0.3f, 1.4, Blocks.f_50450_.m_49966_());
                for (int s = 0; s < 6; s++) { // 地割れ的な小爆発
                    var a = Math.PI * 2 * s / 6; var pp = c.m_82520_(Math.cos(a) * 8, 0, Math.sin(a) * 8);
                    Fx.explode(lv, player, pp.f_82479_, surface(pp.f_82479_, pp.f_82481_, c.f_82480_) + 1, pp.f_82481_, 3, true, Level.ExplosionInteraction.TNT);
                }
                sound(c, SoundEvents.f_11913_, 8, 0.4f);
                Fx.shake(lv, c, 60, 8, 20);
            }
            // 岩石飛散
            for (int i = 0; i < 4; i++) {
                // From t = 12 onward each call launches four blocks from 3 above c. Draws below
                // 0.6 use the first state; the rest come from rock.
                var v = new Vec3((r.m_188500_() - 0.5) * 0.9, 1.4 + r.m_188500_() * 1.0, (r.m_188500_() - 0.5) * 0.9);
                launch(c.m_82520_(0, 3, 0), r.m_188501_() < 0.6f ? Blocks.f_50450_.m_49966_() : rock(r), v, true);
            }
            // 噴煙柱（ビーム＋溶岩柱）
            MeshFx.beam(lv, System.identityHashCode(this), c, c.m_82520_(0, 20, 0), 1.6f + 0.3f * (float) Math.sin(t * 0.7), 3, 0xFFFF6A1A, 0);
            for (double y = 0; y < 26; y += 2.4) Fx.send(lv, y < 18 ? MAGMA : ParticleTypes.f_123755_, c.f_82479_, c.f_82480_ + y, c.f_82481_, 3, 1.2, 0.4, 1.2, 0.04);
            if (t == 12) MeshFx.toon(lv, c.m_82520_(0, 2, 0), 6f + 2f * power, 34, 0);
            p(ParticleTypes.f_123756_, c.m_82520_(0, 4, 0), 20, 2, 0.4);
            hit(c.m_82520_(0, 3, 0), 6, 8 + 10 * power, new Vec3(0, 1.4, 0), 10);
            if (t % 4 == 0) sound(c, SoundEvents.f_12032_, 6, 0.4f);
            // Ends once t reaches 50, so the eruption phase covers the t values 12 through 50.
            return t >= 12 + 38;
        }
    }

    /** 噴火（長尺）— 地鳴りとともに山を隆起→膨隆→山頂が爆砕→噴煙・火山弾・溶岩流・噴煙中の稲妻・寄生火口。 */
    public static class Volcano extends FTask {
        /** 灰色ダスト（噴煙用 3階調）。 */
        static final ParticleOptions ASH1 = FTask.dust(0.32f, 0.31f, 0.32f, 4f);
        static final ParticleOptions ASH2 = FTask.dust(0.46f, 0.45f, 0.46f, 4f);
        static final ParticleOptions ASH3 = FTask.dust(0.20f, 0.19f, 0.20f, 4f);
        static final ParticleOptions BOLTP = FTask.dust(0.85f, 0.80f, 1.0f, 1.5f);
        /**
         * BUILD_TICKS sets the divisor for the per-call quota in rise, BULGE is how many steps
         * bulge lasts, and ERUPT is the step after which erupt stops spawning bombs and may
         * finish.
         */
        static final int BUILD_TICKS = 200, BULGE = 50, ERUPT = 420; // 成形の目安 / 膨隆 / 噴火 の tick 数
        final Vec3 c, c2; // 主火口（頂）/ 寄生火口（山腹）
        /**
         * R and H are the main cone's base radius and height, and R2 and H2 the side cone's.
         * craterR is the radius of the summit dip and of the lava lake.
         */
        final int R, H, R2, H2, craterR = 7;
        /**
         * Sorting by the key fills lower layers first: (y − c.y)·100000 dominates, and the random
         * part below 100000 only shuffles order within a layer.
         */
        final List<long[]> build = new ArrayList<>(); // 成形する地形列 (x,y,z,並び順キー)
        /**
         * bi is the next entry of build to process. builtAt stays -1 until all entries are done,
         * then records t, and run treats t − builtAt as elapsed time.
         */
        int bi = 0, builtAt = -1;
        /**
         * Per puff: position, radius, upward speed and age, in that order, which erupt updates in
         * place.
         */
        final List<double[]> puffs = new ArrayList<>(); // 主噴煙 (x,y,z,r,vy,age)
        final List<Vec3> vents = new ArrayList<>(); // 裾野〜中腹の継続式ベント
        final List<FallingBlockEntity> bombs = new ArrayList<>();
        /**
         * Parallel to bombs: the last position of each entity seen while m_6084_ held, used for
         * effects after it stops holding.
         */
        final List<Vec3> bombLast = new ArrayList<>();
        // 粒子だけで描く独自の火山弾（FallingBlock を使わない）
        final List<double[]> mbombs = new ArrayList<>(); // x,y,z, vx,vy,vz (vy=上向き +)
        /** 主火口から火山弾を1発発射。 */
        void spawnBomb(double speed, double mid) {
            // At most 220 particle bombs are live; extra calls do nothing, so later spawns only
            // fit as earlier bombs land.
            if (mbombs.size() >= 220) return;
            Vec3 ap = summit().m_82520_(0, 4, 0);
            double a = r.m_188500_() * Math.PI * 2;
            // Horizontal speed lies between speed and mid: blowTop passes 0.8 and 3.2, and erupt
            // passes 0.6 with 3.0 or 2.2.
            double sp = speed + r.m_188500_() * (mid - speed);
            mbombs.add(new double[]{ap.f_82479_ + (r.m_188500_() - 0.5) * 4, ap.f_82480_ + r.m_188500_() * 4, ap.f_82481_ + (r.m_188500_() - 0.5) * 4,
                    Math.cos(a) * sp, 1.3 + r.m_188500_() * 1.4, Math.sin(a) * sp});
        }
        /** 独自火山弾を前進させ、マグマ粒子の尾を引く。地形・高度で着弾（爆発＋溶岩）。 */
        void tickBombs() {
            for (int i = mbombs.size() - 1; i >= 0; i--) {
                var b = mbombs.get(i);
                // With gravity 0.09 per step, a bomb launched with vy 1.3 climbs for about 14
                // steps before it starts to fall.
                b[0] += b[3]; b[1] += b[4]; b[2] += b[5]; b[4] -= 0.09; // わずかな重力＝微放物線
                b[3] *= 0.995; b[5] *= 0.995; // 放物線が綺麗に見える微減速
                Fx.send(lv, MAGMA, b[0], b[1], b[2], 4, 0.35, 0.35, 0.35, 0);
                if (i % 2 == 0) Fx.send(lv, ParticleTypes.f_123755_, b[0] - b[3], b[1] - b[4], b[2] - b[5], 1, 0.2, 0.2, 0.2, 0.01);
                BlockPos bp = BlockPos.m_274561_(b[0], b[1], b[2]);
                // Bombs at positions that fail m_46805_ are dropped with no impact effects.
                if (!lv.m_46805_(bp)) { mbombs.remove(i); continue; }
                boolean land = b[4] < 0 && (b[1] <= lv.m_6924_(Heightmap.Types.MOTION_BLOCKING, bp.m_123341_(), bp.m_123343_()) + 0.5
                        || !lv.m_8055_(bp).m_60812_(lv, bp).m_83281_());
                // Landing counts only while descending, at or below the heightmap + 0.5 or inside
                // a block with a collision shape. !(b[1] > -60) also ends bombs that fall below
                // -60, and it is true for NaN as well.
                if (land || !(b[1] > -60)) {
                    mbombs.remove(i); Vec3 lp = new Vec3(b[0], b[1], b[2]);
                    // Only half of the landings explode, with strength 2.2 up to 3.2. Every
                    // landing places three lava spots, one fire and a hit.
                    if (r.m_188501_() < 0.5f) Fx.explode(lv, player, lp.f_82479_, lp.f_82480_, lp.f_82481_, 2.2f + r.m_188501_(), true, Level.ExplosionInteraction.TNT);
                    Fx.send(lv, MAGMA, lp.f_82479_, lp.f_82480_ + 0.5, lp.f_82481_, 18, 1.2, 0.6, 1.2, 0.05);
                    Fx.send(lv, ParticleTypes.f_123756_, lp.f_82479_, lp.f_82480_ + 0.5, lp.f_82481_, 8, 0.8, 0.4, 0.8, 0);
                    for (int k = 0; k < 3; k++) lava(BlockPos.m_274561_(lp.f_82479_ + r.m_188503_(3) - 1.0, surface(lp.f_82479_, lp.f_82481_, lp.f_82480_), lp.f_82481_ + r.m_188503_(3) - 1.0));
                    fireAt(lp.f_82479_ + r.m_188503_(5) - 2.0, lp.f_82481_ + r.m_188503_(5) - 2.0, lp.f_82480_);
                    hit(lp, 3.5, 8 + 8 * power, new Vec3(0, 0.6, 0), 8);
                }
            }
        }

        public Volcano(ServerLevel lv, LivingEntity player, Vec3 dir, float p) {
            super(lv, player, p);
            // p = 1 gives R 38 and H 42, and p = 0 gives 30 and 34.
            R = 30 + (int) (8 * p); H = 34 + (int) (8 * p);
            Vec3 raw = player.m_20182_().m_82549_(dir.m_82490_(R + 30));
            // c is R + 30 along dir from the player, at surface height + 1. With a unit horizontal
            // dir the caster stands 30 beyond the base edge.
            c = new Vec3(raw.f_82479_, Fx.surfaceY(lv, (int) Math.floor(raw.f_82479_), (int) Math.floor(raw.f_82481_), (int) Math.floor(player.m_20186_())) + 1, raw.f_82481_);

            // 寄生火口（主火口から横にずれた中腹）
            double ang2 = Math.atan2(dir.f_82481_, dir.f_82479_) + (r.m_188500_() - 0.5) * 2.2;
            // Both are truncated: R 30 gives R2 16, and H 34 gives H2 20.
            R2 = (int) (R * 0.55); H2 = (int) (H * 0.6);
            // c2 keeps c's height and sits 0.75R from c, at dir's angle plus (draw − 0.5)·2.2.
            c2 = c.m_82520_(Math.cos(ang2) * R * 0.75, 0, Math.sin(ang2) * R * 0.75);

            // 現地形→目標山形を差分で列にし、低い所から詰める
            int cx = (int) Math.floor(c.f_82479_), cz = (int) Math.floor(c.f_82481_);
            // The span covers both cones, because c2's edge lies at most 0.75R + R2 from c.
            int span = R + R2 + 4;
            for (int dx = -span; dx <= span; dx++) for (int dz = -span; dz <= span; dz++) {
                int bx = cx + dx, bz = cz + dz, tgt = (int) c.f_82480_ + height(bx + 0.5, bz + 0.5);
                if (tgt <= c.f_82480_) continue; // 盛り上げる所だけ
                // Columns are filled from the current top up to tgt − 1, so ground that is already
                // high adds few or no entries.
                int top = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
                for (int y = top; y < tgt; y++) build.add(new long[]{bx, y, bz, (long)(y - c.f_82480_) * 100000 + r.m_188503_(100000)});
            }
            build.sort((a, b) -> Long.compare(a[3], b[3]));
        }

        /**
         * Returns the target height above c.y as the larger of the two cones. With R 30 and H 34,
         * at rr 15 the main cone gives 34·0.5^1.15 ≈ 15.3 plus the noise n. Inside craterR it
         * becomes H − 6 − (7 − rr)·0.6, which is 23.8 at the centre and close to 28 at the rim, so
         * the crater is a dip.
         */
        int height(double px, double pz) {
            double rr = Math.hypot(px - c.f_82479_, pz - c.f_82481_);
            double hx = Math.hypot(px - c2.f_82479_, pz - c2.f_82481_);
            double n = Math.sin(px * 0.31) * Math.cos(pz * 0.27) * 1.6 + Math.sin((px + pz) * 0.13) * 1.2; // 層状の凹凸
            double big = rr < R ? H * Math.pow(1 - rr / R, 1.15) + n : 0;
            if (rr < craterR) big = H - 6 - (craterR - rr) * 0.6; // 主火口の窪み
            double sub = hx < R2 ? H2 * Math.pow(1 - hx / R2, 1.2) + n * 0.7 : 0;
            if (hx < 3) sub = H2 - 3; // 寄生火口も窪む
            return (int) Math.max(big, sub);
        }
        /**
         * About one ninth of directions, where sin(9·ang + …) > 0.86, return the first state,
         * forming nine radial streaks whose phase shifts with height. Elsewhere a random draw with
         * cut-offs 0.45, 0.8 and 0.93 picks among four states.
         */
        BlockState skin(int px, int pz, int py) {
            double ang = Math.atan2(pz - c.f_82481_, px - c.f_82479_); // 放射状の溶岩流
            if (Math.sin(ang * 9 + Math.sin(py * 0.4) * 0.6) > 0.86) return Blocks.f_50450_.m_49966_();
            float x = r.m_188501_();
            return x < 0.45f ? Blocks.f_50137_.m_49966_()
                 : x < 0.8f ? Blocks.f_50730_.m_49966_()
                 : x < 0.93f ? Blocks.f_152496_.m_49966_() : Blocks.f_50450_.m_49966_();
        }
        /** 主火口（＝最も高い点）の位置。 */
        Vec3 summit() { return c.m_82520_(0, H - 5, 0); }

        @Override
        boolean run() {
            // Only on the call where t is 0: m_8606_ with these arguments, a sound, and a chat
            // message built from the key, sent to every player in the level.
            if (t == 0) {
                lv.m_8606_(0, 9000, true, true); // 雷雨にして舞台を整える
                sound(c, SoundEvents.f_215769_, 8, 0.3f);
                for (ServerPlayer pl : lv.m_6907_()) pl.m_5661_(Component.m_237115_("message.dorlelia.volcano")
                        .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), false);
            }
            // While builtAt is negative every call goes to rise. After that, el below BULGE goes
            // to bulge, el == BULGE runs blowTop once and then erupt starting at 0, and later
            // calls go to erupt with el − BULGE.
            if (builtAt < 0) return rise();
            int el = t - builtAt;
            if (el < BULGE) return bulge(el);
            if (el == BULGE) blowTop(); // 膨隆を終えたら山頂を一気に爆砕
            return erupt(el - BULGE);
        }

        /** 1) 地形が隆起し火山の形になる（1tickあたりの上限付き・表層は別ブロック）。 */
        boolean rise() {
            // The quota is at least 150, or size/200 + 1 when that is larger: 60,000 entries give
            // 301 per call, about 200 calls.
            int per = Math.max(150, build.size() / BUILD_TICKS + 1);
            int n = 0;
            while (bi < build.size() && n < per) {
                var b = build.get(bi++);
                BlockPos bp = new BlockPos((int) b[0], (int) b[1], (int) b[2]);
                BlockState cur = lv.m_8055_(bp);
                // Skipped entries do not count toward n, so one call can move bi past more than
                // per entries.
                if (cur.m_60713_(Blocks.f_50752_) || cur.m_155947_()) continue; // 置き換えない対象・ブロックエンティティは残す
                int tgt = (int) c.f_82480_ + height(b[0] + 0.5, b[2] + 0.5);
                // The top two layers below tgt get skin; deeper layers get a single fill state.
                BlockState bs = (tgt - b[1]) <= 2 ? skin((int) b[0], (int) b[2], (int) b[1]) : Blocks.f_50069_.m_49966_();
                lv.m_7731_(bp, bs, 2);
                n++;
            }
            // Math.max avoids a division by zero when build is empty. In that case prog is 0 and
            // builtAt is set on the first call.
            double prog = (double) bi / Math.max(1, build.size());
            double topY = c.f_82480_ + H * prog;
            Fx.shake(lv, c, 140, 1.5f + 4f * (float) prog, 5);
            if (t % 5 == 0) sound(c, SoundEvents.f_11913_, 6, 0.25f); // 広い地鳴り
            if (t % 9 == 0) sound(c, SoundEvents.f_12030_, 6, 0.4f);
            for (int k = 0; k < 25; k++) { // 裾野で立ち上る煙
                double a = r.m_188500_() * Math.PI * 2, rr = R * (0.6 + r.m_188500_() * 0.6);
                double bx = c.f_82479_ + Math.cos(a) * rr, bz = c.f_82481_ + Math.sin(a) * rr;
                Fx.send(lv, (k % 3 == 0 ? ParticleTypes.f_123756_ : ParticleTypes.f_123796_),
                        bx, surface(bx, bz, c.f_82480_) + 1, bz, 1, 0.3, 0.2, 0.3, 0.03);
            }
            p(ParticleTypes.f_123778_, new Vec3(c.f_82479_, topY + 1, c.f_82481_), 6, 3, 0.02);
            // 巻き込まれた個体は地表へ持ち上げられる＝“生き埋め”にならない
            for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82377_(R + R2, H, R + R2))) {
                // Entities less than 6 below the new surface are moved to 0.1 above it; entities
                // deeper than that stay where they are.
                int ty = surface(e.m_20185_(), e.m_20189_(), e.m_20186_()) + 1;
                if (e.m_20186_() < ty && ty - e.m_20186_() < 6) e.m_6021_(e.m_20185_(), ty + 0.1, e.m_20189_());
            }
            if (bi >= build.size()) builtAt = t;
            return false;
        }

        /** 2) 膨隆期：山頂で脈動・唸り・地鳴りが強まる。 */
        boolean bulge(int el) {
            // The effects scale with el: at el 40 the ball radius is 6.2 with 60 particles and the
            // shake strength is 7.6. The method always returns false, and run moves on by elapsed
            // time.
            Vec3 crown = summit();
            ball(crown.m_82520_(0, 2, 0), 3 + el * 0.08, 20 + el, ParticleTypes.f_123756_, 0);
            p(ParticleTypes.f_123755_, crown.m_82520_(0, 4, 0), 10 + el / 2, 3, 0.05);
            p(ParticleTypes.f_123778_, crown.m_82520_(0, 3, 0), 4 + el / 5, 2, 0.03);
            if (el % 8 == 0) { sound(crown, SoundEvents.f_215762_, 10, 0.4f); sound(crown, SoundEvents.f_11913_, 6, 0.2f); }
            Fx.shake(lv, crown, 160, 2f + el * 0.14f, 4);
            return false;
        }

        /** 3) 解放：山頂を一気に吹き飛ばし、ベント・溶岩流・火口の溶岩湖を作る。 */
        void blowTop() {
            Vec3 crown = summit();
            Fx.send(lv, ParticleTypes.f_123747_, crown.f_82479_, crown.f_82480_ + 4, crown.f_82481_, 8, 4, 4, 4, 0);
            Fx.send(lv, ParticleTypes.f_123812_, crown.f_82479_, crown.f_82480_ + 4, crown.f_82481_, 30, 8, 6, 8, 0);
            sound(crown, SoundEvents.f_11913_, 16, 0.2f);
            sound(crown, SoundEvents.f_215771_, 16, 0.2f);
            sound(crown, SoundEvents.f_12090_, 16, 0.3f);
            // Only players within 300 blocks (squared distance below 90,000) get the Net.shake
            // call.
            for (ServerPlayer pl : lv.m_6907_()) if (pl.m_20238_(crown) < 300 * 300) Net.shake(pl, 20, 70); // 遠景の画面揺れ演出
            blast(crown, 45, 30 + 30 * power, 4, 2.0, 15);
            // 巨大衝撃波＋大量の火山弾をばら撒く
            QuakeTasks.add(new Shockwave(lv, player, c, R + 2, 140 + 40 * power, power));
            // The 170 bombs stay under the 220 cap in spawnBomb.
            for (int i = 0; i < 170; i++) spawnBomb(0.8, 3.2); // 大散弾（独自弾）
            budget = 6000; Fx.debrisThisTick = -200; // 破壊・破片の上限を一時的に緩める
            // 膨らんだ中央を深く抉る
            carve(crown.m_82520_(0, 3, 0), 12, 0, 0.22f, 2.6, null);
            // 継続式の火口ベントを主火口周りと寄生火口に設置
            for (int i = 0; i < 6; i++) { double a = Math.PI * 2 * i / 6, rr = R * (0.45 + r.m_188500_() * 0.25); vents.add(new Vec3(c.f_82479_ + Math.cos(a) * rr, surface(c.f_82479_ + Math.cos(a) * rr, c.f_82481_ + Math.sin(a) * rr, c.f_82480_) + 1, c.f_82481_ + Math.sin(a) * rr)); }
            // The seventh vent is the side crater's top, H2 − 2 above c2.
            vents.add(c2.m_82520_(0, H2 - 2, 0));
            // 拡散する噴煙リング
            for (int i = 1; i <= 6; i++) Fx.dustRing(lv, c.m_82520_(0, 2, 0), new Vec3(0, 1, 0), R + i * 10, 60 + i * 30, ASH2);
            // 放射状の溶岩流を地形に刻む（中腹以降で枝分かれ）
            budget = 5000;
            // budget has just been reset to 5000 after the carve. Six flows run at 60° steps plus
            // a random offset, and each wanders with a sine of amplitude 0.12 radians as d runs
            // from 6 to R + 7.
            for (int s = 0; s < 6; s++) {
                double ang = Math.PI * 2 * s / 6 + r.m_188500_() * 0.5, ph = r.m_188500_() * 10;
                for (double d = 6; d < R + 8; d += 1) {
                    double a2 = ang + Math.sin(d * 0.25 + ph) * 0.12;
                    double px = c.f_82479_ + Math.cos(a2) * d, pz = c.f_82481_ + Math.sin(a2) * d;
                    int y = surface(px, pz, c.f_82480_);
                    lava(new BlockPos((int) Math.floor(px), y, (int) Math.floor(pz)));
                    // Beyond 0.4R, half of the steps also place lava one block to the side, at a2
                    // + 1.57, roughly a right angle.
                    if (d > R * 0.4 && r.m_188501_() < 0.5f) { // 中腹以降で溶岩の支流
                        double qx = px + Math.cos(a2 + 1.57) * 1, qz = pz + Math.sin(a2 + 1.57) * 1;
                        lava(new BlockPos((int) Math.floor(qx), surface(qx, qz, c.f_82480_), (int) Math.floor(qz)));
                    }
                }
            }
            // 主火口クレーターに溶岩湖
            int cx = (int) Math.floor(c.f_82479_), cz = (int) Math.floor(c.f_82481_);
            // Fills every column strictly inside radius craterR (dx² + dz² < 49) at its surface
            // height.
            for (int dx = -craterR; dx <= craterR; dx++) for (int dz = -craterR; dz <= craterR; dz++)
                if (dx * dx + dz * dz < craterR * craterR) lava(new BlockPos(cx + dx, surface(cx + dx, cz + dz, c.f_82480_), cz + dz));
        }

        /** 4) 噴火：山頂から噴煙柱・稲妻・大量噴煙・火山弾。 */
        boolean erupt(int el) {
            Vec3 crater = summit().m_82520_(0, 2, 0); // 主火口（山頂クレーター）
            // 山頂から上空への噴煙柱（揺らぐビーム＋溶岩柱）
            MeshFx.beam(lv, System.identityHashCode(this), crater, crater.m_82520_(0, 30, 0), 3.2f + 0.5f * (float) Math.sin(el * 0.6), 3, 0xFFFF5A12, 0);
            if (el % 8 == 0) MeshFx.toon(lv, crater.m_82520_(0, 28 + r.m_188500_() * 6, 0), 6 + r.m_188501_() * 3, 40, 0); // 上昇する噴煙リング
            for (double y = 0; y < 34; y += 3) Fx.send(lv, y < 26 ? MAGMA : EMBER, crater.f_82479_, crater.f_82480_ + y, crater.f_82481_, 4, 2 + y * 0.05, 0.8, 2 + y * 0.05, 0.05);
            p(ParticleTypes.f_123756_, crater.m_82520_(0, 6, 0), 25, 3, 0.6);
            // 火山弾の散弾（序盤ほど多く速い）
            if (el < ERUPT) for (int i = 0; i < (el < 120 ? 4 : 2); i++) spawnBomb(0.6, el < 120 ? 3.0 : 2.2);
            // Before this call, 4 bombs per call at speeds 0.6–3.0 spawn while el is below 120,
            // then 2 at speeds 0.6–2.2 until ERUPT. tickBombs keeps moving bombs after that until
            // mbombs is empty.
            tickBombs(); // 独自火山弾の移動・着弾
            // 火口から岩石の噴石（バニラ FallingBlock）
            for (int i = 0; i < 2; i++) {
                double a = r.m_188500_() * Math.PI * 2, h = 0.6 + r.m_188500_() * 2.4;
                var v = new Vec3(Math.cos(a) * h, 1.6 + r.m_188500_() * 1.6, Math.sin(a) * h);
                BlockState bs = r.m_188501_() < 0.45f ? Blocks.f_50450_.m_49966_()
                        : (r.m_188499_() ? Blocks.f_50730_.m_49966_() : Blocks.f_50137_.m_49966_());
                // launch can return null. Only non-null entities are tracked, up to 80 at once.
                var fb = launch(crater.m_82520_((r.m_188500_() - 0.5) * 4, 4 + r.m_188500_() * 6, (r.m_188500_() - 0.5) * 4), bs, v, true);
                if (fb != null && bombs.size() < 80) { bombs.add(fb); bombLast.add(fb.m_20182_()); }
            }
            // 飛翔中の岩石は軌跡に粒子、消えたら最後の位置に炎
            for (int i = bombs.size() - 1; i >= 0; i--) {
                var fb = bombs.get(i);
                // While m_6084_ holds, the stored position is refreshed. Once it fails, the
                // effects go at that stored position and both parallel entries are removed.
                if (fb.m_6084_()) {
                    bombLast.set(i, fb.m_20182_());
                    Fx.send(lv, ParticleTypes.f_123755_, fb.m_20185_(), fb.m_20186_() + 0.5, fb.m_20189_(), 1, 0.1, 0.1, 0.1, 0.01);
                    Fx.send(lv, ParticleTypes.f_123744_, fb.m_20185_(), fb.m_20186_() + 0.5, fb.m_20189_(), 1, 0.1, 0.1, 0.1, 0.01);
                } else {
                    Vec3 lp = bombLast.get(i);
                    Fx.send(lv, ParticleTypes.f_123756_, lp.f_82479_, lp.f_82480_ + 0.5, lp.f_82481_, 6, 0.5, 0.3, 0.5, 0);
                    fireAt(lp.f_82479_ + r.m_188503_(3) - 1.0, lp.f_82481_ + r.m_188503_(3) - 1.0, lp.f_82480_);
                    bombs.remove(i); bombLast.remove(i);
                }
            }
            // 主噴煙：上昇しながら拡散（古いものから消える）
            for (int i = 0; i < 2; i++) puffs.add(new double[]{crater.f_82479_ + (r.m_188500_() - 0.5) * 6, crater.f_82480_ + 8, crater.f_82481_ + (r.m_188500_() - 0.5) * 6, 4 + r.m_188500_() * 3, 0.9 + r.m_188500_() * 0.6, 0});
            // Two puffs are added per call. Each rises by its speed, which shrinks 1.5% per call
            // down to a floor of 0.12, while its radius grows 0.11 per call up to 20.
            for (int i = puffs.size() - 1; i >= 0; i--) {
                var q = puffs.get(i);
                q[1] += q[4]; q[4] = Math.max(0.12, q[4] * 0.985);
                q[3] = Math.min(20, q[3] + 0.11); // 拡散
                q[5] += 1;
                q[0] += 0.08; // 上層の風
                // Each puff draws only on alternate calls, by the parity of i + t. Its particle
                // count is 3.2·radius: 12 at radius 4 and 64 at radius 20.
                if ((i + t) % 2 == 0) {
                    int dn = (int) (q[3] * 3.2);
                    for (int k = 0; k < dn; k++) { // 濃い煙の球（上下につぶれた楕円）
                        // uu and th give a direction spread evenly over the sphere, and the cube
                        // root spreads points evenly through its volume. The vertical offset is
                        // scaled by 0.8 to flatten the ball.
                        double uu = r.m_188500_() * 2 - 1, th = r.m_188500_() * Math.PI * 2, s2 = Math.sqrt(1 - uu * uu);
                        double dv = Math.cbrt(r.m_188500_()) * q[3]; // 球内均一
                        var dd = (k % 3 == 0 ? ASH1 : (k % 3 == 1 ? ASH2 : ASH3));
                        Fx.send(lv, dd, q[0] + s2 * Math.cos(th) * dv, q[1] + uu * dv * 0.8, q[2] + s2 * Math.sin(th) * dv, 1, 0, 0, 0, 0);
                    }
                    if (q[5] < 40) Fx.send(lv, ParticleTypes.f_123756_, q[0], q[1] - q[3] * 0.5, q[2], 1, q[3] * 0.3, 0.5, q[3] * 0.3, 0);
                }
                // A puff is removed once its age passes 190. Over 70 puffs, only the oldest (index
                // 0) is trimmed each call.
                if (q[5] > 190 || (puffs.size() > 70 && i == 0)) puffs.remove(i);
            }
            // 稲妻：噴煙から下へ伸びる
            if (el % 12 == 0 && !puffs.isEmpty()) {
                // The bolt starts at a random puff and ends below it by the puff radius plus up to
                // 12.
                var q = puffs.get(r.m_188503_(puffs.size()));
                Vec3 from = new Vec3(q[0], q[1], q[2]);
                Vec3 to = from.m_82520_((r.m_188500_() - 0.5) * q[3] * 2, -q[3] - r.m_188500_() * 12, (r.m_188500_() - 0.5) * q[3] * 2);
                arc(from, to, BOLTP);
                sound(from, SoundEvents.f_12090_, 10, 0.5f + r.m_188501_() * 0.3f);
            }
            // Fires at el 20, 60, 100 and so on, at a point within ±0.8R of c on each axis.
            if (el % 40 == 20) bolt(c.f_82479_ + (r.m_188500_() - 0.5) * R * 1.6, c.f_82481_ + (r.m_188500_() - 0.5) * R * 1.6, c.f_82480_, true); // 地上の落雷
            // 火口ベント：中腹/裾野から溶岩粒子＋たまに岩噴き（常時）
            for (var v : vents) {
                Fx.send(lv, MAGMA, v.f_82479_, v.f_82480_ + 2, v.f_82481_, 6, 0.6, 1.5, 0.6, 0.05);
                Fx.send(lv, ParticleTypes.f_123756_, v.f_82479_, v.f_82480_ + 1, v.f_82481_, 3, 0.5, 0.5, 0.5, 0.3);
                if (el % 3 == 0) Fx.send(lv, ParticleTypes.f_123777_, v.f_82479_, v.f_82480_ + 3, v.f_82481_, 2, 0.8, 0.5, 0.8, 0.02);
                if (r.m_188501_() < 0.08f) launch(v.m_82520_(0, 2, 0), Blocks.f_50450_.m_49966_(), new Vec3((r.m_188500_() - 0.5) * 0.8, 0.9 + r.m_188500_() * 0.6, (r.m_188500_() - 0.5) * 0.8), true);
            }
            // 山の外周に燃え広がる
            for (int k = 0; k < 5; k++) {
                double a = r.m_188500_() * Math.PI * 2, d = R + r.m_188500_() * 35;
                fireAt(c.f_82479_ + Math.cos(a) * d, c.f_82481_ + Math.sin(a) * d, c.f_82480_);
            }
            for (int k = 0; k < 6; k++) {
                double a = r.m_188500_() * Math.PI * 2, d = r.m_188500_() * (R + 10);
                double px = c.f_82479_ + Math.cos(a) * d, pz = c.f_82481_ + Math.sin(a) * d;
                Fx.send(lv, ParticleTypes.f_123796_, px, surface(px, pz, c.f_82480_) + 1.5, pz, 2, 0.6, 0.6, 0.6, 0.03);
            }
            // 近くのプレイヤーの周囲に降灰（プレイヤー別配信）
            if (el % 2 == 0) for (ServerPlayer pl : lv.m_6907_()) {
                // Players beyond 200 blocks of c are skipped; the rest get ash sent to them alone,
                // around their own position.
                if (pl.m_20238_(c) > 200 * 200) continue;
                Anime.sendTo(lv, pl, ParticleTypes.f_123783_, pl.m_20185_(), pl.m_20186_() + 6, pl.m_20189_(), 80, 16, 6, 16, 0);
                Anime.sendTo(lv, pl, ParticleTypes.f_123790_, pl.m_20185_(), pl.m_20186_() + 6, pl.m_20189_(), 30, 16, 6, 16, 0);
            }
            hit(crater, 9, 6f, new Vec3(0, 1.6, 0), 10);
            if (el % 6 == 0) sound(crater, SoundEvents.f_12030_, 10, 0.3f + r.m_188501_() * 0.2f);
            if (el % 9 == 0) sound(crater, SoundEvents.f_11913_, 8, 0.3f);
            // The shake strength is 7 during the first 60 steps and 3 afterwards.
            if (el % 15 == 0) Fx.shake(lv, crater, 180, el < 60 ? 7f : 3f, 14);
            // The end test requires el to reach ERUPT and every particle bomb to have landed; the
            // FallingBlock list is not part of it.
            return el >= ERUPT && mbombs.isEmpty();
        }

        @Override
        void cleanup() {
            // 置いた溶岩を時間とともに冷やす
            if (!lavaPlaced.isEmpty()) {
                var cc = new Cooler(lv, player, new ArrayList<>(lavaPlaced), 2400); // 約2分で冷える
                // lavaPlaced is copied into the Cooler and then cleared. When QuakeTasks.stopping
                // is set, cool runs right away instead of the Cooler being queued.
                if (QuakeTasks.stopping) cc.cool();
                else QuakeTasks.add(cc);
                lavaPlaced.clear();
            }
        }
    }
}
