/*
 * Builds six dark-themed ability effects as AwBase subclasses and hands one out through create by
 * index. Each subclass does its work in run(), keyed on the tick counter t. The persistent ones
 * set up their state at t == 0, then return false until their own final tick and true after it.
 * suck is the shared pull core used by Horizon and WorldEater. It drags nearby entities toward a
 * centre and either swallows solid blocks through DarkTasks.swallowBlock or throws them inward.
 * WorldEater later drains the player's DarkTasks.SWALLOWED queue to hurl those block states back
 * out.
 */
package com.dorlelia;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** 紫黒系 AW：黒爪 / オーラホライゾン / ダークハンズ / ダークスパイク / エクリプス / ワールドイーター */
public final class AwDark {

    /**
     * Both colours are ARGB ints with full alpha: PURPLE for impacts and rings, INK for the Claw's
     * drain beams.
     */
    static final int PURPLE = 0xFFB27CFF, INK = 0xFF140A22;

    private AwDark() {}

    /**
     * Index 0 to 4 picks Claw, Horizon, Hands, Spikes or Eclipse in that order; any other value,
     * negatives included, falls to WorldEater.
     */
    static QuakeTasks.Task create(int i, ServerLevel lv, LivingEntity p, float pw) {
        return switch (i) {
            case 0 -> new Claw(lv, p, pw);
            case 1 -> new Horizon(lv, p, pw);
            case 2 -> new Hands(lv, p, pw);
            case 3 -> new Spikes(lv, p, pw);
            case 4 -> new Eclipse(lv, p, pw);
            default -> new WorldEater(lv, p, pw);
        };
    }

