/*
 * Six attack tasks are kept here, and each one extends AwBase. create picks one by its sub index.
 * Each run call reads t, places effect models, damages foes and reports whether the task has
 * ended. Most tasks set up their state at t 0 and read it on later calls. stick and splat are
 * shared helpers: stick applies the two effects on hit, and splat draws the impact burst. The
 * fist-based tasks keep per-fist Object arrays with an age slot, and a negative age keeps a fist
 * idle.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class AwMochi {
    private AwMochi() {}

    static final int CREAM = 0xFFF7F1E6;

    /**
     * Indices 0 to 4 map to the first five tasks. Any other value, including negatives and values
     * above 4, falls through to Meteors.
     */
    static QuakeTasks.Task create(int sub, ServerLevel lv, LivingEntity p, float pw) {
        return switch (sub) {
            case 0 -> new Zangiri(lv, p, pw);
            case 1 -> new Tsunami(lv, p, pw);
            case 2 -> new FistGarden(lv, p, pw);
            case 3 -> new Lance(lv, p, pw);
            case 4 -> new Prison(lv, p, pw);
            default -> new Meteors(lv, p, pw);
        };
    }

    /**
     * Adds two MobEffectInstance objects that both last d ticks, with amplifiers 4 and 128.
     * Callers here pass 60 or 80.
     */
    static void stick(LivingEntity e, int d) {
        e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, d, 4));
        e.m_7292_(new MobEffectInstance(MobEffects.f_19603_, d, 128));
    }
    /**
     * Strength examples from the callers: Zangiri's 1.2 takes the toon branch, Lance's 3 takes
     * impact without the last flag, and Meteors' 4.2 takes impact with the flag set.
     */
    static void splat(AwBase b, Vec3 c, float r) {
        // 強さ2.5以上は衝撃エフェクト、それ未満はトゥーン表現
        if (r >= 2.5f) b.impact(c, r, 4, 0xFFF7EEDD, r >= 3.5f);
        else MeshFx.toon(b.lv, c, r, 16, 4);
        // The particle spread scales with r, at 0.4r sideways and 0.3r vertically.
        Fx.send(b.lv, Big.col(0xF2E6D0, 3f), c.f_82479_, c.f_82480_, c.f_82481_, 10, r * 0.4, r * 0.3, r * 0.4, 0.05);
        b.sound(c, SoundEvents.f_11965_, 2f, 0.6f);
    }

    // === 一閃餅切り ===（前方への空間切断）
    public static class Zangiri extends AwBase {
        public Zangiri(ServerLevel l, LivingEntity p, float w) { super(l, p, w); }
        /**
         * Does all its work on the call where t is 2, then reports done once t reaches 4. It does
         * not override persistent.
         */
        @Override boolean run() {
            if (t == 2) {
                Vec3 o = player.m_20182_().m_82520_(0, 1.1, 0), f = flat();
                // Example: with power 2 the reach is 10, and the two slashes get lengths 7.5 and
                // 6.
                double rad = 7.0 + 1.5 * power;
                // 二重の斬撃エフェクト
                MeshFx.slash(lv, o.m_82549_(f.m_82490_(1.5)), new Vec3(0.15, 1, 0.1).m_82541_(), f,
                        (float) rad * 0.75f, 4, 10);
                MeshFx.slash(lv, o.m_82549_(f.m_82490_(1.5)).m_82520_(0, 0.4, 0), new Vec3(-0.1, 1, 0.12).m_82541_(), f,
                        (float) rad * 0.6f, 1, 9);
                MeshFx.speed(lv, o.m_82549_(f.m_82490_(rad * 0.5)), (float) rad, 8, CREAM);
                for (LivingEntity e : foes(o, rad)) {
                    // 背後の敵は除外
                    Vec3 d = e.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
                    // A foe almost exactly on the caster's horizontal position is never skipped,
                    // because its offset is too short to give a direction. The -0.1 limit still
                    // lets foes slightly behind the caster's side through.
                    if (d.m_82556_() > 1e-3 && d.m_82541_().m_82526_(f) < -0.1) continue;
                    hit(e, 22f + 12f * power);
                    AwMochi.stick(e, 60);
                    knock(e, d.m_82541_().m_82490_(0.8).m_82520_(0, 0.3, 0));
                    AwMochi.splat(this, e.m_20182_().m_82520_(0, 1, 0), 1.2f);
                }
                sound(o, SoundEvents.f_12317_, 3, 0.5f);
                sound(o, SoundEvents.f_12388_, 3, 0.5f);
            }
            return t >= 4;
        }
    }

    // === 餅津波 ===（前方へ押し寄せる餅の波）
    public static class Tsunami extends AwBase {
        /**
         * Origin, forward and side vectors are fixed at t 0, so the wave keeps its path if the
         * caster moves. front is the wave's distance from that origin.
         */
        Vec3 c, f, s; double front = 1;
        public Tsunami(ServerLevel l, LivingEntity p, float w) { super(l, p, w); }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            if (t == 0) {
                c = player.m_20182_(); f = flat(); s = side();
                sound(c, SoundEvents.f_11968_, 5, 0.4f);
                MeshFx.wave(lv, c.m_82520_(0, 1, 0), f, 4f + power, 0.25f, 1.6f, 22, CREAM);
            }
            // The band widens as it travels. With power 0 it is 6.2 at front 1 and 12 at front 30.
            double w = 6.0 + 1.5 * power + front * 0.2;
            for (int i = 0; i < 5; i++) {
                Vec3 sp = c.m_82549_(f.m_82490_(front)).m_82549_(s.m_82490_((r.m_188500_() - 0.5) * 2 * w));
                Vec3 st = ground(sp.f_82479_, sp.f_82481_, c.f_82480_);
                Fx.send(lv, ParticleTypes.f_123796_, st.f_82479_, st.f_82480_ + 1 + r.m_188500_() * 2.5, st.f_82481_, 2, 0.6, 0.8, 0.6, 0.04);
            }
            // foes uses radius w+3 only to gather candidates. The band test below does the real
            // selection.
            for (LivingEntity e : foes(c.m_82549_(f.m_82490_(front)), w + 3)) {
                Vec3 d = e.m_20182_().m_82546_(c);
                double along = d.m_82526_(f);
                // A foe counts when its forward distance lies within 2.5 of front and its sideways
                // distance is at most w.
                if (along < front - 2.5 || along > front + 2.5 || Math.abs(d.m_82526_(s)) > w) continue;
                // Damage and splat happen once per entity through hitOnce. stick and knock repeat
                // on every call while the foe stays in the band, so it is carried along with the
                // wave.
                if (hitOnce.add(e.m_20148_())) {
                    hit(e, 16f + 9f * power);
                    AwMochi.splat(this, e.m_20182_().m_82520_(0, 1, 0), 1.4f);
                }
                AwMochi.stick(e, 80);
                knock(e, f.m_82490_(1.6).m_82520_(0, 0.35, 0));
            }
            if (t % 3 == 0) sound(c.m_82549_(f.m_82490_(front)), SoundEvents.f_11969_, 4, 0.5f);
            // front starts at 1 and gains 1.6 per call. With power 0 it passes 30 on the
            // nineteenth call, at 31.4.
            front += 1.6;
            return front > 30 + 6 * power;
        }
    }

    // === 万トン拳畠 ===（敵の足元と周囲の地面から拳が生える）
    public static class FistGarden extends AwBase {
        /**
         * Each entry's age starts at minus its index, so the fists start one call apart.
         */
        final List<Object[]> fists = new ArrayList<>(); // {Fist, pos, targetOrNull, age}
        public FistGarden(ServerLevel l, LivingEntity p, float w) { super(l, p, w); }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            if (t == 0) {
                // Up to 12 foes within 24 each get a fist at their feet, in the order foes returns
                // them.
                for (LivingEntity e : foes(player.m_20182_(), 24)) {
                    if (fists.size() >= 12) break;
                    fists.add(new Object[]{fx(new Model.Fist(lv, 16, true)),
                            ground(e.m_20185_(), e.m_20189_(), e.m_20186_()), e, -fists.size()});
                }
                // If fewer than 8 fists exist, extra fists are added at points 4 to 14 away from
                // the caster until there are 8.
                while (fists.size() < 8) {
                    double ang = r.m_188500_() * Math.PI * 2, rad = 4 + r.m_188500_() * 10;
                    fists.add(new Object[]{fx(new Model.Fist(lv, 16, true)),
                            ground(player.m_20185_() + Math.cos(ang) * rad, player.m_20189_() + Math.sin(ang) * rad,
                                    player.m_20186_()), null, -fists.size()});
                }
                sound(player.m_20182_(), SoundEvents.f_11968_, 4, 0.5f);
            }
            boolean alive = false;
            for (Object[] fi : fists) {
                // The age is raised before the checks, so an idle negative age counts up to 0.
                int a = (int) fi[3]; fi[3] = a + 1;
                if (a < 0) continue;
                // Each fist is active for ages 0 to 18 only.
                if (a > 18) continue;
                alive = true;
                Vec3 base = (Vec3) fi[1];
                // せり上がる→殴る→戻る
                double ph = a < 4 ? (a + 1) / 4.0 : (a < 12 ? 1 : 1 - (a - 12) / 6.0);
                double thr = 1.6 + 0.3 * power;
                // With power 0, thr is 1.6 and the fist tops out 3.1 above its base.
                Vec3 pos = base.m_82520_(0, -1.5 + ph * (3 + thr), 0);
                ((Model.Fist) fi[0]).at(pos, UP, thr, base.m_82520_(0, -2, 0), 1);
                // Age 3 is the first age at full height, so the strike lands once per fist.
                if (a == 3) {
                    AwMochi.splat(this, base.m_82520_(0, 1, 0), 1.6f);
                    for (LivingEntity e : foes(base.m_82520_(0, 1.5, 0), 2.6)) {
                        hit(e, 16f + 9f * power);
                        knock(e, new Vec3(0, 1.4, 0));
                        AwMochi.stick(e, 60);
                    }
                    sound(base, SoundEvents.f_12316_, 2, 0.6f);
                }
            }
            // Requires t above 14 as well as no fist in its active window.
            return !alive && t > 14;
        }
    }

    // === 餅貫 ===（視線方向へ一直線に伸びる長い餅槍）
    public static class Lance extends AwBase {
        Model.Rod shaft; final Model.Rod[] prongs = new Model.Rod[3];
        Vec3 a, f; double len;
        public Lance(ServerLevel l, LivingEntity p, float w) { super(l, p, w); }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            budget = 5000;
            if (t == 0) {
                // Origin, direction and length are fixed at t 0. The length is 30+8·power, so the
                // lance does not follow later aiming.
                a = eye().m_82520_(0, -0.4, 0); f = look(); len = 30f + 8f * power;
                shaft = fx(new Model.Rod(lv, 16, 0xFFFFFFFF));
                for (int i = 0; i < 3; i++) prongs[i] = fx(new Model.Rod(lv, 16, 0xFFFFFFFF));
                sound(a, SoundEvents.f_12520_, 3, 0.5f);
            }
            // The lance grows by len/7 per t and reaches full length at t 6. After t 18 it shrinks
            // by len/6 per t, down to 0 at t 24. Example with len 30: t 0 gives about 4.29, and t
            // 19 gives 25.
            double seg = Math.min(len, len * (t + 1) / 7.0);
            if (t > 18) seg = Math.max(0, len * (1 - (t - 18) / 6.0));
            Vec3 tip = a.m_82549_(f.m_82490_(seg));
            // This is the horizontal direction perpendicular to f. The prongs are spread along it.
            Vec3 s = new Vec3(-f.f_82481_, 0, f.f_82479_).m_82541_();
            shaft.at(a, tip, 0.55 + 0.1 * power, 1);
            for (int i = 0; i < 3; i++) {
                // The prongs sit at -0.9, 0 and 0.9 sideways. Each starts 2.2 behind the tip, and
                // the middle one reaches 1.6 past it while the outer ones reach 0.8.
                Vec3 o = s.m_82490_((i - 1) * 0.9);
                prongs[i].at(tip.m_82549_(o).m_82546_(f.m_82490_(2.2)), tip.m_82549_(o).m_82549_(f.m_82490_(i == 1 ? 1.6 : 0.8)), 0.3, 1);
            }
            if (t < 8) {
                // Steps one block at a time over the newly grown span plus about one extra block
                // behind it, so successive calls leave no gap. Example with len 30 at t 1: d runs
                // 3.29, 4.29 … 8.29.
                for (double d = Math.max(0, seg - len / 7 - 1); d < seg; d += 1) {
                    Vec3 q = a.m_82549_(f.m_82490_(d));
                    BlockPos bp = BlockPos.m_274446_(q);
                    for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) for (int z = -1; z <= 1; z++)
                        if (r.m_188501_() < 0.8f) erase(bp.m_7918_(x, y, z));
                    for (LivingEntity e : foes(q, 2.2)) {
                        // hitOnce limits each entity to one hit for the whole sweep, even though
                        // the step spheres overlap.
                        if (hitOnce.add(e.m_20148_())) {
                            hit(e, 30f + 18f * power);
                            knock(e, f.m_82490_(1.8).m_82520_(0, 0.4, 0));
                            AwMochi.stick(e, 60);
                        }
                    }
                }
                // At t 6 the lance first reaches full length. The burst of strength 3 uses impact
                // without the last flag.
                if (t == 6) {
                    AwMochi.splat(this, tip, 3f);
                    sound(tip, SoundEvents.f_11913_, 3, 0.8f);
                }
            }
            // Ends at t 24, when the length has shrunk back to 0.
            return t >= 24;
        }
    }

    // === 餅監獄 ===（対象を餅球＋餅のドーナツの二重檻に捕獲して圧縮）
    public static class Prison extends AwBase {
        LivingEntity tgt; Vec3 c; Model.Orb ball; Model.Fist fist; Model.Halo donut;
        public Prison(ServerLevel l, LivingEntity p, float w) { super(l, p, w); }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            if (t == 0) {
                tgt = aimed(30);
                // With no target the task ends on its first call, before any model exists. Later
                // calls therefore always see tgt and the models set.
                if (tgt == null) { tell("message.dorlelia.no_target"); return true; }
                c = tgt.m_20182_().m_82520_(0, tgt.m_20206_() * 0.5, 0);
                ball = fx(new Model.Orb(lv, 16, 0xFFFFFFFF, 1f));
                donut = fx(new Model.Halo(lv, 16, 0));
                sound(c, SoundEvents.f_12388_, 4, 0.4f);
            }
            // R is recomputed from the current height on each call. Example: height 1.8 gives
            // 2.48.
            double R = 1.4 + tgt.m_20206_() * 0.6;
            if (t < 32) {
                // The ball grows 0.25 to 1 over t 0 to 3, then pulses between 0.88 and 1.12 of R.
                double rr = t < 4 ? (t + 1) / 4.0 : 1 - 0.12 * Math.sin(t * 0.8);
                ball.at(c, R * rr, t * 0.1f, 1);
                // The ring closes from 3.2R at t 0 to about 1.2R at t 8, then wobbles by 0.1R.
                donut.at(c, R * (t < 8 ? 3.2 - 2 * t / 8.0 : 1.2 - 0.1 * Math.sin(t * 0.8)), UP, t * 0.15, 1);
                if (tgt.m_6084_()) {
                    // 檻の中心に固定する
                    Vec3 want = c.m_82492_(0, tgt.m_20206_() * 0.5, 0);
                    if (tgt.m_20182_().m_82554_(want) > 0.4)
                        tgt.m_6021_(want.f_82479_, want.f_82480_, want.f_82481_);
                    tgt.m_20334_(0, 0, 0); tgt.f_19864_ = true;
                    // Damage is dealt at t 0, 4 … 28, which is 8 hits while the target lives.
                    if (t % 4 == 0) { hit(tgt, 3f + power); sound(c, SoundEvents.f_12388_, 2, 0.6f); }
                }
                // From t 22 to 31 the fist moves from 1.5 in front of the caster's eye toward the
                // cage, reaching distance minus R at t 31, the ball's edge. It is re-anchored to
                // the current eye on every call.
                if (t >= 22) {
                    if (fist == null) fist = fx(new Model.Fist(lv, 16, true));
                    Vec3 d = c.m_82546_(eye()).m_82541_();
                    double k = (t - 22) / 9.0;
                    Vec3 pos = eye().m_82549_(d.m_82490_(1.5 + (c.m_82554_(eye()) - R - 1.5) * k));
                    fist.at(pos, d, 2.6 + 0.4 * power, eye(), 1);
                }
                return false;
            }
            // フィニッシュ：檻を弾けさせて殴り飛ばす
            ball.remove(); donut.remove();
            // R is at least 1.4, so the strength is at least 3.5 and splat always takes the impact
            // branch with the flag set.
            AwMochi.splat(this, c, (float) R * 2.5f);
            Gfx.flash(lv, c, 5, 0xFFF4E0);
            MeshFx.speed(lv, c, 6, 8, CREAM);
            if (tgt.m_6084_()) {
                hit(tgt, 28f + 14f * power);
                // Launches the target away from the caster's eye at 3, plus 0.8 upward.
                knock(tgt, c.m_82546_(eye()).m_82541_().m_82490_(3).m_82520_(0, 0.8, 0));
            }
            sound(c, SoundEvents.f_12316_, 3, 0.5f);
            sound(c, SoundEvents.f_11913_, 2, 1);
            return true;
        }
    }

    // === 癇癪／天災 ===（高所から拳を降らせ、最後に巨大な拳を落とす）
    public static class Meteors extends AwBase {
        Vec3 c; final List<Object[]> fists = new ArrayList<>(); // {Fist, start, end, age, size}
        public Meteors(ServerLevel l, LivingEntity p, float w) { super(l, p, w); }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            budget = 6000;
            if (t == 0) {
                // The aimed point is snapped with ground before it is used as the bombardment
                // centre.
                c = aim(50);
                c = ground(c.f_82479_, c.f_82481_, c.f_82480_);
                Big.announce(lv, "message.dorlelia.aw_mochi_meteors", ChatFormatting.WHITE);
                sound(c, SoundEvents.f_215772_, 5, 0.7f);
            }
            int cap = 34 + (int) (10 * power);
            // 隕石拳を続々降らせる（個別指定／ランダム地点）
            if (t < 44 && t % 2 == 0 && fists.size() < cap) {
                // 個別指定撃：3回に1回は最寄りの敵へ直接落とす
                LivingEntity tg = nearest(c, 30, null);
                Vec3 target = (tg != null && r.m_188503_(3) == 0) ? tg.m_20182_()
                        : c.m_82520_(r.m_188583_() * 16, 0, r.m_188583_() * 16);
                Vec3 land = ground(target.f_82479_, target.f_82481_, c.f_82480_);
                // Each fist starts 40 above its landing point plus a horizontal offset, begins at
                // age 0, and its size grows with power.
                fists.add(new Object[]{fx(new Model.Fist(lv, 16, false)),
                        land.m_82520_(r.m_188583_() * 8, 40, r.m_188583_() * 8), land, 0,
                        4.0 + r.m_188500_() * 1.5 + 0.6 * power});
            }
            // Added once at t 48: a fist 80 above the centre, sized 16+3·power.
            if (t == 48) // とどめの巨大拳
                fists.add(new Object[]{fx(new Model.Fist(lv, 16, false)), c.m_82520_(0, 80, 0), c, 0,
                        (double) (16f + 3f * power)});
            boolean alive = false;
            for (Object[] fi : fists) {
                int a = (int) fi[3];
                if (a < 0) continue;
                alive = true;
                Vec3 s = (Vec3) fi[1], en = (Vec3) fi[2];
                // A size above 8 marks the giant fist, which gets the longer fall and the larger
                // landing effects.
                double scale = (double) fi[4], big = scale > 8 ? 1 : 0;
                // Squaring the progress makes the fall speed up. A small fist lands at age 8 and
                // the giant one at age 15. Example: a small fist at age 2 has 3/9 squared, about
                // 0.11.
                double k = Math.min(1, (a + 1) / (big > 0 ? 16.0 : 9.0));
                k = k * k; // 加速落下
                // The fall ends scale·0.6 above the landing point rather than at the point itself.
                Vec3 pos = s.m_165921_(en.m_82520_(0, scale * 0.6, 0), k);
                ((Model.Fist) fi[0]).at(pos, en.m_82546_(s).m_82541_(), scale, null, 1);
                if (k >= 1) {
                    double rad = big > 0 ? 14f + 3f * power : 4.2;
                    AwMochi.splat(this, en.m_82520_(0, 0.5, 0), (float) rad);
                    QuakeTasks.add(new Big.Crater(lv, player, en, big > 0 ? rad : 2.5, big > 0 ? rad * 0.4 : 1.2,
                            big > 0 ? 8 : 2, 0.2f, null, 0));
                    // Foes are damaged within 1.3 times the burst radius. For small fists that is
                    // 4.2·1.3, about 5.46.
                    for (LivingEntity e : foes(en, rad * 1.3)) {
                        hit(e, big > 0 ? 60f + 30f * power : 20f + 11f * power);
                        AwMochi.stick(e, 80);
                    }
                    if (big > 0) {
                        ultimate(en.m_82520_(0, 1, 0), (float) rad, 4, 0xFFF7EEDD);
                        Big.shakeAll(lv, en, 140, 10, 30);
                        MeshFx.shock(lv, en, 1, (float) rad * 3, 22, 0xF0FFF4E0);
                        sound(en, SoundEvents.f_11913_, 8, 0.5f);
                    } else sound(en, SoundEvents.f_12316_, 3, 0.5f);
                    ((Model.Fist) fi[0]).remove();
                    // Age -1 marks a landed fist. Later calls skip it and it no longer counts as
                    // alive.
                    fi[3] = -1;
                } else fi[3] = a + 1;
            }
            // The giant fist added at t 48 lands at t 63, so with no other fists left the task
            // ends at t 64.
            return t > 50 && !alive;
        }
    }
}
