/*
 * Builds six timed abilities and hands one out from create as a QuakeTasks.Task, chosen by id.
 * Each ability is an AwBase subclass whose run method draws effects, damages foes and plays sounds
 * according to the counter t, returning true once its own end condition is met. Per-ability state
 * is filled on the t == 0 branch, so every later tick relies on those fields being set. The
 * inherited helpers (fx, foes, hit, knock, impact, sound) do the shared work, and boing bundles
 * one blast that several finishers reuse.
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
import net.minecraft.world.phys.Vec3;

public final class AwNika {

    static final int WHITE = 0xFFFFFFFF, CREAM = 0xFFFFF4C2;

    private AwNika() {}

    /**
     * Ids 0 to 4 pick a specific ability; every other value, negative ones included, falls through
     * to Drums.
     */
    static QuakeTasks.Task create(int id, ServerLevel lv, LivingEntity p, float ir) {
        return switch (id) {
            case 0 -> new DawnWhip(lv, p, ir);
            case 1 -> new Gatling(lv, p, ir);
            case 2 -> new Rocket(lv, p, ir);
            case 3 -> new RubberQuake(lv, p, ir);
            case 4 -> new LightningBall(lv, p, ir);
            default -> new Drums(lv, p, ir);
        };
    }

    /**
     * Draws the impact, then damages everything within size * 1.4 and plays two sounds. For
     * example, size 5 gives a damage radius of 7 and passes true as impact's last argument,
     * because 5 >= 3.5; a size below 3.5 passes false.
     */
    static void boing(AwBase aw, Vec3 at, float size, float dmg) {
        aw.impact(at, size, 4, CREAM, size >= 3.5f);
        aw.hitAll(at, size * 1.4, dmg, 2.4, 1.1);
        aw.sound(at, SoundEvents.f_12388_, 3f, 0.5f);
        aw.sound(at, SoundEvents.f_11913_, 3f, 1f);
    }

    /** ★1 — 脚を長く伸ばして横に薙ぎ払う（扇状のリーチ） */
    public static class DawnWhip extends AwBase {
        Model.Chain leg;
        Model.Orb foot;
        Vec3 flatDir, sideDir;

        public DawnWhip(ServerLevel lv, LivingEntity p, float ir) { super(lv, p, ir); }

        /**
         * flatDir and sideDir are captured once at t == 0, so the swing keeps the facing it
         * started with even if the player turns.
         */
        boolean run() {
            if (t == 0) {
                leg = fx(new Model.Chain(lv, 1, 6));
                foot = fx(new Model.Orb(lv, 6, 0, 1.25f));
                flatDir = flat();
                sideDir = side();
                sound(player.m_20182_(), SoundEvents.f_12387_, 3f, 0.5f);
            }
            double reach = 24 + 5 * power;
            // ang climbs from -PI/2 at t = 0 to PI/2 at t = 7 and then holds. dir mixes flatDir
            // and sideDir by cos and sin of ang, so the leg starts along -sideDir, passes flatDir
            // at t = 3.5 and ends along sideDir, a half-circle sweep in front of the player.
            double ang = -Math.PI / 2 + Math.PI * Math.min(1, t / 7.0);
            Vec3 dir = flatDir.m_82490_(Math.cos(ang)).m_82549_(sideDir.m_82490_(Math.sin(ang)));
            Vec3 root = player.m_20182_().m_82520_(0, 0.9, 0);
            Vec3 tip = root.m_82549_(dir.m_82490_(reach));
            leg.bar(0, root, tip, 1.2f, 1.2f, 1);
            foot.at(tip, 2.2, t * 0.3f, 1);
            MeshFx.slash(lv, root, UP, dir, (float) reach, 4, 6);
            // Samples the leg every 1.5 blocks from 2 out to reach; each sample has a 2.8 search
            // radius, so neighbouring spheres overlap and the whole bar is covered. At power 0 the
            // reach of 24 gives 15 samples.
            for (double s = 2; s <= reach; s += 1.5)
                for (LivingEntity e : foes(root.m_82549_(dir.m_82490_(s)), 2.8))
                    if (hitOnce.add(e.m_20148_())) {
                        hit(e, 16 + 9 * power);
                        // The first term is a horizontal vector built from dir's components
                        // swapped with one negated, so the main push is sideways to the swing,
                        // with a little push along dir and some lift added.
                        knock(e, new Vec3(-dir.f_82481_, 0, dir.f_82479_).m_82490_(-2.2).m_82549_(dir.m_82490_(0.8)).m_82520_(0, 0.7, 0));
                        MeshFx.speed(lv, mid(e), 2.5f, 6, WHITE);
                        sound(e.m_20182_(), SoundEvents.f_12314_, 3f, 0.6f);
                    }
            if (t % 2 == 0) sound(tip, SoundEvents.f_12317_, 3f, 0.5f);
            // The sweep completes at t = 7, and the extra tick lets the final pose be drawn before
            // the task reports done.
            return t >= 8;
        }
    }

    /** ★2 — 腕が伸縮する二連ガトリング（高速パンチの雨） */
    public static class Gatling extends AwBase {
        Model.Fist lf, rf;
        Vec3 goal;

        public Gatling(ServerLevel lv, LivingEntity p, float ir) { super(lv, p, ir); }

        boolean run() {
            if (t == 0) {
                lf = fx(new Model.Fist(lv, 0, true));
                rf = fx(new Model.Fist(lv, 0, true));
            }
            LivingEntity tar = aimed(30);
            // goal is recomputed every tick, so the punches follow a moving aimed target. Without
            // one, they land 16 blocks along the look direction.
            goal = tar != null ? mid(tar) : eye().m_82549_(look().m_82490_(16));
            // bt advances every two ticks and alternates the active fist. In each pair, the even
            // tick draws the fist 0.55 of the way out and the odd tick draws it at full extension,
            // which is when the damage below is dealt.
            int bt = t / 2;
            boolean left = bt % 2 == 0;
            Vec3 sh = eye().m_82549_(side().m_82490_(left ? 0.5 : -0.5)).m_82492_(0, 0.35, 0);
            // tg jitters around goal with random offsets scaled 3.5 sideways and 2 vertically, so
            // the punches scatter across an area.
            Vec3 tg = goal.m_82520_(r.m_188583_() * 3.5, r.m_188583_() * 2, r.m_188583_() * 3.5);
            Vec3 fp = sh.m_165921_(tg, t % 2 == 0 ? 0.55 : 1);
            Model.Fist act = left ? lf : rf, idle = left ? rf : lf;
            act.at(fp, tg.m_82546_(sh).m_82541_(), 3.6 + 0.5 * power, sh, 1);
            idle.at(sh.m_82549_(look()), look(), 0.6, sh, 1);
            if (t % 2 == 1) {
                MeshFx.toon(lv, tg, 2.8f, 12, 4);
                // bt % 4 == 1 holds at t = 3, 11, 19 and 27, so every fourth punch also gets the
                // larger impact effect.
                if (bt % 4 == 1) impact(tg, 3f, 4, CREAM, false);
                for (LivingEntity e : foes(tg, 4.5)) {
                    hit(e, 4 + 2.5f * power);
                    knock(e, look().m_82490_(0.5).m_82520_(0, 0.2, 0));
                }
                sound(tg, SoundEvents.f_12316_, 2f, 0.6f + r.m_188501_() * 0.3f);
                if (bt % 3 == 0) sound(tg, SoundEvents.f_11913_, 1.5f, 1.4f);
            }
            // The odd ticks 1 to 29 give 15 punches; at t = 30 (an even tick, so no punch) the
            // finisher fires. At power 0 it is a size-5 boing with 16 damage.
            if (t >= 30) { boing(this, goal, 5f + power * 0.6f, 16 + 8 * power); return true; }
            return false;
        }
    }

    /** ★3 — 腕を後ろへ伸ばして溜め、目標へ突っ込んで吹き飛ばす */
    public static class Rocket extends AwBase {
        Vec3 goal, vel;
        Model.Chain arms;

        public Rocket(ServerLevel lv, LivingEntity p, float ir) { super(lv, p, ir); }

        boolean persistent() { return true; }

        boolean run() {
            player.f_19789_ = 0;
            if (t == 0) {
                arms = fx(new Model.Chain(lv, 2, 6));
                LivingEntity tar = aimed(50);
                // goal is fixed at t == 0, so the dash does not track a target that moves
                // afterwards.
                goal = tar != null ? mid(tar) : aim(50).m_82520_(0, 1, 0);
                sound(player.m_20182_(), SoundEvents.f_12387_, 3f, 0.4f);
            }
            // handAt lies 10 blocks behind the player, horizontally away from goal and 1 block up;
            // the two arm bars reach it offset 3 blocks to either side.
            Vec3 handAt = player.m_20182_().m_82546_(goal.m_82546_(player.m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(10.0)).m_82520_(0, 1, 0);
            // Ticks 0 to 9 are the wind-up: the arms stretch back while the player is eased
            // slightly away from goal.
            if (t < 10) {
                for (int i = 0; i < 2; i++)
                    arms.bar(i, player.m_20182_().m_82520_(0, 1.3, 0), handAt.m_82549_(side().m_82490_(i == 0 ? 3 : -3)), 0.35f, 0.35f, 1);
                player.m_20256_(goal.m_82546_(player.m_20182_()).m_82541_().m_82490_(-0.15).m_82520_(0, 0.05, 0));
                player.f_19864_ = true;
                if (t % 3 == 0) sound(player.m_20182_(), SoundEvents.f_12388_, 2f, 0.5f + t * 0.04f);
                return false;
            }
            if (t == 10) {
                arms.hideBar(0, 0);
                arms.hideBar(1, 0);
                // vel is fixed once at t == 10 with length 2.8 toward goal, and from here on it is
                // reapplied every tick.
                vel = goal.m_82546_(player.m_20182_()).m_82541_().m_82490_(2.8);
                MeshFx.ring(lv, player.m_20182_().m_82520_(0, 1, 0), vel, 0.4f, 4f, 0.3f, 8, WHITE);
                sound(player.m_20182_(), SoundEvents.f_11932_, 4f, 0.5f);
            }
            player.m_20256_(vel);
            player.f_19864_ = true;
            MeshFx.speed(lv, player.m_20182_().m_82520_(0, 1, 0), 2f, 4, WHITE);
            Vec3 hp = player.m_20182_().m_82520_(0, 1, 0);
            boolean arrived = hp.m_82554_(goal) <= 2.5;
            if (!foes(hp, 2.5).isEmpty()) arrived = true;
            // The dash ends on player.f_19862_, on coming within 2.5 of goal, on any foe within
            // 2.5, or at t = 34, so it lasts at most 25 ticks (t 10 to 34).
            if (player.f_19862_ || arrived || t >= 34) {
                // The player rebounds with a small backward share of vel plus 0.6 upward. The
                // blast is centred 1.5 blocks ahead along the dash, and foes within 5 are then
                // thrown along it.
                player.m_20256_(vel.m_82490_(-0.15).m_82520_(0, 0.6, 0));
                player.f_19864_ = true;
                boing(this, hp.m_82549_(vel.m_82541_().m_82490_(1.5)), 6.5f + power, 32 + 18 * power);
                for (LivingEntity e : foes(hp, 5))
                    knock(e, vel.m_82541_().m_82490_(2.8).m_82520_(0, 1, 0));
                Big.shakeAll(lv, hp, 40, 6f, 12);
                return true;
            }
            return false;
        }
    }

    /** ★4 — 地面から三段のゴムの波紋が広がり、地上の敵を打ち上げる */
    public static class RubberQuake extends AwBase {
        Vec3 c;

        public RubberQuake(ServerLevel lv, LivingEntity p, float ir) { super(lv, p, ir); }

        boolean persistent() { return true; }

        boolean run() {
            if (t == 0) {
                c = ground(player.m_20185_(), player.m_20189_(), player.m_20186_());
                MeshFx.toon(lv, c.m_82549_(flat().m_82490_(2)), 2.5f, 14, 4);
                sound(c, SoundEvents.f_12390_, 5f, 0.4f);
                sound(c, SoundEvents.f_11913_, 3f, 0.8f);
            }
            for (int n = 0; n < 3; n++) {
                // Waves n = 0, 1 and 2 start at t = 0, 7 and 14, and each lives for bt 0 to 26.
                // The last one ends at t = 40, which is why run finishes at t >= 41.
                int bt = t - n * 7;
                if (bt < 0 || bt > 26) continue;
                // Each wave's ring spans r0 = 2 * bt to r1 = r0 + 2. The outline is drawn on even
                // bt, and the number of edge particles grows with r1, from 1 at bt 0 to 43 at bt
                // 26.
                double r0 = bt * 2, r1 = r0 + 2;
                if (bt % 2 == 0) MeshFx.ring(lv, c.m_82520_(0, 0.25, 0), UP, (float) r0, (float) r1 + 1, 0.5f, 4, n == 0 ? 0xFFFFFFFF : CREAM);
                for (int i = 0; i < (int) (r1 * 0.8); i++) {
                    double aa = r.m_188500_() * Math.PI * 2;
                    Vec3 pp = ground(c.f_82479_ + Math.cos(aa) * r1, c.f_82481_ + Math.sin(aa) * r1, c.f_82480_);
                    Fx.send(lv, ParticleTypes.f_123796_, pp.f_82479_, pp.f_82480_ + 0.2, pp.f_82481_, 1, 0.2, 0.1, 0.2, 0.05);
                }
                for (LivingEntity e : foes(c, r1 + 1.5)) {
                    double d = Math.hypot(e.m_20185_() - c.f_82479_, e.m_20189_() - c.f_82481_);
                    // The hit band runs from r0 - 1 to r1 + 1.5, 4.5 wide, while the wave advances
                    // 2 per tick. A foe standing at distance 10 matches at bt 4 (band 7 to 11.5)
                    // and at bt 5 (band 9 to 13.5), so it can be hit twice by one wave.
                    if (d < r0 - 1 || d > r1 + 1.5 || !e.m_20096_()) continue;
                    hit(e, 6 + 3 * power);
                    // Each push is outward from c, with lift rising per wave: 1.3, 1.65, then 2.0.
                    knock(e, new Vec3(e.m_20185_() - c.f_82479_, 0, e.m_20189_() - c.f_82481_).m_82541_().m_82490_(0.5).m_82520_(0, 1.3 + n * 0.35, 0));
                    sound(e.m_20182_(), SoundEvents.f_12387_, 2f, 0.6f);
                }
            }
            if (t % 4 == 0) Big.shakeAll(lv, c, 50, 3f, 6);
            return t >= 41;
        }
    }

    /** ★5 — 頭上で雷の玉を練って放ち、着弾点から放射状に雷を走らせる */
    public static class LightningBall extends AwBase {
        Model.Orb ball;
        AwBase.Homer h;
        static final int FORM = 18;

        public LightningBall(ServerLevel lv, LivingEntity p, float ir) { super(lv, p, ir); }

        boolean persistent() { return true; }

        boolean run() {
            if (t == 0) {
                ball = fx(new Model.Orb(lv, 0, 14, 1.3f));
                MeshFx.bolt(lv, player.m_20182_().m_82520_(0, 40, 0), player.m_20182_().m_82520_(0, player.m_20206_() + 1.5, 0), 0.4f, 8, 0xFFBFEFFF);
                sound(player.m_20182_(), SoundEvents.f_12090_, 4f, 1f);
            }
            if (t < FORM) {
                Vec3 bp = player.m_20182_().m_82520_(0, player.m_20206_() + 2 + t * 0.06, 0);
                // 4 * t / FORM is integer division, so the ball grows in steps: 0.5 for t 0 to 4,
                // 1.5 for t 5 to 8, 2.5 for t 9 to 13 and 3.5 for t 14 to 17, before jumping to
                // 4.5 in flight.
                ball.at(bp, 0.5 + 4 * t / FORM, t * 0.4f, 1);
                if (t % 2 == 0) MeshFx.bolt(lv, bp, bp.m_82520_(r.m_188583_() * 3, r.m_188583_() * 3, r.m_188583_() * 3), 0.1f, 3, 0xFFBFEFFF);
                if (t % 4 == 0) sound(bp, SoundEvents.f_12388_, 2f, 0.6f);
                return false;
            }
            // h is created only on the first tick after charging (t == 18), and from then on it
            // carries the ball forward.
            if (h == null) {
                h = new AwBase.Homer(player.m_20182_().m_82520_(0, player.m_20206_() + 3, 0), look().m_82490_(1.5), 1.6, 0.1);
                sound(h.pos, SoundEvents.f_12520_, 3f, 0.4f);
            }
            Vec3 hit = h.step(4.5, 40, null, 2);
            ball.at(h.pos, 4.5, t * 0.4f, 1);
            if (t % 2 == 0) MeshFx.bolt(lv, h.pos, h.pos.m_82520_(r.m_188583_() * 4, r.m_188583_() * 4, r.m_188583_() * 4), 0.1f, 3, 0xFFBFEFFF);
            // A null from step means no impact yet, and the flight continues on the next tick.
            if (hit == null) return false;
            boing(this, hit, 7 + power, 30 + 16 * power);
            for (int i = 0; i < 10; i++) {
                // Ten bolts spaced PI / 5 apart (36 degrees) run out to ground points 9 blocks
                // from the impact.
                double aa = i * Math.PI / 5;
                Vec3 to = ground(hit.f_82479_ + Math.cos(aa) * 9, hit.f_82481_ + Math.sin(aa) * 9, hit.f_82480_);
                MeshFx.bolt(lv, hit, to, 0.25f, 8, 0xFFBFEFFF);
            }
            for (LivingEntity e : foes(hit, 10)) AwLightning.zap(this, e, 10 + 5 * power);
            MeshFx.shock(lv, hit, 0.5f, 12f, 12, 0xFFBFEFFF);
            sound(hit, SoundEvents.f_12090_, 5f, 0.8f);
            return true;
        }
    }

    /** ★6 — 太鼓の音の波で敵を浮かせ、巨大な拳で叩き落とす */
    public static class Drums extends AwBase {
        /**
         * Five beats, 14 ticks apart, occur at t = 0, 14, 28, 42 and 56; DRUM = 70 is the tick at
         * which the fists are assigned.
         */
        static final int BEAT = 14, BEATS = 5, DRUM = BEAT * BEATS;
        /** { 拳, 標的, 落下開始tick（済みなら -1） } */
        final List<Object[]> smash = new ArrayList<>();
        /**
         * Holds the UUIDs of every foe hit by any beat, and is read once at t == DRUM to choose
         * the fist targets.
         */
        final Set<UUID> seen = new HashSet<>();
        Vec3 c;
        Model.Halo drums;

        public Drums(ServerLevel lv, LivingEntity p, float ir) { super(lv, p, ir); }

        boolean persistent() { return true; }

        boolean run() {
            if (t == 0) {
                c = player.m_20182_();
                Big.announce(lv, "message.dorlelia.aw_drums", ChatFormatting.WHITE);
                MeshFx.aura(lv, player, 110, WHITE);
                drums = fx(new Model.Halo(lv, 0, 1));
            }
            if (t < DRUM + 10) {
                // The halo swells by 1.15 for the first three ticks of each beat and is kept until
                // t reaches 80, after which the else branch removes it.
                double hp = (t % BEAT) < 3 ? 1.15 : 1;
                drums.at(player.m_20182_().m_82520_(0, player.m_20206_() * 0.8, 0)
                        .m_82546_(flat().m_82490_(1.5)), (2.5 + t * 0.06) * hp, flat(), t * 0.05, 1);
            } else drums.remove();
            if (t < DRUM) {
                if (t % BEAT == 0) {
                    int beat = t / BEAT;
                    MeshFx.ring(lv, player.m_20182_().m_82520_(0, 0.4, 0), UP, 1f, 60f, 0.15f, 12, WHITE);
                    impact(player.m_20182_().m_82520_(0, 0.5, 0), 3 + beat, 4, CREAM, false);
                    MeshFx.shock(lv, player.m_20182_().m_82520_(0, 1, 0), 0.5f, 6 + beat, 8, CREAM);
                    sound(player.m_20182_(), SoundEvents.f_215762_, 8f, 0.6f + beat * 0.05f);
                    sound(player.m_20182_(), SoundEvents.f_12208_.m_203334_(), 6f, 0.5f);
                    Big.shakeAll(lv, player.m_20182_(), 60, 2f + beat, 8);
                    for (LivingEntity e : foes(player.m_20182_(), 55)) {
                        hit(e, 4 + 2 * power);
                        // Each beat lifts harder than the last, from 0.9 at beat 0 to 1.78 at beat
                        // 4.
                        knock(e, new Vec3(0, 0.9 + beat * 0.22, 0));
                        e.f_19789_ = 0;
                        seen.add(e.m_20148_());
                        MeshFx.speed(lv, mid(e), 1.6f, 5, WHITE);
                    }
                }
                return false;
            }
            if (t == DRUM) {
                int cnt = 0;
                for (UUID uid : seen) {
                    // At most 10 targets get a fist, taken in the set's iteration order. Their
                    // drop starts are staggered 3 ticks apart, at 70, 73, up to 97.
                    if (cnt >= 10) break;
                    if (!(lv.m_8791_(uid) instanceof LivingEntity le) || !le.m_6084_()) continue;
                    smash.add(new Object[]{fx(new Model.Fist(lv, 0, false)), le, t + cnt * 3});
                    cnt++;
                }
                // If no recorded foe is found (a UUID that no longer resolves, or whose entity
                // fails m_6084_, is skipped), a single boing 6 blocks ahead replaces the smash and
                // the task ends.
                if (cnt == 0) { boing(this, player.m_20182_().m_82549_(look().m_82490_(6)), 6, 30 + 15 * power); return true; }
                sound(player.m_20182_(), SoundEvents.f_12275_, 4f, 0.5f);
            }
            boolean any = false;
            for (Object[] s : smash) {
                int at = (int) s[2];
                // An entry with a negative start has already landed. any stays true while some
                // fist is still waiting or falling, and that keeps the task running.
                if (at < 0) continue;
                any = true;
                if (t < at) continue;
                LivingEntity le = (LivingEntity) s[1];
                Model.Fist f = (Model.Fist) s[0];
                int u = t - at;
                Vec3 head = mid(le);
                double sc = 9 + 1.5 * power;
                // The fist drops from 36 above the target's middle by 6 per tick (u = 0 at 36, u =
                // 5 at 6) and strikes at u = 6.
                if (u < 6) f.at(head.m_82520_(0, 36 - u * 6, 0), UP.m_82490_(-1), sc, null, 1);
                else {
                    f.remove();
                    Vec3 g = ground(head.f_82479_, head.f_82481_, head.f_82480_);
                    // The last list entry has the latest drop start, so the final strike gets
                    // ultimate while the others get a plain impact.
                    if (s == smash.get(smash.size() - 1))
                        ultimate(g.m_82520_(0, 1, 0), 9 + power, 4, CREAM);
                    else impact(g.m_82520_(0, 1, 0), 7 + power, 4, CREAM, false);
                    // Damage and the downward slam apply only if le.m_6084_() still holds, but the
                    // visuals, crater and shake happen either way.
                    if (le.m_6084_()) { hit(le, 45 + 22 * power); knock(le, new Vec3(0, -2.5, 0)); }
                    QuakeTasks.add(new Big.Crater(lv, player, g, 6 + 1.5 * power, 4, 4, 0.15f, null, 0));
                    Big.shakeAll(lv, g, 60, 8f, 14);
                    s[2] = -1;
                }
            }
            // With 10 fists, the last one starts at 97 and strikes at 103, so the task ends at t =
            // 104.
            return !any && t > DRUM;
        }
    }
}