    /** 吸引の共通核（ブラックホール系で使う） */
    static void suck(AwBase o, Vec3 c, double R, double radius, double pull, int swallow) {
        // Scans a cube of half-width R around c, excluding the caster; the distance test below
        // then trims it to a sphere.
        for (Entity e : o.lv.m_45933_(o.player, new AABB(c, c).m_82400_(R))) {
            // Living entities that are not foes are left alone, but non-living entities such as
            // items are still pulled.
            if (e instanceof LivingEntity le && !o.foe(le)) {
                continue;
            }
            Vec3 to = c.m_82546_(e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0));
            double d = to.m_82553_();
            // Skips corners of the cube beyond R, and anything within 0.3 of the centre so a
            // near-zero vector is never normalised.
            if (d > R || d < 0.3) {
                continue;
            }
            // Keeps 70% of the old velocity and adds a pull that falls off with distance. For
            // example, with R = 11, d = 5.5 and pull 0.55, the factor is 0.4 + 0.6 * 0.5 = 0.7,
            // giving a pull of 0.385 per tick.
            e.m_20256_(e.m_20184_().m_82490_(0.7).m_82549_(to.m_82541_().m_82490_(pull * (0.4 + 0.6 * (1 - d / R)))));
            // Marks the entity so the new velocity is sent to clients, and clears fall distance so
            // being dragged through the air does not cause fall damage.
            e.f_19864_ = true;
            e.f_19789_ = 0;
        }
        for (int i = 0; i < swallow; i++) { // 地形も飲み込む
            // py uniform in [-1, 1] with a uniform angle th gives a uniformly random direction on
            // the sphere, since q is the matching horizontal radius.
            double py = o.r.m_188500_() * 2 - 1, th = o.r.m_188500_() * Math.PI * 2, q = Math.sqrt(1 - py * py);
            // The sample distance is uniform between the hole radius and 0.6 R, so blocks are only
            // sampled inside the pull zone.
            double d = radius + o.r.m_188500_() * (R * 0.6 - radius);
            BlockPos cp = BlockPos.m_274561_(c.f_82479_ + q * Math.cos(th) * d, c.f_82480_ + py * d, c.f_82481_ + q * Math.sin(th) * d);
            if (!o.lv.m_8055_(cp).m_60795_()) {
                // Blocks within 1.5 of the hole's surface are swallowed outright; farther ones are
                // launched toward the centre at speed 0.9.
                if (d < radius + 1.5) {
                    DarkTasks.swallowBlock(o, cp);
                } else {
                    o.throwBlock(cp, c.m_82546_(Vec3.m_82512_(cp)).m_82541_().m_82490_(0.9));
                }
            }
        }
    }

    // ── 黒爪 ──
    public static class Claw extends AwBase {
        public Claw(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw);
        }

        /**
         * A single-tick strike: three stacked slashes 3 blocks ahead, then each foe near a point 8
         * blocks ahead is damaged and yanked back toward the player. Always returns true.
         */
        @Override
        boolean run() {
            Vec3 o = eye().m_82549_(look().m_82490_(3));
            MeshFx.slash(lv, o, side(), look(), 7f, 6, 10);
            MeshFx.slash(lv, o.m_82520_(0, -0.8, 0), side(), look(), 5.5f, 6, 10);
            MeshFx.slash(lv, o.m_82520_(0, 0.8, 0), side(), look(), 5.5f, 6, 10);
            impact(o.m_82549_(look().m_82490_(3)), 3f, 2, PURPLE, false);
            Fx.send(lv, DarkTasks.BLACK, o.f_82479_, o.f_82480_, o.f_82481_, 30, 1.5, 1, 1.5, 0.05);
            sound(o, SoundEvents.f_215778_, 3f, 0.6f);
            sound(o, SoundEvents.f_215750_, 2f, 1.6f);
            for (LivingEntity e : foes(eye().m_82549_(look().m_82490_(8)), 10)) {
                // Skips foes whose direction from the player has a dot product under 0.2 with the
                // flat facing, i.e. those more than about 78 degrees off to the side or behind.
                if (e.m_20182_().m_82546_(player.m_20182_()).m_82541_().m_82526_(flat()) < 0.2) {
                    continue;
                }
                hit(e, 16f + power * 8); // 削り取り
                DarkTasks.darken(e, 3);
                MeshFx.beam(lv, 0, eye().m_82492_(0, 0.4, 0), mid(e), 0.2f, 6, INK, 1); // 闇を吸い取る
                // The knock vector points from the target to the player, pulling victims in rather
                // than pushing them away.
                knock(e, player.m_20182_().m_82546_(e.m_20182_()).m_82541_().m_82490_(1.2).m_82520_(0, 0.3, 0));
            }
            return true;
        }
    }

    // ── オーラホライゾン ──
    public static class Horizon extends AwBase {
        public Horizon(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw);
        }

        @Override
        boolean persistent() {
            return true;
        }

        /**
         * The orb's position and velocity are fixed at t == 0, so the orb flies straight along the
         * launch look direction even if the player turns.
         */
        Model.Orb hole;
        Vec3 pos, vel;

        /**
         * Travels 0.55 per tick, including at t == 0. By the blast at t == 55 it has moved 56
         * steps, 30.8 blocks past its start 3 blocks ahead of the eye.
         */
        @Override
        boolean run() {
            budget = 2500;
            if (t == 0) {
                hole = fx(new Model.Orb(lv, 7, -1, 1f));
                pos = eye().m_82549_(look().m_82490_(3));
                vel = look().m_82490_(0.55); // 線を引くように放つ
                sound(pos, SoundEvents.f_12288_, 3f, 0.4f);
            }
            pos = pos.m_82549_(vel);
            // Radius grows 0.1 per tick up to 2.4 + 0.5 * power; with power 1 the cap of 2.9 is
            // reached at t = 25.
            double R = Math.min(2.4 + power * 0.5, 0.4 + t * 0.1);
            hole.at(pos, R, t * 0.15f, 1);
            // The pull reaches 11 + 2 * power, far beyond the visible radius, and samples 6
            // terrain points per tick.
            suck(this, pos, 11 + power * 2, R, 0.55, 6);
            if (t % 5 == 0) {
                for (LivingEntity e : foes(pos, R + 1.8)) {
                    hit(e, 6f + power * 3);
                    DarkTasks.darken(e, 2);
                }
            }
            if (t % 2 == 0) {
                Fx.send(lv, DarkTasks.VOID, pos.f_82479_, pos.f_82480_, pos.f_82481_, 6, R * 2, R * 2, R * 2, -0.2);
            }
            if (t % 12 == 0) {
                sound(pos, SoundEvents.f_11737_, 3f, 0.4f);
            }
            // Keeps going until t reaches 55; that tick ends it with an explosion over whatever
            // was dragged along.
            if (t < 55) {
                return false;
            }
            impact(pos, 6 + power, 2, PURPLE, true);
            hitAll(pos, 8 + power, 22 + power * 12, 1.8, 0.9); // 残った物を爆破
            sound(pos, SoundEvents.f_11913_, 4f, 0.5f);
            sound(pos, SoundEvents.f_215771_, 3f, 0.5f);
            return true;
        }
    }

    // ── ダークハンズ ──
    public static class Hands extends AwBase {
        public Hands(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw);
        }

        @Override
        boolean persistent() {
            return true;
        }

        /**
         * Each entry holds the fist model, its target and the ground point under the target, in
         * that order; the casts in run depend on it.
         */
        final List<Object[]> arms = new ArrayList<>(); // [Fist, target, origin]

        /**
         * Three phases per target: the fist rises from t 0 to 7, holds the target 7 blocks up from
         * t 8 to 21, and slams down from t 22 to 27. From t 28 the fist is removed, and the whole
         * effect returns true at t 30.
         */
        @Override
        boolean run() {
            if (t == 0) {
                List<LivingEntity> ts = targets(player.m_20182_(), 30, 6);
                // With no targets the effect messages the player and finishes on its first tick.
                if (ts.isEmpty()) {
                    tell("message.dorlelia.no_target");
                    return true;
                }
                for (LivingEntity e : ts) {
                    Vec3 o = ground(e.m_20185_(), e.m_20189_(), e.m_20186_());
                    arms.add(new Object[]{fx(new Model.Fist(lv, 7, true)), e, o});
                    Gfx.magicCircle(lv, o, 2.5, 0x6A2AB0, 40);
                }
                sound(player.m_20182_(), SoundEvents.f_215781_, 3f, 0.8f);
            }
            for (Object[] a : arms) {
                LivingEntity e = (LivingEntity) a[1];
                Vec3 o = (Vec3) a[2];
                Model.Fist fist = (Model.Fist) a[0];
                double s = 2.8 + power * 0.5;
                if (t < 8) { // 出現：地面から生える
                    // The fist rises 0.9 per tick from 0.5 to 6.8 above the ground point, hitting
                    // and lifting the target once at t == 6.
                    fist.at(o.m_82520_(0, 0.5 + t * 0.9, 0), AwBase.UP, s, o.m_82520_(0, -1, 0), 1);
                    if (t == 6 && e.m_6084_()) {
                        hit(e, 10 + power * 5);
                        knock(e, new Vec3(0, 0.9, 0));
                    }
                } else if (t < 22) { // 掴む：持ち上げ＋暗化
                    Vec3 top = o.m_82520_(0, 7, 0);
                    fist.at(top, AwBase.UP, s, o.m_82520_(0, -1, 0), 1);
                    // Only holds targets still alive and within 8 blocks of the grip (squared
                    // distance 64). Teleporting each tick and zeroing velocity and fall distance
                    // pins them in place.
                    if (e.m_6084_() && e.m_20238_(top) < 64) {
                        e.m_6021_(top.f_82479_, top.f_82480_ - 0.5, top.f_82481_);
                        e.m_20256_(Vec3.f_82478_);
                        e.f_19789_ = 0;
                    }
                    // Grip damage lands at t = 8, 12, 16 and 20.
                    if (t % 4 == 0 && e.m_6084_()) {
                        hit(e, 3 + power * 1);
                        DarkTasks.darken(e, 3);
                    }
                    Fx.send(lv, DarkTasks.BLACK, top.f_82479_, top.f_82480_, top.f_82481_, 4, 0.6, 0.6, 0.6, 0.02);
                } else if (t < 28) { // 叩きつけ
                    // drop runs 7, 5.6, 4.2, 2.8, 1.4, 0 over t 22 to 27; the fist is drawn no
                    // lower than 0.3. The slam damage and impact land on the last step.
                    double drop = 7 - (t - 22) * 1.4;
                    fist.at(o.m_82520_(0, Math.max(0.3, drop), 0), AwBase.UP.m_82490_(-1), s * 1.1, o.m_82520_(0, drop + 3, 0), 1);
                    if (t == 27) {
                        if (e.m_6084_()) {
                            hit(e, 22 + power * 12);
                            knock(e, new Vec3(0, -1.5, 0));
                            DarkTasks.darken(e, 6);
                        }
                        impact(o.m_82520_(0, 0.5, 0), 4 + power * 0.5f, 2, PURPLE, true);
                        sound(o, SoundEvents.f_11913_, 3f, 0.6f);
                    }
                } else {
                    fist.remove();
                }
            }
            if (t % 6 == 0 && t < 22) {
                sound(player.m_20182_(), SoundEvents.f_144212_, 3f, 0.6f);
            }
            return t >= 30;
        }
    }

    // ── ダークスパイク ──
    public static class Spikes extends AwBase {
        public Spikes(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw);
        }

        @Override
        boolean persistent() {
            return true;
        }

        /**
         * Each entry holds the spike id, base point, tip point and the tick it appeared, in that
         * order; run casts by position.
         */
        final List<Object[]> spikes = new ArrayList<>(); // [id, base, top, start tick]
        /**
         * Origin and flat facing are captured once at t == 0, so the waves run in a fixed line
         * even if the player moves.
         */
        Vec3 o, d;
        Model.Crystal cm;

        /**
         * Emits a wave every 3 ticks for t 0 to 21, eight waves in all. Spike counts per wave are
         * 3, 3, 4, 4, 5, 5, 6, 6, 36 in total. Every tick the spikes are redrawn at their growth
         * stage until the effect returns true at t 64.
         */
        @Override
        boolean run() {
            if (t == 0) {
                o = player.m_20182_();
                d = flat();
                cm = fx(new Model.Crystal(lv, 7));
            }
            if (t % 3 == 0 && t < 24) {
                int wave = t / 3;
                // Each wave lands 4.2 farther out and 1.3 wider; wave 7 is 32.4 blocks ahead with
                // a half-width of 11.1.
                double along = 3 + wave * 4.2, spread = 2 + wave * 1.3;
                int n = 3 + wave / 2;
                // The facing rotated 90 degrees in the horizontal plane gives the sideways axis
                // for spreading the row.
                Vec3 right = new Vec3(-d.f_82481_, 0, d.f_82479_);
                for (int i = 0; i < n; i++) {
                    // Spreads spikes evenly from -spread to +spread, plus Gaussian jitter of about
                    // 0.4.
                    double off = n == 1 ? 0 : (-spread + 2 * spread * i / (n - 1)) + r.m_188583_() * 0.4;
                    Vec3 tip = ground(o.f_82479_ + d.f_82479_ * along + right.f_82479_ * off,
                            o.f_82481_ + d.f_82481_ * along + right.f_82481_ * off, o.f_82480_);
                    // The tip leans 1.5 to 3.5 blocks forward and slightly sideways, and rises 6
                    // to 10 blocks plus 2 per power.
                    Vec3 top = tip.m_82549_(d.m_82490_(1.5 + r.m_188500_() * 2))
                            .m_82549_(right.m_82490_(r.m_188583_() * 0.6))
                            .m_82520_(0, 6.0 + r.m_188500_() * 4 + power * 2, 0);
                    spikes.add(new Object[]{spikes.size(), tip.m_82520_(0, -1, 0), top, t});
                    Fx.send(lv, DarkTasks.BLACK, tip.f_82479_, tip.f_82480_ + 0.2, tip.f_82481_, 8, 0.8, 0.1, 0.8, 0.02);
                    for (LivingEntity e : foes(tip.m_82520_(0, 2, 0), 3.2)) { // 伸びる途中で串刺し
                        // hitOnce limits each entity to one impalement across all waves, even
                        // where later waves overlap it.
                        if (hitOnce.add(e.m_20148_())) {
                            hit(e, 14f + power * 7);
                            knock(e, new Vec3(0, 1.3, 0).m_82549_(d.m_82490_(0.4)));
                            DarkTasks.darken(e, 3);
                        }
                    }
                }
                sound(o.m_82549_(d.m_82490_(along)), SoundEvents.f_144126_, 3f, 0.5f);
                sound(o.m_82549_(d.m_82490_(along)), SoundEvents.f_215778_, 2f, 0.8f);
            }
            for (Object[] s : spikes) {
                int age = t - (int) s[3];
                // Grows over 3 ticks, stays full until age 34, then shrinks to zero by age 39. The
                // last wave starts at t 21, so it vanishes at t 60, before the effect ends at 64.
                double grow = age < 3 ? age / 3.0 : age > 34 ? Math.max(0, 1 - (age - 34) / 5.0) : 1;
                cm.at((int) s[0], (Vec3) s[1], ((Vec3) s[1]).m_165921_((Vec3) s[2], Math.max(0.02, grow)),
                        (0.9 + power * 0.15) * Math.max(0.05, grow), 6, ((int) s[0]) % 3 == 0 ? ((int) s[0]) + 1 : 0, 1);
            }
            return t >= 64;
        }
    }

    // ── エクリプス ──
    public static class Eclipse extends AwBase {
        public Eclipse(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw);
        }

        @Override
        boolean persistent() {
            return true;
        }

        Vec3 c;
        Model.Planet sun;

        /**
         * The sun sits 14 blocks above the ground under the aim point. For 80 ticks it pulls,
         * slows and drains foes within 26 blocks, then detonates and returns true.
         */
        @Override
        boolean run() {
            if (t == 0) {
                Vec3 ga = aim(40);
                c = ground(ga.f_82479_, ga.f_82481_, ga.f_82480_).m_82520_(0, 14, 0); // 天に太陽
                sun = fx(new Model.Planet(lv, 7));
                sound(c, SoundEvents.f_11738_, 5f, 0.4f);
            }
            // Radius grows 0.2 per tick up to 5 + power; with power 1 the cap of 6 is reached at t
            // = 28.
            double R = Math.min(5 + power, 0.5 + t * 0.2);
            sun.at(c, R, t * 0.03, 0.45, 1);
            if (t % 10 == 0) {
                MeshFx.ring(lv, c, AwBase.UP, (float) R * 1.4f, (float) R * 4f, 0.2f, 10, PURPLE);
            }
            if (t < 80) {
                for (LivingEntity e : foes(c, 26)) {
                    Vec3 to = c.m_82546_(mid(e));
                    // Halves each foe's current velocity and adds a slight pull toward the sun
                    // plus 0.12 upward, so victims drift and hang near it.
                    knock(e, e.m_20184_().m_82490_(0.5).m_82549_(to.m_82541_().m_82490_(0.18)).m_82520_(0, 0.12, 0));
                    e.f_19789_ = 0;
                    // The 40-tick effect is reapplied every tick, so it lasts until 40 ticks after
                    // the pull ends.
                    e.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 40, 0, false, false));
                    if (t % 10 == 0) {
                        // Every 10 ticks the player heals 35% of the damage hit reports. For
                        // example, 6 damage heals 2.1.
                        float d = hit(e, 4f + power * 2);
                        player.m_5634_(d * 0.35f);
                        MeshFx.beam(lv, 0, mid(e), c, 0.12f, 8, 0xFF8A40FF, 1);
                    }
                }
                if (t % 2 == 0) {
                    Fx.send(lv, DarkTasks.VOID, c.f_82479_, c.f_82480_, c.f_82481_, 6, R * 2.5, R * 2.5, R * 2.5, -0.15);
                }
                if (t % 16 == 0) {
                    sound(c, SoundEvents.f_215750_, 3f, 0.4f);
                }
                return false;
            }
            cataclysm(c, 8 + power, 2, PURPLE);
            // The final hitAll uses a negative last argument, driving victims down into the ground
            // under the sun.
            hitAll(c, 9 + power, 30 + power * 16, 1.2, -1.4); // 直下にめり込ませる
            sound(c, SoundEvents.f_11913_, 6f, 0.4f);
            sound(c, SoundEvents.f_215771_, 5f, 0.5f);
            return true;
        }
    }

    // ── ワールドイーター ──
    public static class WorldEater extends AwBase {
        public WorldEater(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw);
        }

        @Override
        boolean persistent() {
            return true;
        }

        /**
         * GROW is the tick count over which the hole grows; EAT is the tick of the detonation.
         */
        static final int GROW = 30, EAT = 100;
        Vec3 c;
        double R;
        Model.Orb hole;

        /**
         * The hole sits 12 blocks above the ground under the aim point. It pulls within R = 32 + 6
         * * power until t 100, detonates on that tick, and returns true from t 104.
         */
        @Override
        boolean run() {
            budget = 5000;
            if (t == 0) {
                Vec3 ga = aim(60);
                c = ground(ga.f_82479_, ga.f_82481_, ga.f_82480_).m_82520_(0, 12, 0);
                R = 32 + power * 6;
                hole = fx(new Model.Orb(lv, 7, -1, 1f));
                Big.announce(lv, "message.dorlelia.aw_world_eater", ChatFormatting.DARK_PURPLE);
                sound(c, SoundEvents.f_11860_, 8f, 0.5f);
            }
            // During growth the radius goes from 0.5 toward 10 (5.25 at t = 15); afterwards it
            // wobbles between 9.6 and 10.4.
            double cur = t < GROW ? 0.5 + 9.5 * t / GROW : 10 + Math.sin(t * 0.3) * 0.4;
            if (t < EAT) {
                hole.at(c, cur, t * 0.08f, 1);
                // Terrain sampling rises from 10 to 30 points per tick once growth ends.
                suck(this, c, R, cur, 0.7, t < GROW ? 10 : 30);
                if (t % 5 == 0) {
                    for (LivingEntity e : foes(c, cur + 3)) {
                        hit(e, 8f + power * 4);
                        DarkTasks.darken(e, 4);
                    }
                }
                if (t % 8 == 0) {
                    MeshFx.ring(lv, c, AwBase.UP, (float) R, (float) cur, 0.15f, 8, 0xC08A40FF);
                }
                if (t % 3 == 0) {
                    Fx.send(lv, DarkTasks.BLACK, c.f_82479_, c.f_82480_, c.f_82481_, 14, R * 0.5, R * 0.3, R * 0.5, -0.5);
                }
                if (t % 20 == 0) {
                    sound(c, SoundEvents.f_215762_, 8f, 0.4f);
                    Big.shakeAll(lv, c, 120, 3f, 20);
                }
                return false;
            }
            // Runs exactly once; ticks 101 to 103 do nothing but wait out the final return.
            if (t == EAT) { // 過剰演出へ雪崩れる
                hole.remove();
                ultimate(c, (float) R * 0.5f, 2, PURPLE);
                MeshFx.shock(lv, c, 2, (float) R * 2.5f, 24, PURPLE);
                MeshFx.ring(lv, c.m_82492_(0, 8, 0), AwBase.UP, 2, (float) R * 3f, 0.25f, 22, -1);
                Gfx.flash(lv, c, R, 0xD0A0FF);
                Big.shakeAll(lv, c, 180, 16f, 35);
                sound(c, SoundEvents.f_11913_, 12f, 0.3f);
                sound(c, SoundEvents.f_215771_, 10f, 0.4f);
                for (LivingEntity e : foes(c, R * 1.2)) {
                    hit(e, 80f + power * 40);
                    DarkTasks.darken(e, 8);
                    knock(e, mid(e).m_82546_(c).m_82541_().m_82490_(3).m_82520_(0, 1.2, 0));
                }
                // Throws up to 40 block states from the player's swallowed queue, newest first,
                // stopping as soon as it is empty.
                for (int i = 0; i < 40; i++) { // 飲み込んだものを総力投擲
                    // Random directions biased upward by taking the absolute vertical Gaussian at
                    // 0.6 scale, at speeds of 1 to 2.5.
                    Vec3 dir = new Vec3(r.m_188583_(), Math.abs(r.m_188583_()) * 0.6, r.m_188583_()).m_82541_().m_82490_(1 + r.m_188500_() * 1.5);
                    // A player with no queue gets a fresh empty deque, so pollLast returns null
                    // and the loop breaks at once.
                    var q = DarkTasks.SWALLOWED.getOrDefault(player.m_20148_(), new ArrayDeque<>());
                    BlockState st = q.pollLast();
                    if (st == null) {
                        break;
                    }
                    rock(c.m_82549_(dir.m_82490_(2)), st, dir);
                }
                // The crater and the shockwave are queued as separate tasks centred on the ground
                // below the hole, scaled from R.
                QuakeTasks.add(new Big.Crater(lv, player, ground(c.f_82479_, c.f_82481_, c.f_82480_), R * 0.45, R * 0.3, 6, 0.05f, null, 0));
                QuakeTasks.add(new Shockwave(lv, player, ground(c.f_82479_, c.f_82481_, c.f_82480_), R * 0.5, R * 3.0, 1.3f));
            }
            return t >= EAT + 4;
        }
    }
}
