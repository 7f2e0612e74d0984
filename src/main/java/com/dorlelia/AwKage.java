/*
 * Builds the dark-element abilities and the helpers they share. create turns a slot number into
 * one of six AwBase tasks, and each task's run() is called repeatedly, setting up on its t == 0
 * pass. A false return from run() keeps the ability going, and true ends it. shadowBurst is the
 * shared finishing blast. spike creates root models as four-slot arrays, and animateSpikes grows,
 * holds, sinks and removes them according to their stored t.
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
import net.minecraft.world.phys.Vec3;

/**
 * 闇属性。影の子兵で戦場を埋め、暗い刃で刻み、最後に闇を放つ。
 */
public final class AwKage {
    /**
     * INK and DUSK are passed as the colour argument to the MeshFx, impact and ultimate calls
     * below.
     */
    static final int INK = 0xFF120818;
    static final int DUSK = 0xFF6A2AB0;

    private AwKage() {}

    /**
     * Slots 0 to 4 map to fixed abilities, and every other value, including negatives, falls to
     * NightKingdom.
     */
    static QuakeTasks.Task create(int slot, ServerLevel lv, LivingEntity p, float power) {
        return switch (slot) {
            case 0 -> new BatLance(lv, p, power);
            case 1 -> new Bind(lv, p, power);
            case 2 -> new Swamp(lv, p, power);
            case 3 -> new Swap(lv, p, power);
            case 4 -> new BatStorm(lv, p, power);
            default -> new NightKingdom(lv, p, power);
        };
    }

    /** 標準的な闇の炸裂。範囲内の敵を打って盲目にし、周囲を吹き飛ばす。 */
    static void shadowBurst(AwBase s, Vec3 p, float range, float dmg) {
        // Small bursts under 2.5 use a toon mesh instead of impact, and the last impact flag is
        // only set from 3.5 up; for example, range 3 gets impact with the flag false.
        if (range >= 2.5f) {
            s.impact(p, range, 2, DUSK, range >= 3.5f);
        } else {
            MeshFx.toon(s.lv, p, range, 22, 2);
        }
        // Foes are hit and blinded within 1.4 times the range, while the hitAll push reaches 1.3
        // times with zero damage; range 5 gives 7 and 6.5.
        for (LivingEntity e : s.foes(p, range * 1.4)) {
            s.hit(e, dmg);
            KageTasks.blind(e, 3);
        }
        s.hitAll(p, range * 1.3, 0f, 1.4, 0.6);
        s.sound(p, SoundEvents.f_12229_, 3f, 0.6f);
        s.sound(p, SoundEvents.f_11913_, 2f, 0.9f);
    }

    // ─── 共通: 根刺し ─────────────────────────────────────

    /** 短命の影の根: 地から突き、寿命が尽きると沈んで消える (残滓なし) */
    static Object[] spike(AwBase s, Vec3 base, double h) {
        // Array layout read by animateSpikes: [0] the Crystal model, [1] the root point lowered
        // 0.8, [2] the tip at height h * 1.4 with a random sideways jitter, [3] s.t at creation,
        // from which age is measured.
        var m = s.fx(new Model.Crystal(s.lv, 7));
        return new Object[] {m, base.m_82520_(0, -0.8, 0), base.m_82520_(s.r.m_188583_() * 0.6, h * 1.4, s.r.m_188583_() * 0.6), s.t};
    }

    /** 根の伸展→保持→沈下。まだ残っている根があればtrue */
    static boolean animateSpikes(AwBase s, List<Object[]> spikes, int life, double scale) {
        // Becomes true only if at least one spike survives this pass, so callers can wait for
        // every root to finish sinking.
        boolean any = false;
        for (Object[] sp : spikes) {
            int age = s.t - (int) sp[3];
            // A spike is removed once it is older than life + 5, which is the end of its five-step
            // sink.
            if (age > life + 5) {
                ((Model.Crystal) sp[0]).remove();
                continue;
            }
            any = true;
            // Growth factor g rises over three steps, holds at 1, then falls over five; with life
            // 30, age 1 gives 1/3, age 10 gives 1 and age 33 gives 0.4. The 0.02 and 0.05 floors
            // stop the length and width from reaching zero.
            double g = age < 3 ? age / 3.0 : age > life ? 1 - (age - life) / 5.0 : 1;
            Vec3 a = (Vec3) sp[1], b = (Vec3) sp[2];
            ((Model.Crystal) sp[0]).at(0, a, a.m_165921_(b, Math.max(0.02, g)), scale * 1.8 * Math.max(0.05, g), 6, 0, 1);
        }
        return any;
    }

