/*
 * Sand-themed effects that rewrite terrain around the caster and hurt nearby entities, each built
 * as an FTask subclass whose run() reads the counter t and returns true once its effect is over.
 * The helpers dry and dryColumn change blocks only while the task's budget field is positive and
 * lower it once per write, so each task that edits terrain sets budget when its run does that
 * work, bounding block changes per run. witherHit adds two effect instances on top of Big.dmg, and
 * several tasks queue further tasks such as Big.Tornado or Girasole through QuakeTasks.add. hitSet
 * fields, keyed by entity UUID, limit single-hit damage to once per entity per cast.
 */
package com.dorlelia;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SunaTasks {
    /**
     * Shared particle options: SAND and DUNE come from FTask.dust with different arguments, and
     * GRAIN is a block particle of Blocks.f_49992_, the same block dry writes in several branches.
     */
    static final ParticleOptions SAND = FTask.dust(0.89f, 0.78f, 0.52f, 3f);
    static final ParticleOptions DUNE = FTask.dust(0.75f, 0.60f, 0.35f, 3.5f);
    static final ParticleOptions GRAIN = new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_());

    /** ブロックを砂化（水は消す） */
    static boolean dry(FTask ft, BlockPos p, boolean dune) {
        BlockState s = ft.lv.m_8055_(p);
        // Once budget reaches zero every later call in the same run returns false without touching
        // the world.
        if (s.m_60795_() || ft.budget <= 0) return false;
        // The first matching branch wins, so the fluid check runs before any tag or block test;
        // the last branch applies only when dune is true, which dryColumn passes just for layers
        // below sur - 1.
        BlockState to = null;
        if (!s.m_60819_().m_76178_() && s.m_60819_().m_205070_(FluidTags.f_13131_)) to = Blocks.f_50016_.m_49966_();
        else if (s.m_204336_(BlockTags.f_13035_) || s.m_204336_(BlockTags.f_13041_)) to = Blocks.f_50016_.m_49966_();
        else if (s.m_204336_(BlockTags.f_13104_)) to = Blocks.f_50016_.m_49966_();
        else if (s.m_60713_(Blocks.f_50034_) || s.m_60713_(Blocks.f_50359_)) to = Blocks.f_50016_.m_49966_();
        else if (s.m_60713_(Blocks.f_50035_) || s.m_60713_(Blocks.f_50125_)) to = Blocks.f_50016_.m_49966_();
        else if (s.m_204336_(BlockTags.f_13106_)) to = ft.r.m_188501_() < 0.3f ? Blocks.f_50016_.m_49966_() : Blocks.f_50010_.m_49966_();
        else if (s.m_60713_(Blocks.f_50440_) || s.m_204336_(BlockTags.f_144274_)) to = Blocks.f_49992_.m_49966_();
        else if (s.m_60713_(Blocks.f_49994_)) to = Blocks.f_49992_.m_49966_();
        else if (s.m_60713_(Blocks.f_50129_) || s.m_60713_(Blocks.f_50127_)) to = Blocks.f_49992_.m_49966_();
        else if (s.m_60713_(Blocks.f_50126_) || s.m_60713_(Blocks.f_50354_)) to = Blocks.f_49992_.m_49966_();
        else if (dune && (s.m_60713_(Blocks.f_50069_) || s.m_60713_(Blocks.f_50334_)
                || s.m_60713_(Blocks.f_50228_) || s.m_60713_(Blocks.f_50122_))) to = Blocks.f_50062_.m_49966_();
        // No target means no write and no budget spent.
        if (to == null) return false;
        // A block that Fx.breakable rejects is still changed when its fluid state is not empty, so
        // the fluid branch gets through regardless.
        if (!Fx.breakable(ft.lv, p, s) && s.m_60819_().m_76178_()) return false;
        ft.lv.m_7731_(p, to, 2);
        ft.budget--;
        return true;
    }

    /**
     * sea is the reference height and dune the number of layers below the surface that the first
     * loop also visits.
     */
    static void dryColumn(FTask ft, int x, int z, int sea, int dune) {
        int top = ft.lv.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
        // Example: sea 64 accepts tops from 24 to 104.
        if (Math.abs(top - sea) > 40) return; // 基準高さから離れすぎた柱は対象外
        // Heightmap that skips leaves, so blocks between sur and top are what the first loop meets
        // before the ground. Example: top 70, sur 66, dune 2 visits y 70 down to 64, with the dune
        // flag true only at 64.
        int sur = ft.lv.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
        for (int y = top; y >= sur - dune; y--) dry(ft, new BlockPos(x, y, z), y < sur - 1);
        // 地表から下へ続く水を干上がらせる
        for (int y = sur; y > sea - 20; y--) {
            BlockPos p = new BlockPos(x, y, z);
            BlockState s = ft.lv.m_8055_(p);
            // The scan passes the air the loop above left where water was, and stops at the first
            // other block without water.
            if (s.m_60819_().m_205070_(FluidTags.f_13131_)) dry(ft, p, false); else if (!s.m_60795_()) break;
        }
    }

    /** ダメージにウィザーと空腹を付与 */
    static void witherHit(FTask ft, LivingEntity e, float amt) {
        // Each call applies the damage and then both effects again, durations 100 and 200 with
        // amplifiers 1 and 4.
        Big.dmg(ft, e, amt);
        e.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, 1, false, false));
        e.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 200, 4, false, false));
    }

    /** 前方に砂の竜巻を放つ。 */
    public static class Sables extends FTask {
        public Sables(ServerLevel lv, LivingEntity pl, float p) { super(lv, pl, p); }
        /**
         * Spawns one tornado 8 blocks ahead along Big.flat of the caster and returns true on the
         * first run; at power 1 the scaled arguments are 10 and 14.
         */
        @Override boolean run() {
            Vec3 c = Big.ground(lv, player.m_20185_() + Big.flat(player).f_82479_ * 8,
                    player.m_20189_() + Big.flat(player).f_82481_ * 8, player.m_20186_());
            QuakeTasks.add(new Big.Tornado(lv, player, c, Big.flat(player).m_82490_(0.5),
                    7 + 3 * power, 45, 200, SAND, DUNE, false, 8 + 6 * power));
            sound(c, SoundEvents.f_12331_, 6, 0.4f);
            return true;
        }
    }

    /** 前方へ進みながら地形を削り、巻き込んだ敵を打ち上げる。 */
    public static class Spada extends FTask {
        /**
         * side is dir turned a quarter turn in the horizontal plane, giving the cut its width
         * axis; travelled advances one block per step up to len, e.g. 120 at power 1.
         */
        final Vec3 start, dir, side; double travelled = 0, len; final Set<UUID> hitSet = new HashSet<>();
        public Spada(ServerLevel lv, LivingEntity pl, float p) {
            super(lv, pl, p); dir = Big.flat(pl); side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
            start = pl.m_20182_().m_82549_(dir.m_82490_(2)); len = 90 + 30 * p;
        }
        @Override boolean run() {
            budget = 6000;
            if (t == 0) sound(start, SoundEvents.f_12331_, 8, 0.3f);
            // At most five steps per run, so a len of 120 finishes in 24 runs.
            for (int s = 0; s < 5 && travelled < len; s++, travelled++) {
                Vec3 cur = start.m_82549_(dir.m_82490_(travelled));
                int sura = surface(cur.f_82479_, cur.f_82481_, start.f_82480_);
                for (int w = -2; w <= 2; w++) {
                    int cx = (int) Math.floor(cur.f_82479_ + side.f_82479_ * w), cz = (int) Math.floor(cur.f_82481_ + side.f_82481_ * w);
                    int top = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING, cx, cz) - 1;
                    // Depth 22 on the centre lane, 18 at one lane out and 14 at the edges, giving
                    // a V-shaped trench.
                    int depth = 22 - Math.abs(w) * 4;
                    // Clears from at most 15 above the surface down to just above sura - depth.
                    for (int y = Math.min(top, sura + 15); y > sura - depth; y--) {
                        BlockPos p = new BlockPos(cx, y, cz);
                        // Only the three layers nearest the surface can be thrown, with a 6%
                        // chance each; lanes with w of zero or more fling toward +side, the others
                        // toward -side, both with an upward component. A successful throw skips
                        // erase for that block.
                        if (y > sura - 3 && r.m_188501_() < 0.06f) {
                            if (throwBlock(p, side.m_82490_(w >= 0 ? 0.7 : -0.7).m_82520_(0, 1, 0))) continue;
                        }
                        erase(p);
                    }
                    // 両脇を砂化する
                    for (int k = 3; k <= 4; k++) for (int sg : new int[]{-1, 1}) {
                        int ex = (int) Math.floor(cur.f_82479_ + side.f_82479_ * k * sg), ez = (int) Math.floor(cur.f_82481_ + side.f_82481_ * k * sg);
                        dry(this, new BlockPos(ex, sura, ez), false);
                    }
                }
                Fx.send(lv, SAND, cur.f_82479_, sura + 2, cur.f_82481_, 6, 1.5, 1.5, 1.5, 0.05);
                for (Entity e : lv.m_45933_(player, new AABB(cur, cur).m_82377_(4, 15, 4))) {
                    // Recording every entity, living or not, means each one is damaged and
                    // launched at most once per cast.
                    if (!hitSet.add(e.m_20148_())) continue;
                    if (e instanceof LivingEntity l) witherHit(this, l, 45 + 30 * power);
                    e.m_20334_(0, 1.2, 0); e.f_19864_ = true;
                }
            }
            // Every third run the sound and shake follow the current front of the cut.
            if (t % 3 == 0) {
                sound(start.m_82549_(dir.m_82490_(travelled)), SoundEvents.f_11913_, 4, 0.5f);
                Fx.shake(lv, start.m_82549_(dir.m_82490_(travelled)), 40, 3, 6);
            }
            return travelled >= len;
        }
    }

    /** 術者を中心に砂化の輪を広げ、範囲内の敵に一度だけ枯死ダメージを与える。 */
    public static class Barchan extends FTask {
        final Vec3 center; final double radius; final Set<UUID> hitSet = new HashSet<>();
        public Barchan(ServerLevel lv, LivingEntity pl, float p) {
            // radius is 50 at power 1.
            super(lv, pl, p); center = pl.m_20182_(); radius = 35 + 15 * p;
        }
        @Override boolean run() {
            budget = 9000;
            if (t == 0) { sound(center, SoundEvents.f_12334_, 8, 0.4f); sound(center, SoundEvents.f_11937_, 8, 0.4f); }
            // 環状に砂化を広げる
            double pr = radius * t / 16.0, nr = radius * (t + 1) / 16.0;
            int R = (int) Math.ceil(nr);
            for (int dx = -R; dx <= R; dx++) for (int dz = -R; dz <= R; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                // The half-open band means each column in the disk falls in exactly one run's
                // ring.
                if (d < pr || d >= nr) continue;
                // The caster's height serves as the reference, so columns more than 40 above or
                // below it are skipped.
                dryColumn(this, (int) Math.floor(center.f_82479_) + dx, (int) Math.floor(center.f_82481_) + dz, (int) Math.floor(center.f_82480_), 2);
            }
            Fx.dustRing(lv, center.m_82520_(0, 0.8, 0), new Vec3(0, 1, 0), nr, (int) (nr * 3), SAND);
            // 範囲内の敵を脱水
            for (Entity e : lv.m_45933_(player, new AABB(center, center).m_82377_(nr, 20, nr))) {
                // Compared against nr*nr, trimming the square box to a radius of nr.
                if (e.m_20238_(center) > nr * nr) continue;
                // The set is updated before the type test, so non-living entities are recorded
                // too.
                if (hitSet.add(e.m_20148_()) && e instanceof LivingEntity l) witherHit(this, l, 30 + 20 * power);
            }
            return t >= 15;
        }
    }

    /** 指定地点の地面をすり鉢状に沈め、周囲の敵を中心へ引き込む。 */
    public static class Girasole extends FTask {
        final Vec3 center; final double radius;
        public Girasole(ServerLevel lv, LivingEntity pl, Vec3 c, float p) {
            // radius is 30 at power 1.
            super(lv, pl, p); center = c; radius = 22 + 8 * p;
        }
        @Override boolean run() {
            budget = 9000;
            if (t == 0) sound(center, SoundEvents.f_12331_, 10, 0.3f);
            // Checked before any work, so terrain is only cut on runs t=0..29.
            if (t >= 30) return true;
            // Grows linearly to the full 26 at t=29.
            double depth = 26.0 * (t + 1) / 30.0;
            int R = (int) Math.ceil(radius);
            // 260 random samples per run; samples outside the disk are skipped and repeats may hit
            // the same column again.
            for (int i = 0; i < 260; i++) {
                int dx = r.m_188503_(R * 2 + 1) - R, dz = r.m_188503_(R * 2 + 1) - R;
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d > radius) continue;
                int x = (int) Math.floor(center.f_82479_) + dx, z = (int) Math.floor(center.f_82481_) + dz;
                int top = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
                // 中心ほど深く沈める
                int bottom = (int) (center.f_82480_ - 1 - depth * (1 - d / radius));
                for (int y = Math.min(top, (int) center.f_82480_ + 20); y > bottom; y--) erase(new BlockPos(x, y, z));
                BlockPos p = new BlockPos(x, bottom, z);
                // This write does not go through dry, so it neither checks nor lowers budget.
                if (Fx.breakable(lv, p, lv.m_8055_(p))) lv.m_7731_(p, Blocks.f_49992_.m_49966_(), 2);
            }
            for (int i = 0; i < 4; i++) {
                // Four rings, each 22% smaller than the last and dropping further per index as t
                // grows, alternating SAND and DUNE.
                Fx.dustRing(lv, center.m_82520_(0, 1 - i * 4 * (t / 30.0), 0), new Vec3(0, 1, 0),
                        radius * (1 - i * 0.22), (int) (radius * 2.5), i % 2 == 0 ? SAND : DUNE);
            }
            for (Entity e : lv.m_45933_(player, new AABB(center, center).m_82377_(radius + 4, 30, radius + 4))) {
                // Horizontal vector toward the centre plus a fixed downward -0.6; its length,
                // including that y part, is what the range check uses.
                Vec3 pull = new Vec3(center.f_82479_ - e.m_20185_(), -0.6, center.f_82481_ - e.m_20189_());
                if (pull.m_82553_() > radius + 4) continue;
                e.m_20256_(pull.m_82541_().m_82490_(0.45)); e.f_19864_ = true;
                // No hitSet here, so entities in range take damage every fifth run.
                if (t % 5 == 0 && e instanceof LivingEntity l) {
                    witherHit(this, l, 10 + 6 * power);
                    l.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 5, false, false));
                }
            }
            if (t % 5 == 0) Fx.shake(lv, center, radius + 40, 3, 8);
            // Ending is left to the t >= 30 check at the top.
            return false;
        }
    }

    /** 砂嵐。砂が舞い、範囲内をランダムに砂化し、竜巻を呼ぶ。 */
    public static class Storm extends FTask {
        final Vec3 center; final double radius;
        public Storm(ServerLevel lv, LivingEntity pl, float p) {
            super(lv, pl, p); center = pl.m_20182_(); radius = 50 + 20 * p;
        }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            budget = 3000;
            if (t == 0) { lv.m_8606_(0, 600, false, false); sound(center, SoundEvents.f_11886_, 12, 0.3f); }
            for (int i = 0; i < 40; i++) {
                // Taking the square root of the random value spreads points evenly over the disk's
                // area instead of bunching them at the centre.
                double a = r.m_188500_() * Math.PI * 2, d = Math.sqrt(r.m_188500_()) * radius;
                Fx.send(lv, i % 2 == 0 ? SAND : GRAIN, center.f_82479_ + Math.cos(a) * d,
                        center.f_82480_ + r.m_188500_() * 30, center.f_82481_ + Math.sin(a) * d, 3, 1.5, 1.5, 1.5, 0.3);
            }
            // Thirty random columns per run share the 3000 budget, with dune depth 1.
            for (int i = 0; i < 30; i++) {
                double a = r.m_188500_() * Math.PI * 2, d = Math.sqrt(r.m_188500_()) * radius;
                dryColumn(this, (int) Math.floor(center.f_82479_ + Math.cos(a) * d),
                        (int) Math.floor(center.f_82481_ + Math.sin(a) * d), (int) Math.floor(center.f_82480_), 1);
            }
            // Runs at t = 10, 60, 110 and so on, placing two tornadoes between 0.4 and 0.9 of the
            // radius and moving them along the tangent of the circle.
            if (t % 50 == 10) for (int i = 0; i < 2; i++) {
                double a = r.m_188500_() * Math.PI * 2, d = radius * (0.4 + 0.5 * r.m_188500_());
                QuakeTasks.add(new Big.Tornado(lv, player, Big.ground(lv, center.f_82479_ + Math.cos(a) * d,
                        center.f_82481_ + Math.sin(a) * d, center.f_82480_), new Vec3(-Math.sin(a), 0, Math.cos(a)).m_82490_(0.6),
                        6, 40, 120, SAND, DUNE, false, 6 + 4 * power));
            }
            // Every tenth run, entities within radius are hit again, since nothing records earlier
            // hits.
            if (t % 10 == 0) for (Entity e : lv.m_45933_(player, new AABB(center, center).m_82377_(radius, 30, radius))) {
                if (e.m_20238_(center) > radius * radius) continue;
                if (e instanceof LivingEntity l) { witherHit(this, l, 8 + 4 * power); l.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 40, 0, false, false)); }
                // Random horizontal shove of up to 0.75 each way plus 0.3 upward.
                e.m_5997_((r.m_188500_() - 0.5) * 1.5, 0.3, (r.m_188500_() - 0.5) * 1.5); e.f_19864_ = true;
            }
            if (t % 20 == 0) sound(center, SoundEvents.f_11886_, 10, 0.4f);
            return t >= 240;
        }
    }

    /** 広範囲を段階的に砂化し、竜巻と砂の渦を呼ぶ。 */
    public static class GroundDeath extends FTask {
        /**
         * Radius is fixed at 140 and does not scale with power.
         */
        final Vec3 center; final double radius = 140;
        public GroundDeath(ServerLevel lv, LivingEntity pl, float p) {
            super(lv, pl, p); center = pl.m_20182_();
        }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            if (t == 0) {
                Big.announce(lv, "message.dorlelia.ground_death", ChatFormatting.GOLD);
                lv.m_8606_(12000, 0, false, false); lv.m_8615_(6000);
                sound(center, SoundEvents.f_215772_, 16, 0.4f);
            }
            // Runs t=0..14 only draw a ring growing as 3 + t and grain particles at the caster;
            // terrain work starts at t=15.
            if (t < 15) { // 詠唱
                Fx.dustRing(lv, center.m_82520_(0, 0.5, 0), new Vec3(0, 1, 0), 3 + t, 40, SAND);
                p(GRAIN, player.m_20182_(), 20, 1.5, 0.1);
                return false;
            }
            int w = t - 15;
            budget = 14000;
            // 60tickかけて半径140まで環状に砂化を広げる
            double pr = radius * w / 60.0, nr = radius * (w + 1) / 60.0;
            int R = (int) Math.ceil(nr);
            for (int dx = -R; dx <= R; dx++) for (int dz = -R; dz <= R; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d < pr || d >= nr) continue;
                dryColumn(this, (int) Math.floor(center.f_82479_) + dx, (int) Math.floor(center.f_82481_) + dz,
                        (int) Math.floor(center.f_82480_), 3);
            }
            // Particle counts are capped; at the full nr of 140 they come to 420 and 280, both
            // under their caps.
            Fx.dustRing(lv, center.m_82520_(0, 1, 0), new Vec3(0, 1, 0), nr, (int) Math.min(500, nr * 3), SAND);
            Fx.dustRing(lv, center.m_82520_(0, 4, 0), new Vec3(0, 1, 0), nr, (int) Math.min(300, nr * 2), DUNE);
            for (Entity e : lv.m_45933_(player, new AABB(center, center).m_82377_(nr, 40, nr))) {
                // Measured at the entity's own height, so only horizontal distance counts.
                double d = Math.sqrt(e.m_20275_(center.f_82479_, e.m_20186_(), center.f_82481_));
                // The band reaches 2 blocks inside the ring's inner edge and there is no hitSet,
                // so an entity can be hit in several runs.
                if (d < pr - 2 || d > nr) continue;
                if (e instanceof LivingEntity l) {
                    witherHit(this, l, 60 + 30 * power);
                    l.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 3, false, false));
                }
                // Players other than the caster get an extra 60-tick effect.
                if (e instanceof ServerPlayer sp && sp != player)
                    sp.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0));
            }
            // Fires at w = 0, 12, 24, 36 and 48, launching outward from the ring edge.
            if (w % 12 == 0) { // 外周から外向きに竜巻を放つ
                double a = r.m_188500_() * Math.PI * 2;
                QuakeTasks.add(new Big.Tornado(lv, player, Big.ground(lv, center.f_82479_ + Math.cos(a) * nr,
                        center.f_82481_ + Math.sin(a) * nr, center.f_82480_), new Vec3(Math.cos(a), 0, Math.sin(a)).m_82490_(0.5),
                        10, 70, 220, SAND, DUNE, false, 10 + 6 * power));
            }
            // A single Girasole 45 blocks along the caster's current facing, at power 2, so its
            // radius is 38.
            if (w == 20) QuakeTasks.add(new Girasole(lv, player, Big.ground(lv, center.f_82479_ + Big.flat(player).f_82479_ * 45,
                    center.f_82481_ + Big.flat(player).f_82481_ * 45, center.f_82480_), 2f));
            if (w % 4 == 0) {
                // The sound is placed nr blocks along +x from the centre, while the shake reaches
                // radius + 40, i.e. 180.
                sound(center.m_82520_(nr, 0, 0), SoundEvents.f_12331_, 16, 0.3f);
                Big.shakeAll(lv, center, radius + 40, 4, 10);
            }
            return w >= 59;
        }
    }
}
