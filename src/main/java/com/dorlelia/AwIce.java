/*
 * Builds six ice area attacks as tick-driven tasks for QuakeTasks: create maps an id to one of six
 * AwBase subclasses. Each subclass's run() reads the inherited counter t and does its one-time
 * setup when t is 0. It keeps aim points, models and per-projectile arrays in fields between
 * calls, and returns true to report that it has finished. The shared helpers freeze and shatter
 * supply the common slow and burst effects. The power value pw scales sizes, damage and durations.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public final class AwIce {
    /**
     * Packed colour int passed as the tint to impact, bird meshes, ultimate and shatter's impact
     * call.
     */
    static final int ICE = 0xFFD8F4FF;

    private AwIce() {}

    /**
     * Only 0 to 4 are matched, so any other int, including negatives, yields GlacierFall, and
     * every id produces a task.
     */
    static QuakeTasks.Task create(int id, ServerLevel lv, LivingEntity p, float pw) {
        return switch (id) {
            case 0 -> new SpearStorm(lv, p, pw);
            case 1 -> new Flock(lv, p, pw);
            case 2 -> new GlacierWall(lv, p, pw);
            case 3 -> new Coffin(lv, p, pw);
            case 4 -> new Blizzard(lv, p, pw);
            default -> new GlacierFall(lv, p, pw);
        };
    }

    /**
     * Takes the larger of the current m_146888_ value and ticks + 140, so this call never lowers
     * it. For example, ticks 60 keeps a current 300 and raises a current 0 to 200. It then adds
     * the effect for ticks duration at amplifier 3.
     */
    static void freeze(LivingEntity t, int ticks) {
        t.m_146917_(Math.max(t.m_146888_(), ticks + 140));
        t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 3));
    }

    /**
     * Radii of 2.5 and up go through a.impact, whose last flag is set only from 3.5 up; smaller
     * radii use MeshFx.toon instead. Particle spreads scale with r, and the pitch is 0.6 plus a
     * random term times 0.3.
     */
    static void shatter(AwBase a, Vec3 c, float r) {
        if (r >= 2.5f) a.impact(c, r, 4, ICE, r >= 3.5f);
        else MeshFx.toon(a.lv, c, r, 18, 4);
        Fx.send(a.lv, Fx.CRACK, c.f_82479_, c.f_82480_, c.f_82481_, 12, r * 0.4, r * 0.4, r * 0.4, 0.2);
        Fx.send(a.lv, ParticleTypes.f_175821_, c.f_82479_, c.f_82480_, c.f_82481_, 14, r * 0.5, r * 0.5, r * 0.5, 0.05);
        a.sound(c, SoundEvents.f_11983_, 2f, 0.6f + a.r.m_188501_() * 0.3f);
    }

    // --- 0 槍雨 ---------------------------------------------------------
    public static class SpearStorm extends AwBase {
        /**
         * Aim point fixed at t 0 with range 45; every later spear scatters around it.
         */
        Vec3 c;
        // each entry: {rod model, start, target, age (-1 once finished)}
        final List<Object[]> spears = new ArrayList<>();

        public SpearStorm(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean persistent() { return true; }

        @Override
        boolean run() {
            if (t == 0) {
                c = aim(45);
                sound(c, SoundEvents.f_144243_, 4f, 0.5f);
            }
            // Spawning runs while t < wave / 2. For power 1, wave is 40, so two spears spawn on
            // each of ticks 0 to 19, giving 40 spears.
            int wave = 30 + (int)(10f * power);
            if (t < wave / 2) {
                for (int i = 0; i < 2; i++) {
                    // A spear aims at the nearest entity within 10 of c only when one exists and
                    // the random boolean is true; otherwise it aims at a gaussian scatter around
                    // c.
                    LivingEntity e = nearest(c, 10, null);
                    Vec3 aim = (e != null && r.m_188499_()) ? e.m_20182_()
                            : c.m_82520_(r.m_188583_() * 5, 0, r.m_188583_() * 5);
                    Vec3 tgt = ground(aim.f_82479_, aim.f_82481_, c.f_82480_);
                    // The start point is raised well above the target and shifted sideways, so
                    // each spear falls at a slant.
                    Vec3 st = tgt.m_82520_(r.m_188583_() * 4, 26 + r.m_188500_() * 8, r.m_188583_() * 4);
                    spears.add(new Object[]{fx(new Model.Rod(lv, 5, 5)), st, tgt, 0});
                }
            }
            boolean live = false;
            for (Object[] sp : spears) {
                // Age drives each spear's life. k reaches 1 at age 6, so the impact fires exactly
                // once at age 6. The rod lingers through age 12, then its age becomes -1 and its
                // model is removed. Finished entries stay in the list and are skipped.
                int p = (int) sp[3];
                if (p < 0) continue;
                live = true;
                Vec3 st = (Vec3) sp[1], tgt = (Vec3) sp[2];
                double k = Math.min(1.0, (p + 1) / 7.0);
                Vec3 pos = st.m_165921_(tgt, k);
                Vec3 dir = tgt.m_82546_(st).m_82541_();
                ((Model.Rod) sp[0]).at(pos.m_82546_(dir.m_82490_(6)), pos, 0.5 + 0.08 * power, 1);
                if (k >= 1) {
                    if (p == 6) {
                        shatter(this, tgt.m_82520_(0, 0.6, 0), 2.6f);
                        for (LivingEntity e : foes(tgt.m_82520_(0, 1, 0), 3.2)) {
                            hit(e, 8 + 5 * power);
                            freeze(e, 60);
                        }
                    }
                    sp[3] = p >= 12 ? -1 : p + 1;
                    if ((int) sp[3] < 0) ((Model.Rod) sp[0]).remove();
                } else sp[3] = p + 1;
            }
            // live only counts spears processed this tick, so the task ends on the first tick
            // after spawning stops on which no spear remains active.
            return !live && t > wave / 2;
        }
    }

    // --- 1 冰鳥群 -------------------------------------------------------
    public static class Flock extends AwBase {
        // each entry: {model id, position, velocity, target UUID, alive}
        final List<Object[]> birds = new ArrayList<>();
        /**
         * UUIDs already claimed, so birds first spread over distinct targets. The set is never
         * cleared, so once all nearby foes are claimed, birds fall back to the plain nearest one.
         */
        final Set<UUID> chosen = new HashSet<>();

        public Flock(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean persistent() { return true; }

        @Override
        boolean run() {
            if (t == 0) {
                for (int k = 0; k < 5; k++) {
                    // k 0 to 4 gives yaw offsets -0.8 to 0.8 in steps of 0.4, a five-bird fan.
                    double yaw = (k - 2) * 0.4;
                    Vec3 lk = look();
                    // Rotates the look vector's horizontal part by yaw, fixes y at 0.25, then
                    // normalises.
                    Vec3 vel = new Vec3(lk.f_82479_ * Math.cos(yaw) - lk.f_82481_ * Math.sin(yaw), 0.25,
                            lk.f_82479_ * Math.sin(yaw) + lk.f_82481_ * Math.cos(yaw)).m_82541_();
                    // The model id ORs a random low 24 bits under a 0x5f000000 prefix.
                    birds.add(new Object[]{0x5f000000 | r.m_188503_(0xffffff),
                            eye().m_82549_(vel.m_82490_(2)), vel.m_82490_(1), null, true});
                }
                sound(player.m_20182_(), SoundEvents.f_12230_, 4f, 1.4f);
                sound(player.m_20182_(), SoundEvents.f_144243_, 4f, 0.6f);
            }
            boolean live = false;
            for (Object[] b : birds) {
                if (!(boolean) b[4]) continue;
                live = true;
                Vec3 pos = (Vec3) b[1];
                Vec3 vel = (Vec3) b[2];
                // The target is looked up by UUID every tick, and a lookup that finds nothing
                // forces a new choice.
                LivingEntity tgt = b[3] == null ? null : (LivingEntity) lv.m_8791_((UUID) b[3]);
                if (tgt == null || !tgt.m_6084_()) {
                    tgt = nearest(pos, 34, chosen);
                    if (tgt == null) tgt = nearest(pos, 34, null);
                    if (tgt != null) { b[3] = tgt.m_20148_(); chosen.add(tgt.m_20148_()); }
                }
                // Steering starts after tick 3, so birds first fly straight out of the fan.
                // Velocity is not renormalised: when it is aligned with the target, speed settles
                // where v = 0.78v + 0.286, that is about 1.3 per tick.
                if (tgt != null && t > 3) {
                    Vec3 want = tgt.m_20182_().m_82520_(0, tgt.m_20206_() * 0.5, 0).m_82546_(pos).m_82541_();
                    vel = vel.m_82490_(0.78).m_82549_(want.m_82490_(0.28600000000000003));
                }
                Vec3 np = pos.m_82549_(vel);
                MeshFx.bird(lv, (int) b[0], np, vel, vel, 1.3f + 0.2f * power, 4, ICE);
                Fx.send(lv, ParticleTypes.f_175821_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 3, 0.4, 0.3, 0.4, 0.01);
                b[1] = np;
                b[2] = vel;
                // A bird bursts on coming within 1.6 of a foe, when the block state at np fails
                // the m_60795_ check, or after tick 80 regardless.
                if (!foes(np, 1.6).isEmpty() || !lv.m_8055_(BlockPos.m_274446_(np)).m_60795_() || t > 80) {
                    shatter(this, np, 2.6f);
                    for (LivingEntity e : foes(np, 3.2)) { hit(e, 14 + 8 * power); freeze(e, 100); }
                    // In the 3×3 below the burst, f_49990_ blocks become f_50449_, placed with
                    // flag 3.
                    for (int dx = -1; dx <= 1; dx++)
                        for (int dz = -1; dz <= 1; dz++) {
                            BlockPos bp = BlockPos.m_274561_(np.f_82479_ + dx, np.f_82480_ - 1, np.f_82481_ + dz);
                            if (lv.m_8055_(bp).m_60713_(Blocks.f_49990_)) lv.m_7731_(bp, Blocks.f_50449_.m_49966_(), 3);
                        }
                    b[4] = false;
                }
            }
            // Ends once every bird has burst.
            return !live;
        }
    }

    // --- 2 冰牆 ---------------------------------------------------------
    public static class GlacierWall extends AwBase {
        /**
         * dir is the flat facing and side runs across it; c sits 4 blocks ahead of the player.
         */
        Vec3 c, dir, side;
        int W, H;

        public GlacierWall(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean persistent() { return true; }

        @Override
        boolean run() {
            // Re-set to 6000 on every tick, not only at setup.
            budget = 6000;
            if (t == 0) {
                dir = flat();
                side = side();
                c = player.m_20182_().m_82549_(dir.m_82490_(4));
                // For power 1, W is 19, so the wall spans 39 columns, and H is 14.
                W = 16 + (int)(3f * power);
                H = 12 + (int)(2f * power);
                sound(c, SoundEvents.f_11986_, 4f, 0.5f);
            }
            // One layer rises per tick, so the wall grows for H ticks, two blocks deep.
            if (t < H) {
                for (int x = -W; x <= W; x++) {
                    for (int d = 0; d < 2; d++) {
                        Vec3 g = c.m_82549_(side.m_82490_(x)).m_82549_(dir.m_82490_(d));
                        Vec3 p = ground(g.f_82479_, g.f_82481_, c.f_82480_);
                        // The cubic falloff lowers the edges and the sine ripple scales heights by
                        // 0.8 to 1.0. At x = 0 the height is 0.8H. At x = W = 19 the factor is 1 -
                        // (19/20)^3 ≈ 0.14, times the ripple.
                        double h = H * (1 - Math.pow(Math.abs(x) / (W + 1.0), 3))
                                * (0.8 + 0.2 * Math.sin(x * 1.7));
                        // Cells where (x + t) is a multiple of 5 get f_50568_; the rest get
                        // f_50354_.
                        if (t < h) place(BlockPos.m_274561_(p.f_82479_, p.f_82480_ + t, p.f_82481_),
                                (x + t) % 5 == 0 ? Blocks.f_50568_.m_49966_() : Blocks.f_50354_.m_49966_());
                    }
                }
                for (LivingEntity e : foes(c, W + 2)) {
                    Vec3 rel = e.m_20182_().m_82546_(c);
                    // Only foes in the wall's slab count: within 3 along dir and W + 1 along side.
                    if (Math.abs(rel.m_82526_(dir)) > 3 || Math.abs(rel.m_82526_(side)) > W + 1) continue;
                    // hitOnce limits damage and freezing to one time per foe, but the knock
                    // repeats on every rising tick.
                    if (hitOnce.add(e.m_20148_())) {
                        hit(e, 12 + 7 * power);
                        freeze(e, 80);
                    }
                    knock(e, dir.m_82490_(1.4).m_82520_(0, 0.7, 0));
                }
                if (t % 2 == 0) sound(c, SoundEvents.f_11986_, 3f, 0.6f + t * 0.04f);
                Fx.send(lv, ParticleTypes.f_175821_, c.f_82479_, c.f_82480_ + t, c.f_82481_, 20, W * 0.6, 0.5, 1, 0.05);
                return false;
            }
            // A single ring fires on the tick the wall finishes rising.
            if (t == H) MeshFx.ring(lv, c.m_82520_(0, 0.3, 0), UP, 1, W * 1.3f, 0.2f, 12, 0xF0D8F4FF);
            // The wall stands until t reaches 400, then all placed blocks are cleared.
            if (t >= 400) {
                Fx.send(lv, ParticleTypes.f_123796_, c.f_82479_, c.f_82480_ + H * 0.5, c.f_82481_, 30, W * 0.5, H * 0.4, 1, 0.02);
                clearPlaced(0, null);
                sound(c, SoundEvents.f_11983_, 3f, 0.5f);
                return true;
            }
            return false;
        }
    }

    // --- 3 冰棺 ---------------------------------------------------------
    public static class Coffin extends AwBase {
        LivingEntity tgt;
        Vec3 at;

        public Coffin(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean persistent() { return true; }

        @Override
        boolean run() {
            budget = 3000;
            if (t == 0) {
                // With no target within 30, the task reports and ends on its first tick.
                tgt = aimed(30);
                if (tgt == null) { tell("message.dorlelia.no_target"); return true; }
                at = tgt.m_20182_();
                MeshFx.beam(lv, 0, eye(), at.m_82520_(0, 1, 0), 0.2f, 8, ICE, 0);
                sound(at, SoundEvents.f_11986_, 4f, 0.6f);
                // The shell's half-width comes from m_20205_ halved, rounded up, plus 1; its
                // height comes from m_20206_ rounded up, plus 1.
                int hw = (int) Math.ceil(tgt.m_20205_() / 2f) + 1;
                int hh = (int) Math.ceil(tgt.m_20206_()) + 1;
                BlockPos bp = tgt.m_20183_();
                for (int x = -hw; x <= hw; x++)
                    for (int y = -1; y <= hh; y++)
                        for (int z = -hw; z <= hw; z++) {
                            // Only shell cells are placed: the x and z faces at ±hw, the floor at
                            // y -1 and the lid at y hh. The inside stays open for the target.
                            if (Math.abs(x) == hw || Math.abs(z) == hw || y == -1 || y == hh) {
                                // Java's remainder gives 0 for negative multiples of 3 too, so the
                                // pattern holds on both sides of the origin.
                                place(bp.m_7918_(x, y, z), (x + y + z) % 3 == 0
                                        ? Blocks.f_50354_.m_49966_() : Blocks.f_50126_.m_49966_());
                            }
                        }
                freeze(tgt, 60);
            }
            // Bursts when the target is gone, fails m_6084_, or 40 ticks pass. The direct hit
            // applies only while the target still passes that check, while hitAll reaches everyone
            // near the top.
            if (tgt == null || !tgt.m_6084_() || t >= 40) {
                Vec3 top = at.m_82520_(0, 1, 0);
                clearPlaced(0.9f, top);
                shatter(this, top, 4f + power);
                Gfx.flash(lv, top, 5, 0xE8F6FF);
                if (tgt != null && tgt.m_6084_()) {
                    hit(tgt, 34 + 18 * power);
                    knock(tgt, flat().m_82490_(1.6).m_82520_(0, 0.7, 0));
                }
                hitAll(top, 4, 10 + 5 * power, 1, 0.4);
                return true;
            }
            // Pins the target every tick: it is moved back if it drifts more than 0.4, its
            // velocity is zeroed and f_19864_ is set.
            if (tgt.m_20182_().m_82554_(at) > 0.4) tgt.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
            tgt.m_20334_(0, 0, 0);
            tgt.f_19864_ = true;
            if (t % 5 == 0) Fx.send(lv, ParticleTypes.f_175821_, at.f_82479_, at.f_82480_ + 1, at.f_82481_, 6, 0.8, 1, 0.8, 0.01);
            return false;
        }
    }

    // --- 4 暴雪 ---------------------------------------------------------
    public static class Blizzard extends AwBase {
        Vec3 pos, dir;
        /**
         * A fixed per-instance id, so each tick's tornado call passes the same id.
         */
        final int id = 0x60000000 | (int) (Math.random() * 0xffffff);

        public Blizzard(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean persistent() { return true; }

        @Override
        boolean run() {
            if (t == 0) {
                dir = flat();
                pos = player.m_20182_().m_82549_(dir.m_82490_(4));
                sound(pos, SoundEvents.f_11886_, 4f, 0.6f);
            }
            // Advances 0.45 per tick along dir, snapping to ground from the last height.
            pos = ground(pos.f_82479_ + dir.f_82479_ * 0.45, pos.f_82481_ + dir.f_82481_ * 0.45, pos.f_82480_);
            float ins = 3.5f + power;
            MeshFx.tornado(lv, id, pos, dir.m_82490_(0.45), ins, 16 + 3 * power, 4, 0xE6F0F8FF);
            Fx.send(lv, ParticleTypes.f_175821_, pos.f_82479_, pos.f_82480_ + 4, pos.f_82481_, 12, ins, 4, ins, 0.1);
            if (t % 3 == 0) Fx.send(lv, ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 4, ins, 1, ins, 0.05);
            for (LivingEntity e : foes(pos.m_82520_(0, 4, 0), ins * 2.4)) {
                // to is the horizontal pull toward the centre and sw a perpendicular swirl of
                // 0.35. The inward pull of 0.35 applies only beyond 1.5, and the lift is 0.25
                // inside radius ins, else 0.05. Half the foe's existing velocity is kept.
                Vec3 to = pos.m_82546_(e.m_20182_()).m_82542_(1, 0, 1);
                double dist = to.m_82553_();
                Vec3 sw = new Vec3(-to.f_82481_, 0, to.f_82479_).m_82541_().m_82490_(0.35);
                knock(e, e.m_20184_().m_82490_(0.5)
                        .m_82549_(to.m_82541_().m_82490_(dist > 1.5 ? 0.35 : 0))
                        .m_82549_(sw)
                        .m_82520_(0, dist < ins ? 0.25 : 0.05, 0));
                freeze(e, 40);
                // Freeze refreshes every tick, but damage lands only every 8 ticks.
                if (t % 8 == 0) hit(e, 4 + 2 * power);
            }
            for (int x = -3; x <= 3; x++)
                for (int z = -3; z <= 3; z++) {
                    BlockPos bp = BlockPos.m_274561_(pos.f_82479_ + x, pos.f_82480_ - 1, pos.f_82481_ + z);
                    // A 7×7 under the storm converts f_49990_ blocks, but only those whose fluid
                    // state passes m_76170_.
                    if (lv.m_8055_(bp).m_60713_(Blocks.f_49990_) && lv.m_8055_(bp).m_60819_().m_76170_())
                        lv.m_7731_(bp, Blocks.f_50449_.m_49966_(), 3);
                }
            if (t % 10 == 0) sound(pos, SoundEvents.f_11886_, 3f, 0.5f);
            // Lasts 80 + 20·power ticks, for example 100 at power 1.
            return t >= 80 + 20 * power;
        }
    }

    // --- 5 冰河隕落 -----------------------------------------------------
    public static class GlacierFall extends AwBase {
        /**
         * Ticks of descent; impact happens on tick FALL itself.
         */
        static final int FALL = 34;
        Model.Crystal rock, spikeM;
        Vec3 c, from;
        // each entry: {base, direction, (length, 0, 0)}
        final List<Vec3[]> spikePos = new ArrayList<>();

        public GlacierFall(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean persistent() { return true; }

        @Override
        boolean run() {
            budget = 6000;
            // Radius R, for example 13.5 at power 1, sizes the rock, the blast, the crater and the
            // spikes.
            double R = 11 + 2.5 * power;
            if (t == 0) {
                Vec3 a = aim(60);
                c = ground(a.f_82479_, a.f_82481_, a.f_82480_);
                // The rock starts 20 blocks behind along the flat facing and 60 up.
                from = c.m_82520_(-flat().f_82479_ * 20, 60, -flat().f_82481_ * 20);
                rock = fx(new Model.Crystal(lv, 5));
                spikeM = fx(new Model.Crystal(lv, 5));
                Big.announce(lv, "message.dorlelia.aw_glacier_fall", ChatFormatting.AQUA);
                sound(c, SoundEvents.f_215772_, 6f, 0.8f);
            }
            if (t < FALL) {
                // k² eases in, so the rock accelerates. At t = FALL - 1, k is 1 and the rock sits
                // at 0.6R above c.
                double k = (t + 1.0) / FALL;
                Vec3 p = from.m_165921_(c.m_82520_(0, R * 0.6, 0), k * k);
                rock.at(0, p.m_82520_(0, R * 1.6, 0), p.m_82520_(0, -R * 1.1, 0), R * 0.75, 6, 4, 1);
                Fx.send(lv, ParticleTypes.f_175821_, p.f_82479_, p.f_82480_, p.f_82481_, 20, R, R, R, 0.1);
                if (t % 2 == 0) Fx.send(lv, ParticleTypes.f_123796_, p.f_82479_, p.f_82480_ + R, p.f_82481_, 4, R * 0.6, 1, R * 0.6, 0.02);
                if (t % 6 == 0) MeshFx.ring(lv, c.m_82520_(0, 0.3, 0), UP, (float) R * 2.5f, (float) R * 0.6f, 0.15f, 8, 0xC0D8F4FF);
                Big.shakeAll(lv, c, 100, 1 + t * 0.1f, 4);
                return false;
            }
            if (t == FALL) {
                rock.remove();
                shatter(this, c.m_82520_(0, 2, 0), (float) R);
                ultimate(c.m_82520_(0, 2, 0), (float) R, 4, ICE);
                MeshFx.shock(lv, c, 1f, (float) R * 4f, 24, 0xF0E8F6FF);
                Gfx.flash(lv, c.m_82520_(0, 3, 0), 20, 0xE8F6FF);
                QuakeTasks.add(new Big.Crater(lv, player, c, R * 1.1, R * 0.5, 10, 0.2f,
                        Blocks.f_50354_.m_49966_(), 0));
                for (LivingEntity e : foes(c, R * 3)) {
                    // Damage falls off linearly to half at distance R·3: at power 1, a foe at c
                    // takes 110 and one at the edge takes 55.
                    hit(e, (float) ((70 + 40 * power) * (1 - 0.5 * e.m_20182_().m_82554_(c) / (R * 3))));
                    freeze(e, 160);
                    knock(e, e.m_20182_().m_82546_(c).m_82541_().m_82490_(1.8).m_82520_(0, 1, 0));
                }
                Big.shakeAll(lv, c, 160, 10, 30);
                sound(c, SoundEvents.f_11913_, 10f, 0.5f);
                sound(c, SoundEvents.f_11983_, 10f, 0.4f);
                for (int i = 0; i < 40; i++) {
                    double a = r.m_188500_() * Math.PI * 2;
                    double d = R * (0.6 + r.m_188500_() * 1.8);
                    Vec3 g = ground(c.f_82479_ + Math.cos(a) * d, c.f_82481_ + Math.sin(a) * d, c.f_82480_);
                    Vec3 out = new Vec3(Math.cos(a) * 0.5, 1, Math.sin(a) * 0.5).m_82541_();
                    // Each spike stores its base, its outward tilt, and its random length in the x
                    // of a third vector.
                    spikePos.add(new Vec3[]{g, out, new Vec3(5 + r.m_188500_() * 10 + power * 3, 0, 0)});
                }
            }
            // Age is 0 on the impact tick. Spikes grow over ages 0 to 3 (scale 0.25 at age 0),
            // hold full size through 90, shrink to 0.125 by age 97, and the task ends at 98.
            int age = t - FALL;
            for (int i = 0; i < spikePos.size(); i++) {
                Vec3[] s = spikePos.get(i);
                double len = s[2].f_82479_;
                double sc = age < 4 ? (age + 1) / 4.0 : (age < 90 ? 1 : Math.max(0, 1 - (age - 90) / 8.0));
                spikeM.at(i, s[0].m_82546_(s[1]), s[0].m_82549_(s[1].m_82490_(len * sc)),
                        0.6 + len * 0.09, 6, i % 3 == 0 ? i + 1 : 0, 1);
                // Spikes deal damage only once, at age 2, around each spike's midpoint.
                if (age == 2) {
                    for (LivingEntity e : foes(s[0].m_82549_(s[1].m_82490_(len * 0.5)), 2.2)) {
                        hit(e, 16 + 8 * power);
                        knock(e, s[1].m_82490_(1.2));
                    }
                }
            }
            return age >= 98;
        }
    }
}
