/*
 * Implements a set of timed ground-smashing abilities, each an FTask subclass whose run() is
 * called with a tick counter t and returns true when it is finished. They share a golden state,
 * kept as an end time in the caster's persistent data under dorlelia_buddha_until. Golden and
 * Impact write that time, and the other abilities read it to enlarge their reach. palmPrint is the
 * shared carving routine: Press, SmallPress and Impact call it, sometimes in slices spread over
 * several ticks, after setting a per-tick budget. Press, Wave and Impact queue Shockwave tasks
 * through QuakeTasks, and Thousand queues SmallPress tasks the same way.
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class BuddhaTasks {

    /**
     * GOLD is the larger, deeper dust used for aura and pressing effects; HALO is the paler,
     * smaller dust traced along Palm's sweep.
     */
    static final ParticleOptions GOLD = FTask.dust(1.0f, 0.82f, 0.25f, 3.0f);
    static final ParticleOptions HALO = FTask.dust(1.0f, 0.95f, 0.6f, 2.2f);

    /**
     * True only while the stored end time is later than the level's game time; a caster who never
     * had the key stored reads 0 and so is not golden.
     */
    static boolean golden(LivingEntity e) {
        return e.getPersistentData().m_128454_("dorlelia_buddha_until") > e.m_9236_().m_46467_();
    }

    /**
     * Carves the whole print in one call, as slice 0 of 1.
     */
    static void palmPrint(FTask t, Vec3 c, Vec3 fwd, double size, int depth) {
        palmPrint(t, c, fwd, size, depth, 0, 1);
    }

    // Carves a hand-shaped print into the ground around c; slice of slices selects the rows handled by this call.
    static void palmPrint(FTask t, Vec3 c, Vec3 fwd, double size, int depth, int slice, int slices) {
        // right is fwd turned a quarter turn in the horizontal plane, giving the print's sideways
        // axis.
        Vec3 right = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
        int R = (int) Math.ceil(size * 1.8);
        // The scan square spans -R..R, 2R+1 rows, and integer division makes slices meet exactly:
        // with size 13, R = ceil(23.4) = 24 and 49 rows, and 4 slices give rows -24..-13, -12..-1,
        // 0..11 and 12..24, each row covered once.
        int a0 = -R + (2 * R + 1) * slice / slices;
        int a1 = -R + (2 * R + 1) * (slice + 1) / slices;
        for (int da = a0; da < a1; da++) for (int db = -R; db <= R; db++) {
            Vec3 v = new Vec3(da, 0, db);
            // u and w are the cell's offsets along the forward and sideways axes in units of size,
            // so the hand shape scales with size.
            double u = v.m_82526_(fwd) / size;
            double w = v.m_82526_(right) / size;
            boolean mark = false;
            // palm
            if (u > -0.9 && u < 0.35 && Math.abs(w) < 0.75) mark = true;
            // four fingers
            for (int f = 0; f < 4 && !mark; f++) {
                // Finger centres sit at w = -0.5, -0.17, 0.16 and 0.49, and the middle two reach
                // furthest: len is 1.025 for fingers 0 and 3 and 1.175 for fingers 1 and 2.
                double fw = -0.5 + f * 0.33, len = 1.25 - Math.abs(f - 1.5) * 0.15;
                if (Math.abs(w - fw) < 0.13 && u >= 0.3 && u < len) mark = true;
            }
            // thumb
            if (!mark && w > 0.6 && w < 1.0 && u > -0.6 && u < 0.3 + (w - 0.6))
                mark = Math.abs(u - (w - 0.6) * 1.5 + 0.2) < 0.2;
            if (!mark) continue;

            int x = (int) Math.floor(c.f_82479_) + da, z = (int) Math.floor(c.f_82481_) + db;
            // Each marked column is cleared from its highest motion-blocking block, capped at 30
            // above the centre, down to just above flor, which lies depth blocks under the centre.
            int top = t.lv.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
            int flor = (int) Math.floor(c.f_82480_) - depth;
            for (int y = Math.min(top, (int) c.f_82480_ + 30); y > flor; y--) {
                BlockPos p = new BlockPos(x, y, z);
                // About 2% of blocks are launched outward and upward from the centre instead of
                // erased; if throwBlock returns false the block is erased as usual.
                if (t.r.m_188501_() < 0.02f && t.throwBlock(p, new Vec3(da, 6, db).m_82541_().m_82490_(1.6))) continue;
                t.erase(p);
            }
            // The bottom block, if breakable, is replaced by one of two blocks chosen at a 15 to
            // 85 ratio, lining the hollow.
            BlockPos fill = new BlockPos(x, flor, z);
            if (Fx.breakable(t.lv, fill, t.lv.m_8055_(fill)))
                t.lv.m_7731_(fill, t.r.m_188501_() < 0.15f ? Blocks.f_50074_.m_49966_() : Blocks.f_50470_.m_49966_(), 2);
        }
    }


    /**
     * Sweeps a widening trench forward from the caster over 12 ticks and flings every entity it
     * reaches.
     */
    public static class Palm extends FTask {
        final Vec3 c; final Vec3 dir; final double len; final Set<UUID> hitSet = new HashSet<>();

        public Palm(ServerLevel l, LivingEntity p, float pw) {
            // c and dir are fixed at cast time, so the sweep does not follow the caster's later
            // movement.
            super(l, p, pw); c = p.m_20182_().m_82520_(0, 1, 0); dir = Big.flat(p);
            // Reach is 100 blocks at power 1, or 140 while golden.
            len = (golden(p) ? 110 : 70) + 30 * pw;
        }

        boolean run() {
            budget = 7000;
            if (t == 0) {
                sound(c, SoundEvents.f_215771_, 10, 0.5f);
                sound(c, SoundEvents.f_11699_, 8, 0.5f);
                Fx.airCrack(lv, c.m_82549_(dir.m_82490_(3)), dir, 4);
            }
            // Tick t covers distances from len*t/12 up to len*(t+1)/12, so ticks 0..11 cover the
            // whole reach; with len 100, each tick advances about 8.3 blocks.
            double a = len * t / 12, b = len * (t + 1) / 12;
            Vec3 right = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
            for (double d = a; d < b; d += 1) {
                // The half-width grows with distance: 3 at the start and 38 at d = 100.
                double w = 3 + d * 0.35;
                for (double s = -w; s <= w; s += 1.2) {
                    Vec3 g = c.m_82549_(dir.m_82490_(d)).m_82549_(right.m_82490_(s));
                    int x = (int) Math.floor(g.f_82479_), z = (int) Math.floor(g.f_82481_);
                    int top = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
                    int surf = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                    // Columns whose surface lies more than 25 blocks above or below the start
                    // height are skipped.
                    if (Math.abs(surf - c.f_82480_) > 25) continue;
                    // Clears from the top blocking block, leaves included, down to one block under
                    // the non-leaf surface.
                    for (int y = top; y > surf - 2; y--) {
                        BlockPos p2 = new BlockPos(x, y, z);
                        // About 12% of blocks are thrown forward and slightly upward instead of
                        // erased.
                        if (r.m_188501_() < 0.12f && throwBlock(p2, dir.m_82490_(1.6).m_82520_(0, 0.6, 0))) continue;
                        erase(p2);
                    }
                }
                Vec3 lip = c.m_82549_(dir.m_82490_(d));
                Fx.dustRing(lv, lip, dir, w * 0.5, (int) (w * 2), HALO);
            }
            Vec3 hit = c.m_82549_(dir.m_82490_((a + b) / 2));
            // The hit box is centred on the middle of this tick's segment and widens with
            // distance.
            for (Entity e : lv.m_45933_(player, new AABB(hit, hit).m_82377_(5 + b * 0.35, 12, 5 + b * 0.35))) {
                // hitSet limits each entity to one hit and one launch over the whole sweep, even
                // when later boxes overlap it.
                if (!hitSet.add(e.m_20148_())) continue;
                if (e instanceof LivingEntity le) Big.dmg(this, le, 50 + 35 * power);
                e.m_20256_(dir.m_82490_(4).m_82520_(0, 1.2, 0)); e.f_19864_ = true;
            }
            if (t % 2 == 0) Fx.shake(lv, hit, 60, 5, 6);
            return t >= 11;
        }
    }


    /**
     * Keeps the caster enlarged and buffed for up to dur ticks while the golden end time holds.
     */
    public static class Golden extends FTask {
        final int dur = 800;
        public Golden(ServerLevel l, LivingEntity p, float pw) { super(l, p, pw); }
        boolean persistent() { return true; }

        boolean run() {
            Vec3 c = player.m_20182_();
            if (t == 0) {
                // Stamps the golden end time that golden() reads throughout the class.
                player.getPersistentData().m_128356_("dorlelia_buddha_until", lv.m_46467_() + dur);
                NikaTasks.scale(player, 10);
                Forms.start(player, this, 3, 1);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, dur, 4, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, dur, 3, false, false));
                Fx.send(lv, ParticleTypes.f_123747_, c.f_82479_, c.f_82480_ + 5, c.f_82481_, 3, 2, 2, 2, 0);
                ball(c.m_82520_(0, 8, 0), 10, 300, GOLD, 0.1);
                sound(c, SoundEvents.f_11699_, 16, 0.3f);
                sound(c, SoundEvents.f_11700_, 16, 0.5f);
                Big.shakeAll(lv, c, 120, 8, 20);
            }
            if (t % 10 == 0) p(GOLD, c.m_82520_(0, player.m_20206_() * 0.5, 0), 20, player.m_20205_() * 0.6, 0.02);
            // Ends early if the end time passes before dur, for instance after Impact rewrites it
            // to only 200 ticks ahead.
            if (t < dur && golden(player)) return false;
            NikaTasks.scale(player, 1);
            return true;
        }

        void cleanup() {
            // Restores scale only when the giant flag is set and the caster is alive; Forms.end
            // runs either way.
            if (player.getPersistentData().m_128471_("dorlelia_giant") && player.m_6084_())
                NikaTasks.scale(player, 1);
            Forms.end(player, this);
            super.cleanup();
        }
    }


    /**
     * Lowers a gold hand over 10 ticks, then stamps a print in four slices.
     */
    public static class Press extends FTask {
        final Vec3 c; final Vec3 dir; final double size; Model.Hand hand;

        public Press(ServerLevel l, LivingEntity p, Vec3 center, float pw) {
            super(l, p, pw); c = center; dir = Big.flat(p);
            // Print size is 18 at power 1, or 27 while golden.
            size = (golden(p) ? 22 : 13) + 5 * pw;
        }

        boolean run() {
            // The hand falls 4 blocks a tick from 40 above the centre, reaching 4 above at t = 9.
            double lift = 40 - t * 4;
            Vec3 handTip = c.m_82520_(0, lift, 0);
            // The hand is created on the first run and registered through fx.
            if (hand == null) {
                hand = new Model.Hand(lv, c, Blocks.f_50074_.m_49966_(), true);
                fx(hand);
            }
            hand.at(t < 10 ? handTip : c.m_82520_(0, 0.4, 0), dir, size * 1.25, t == 0 ? 0 : 1);
            if (t < 10) {
                Vec3 right = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
                for (int i = 0; i < 12; i++) {
                    Vec3 q = handTip.m_82549_(dir.m_82490_((r.m_188500_() - 0.5) * size * 1.6))
                                    .m_82549_(right.m_82490_((r.m_188500_() - 0.5) * size * 1.4));
                    Fx.send(lv, GOLD, q.f_82479_, q.f_82480_, q.f_82481_, 1, 0.3, 0.3, 0.3, 0);
                }
                Fx.dustRing(lv, c.m_82520_(0, 0.5, 0), new Vec3(0, 1, 0), size, (int) (size * 3), Big.SHADOW);
                if (t == 0) sound(c, SoundEvents.f_215772_, 8, 0.6f);
                return false;
            }
            budget = 12000;
            // Ticks 10 to 13 carve slices 0 to 3 of 4, so the print is finished on the last tick;
            // depth is 6 + 0.35*size, which is 12 for size 18.
            palmPrint(this, c, dir, size, (int) (6 + size * 0.35), t - 10, 4);
            // Damage, the downward push, the shockwave and the shake happen only on the first
            // carving tick.
            if (t == 10) {
                Fx.send(lv, ParticleTypes.f_123812_, c.f_82479_, c.f_82480_, c.f_82481_, 10, size * 0.6, 1, size * 0.6, 0);
                sound(c, SoundEvents.f_11913_, 16, 0.4f);
                sound(c, SoundEvents.f_11699_, 16, 0.4f);
                for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82377_(size * 1.6, 30, size * 1.6))) {
                    if (e instanceof LivingEntity le) Big.dmg(this, le, 90 + 50 * power);
                    e.m_20334_(0, -3, 0); e.f_19864_ = true;
                }
                QuakeTasks.add(new Shockwave(lv, player, c, size * 1.5, size * 4.5, 1.1f));
                Big.shakeAll(lv, c, 160, 12, 25);
            }
            return t >= 13;
        }
    }


    public static class Wave extends FTask {
        public Wave(ServerLevel l, LivingEntity p, float pw) { super(l, p, pw); }

        /**
         * Finishes on its first run: it plays sound, draws rings around the caster and queues a
         * single Shockwave.
         */
        boolean run() {
            Vec3 c = player.m_20182_();
            sound(c, SoundEvents.f_11699_, 16, 0.3f);
            Fx.send(lv, ParticleTypes.f_123747_, c.f_82479_, c.f_82480_ + 2, c.f_82481_, 2, 1, 1, 1, 0);
            for (int i = 0; i < 4; i++)
                Fx.dustRing(lv, c.m_82520_(0, 1 + i, 0), new Vec3(0, 1, 0), 4 + i * 3, 80, GOLD);
            // The outer reach is 85 + 25*power, or 130 + 25*power while golden.
            QuakeTasks.add(new Shockwave(lv, player, c, 4, (golden(player) ? 130 : 85) + 25 * power, 1.2f));
            return true;
        }
    }


    /**
     * Scatters small hand presses over a disc around the centre.
     */
    public static class Thousand extends FTask {
        final Vec3 c; final double R;

        public Thousand(ServerLevel l, LivingEntity p, Vec3 center, float pw) {
            super(l, p, pw); c = center; R = (golden(p) ? 55 : 38) + 10 * pw;
        }

        boolean persistent() { return true; }

        boolean run() {
            // Fires every 4 ticks from t = 0 to 68, so 18 presses in all.
            if (t % 4 == 0 && t < 72) {
                // Taking the square root of a uniform draw spreads the points evenly by area
                // instead of crowding the middle.
                double ang = r.m_188500_() * Math.PI * 2, d = Math.sqrt(r.m_188500_()) * R;
                Vec3 g = Big.ground(lv, c.f_82479_ + Math.cos(ang) * d, c.f_82481_ + Math.sin(ang) * d, c.f_82480_);
                double fa = r.m_188500_() * 6.28;
                Vec3 fwd = new Vec3(Math.cos(fa), 0, Math.sin(fa));
                // Each press gets a random heading and a size between 7 and 11, and runs as its
                // own task.
                QuakeTasks.add(new SmallPress(lv, player, g, fwd, 7 + r.m_188500_() * 4, power));
            }
            if (t % 8 == 0) Big.shakeAll(lv, c, R + 60, 4, 10);
            return t >= 72;
        }
    }

    static class SmallPress extends FTask {
        final Vec3 c; final Vec3 dir; final double size; Model.Hand hand;

        SmallPress(ServerLevel l, LivingEntity p, Vec3 c, Vec3 dir, double size, float pw) {
            super(l, p, pw); this.c = c; this.dir = dir; this.size = size;
        }

        boolean persistent() { return true; }

        boolean run() {
            if (hand == null) {
                hand = new Model.Hand(lv, c, Blocks.f_50074_.m_49966_(), true);
                fx(hand);
            }
            // The hand falls 5 blocks a tick from 30 above and is held at 0.4 from t = 6 on.
            double lift = Math.max(0.4, 30 - t * 5);
            hand.at(c.m_82520_(0, lift, 0), dir, size * 1.15, t == 0 ? 0 : 1);
            if (t < 6) {
                Fx.send(lv, GOLD, c.f_82479_, c.f_82480_ + 30 - t * 5, c.f_82481_, 6, size * 0.6, 0.5, size * 0.6, 0);
                return false;
            }
            budget = 4000;
            // At t = 6 the whole print is carved in one call, depth 5, and the blast and finish
            // follow on the same tick.
            palmPrint(this, c, dir, size, 5);
            Fx.send(lv, ParticleTypes.f_123812_, c.f_82479_, c.f_82480_, c.f_82481_, 2, size * 0.4, 0.5, size * 0.4, 0);
            sound(c, SoundEvents.f_11913_, 8, 0.6f);
            blast(c, size * 1.5, 45 + 25 * power, 2.0, 1.0, 0);
            return true;
        }
    }


    public static class Impact extends FTask {
        final Vec3 c; final double size = 40; final Model.Hand[] hands = new Model.Hand[2];
        final Vec3 pressDir;

        public Impact(ServerLevel l, LivingEntity p, Vec3 pressDir, float pw) {
            super(l, p, pw); this.pressDir = pressDir;
            // The centre is the ground point 70 blocks along pressDir from the caster at cast
            // time.
            Vec3 s = p.m_20182_().m_82549_(pressDir.m_82490_(70));
            c = Big.ground(l, s.f_82479_, s.f_82481_, p.m_20186_());
        }

        boolean persistent() { return true; }

        boolean run() {
            Vec3 sky = player.m_20182_(), dir = pressDir, right = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
            if (t == 0) {
                Big.announce(lv, "message.dorlelia.buddha_impact", ChatFormatting.GOLD);
                NikaTasks.scale(player, 22);
                Forms.start(player, this, 3, 1);
                // Overwrites the golden end time to 200 ticks ahead, which also shortens a running
                // Golden.
                player.getPersistentData().m_128356_("dorlelia_buddha_until", lv.m_46467_() + 200);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 4, false, false));
                sound(sky, SoundEvents.f_11699_, 16, 0.2f);
                sound(sky, SoundEvents.f_11700_, 16, 0.3f);
                Fx.send(lv, ParticleTypes.f_123747_, sky.f_82479_, sky.f_82480_ + 20, sky.f_82481_, 6, 6, 10, 6, 0);
            }
            if (t < 50) {
                for (int s = -1; s <= 1; s += 2) {
                    // Two hands hover 28 blocks to either side of the centre at 70 up until t =
                    // 35, then drop 4.5 a tick, reaching 7 at t = 49.
                    Vec3 grip = c.m_82549_(right.m_82490_(s * size * 0.7)).m_82520_(0, 70 - Math.max(0, t - 35) * 4.5, 0);
                    int idx = s < 0 ? 0 : 1;
                    if (hands[idx] == null) {
                        hands[idx] = new Model.Hand(lv, c, Blocks.f_50074_.m_49966_(), true);
                        fx(hands[idx]);
                    }
                    hands[idx].at(grip, dir, size * 1.15, t == 0 ? 0 : 1);
                }
                // Every 5 ticks the pitch and shake strength rise with t.
                if (t % 5 == 0) {
                    sound(c, SoundEvents.f_11699_, 16, 0.3f + t * 0.01f);
                    Big.shakeAll(lv, c, 300, 2 + t * 0.1f, 8);
                }
                return false;
            }
            if (t == 50) {
                Fx.send(lv, ParticleTypes.f_123747_, c.f_82479_, c.f_82480_ + 6, c.f_82481_, 14, 14, 6, 14, 0);
                Fx.send(lv, ParticleTypes.f_123812_, c.f_82479_, c.f_82480_ + 2, c.f_82481_, 40, 40, 3, 40, 0);
                sound(c, SoundEvents.f_11913_, 16, 0.2f);
                sound(c, SoundEvents.f_215771_, 16, 0.2f);
                sound(c, SoundEvents.f_11699_, 16, 0.2f);
                // Compares squared distance, so only players within 400 blocks are shaken.
                for (ServerPlayer pl : lv.m_6907_()) if (pl.m_20238_(c) < 400 * 400) Net.shake(pl, 26, 90);
                // The box reaches 80 blocks out sideways and 60 up and down from the centre.
                for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82377_(80, 60, 80))) {
                    if (e instanceof LivingEntity le) Big.dmg(this, le, 450);
                    e.m_20334_(0, -3, 0); e.f_19864_ = true;
                }
                QuakeTasks.add(new Shockwave(lv, player, c, 44, 240, 1.6f));
            }
            // The hands are set down at ground level, 30 blocks to each side, where the prints
            // will be carved.
            if (t == 50) for (int s = 0; s < 2; s++) if (hands[s] != null)
                hands[s].at(c.m_82549_(right.m_82490_((s == 0 ? -1 : 1) * size * 0.75)).m_82520_(0, 0.5, 0), dir, size * 1.15, 2);
            if (t >= 50 && t < 66) {
                budget = 14000;
                int ph = t - 50;
                // Ticks 50..65 alternate sides, even ph on the left and odd on the right, and ph/2
                // walks through slices 0..7 of 8. Each side's print, size 34 and depth 22, is
                // therefore complete by t = 65.
                Vec3 side = c.m_82549_(right.m_82490_((ph % 2 == 0 ? -1 : 1) * size * 0.75));
                palmPrint(this, side, dir, size * 0.85, 22, ph / 2, 8);
                return false;
            }
            // Ticks 66 to 71 do nothing; at 72 scale returns to normal and the task ends.
            if (t == 72) NikaTasks.scale(player, 1);
            return t >= 72;
        }

        void cleanup() {
            if (player.getPersistentData().m_128471_("dorlelia_giant") && player.m_6084_())
                NikaTasks.scale(player, 1);
            Forms.end(player, this);
            super.cleanup();
        }
    }
}