    /**
     * 蝙蝠の槍: 視線方向へ蝙蝠の群れが渦を巻いて突進し、触れた敵を一度ずつ打って盲目にする。
     * 障害物に当たるか一定時間が過ぎると闇を炸裂させる。
     */
    public static class BatLance extends AwBase {
        /**
         * Number of bat slots in the swarm model, and the count of the orbit loop below.
         */
        static final int N = 20;
        Model.Bats bats;
        Vec3 pos, dir;
        public BatLance(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            if (t == 0) {
                bats = fx(new Model.Bats(lv, N));
                pos = eye().m_82549_(look().m_82490_(1.5));
                dir = look();
                sound(pos, SoundEvents.f_11735_, 4f, 0.6f);
            }
            // The lance moves 2.4 along the fixed launch direction on every call, because dir is
            // only captured on the t == 0 pass.
            pos = pos.m_82549_(dir.m_82490_(2.4));
            // 進行方向の周りを渦巻く蝙蝠の群れ
            for (int i = 0; i < N; i++) {
                double a = i * 2.4 + t * 0.8;
                // The bats sit on four rings, 0.3, 0.42, 0.54 and 0.66, scaled by 1.6 and cycling
                // by i % 4, and each bat trails 0.6 further behind the head; bat 19 is 11.4 back.
                double r = 0.3 + (i % 4) * 0.12;
                // When dir is nearly vertical (|y| > 0.9), the helper axis switches from (0,1,0)
                // to (1,0,0), so the two perpendicular axes u and v still come out non-degenerate.
                Vec3 side = Math.abs(dir.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
                Vec3 u = dir.m_82537_(side).m_82541_();
                Vec3 v = dir.m_82537_(u);
                bats.at(i, pos.m_82546_(dir.m_82490_(i * 0.6))
                        .m_82549_(u.m_82490_(Math.cos(a) * r * 1.6)).m_82549_(v.m_82490_(Math.sin(a) * r * 1.6)),
                        dir, 0.9 - i * 0.02, 1);
            }
            for (LivingEntity e : foes(pos, 2.8)) {
                // Damage, blindness and knockback run only when hitOnce.add accepts the entity's
                // id, so a foe touched over several calls is processed once per accepted add.
                if (hitOnce.add(e.m_20148_())) {
                    hit(e, 14 + 7 * power);
                    KageTasks.blind(e, 3);
                    knock(e, dir.m_82490_(1.2).m_82520_(0, 0.3, 0));
                    MeshFx.speed(lv, mid(e), 2, 5, DUSK);
                }
            }
            Fx.send(lv, KageTasks.INK, pos.f_82479_, pos.f_82480_, pos.f_82481_, 3, 0.2, 0.2, 0.2, 0.01);
            // 進路が塞がれたら(壁など)その場で炸裂。最大射程でも自然に炸裂
            if (lv.m_8055_(BlockPos.m_274446_(pos)).m_60795_() && t < 16) return false;
            // With power 2 this is a range-5 burst for 20 damage, always on the impact path with
            // its flag set, because the range is at least 4 for non-negative power.
            shadowBurst(this, pos, 4f + power * 0.5f, 10 + 5 * power);
            return true;
        }
    }

