/*
 * Lightning skill effects, each an FTask subclass whose run() reads the inherited step counter t
 * and returns true once its last phase has played. Most tasks split work by t: early steps build
 * up with beams, domes or growing clouds, a single step fires the bolts, blast and shake, and
 * later steps only spray particles until the end test passes. Shared helpers from FTask (arc,
 * bolt, hit, blast, carve, sound) and the Fx and MeshFx calls do all world and client output, so
 * these classes only choose positions, radii and timing.
 */
package com.dorlelia;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public final class LightningTasks {
    /**
     * Three shared particle styles reused across the tasks: WHITE marks the first of each triple
     * of arcs, VOLT the rest and the Kari and Raigo crackle, STORM the cloud layers.
     */
    static final ParticleOptions VOLT = FTask.dust(0.55f, 0.9f, 1.0f, 2.2f);
    static final ParticleOptions WHITE = FTask.dust(0.95f, 0.98f, 1.0f, 3.0f);
    static final ParticleOptions STORM = FTask.dust(0.22f, 0.22f, 0.28f, 4f);

    // ============ 電牙疾走 — 落雷矛衝刺 + 主雷自爆 ============
    public static class Sango extends FTask {
        final Vec3 origin, dir; final double len;
        /**
         * origin and dir are fixed at cast time, so the charge runs along a straight line even if
         * the caster turns afterwards.
         */
        public Sango(ServerLevel l, LivingEntity p, float pw) {
            super(l, p, pw); dir = p.m_20154_(); origin = p.m_146892_().m_82549_(dir.m_82490_(1.5));
            len = 50 + 30 * pw;
        }
        @Override
        boolean run() {
            if (t == 0) { sound(origin, SoundEvents.f_12090_, 4, 1.4f); sound(origin, SoundEvents.f_12521_, 4, 0.8f); }
            // The line of length len is split into four equal segments, one per step; with pw = 1,
            // len = 80 and step t covers 20t to 20(t+1), so t = 3 reaches the far end.
            double s0 = len * t / 4, s1 = Math.min(len, len * (t + 1) / 4);
            for (int k = 0; k < 3; k++) arc(origin.m_82549_(dir.m_82490_(s0)), origin.m_82549_(dir.m_82490_(s1)), k == 0 ? WHITE : VOLT);
            // Samples every 2 units, so each segment of 20 makes ten hit calls pushing targets
            // along dir with a small upward lift.
            for (double s = s0; s < s1; s += 2) {
                Vec3 q = origin.m_82549_(dir.m_82490_(s));
                Fx.send(lv, ParticleTypes.f_175830_, q.f_82479_, q.f_82480_, q.f_82481_, 6, 1.2, 1.2, 1.2, 0.3);
                hit(q, 3.0 + 1.5 * power, 18 + 18 * power, dir.m_82490_(1.4).m_82520_(0, 0.4, 0), 4);
            }
            // A side bolt drops midway along the line on the second step only.
            if (t == 1) bolt(origin.m_82549_(dir.m_82490_(len * 0.5)).f_82479_, origin.m_82549_(dir.m_82490_(len * 0.5)).f_82481_, origin.f_82480_, true);
            // The end bolt and explosion are placed at the full length, not the last sample point,
            // and returning true here ends the task after exactly four steps.
            if (t >= 3) {
                Vec3 end = origin.m_82549_(dir.m_82490_(len));
                bolt(end.f_82479_, end.f_82481_, end.f_82480_, false);
                Fx.explode(lv, player, end.f_82479_, end.f_82480_, end.f_82481_, 2.5f + power, false, Level.ExplosionInteraction.TNT);
                Fx.shake(lv, origin, 40, 3f, 8);
                return true;
            }
            return false;
        }
    }

    // ============ El Thor — 雷神落臨：三層柱 + 中心爆坑 ============
    public static class ElThor extends FTask {
        final Vec3 c;
        public ElThor(ServerLevel l, LivingEntity p, Vec3 c, float pw) { super(l, p, pw); this.c = c; }
        @Override
        boolean run() {
            // With power 1, R = 5; the eight side bolts then land on a ring of radius 7.5 around
            // c.
            double R = 3.0f + 2.0f * power;
            // Descent phase for t = 0 to 19: the outer beam widens with t and its lower end drops
            // 2 per step, reaching y + 42 at t = 19; both beams use identity-based ids so each
            // step replaces the same two meshes.
            if (t < 20) {
                double y = 80 - t * 2;                  // 天降柱從 y+80 降到中心
                MeshFx.beam(lv, System.identityHashCode(this), c.m_82520_(0, 80, 0), c.m_82520_(0, y, 0), (float) R * (0.5f + t * 0.04f), 3, 0xFFBFEFFF, 0);
                MeshFx.beam(lv, System.identityHashCode(this) + 1, c.m_82520_(0, y, 0), c, (float) R * 0.18f, 3, 0xFF8FE9FF, 1);
                if (t % 3 == 0) Fx.send(lv, VOLT, c.f_82479_, c.f_82480_ + y, c.f_82481_, 10, R, 1, R, 0.1);
                if (t % 5 == 0) { sound(c, SoundEvents.f_11736_, 6, 1.6f); Fx.shake(lv, c, 50, 1f + t * 0.15f, 5); }
                if (t == 0) sound(c, SoundEvents.f_215772_, 6, 1.4f);
                return false;
            }
            // Impact happens on exactly one step; steps 21 to 35 only repeat the lightning
            // particles below before the task ends.
            if (t == 20) {
                // 落雷：先 8 道副雷圍繞，再主雷
                for (int i = 0; i < 8; i++) {
                    double a = Math.PI * 2 * i / 8;
                    bolt(c.f_82479_ + Math.cos(a) * R * 1.5, c.f_82481_ + Math.sin(a) * R * 1.5, c.f_82480_, false);
                }
                bolt(c.f_82479_, c.f_82481_, c.f_82480_, false);
                carve(c, 5 + 5 * power, 0, 0.18f, 1.6, null);
                blast(c, 14 + 8 * power, 30 + 30 * power, 2.5, 1.2, 6);
                Fx.send(lv, ParticleTypes.f_123747_, c.f_82479_, c.f_82480_ + 2, c.f_82481_, 3, 2, 2, 2, 0);
                sound(c, SoundEvents.f_12090_, 10, 0.6f);
                sound(c, SoundEvents.f_11913_, 8, 0.6f);
                Fx.shake(lv, c, 80, 10f, 20);
                for (int k = 1; k <= 3; k++) Fx.dustRing(lv, c.m_82520_(0, 1, 0), new Vec3(0, 1, 0), k * 5, k * 30, WHITE);
                // 抬頭看得到的「雷神之槌」：天光柱 + 帽狀電膜 + 地面球蓋
                MeshFx.beam(lv, 0, c.m_82520_(0, 90, 0), c, (float) R * 1.5f, 14, 0xFFDFF8FF, 0);
                MeshFx.toon(lv, c, (float) R * 2.2f, 26, 4);
                MeshFx.dome(lv, 0, c, (float) R * 4.0f, 12, 0xFF8FE9FF, 1);
            }
            Fx.send(lv, ParticleTypes.f_175830_, c.f_82479_, c.f_82480_ + 2, c.f_82481_, 30, R * 2, 2, R * 2, 0.4);
            return t >= 35;
        }
    }

    // ============ 迦利神光 — 環震 + 連雷 ============
    public static class Kari extends FTask {
        public Kari(ServerLevel l, LivingEntity p, float pw) { super(l, p, pw); }
        @Override
        boolean run() {
            // The center is recomputed from the caster each step, so the charge and the shock ring
            // follow a moving caster.
            Vec3 c = player.m_20182_().m_82520_(0, 1, 0);
            double R = 16 + 10 * power;
            // For t = 0 to 7 the dome shrinks from radius 6 to 1.8 as a charge-up.
            if (t < 8) {
                // 氣門雛形：半球不斷收縮充能，地表尖聲啟動
                MeshFx.dome(lv, System.identityHashCode(this), c, (float) (6 - t * 0.6), 4, 0xFFBFEFFF, 1);
                Fx.send(lv, ParticleTypes.f_175830_, c.f_82479_, c.f_82480_, c.f_82481_, 20, 1, 1, 1, 0.3);
                if (t % 3 == 0) sound(c, SoundEvents.f_11739_, 4, 1.8f);
                return false;
            }
            int w = t - 8;
            // After charging, w runs 0 to 4 and the dome grows in fifths of R; with power 1, R =
            // 26 and rr goes 5.2, 10.4 up to 26 at w = 4, where the task ends.
            double rr = R * (w + 1) / 5.0;
            MeshFx.dome(lv, System.identityHashCode(this), c, (float) rr, 8, 0xFF8FE9FF, 1);
            for (int k = 0; k < 6; k++) {
                // The y term is offset by 0.2 instead of 0.5, so random arcs lean upward before
                // normalizing.
                Vec3 d = new Vec3(r.m_188500_() - .5, r.m_188500_() - .2, r.m_188500_() - .5).m_82541_();
                arc(c, c.m_82549_(d.m_82490_(rr)), VOLT);
            }
            // Damage and the twelve ground bolts fire once on the first expansion step; each bolt
            // gets a random radius between 40% and 100% of R.
            if (w == 0) {
                Fx.send(lv, ParticleTypes.f_123747_, c.f_82479_, c.f_82480_, c.f_82481_, 2, 1, 1, 1, 0);
                sound(c, SoundEvents.f_12090_, 8, 1f);
                blast(c, R, 20 + 20 * power, 2.5, 0.8, 6);
                Fx.shake(lv, c, 60, 7f, 15);
                for (int i = 0; i < 12; i++) {
                    double a = Math.PI * 2 * i / 12, rr2 = R * (0.4 + r.m_188500_() * 0.6);
                    bolt(c.f_82479_ + Math.cos(a) * rr2, c.f_82481_ + Math.sin(a) * rr2, c.f_82480_, false);
                }
            }
            return w >= 4;
        }
    }

    // ============ 一撃雷神 ============
    public static class Mamaragan extends FTask {
        final Vec3 c; final double R;
        public Mamaragan(ServerLevel l, LivingEntity p, float pw) {
            // c is captured at cast time, so the storm stays where it started while bolts fall for
            // 81 steps (t = 0 to 80).
            super(l, p, pw); c = p.m_20182_(); R = 30 + 20 * pw;
        }
        @Override
        boolean run() {
            if (t == 0) { lv.m_8606_(0, 2400, true, true); sound(c, SoundEvents.f_12090_, 8, 0.5f); }
            // 上空暴風雲
            Fx.send(lv, STORM, c.f_82479_, c.f_82480_ + 28, c.f_82481_, 40, R * 0.6, 3, R * 0.6, 0);
            // One bolt per step, two when the random float is below 0.6.
            int n = 1 + (r.m_188501_() < 0.6f ? 1 : 0);
            for (int i = 0; i < n; i++) {
                // Distance d falls between 5 and R, keeping bolts off the center.
                double a = r.m_188500_() * Math.PI * 2, d = 5 + r.m_188500_() * (R - 5);
                double x = c.f_82479_ + Math.cos(a) * d, z = c.f_82481_ + Math.sin(a) * d;
                bolt(x, z, c.f_82480_, false);
                // Damage is placed one above the surface height found at that point, not at c's
                // height.
                blast(new Vec3(x, surface(x, z, c.f_82480_) + 1, z), 4, 10 + 8 * power, 1.0, 0.5, 4);
            }
            if (t % 10 == 0) Fx.shake(lv, c, R + 20, 2.5f, 10);
            return t >= 80;
        }
    }

    // ============ 電光閃移 — 瞬移 + 電暈 ============
    public static class Step extends FTask {
        final Vec3 to;
        public Step(ServerLevel l, LivingEntity p, Vec3 to, float pw) { super(l, p, pw); this.to = to; }
        @Override
        boolean run() {
            // The start position is read before the move so the afterimage bolt and the arcs begin
            // at the old spot.
            Vec3 s = player.m_20182_();
            bolt(s.f_82479_, s.f_82481_, s.f_82480_, true);                 // 殘影
            // 電暈連接
            for (int k = 0; k < 3; k++) arc(s.m_82520_(0, 1, 0), to.m_82520_(0, 1, 0), k == 0 ? WHITE : VOLT);
            player.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
            // Reset right after the move, before the landing blast.
            player.f_19789_ = 0;
            bolt(to.f_82479_, to.f_82481_, to.f_82480_, true);
            blast(to, 6 + 2 * power, 14 + 10 * power, 1.8, 0.6, 3);
            Fx.send(lv, ParticleTypes.f_175830_, to.f_82479_, to.f_82480_ + 1, to.f_82481_, 60, 2, 1, 2, 0.5);
            sound(to, SoundEvents.f_12090_, 5, 1.6f);
            // A single-step task: everything happens in the first run.
            return true;
        }
    }

    // ============ 雷鳴霹靂 — 電雲黑洞 → 天雷天災 ============
    public static class Raigo extends FTask {
        /**
         * cloudM is created lazily on the first step and removed at impact, so it exists only
         * while the cloud descends.
         */
        final Vec3 ground; Vec3 c; final double R; int impactAt = -1; Model.Orb cloudM;   // 暗雲雛形（持有期間）
        public Raigo(ServerLevel l, LivingEntity p, Vec3 ground, float pw) {
            super(l, p, pw); this.ground = ground; c = ground.m_82520_(0, 50, 0); R = 20 + 6 * pw;
        }
        @Override
        boolean run() {
            if (t == 0) {
                lv.m_8606_(0, 6000, true, true);
                for (ServerPlayer sp : lv.m_6907_())
                    sp.m_5661_(Component.m_237115_("message.dorlelia.raigo")
                        .m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD), false);
                sound(c, SoundEvents.f_12090_, 10, 0.4f);
            }
            if (impactAt < 0) {
                // 黑洞：先原地變大，再緩慢接近地面
                double cr = t < 60 ? R * (t + 1) / 60.0 : R;
                if (t >= 60) c = c.m_82520_(0, -0.85, 0);   // 第二階段直下地表
                // 電暈黑洞雲（跟著移動的 Model.Orb）
                if (cloudM == null) cloudM = fx(new Model.Orb(lv, ground, Blocks.f_50514_.m_49966_(),
                    false, Blocks.f_50203_.m_49966_(), true, 1.15f));
                // The last argument is 0 on the very first step and 1 afterwards.
                cloudM.at(c, cr, t * 0.05f, t == 0 ? 0 : 1);
                sphere(c, cr, (int) (cr * 6), STORM);
                ball(c, cr * 0.9, 40, ParticleTypes.f_123796_, 0.01);
                Fx.send(lv, ParticleTypes.f_175830_, c.f_82479_, c.f_82480_, c.f_82481_, 40, cr * 0.6, cr * 0.6, cr * 0.6, 0.3);
                for (int k = 0; k < 2; k++) {                                       // 電暈
                    Vec3 d = new Vec3(r.m_188500_() - .5, r.m_188500_() - .5, r.m_188500_() - .5).m_82541_();
                    arc(c, c.m_82549_(d.m_82490_(cr)), VOLT);
                }
                if (t % 12 == 0)                                                    // 隨機副雷
                    bolt(c.f_82479_ + (r.m_188500_() - .5) * cr * 2, c.f_82481_ + (r.m_188500_() - .5) * cr * 2, ground.f_82480_, true);
                if (t % 10 == 0) { sound(c, SoundEvents.f_12090_, 10, 0.5f); Fx.shake(lv, ground, 150, 2f + t * 0.03f, 10); }
                if (t % 4 == 0) hit(c, cr, 6f, new Vec3(0, -0.4, 0), 0);
                // Impact is recorded on the step the cloud's lower edge comes within 2 of the
                // ground height.
                if (c.f_82480_ - cr <= ground.f_82480_ + 2) impactAt = t;
                if (impactAt < 0) return false; // the step that lands goes on to the impact
            }
            // 第二階段：已到地面，天雷天災
            int w = t - impactAt;
            if (w == 0) {
                // The orb is removed first so it does not linger over the crater.
                if (cloudM != null) { cloudM.remove(); cloudM = null; }
                Fx.send(lv, ParticleTypes.f_123747_, ground.f_82479_, ground.f_82480_ + 3, ground.f_82481_, 6, 4, 4, 4, 0);
                sound(ground, SoundEvents.f_12090_, 12, 0.3f);
                sound(ground, SoundEvents.f_11913_, 12, 0.3f);
                for (ServerPlayer sp : lv.m_6907_())
                    if (sp.m_20238_(ground) < 250 * 250) Net.shake(sp, 18f, 45);
                blast(ground, 60, 50 + 40 * power, 4.0, 2.0, 8);
                for (int k = 1; k <= 6; k++) Fx.dustRing(lv, ground.m_82520_(0, 1, 0), new Vec3(0, 1, 0), k * 8, k * 40, WHITE);
            }
            // For the first 12 steps carve grows a shell outward: each step's inner radius equals
            // the previous outer one, e.g. cr = 26 gives 26/12 then 52/12 with inner 26/12; budget
            // is raised each of these steps before carving.
            if (w < 12) { budget = 3500; double cr = 18 + 8 * power; carve(ground, cr * (w + 1) / 12.0, cr * w / 12.0, 0.1f, 2, null); }
            // Two random bolts per step within 45 of ground for 30 steps; the task ends at w = 40.
            if (w < 30) for (int i = 0; i < 2; i++) {
                double a = r.m_188500_() * Math.PI * 2, d = r.m_188500_() * 45;
                bolt(ground.f_82479_ + Math.cos(a) * d, ground.f_82481_ + Math.sin(a) * d, ground.f_82480_, false);
            }
            Fx.send(lv, ParticleTypes.f_175830_, ground.f_82479_, ground.f_82480_ + 2, ground.f_82481_, 80, 20, 3, 20, 0.5);
            return w >= 40;
        }
    }
}