    /**
     * 影縛り: 術者の前方にいる敵を最大8体まで影の根で地に縫い止め、
     * 一定間隔で打って盲目にする。
     */
    public static class Bind extends AwBase {
        /**
         * Foes chosen on the t == 0 pass; the list is never refilled, so later arrivals are not
         * bound.
         */
        final List<LivingEntity> held = new ArrayList<>();
        final List<Object[]> spikes = new ArrayList<>();
        public Bind(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            if (t == 0) {
                for (LivingEntity e : foes(player.m_20182_(), 22)) {
                    Vec3 d = e.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
                    // 水平方向で術者の前方にいる敵だけを掴む
                    if (d.m_82556_() > 0.001 && d.m_82541_().m_82526_(flat()) < 0.3) continue;
                    held.add(e);
                    // At most 8 foes are held, taken in the order foes() returns them.
                    if (held.size() >= 8) break;
                }
                if (held.isEmpty()) { tell("message.dorlelia.no_target"); return true; }
                for (LivingEntity e : held) {
                    Vec3 g = ground(e.m_20185_(), e.m_20189_(), e.m_20186_());
                    // Four roots per foe at 90-degree steps offset by 0.4 rad, 1.2 out from the
                    // ground point, for up to 32 roots.
                    for (int i = 0; i < 4; i++) {
                        double a = i * Math.PI / 2 + 0.4;
                        spikes.add(spike(this, g.m_82520_(Math.cos(a) * 1.2, 0, Math.sin(a) * 1.2), 1.4));
                    }
                }
                sound(player.m_20182_(), SoundEvents.f_11745_, 4f, 0.5f);
                sound(player.m_20182_(), SoundEvents.f_215778_, 3f, 0.6f);
            }
            for (LivingEntity e : held) {
                // Dead foes stay in the list but are skipped every pass.
                if (!e.m_6084_()) continue;
                stun(e, 4);
                e.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 4, 200, false, false));
                Vec3 g = ground(e.m_20185_(), e.m_20189_(), e.m_20186_());
                if (t % 4 == 0) {
                    MeshFx.ring(lv, g.m_82520_(0, 0.15, 0), UP, 0.5f, 1.8f, 0.5f, 5, INK);
                    MeshFx.beam(lv, 0, g, mid(e), 0.12f, 5, INK, 1);
                }
                // With power 2, each multiple of 15 up to 75 deals 10 damage and 2 blindness, six
                // hits if t steps by one.
                if (t % 15 == 0) {
                    hit(e, 5 + 2.5f * power);
                    KageTasks.blind(e, 2);
                }
            }
            animateSpikes(this, spikes, 70, 0.22);
            // Roots with life 70 shrink between t 71 and 75, matching the t >= 75 end.
            return t >= 75;
        }
    }

    /**
     * 入れ替え: 視線の先の敵と位置を取り替え、敵の元の位置の少し先に着地して
     * 暗い斬撃を叩きつける。
     */
    public static class Swap extends AwBase {
        public Swap(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean run() {
            // If nothing is aimed within 34, it tells the player and ends at once without moving
            // anyone.
            LivingEntity tgt = aimed(34);
            if (tgt == null) { tell("message.dorlelia.no_target"); return true; }
            Vec3 from = player.m_20182_(), to = tgt.m_20182_();
            Fx.send(lv, KageTasks.INK, from.f_82479_, from.f_82480_ + 1, from.f_82481_, 30, 0.4, 0.8, 0.4, 0.05);
            Fx.send(lv, KageTasks.INK, to.f_82479_, to.f_82480_ + 1, to.f_82481_, 30, 0.4, 0.8, 0.4, 0.05);
            MeshFx.beam(lv, 0, from.m_82520_(0, 1, 0), to.m_82520_(0, 1, 0), 0.3f, 6, INK, 1);
            // The target is moved to the caster's old feet position before the caster lands 1.2
            // beyond the target's old spot, along the horizontal from-to direction.
            tgt.m_6021_(from.f_82479_, from.f_82480_, from.f_82481_);
            Vec3 land = to.m_82549_(to.m_82546_(from).m_82542_(1, 0, 1).m_82541_().m_82490_(1.2));
            player.m_6021_(land.f_82479_, land.f_82480_, land.f_82481_);
            player.f_19789_ = 0;
            // The axis points from the target's old spot back toward the caster's old spot, so
            // knockback drives the target that way, and the slash uses the horizontal
            // perpendicular (-z, 0, x).
            Vec3 axis = from.m_82546_(to).m_82542_(1, 0, 1).m_82541_();
            MeshFx.slash(lv, mid(tgt), new Vec3(-axis.f_82481_, 0, axis.f_82479_), axis, 2.4f, 6, 8);
            hit(tgt, 26 + 13 * power);
            KageTasks.blind(tgt, 4);
            knock(tgt, axis.m_82490_(1.2).m_82520_(0, 0.5, 0));
            sound(from, SoundEvents.f_11852_, 3f, 0.6f);
            sound(land, SoundEvents.f_12313_, 3f, 0.6f);
            return true;
        }
    }

    /**
     * 影沼: 狙った地点に黒い沼が広がり、踏み入った者は視界を奪われ鈍り、
     * 足元へ引き込まれる。詠唱の終わりに根が噴き出して沼の敵を打ち上げる。
     */
    public static class Swamp extends AwBase {
        Vec3 c;
        double R;
        final List<Object[]> spikes = new ArrayList<>();
        public Swamp(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            if (t == 0) {
                Vec3 a = aim(40);
                // ground takes x, z, then y, the same argument order used everywhere in this file.
                c = ground(a.f_82479_, a.f_82481_, a.f_82480_);
                // The radius is fixed once; power 1 gives 14.
                R = 12 + 2 * power;
                sound(c, SoundEvents.f_215753_, 4f, 0.5f);
            }
            if (t < 60) { // 詠唱・拘束
                if (t % 5 == 0) Gfx.magicCircle(lv, c, R, 0x5A1A90, 6);
                if (t % 2 == 0) {
                    for (int i = 0; i < 8; i++) {
                        // Taking the square root of the random radius spreads particles evenly
                        // over the disc area instead of bunching them at the centre.
                        double a = r.m_188500_() * Math.PI * 2, rr = Math.sqrt(r.m_188500_()) * R;
                        Fx.send(lv, KageTasks.INK, c.f_82479_ + Math.cos(a) * rr, c.f_82480_ + 0.1,
                                c.f_82481_ + Math.sin(a) * rr, 1, 0.2, 0, 0.2, 0);
                    }
                }
                for (LivingEntity e : foes(c, R + 1)) {
                    // foes() returns a sphere of R + 1, which is trimmed here to a vertical
                    // cylinder of horizontal radius R.
                    if (Math.hypot(e.m_20185_() - c.f_82479_, e.m_20189_() - c.f_82481_) > R) continue;
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 4, false, false));
                    e.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 40, 0, false, false));
                    // Knockback keeps 30% of horizontal velocity and forces a downward 0.25,
                    // pulling swamp victims down on every pass.
                    knock(e, new Vec3(e.m_20184_().f_82479_ * 0.3, -0.25, e.m_20184_().f_82481_ * 0.3));
                    if (t % 10 == 0) hit(e, 4 + 2 * power);
                }
                if (t % 20 == 0) sound(c, SoundEvents.f_144212_, 3f, 0.5f);
                return false;
            }
            if (t == 60) { // 反転: 足元から根が噴き、沼の敵を打ち上げる
                for (int i = 0; i < 26; i++) {
                    double a = r.m_188500_() * Math.PI * 2, rr = Math.sqrt(r.m_188500_()) * R;
                    spikes.add(spike(this, ground(c.f_82479_ + Math.cos(a) * rr, c.f_82481_ + Math.sin(a) * rr, c.f_82480_),
                            3 + r.m_188500_() * 3 + power));
                }
                // The eruption uses the untrimmed R + 1 query, so it can reach foes just outside
                // the horizontal circle.
                for (LivingEntity e : foes(c, R + 1)) {
                    hit(e, 26 + 13 * power);
                    knock(e, new Vec3(0, 1.6, 0));
                    KageTasks.blind(e, 4);
                }
                impact(c.m_82520_(0, 0.5, 0), (float) R * 0.45f, 2, DUSK, false);
                sound(c, SoundEvents.f_144126_, 5f, 0.4f);
                sound(c, SoundEvents.f_215778_, 4f, 0.5f);
            }
            // Ends only after t 62 and once all 26 roots, life 30, have been removed; roots made
            // at t 60 go once their age passes 35.
            return !animateSpikes(this, spikes, 30, 0.5) && t > 62;
        }
    }

    /**
     * 夜の王国: 術者の周囲を闇の領域で覆う究極技。影の軍勢を呼び、王の大蛇が空を巡り、
     * 領域内の敵は視界と力を奪われ、足元から根に突き上げられる。
     * 時間切れで闇の大炸裂を放ち、領域を閉じる。
     */
    public static class NightKingdom extends AwBase {
        /**
         * Duration of the domain phase, 140.
         */
        static final int DUR = 20 * 7;
        Vec3 c;
        double R;
        Model.Serpent wyrm;
        final List<Object[]> spikes = new ArrayList<>();
        /**
         * A non-negative id taken from System.nanoTime and kept for this instance, so repeated
         * dome calls pass the same id.
         */
        final int id = (int) (System.nanoTime() & 0x7fffffff);
        public NightKingdom(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            if (t == 0) {
                c = player.m_20182_();
                // Power 1 gives a radius of 46, the serpent's orbit at 0.45R is about 20.7, and
                // the dome's radius of 4 + 1.5t reaches 46 at t 28.
                R = 40 + 6 * power;
                wyrm = fx(new Model.Serpent(lv, 4));
                Big.announce(lv, "message.dorlelia.aw_night_kingdom", ChatFormatting.DARK_PURPLE);
                sound(c, SoundEvents.f_12563_, 5f, 0.5f);
                KageTasks.army(this, c, 8, 600);
            }
            if (t < DUR) {
                // 王の大蛇が御国を奔る
                List<Vec3> pts = new ArrayList<>();
                for (int i = 0; i < 44; i++) {
                    // Each of the 44 serpent points lags 0.12 rad behind the one before, and its
                    // height waves 18 ± 4 around c.
                    double a = t * 0.07 - i * 0.12;
                    double rr = R * 0.45;
                    pts.add(c.m_82520_(Math.cos(a) * rr, 18 + Math.sin(t * 0.08 + i * 0.2) * 4, Math.sin(a) * rr));
                }
                wyrm.at(pts, 2.4 + 0.3 * power, 0.5 + 0.4 * Math.sin(t * 0.15), 1);
                // 広がりゆく陰紋
                if (t % 4 == 0) MeshFx.dome(lv, id, c, (float) Math.min(R, 4 + t * 1.5), 6, 0xB0100818, 0);
                // 領域内に漂う影の粒子
                if (t % 3 == 0) {
                    for (int i = 0; i < 10; i++) {
                        double a = r.m_188500_() * Math.PI * 2, rr = Math.sqrt(r.m_188500_()) * R;
                        Fx.send(lv, KageTasks.INK, c.f_82479_ + Math.cos(a) * rr, c.f_82480_ + 0.5 + r.m_188500_() * 4,
                                c.f_82481_ + Math.sin(a) * rr, 1, 0.3, 0.3, 0.3, 0);
                    }
                }
                // Both effects last 40 and are reapplied on every pass, so they hold until the
                // domain closes.
                for (LivingEntity e : foes(c, R)) {
                    e.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 40, 0, false, false));
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 1, false, false));
                }
                // 領域内の敵の足元から根を突き上げる (敵がいなければ空撃ち)
                if (t % 8 == 0) {
                    List<LivingEntity> fo = foes(c, R);
                    for (int i = 0; i < Math.min(3, fo.size()); i++) {
                        // Each of up to three strikes draws its own random index, so one foe can
                        // be struck more than once in the same round.
                        LivingEntity v = fo.get(r.m_188503_(fo.size()));
                        Vec3 g = ground(v.m_20185_(), v.m_20189_(), v.m_20186_());
                        spikes.add(spike(this, g, 6 + power));
                        if (r.m_188499_()) impact(g.m_82520_(0, 0.5, 0), 3, 2, DUSK, false);
                        hit(v, 12 + 6 * power);
                        knock(v, new Vec3(0, 1.3, 0));
                        KageTasks.blind(v, 3);
                        sound(g, SoundEvents.f_144126_, 3f, 0.5f);
                    }
                    if (fo.isEmpty()) {
                        // With no foes, a single decorative root rises without sqrt, so its
                        // placement leans toward the centre.
                        double a = r.m_188500_() * Math.PI * 2, rr = r.m_188500_() * R;
                        spikes.add(spike(this, ground(c.f_82479_ + Math.cos(a) * rr, c.f_82481_ + Math.sin(a) * rr, c.f_82480_), 3 + power));
                    }
                }
                if (t % 30 == 0) sound(c, SoundEvents.f_215762_, 6f, 0.5f);
                // Only the domain phase animates roots, so the closing pass below removes all of
                // them directly.
                animateSpikes(this, spikes, 16, 0.55);
                return false;
            }
            // 終局: 闇の大炸裂で御国を閉じる
            shadowBurst(this, c.m_82520_(0, 2, 0), 9 + power, 50 + 25 * power);
            ultimate(c.m_82520_(0, 2, 0), 14 + 2 * power, 2, DUSK);
            MeshFx.shock(lv, c, 1, (float) R, 18, DUSK);
            for (Object[] sp : spikes) ((Model.Crystal) sp[0]).remove();
            Big.shakeAll(lv, c, 100, 8, 20);
            return true;
        }
    }

    /**
     * 蝙蝠の竜巻: 視線先に影の嵐が立ち、中の者を中心へ引き寄せて宙へ浮かせ、
     * 打ち続ける。果てに闇の炸裂で纏めて叩く。
     */
    public static class BatStorm extends AwBase {
        /**
         * Bat count, also used for the descent loop.
         */
        static final int N = 28;
        Model.Bats bats;
        Vec3 c;
        public BatStorm(ServerLevel lv, LivingEntity p, float pw) { super(lv, p, pw); }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            if (t == 0) {
                // Centres on the aimed entity if there is one, and otherwise on the aim point,
                // both limited to 45.
                LivingEntity tgt = aimed(45);
                Vec3 a = tgt != null ? tgt.m_20182_() : aim(45);
                c = ground(a.f_82479_, a.f_82481_, a.f_82480_);
                bats = fx(new Model.Bats(lv, N));
                sound(c, SoundEvents.f_11735_, 5f, 0.5f);
                sound(c, SoundEvents.f_12227_, 4f, 0.5f);
            }
            if (t < 60) { // 渦巻く嵐: 中心へ引き寄せつつ宙へ持ち上げる
                for (int i = 0; i < N; i++) {
                    // Each bat climbs 0.15 per step of t and wraps at 14, widening from radius 3
                    // to 9.3; the 2.39 rad step between bats staggers them around the column.
                    double h = ((i * 0.7 + t * 0.15) % 14);
                    double a = i * 2.39 + t * 0.35;
                    double rr = 3 + h * 0.45;
                    Vec3 pn = c.m_82520_(Math.cos(a) * rr, h, Math.sin(a) * rr);
                    bats.at(i, pn, new Vec3(-Math.sin(a), 0.1, Math.cos(a)), 1, 1);
                }
                // Searches a radius of 9 around a point 4 above the centre, so lifted foes stay in
                // range.
                for (LivingEntity e : foes(c.m_82520_(0, 4, 0), 9)) {
                    Vec3 pull = new Vec3(c.f_82479_ - e.m_20185_(), 0, c.f_82481_ - e.m_20189_());
                    // Keeps 40% of the old velocity, pulls 0.25 toward the axis only if farther
                    // than 0.5 horizontally, and adds 0.18 lift while below c.y + 7.
                    knock(e, e.m_20184_().m_82490_(0.4).m_82549_(pull.m_82556_() > 0.25
                            ? pull.m_82541_().m_82490_(0.25) : Vec3.f_82478_)
                            .m_82520_(0, e.m_20186_() < c.f_82480_ + 7 ? 0.18 : 0, 0));
                    e.f_19789_ = 0;
                    if (t % 6 == 0) {
                        hit(e, 3 + 1.5f * power);
                        KageTasks.blind(e, 2);
                    }
                }
                if (t % 8 == 0) sound(c, SoundEvents.f_11731_, 4f, 0.6f);
                return false;
            }
            // 降下: 蝙蝠が中心へ墜ち、最後に炸裂
            int k = t - 60;
            // During descent, k = t - 60 drops the bats 1.6 per step from height 9, and the ring
            // radius 2(1 - k/6) closes to 0 at k = 6.
            for (int i = 0; i < N; i++) {
                bats.at(i, c.m_82520_(0, 9 - k * 1.6, 0).m_82520_(Math.cos(i) * (1 - k / 6.0) * 2, 0, Math.sin(i) * (1 - k / 6.0) * 2),
                        new Vec3(0, -1, 0), 0.6, 1);
            }
            // The burst fires at k = 6, range 6 + power, with power 2 giving range 8 and 52
            // damage, and then the task ends.
            if (k >= 6) {
                shadowBurst(this, c.m_82520_(0, 1, 0), 6 + power, 26 + 13 * power);
                return true;
            }
            return false;
        }
    }
}
