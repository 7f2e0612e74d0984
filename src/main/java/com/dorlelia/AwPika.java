/*
 * Builds one of six light-themed attack moves by index and defines each one as an AwBase subclass.
 * Each subclass has a run method that is called repeatedly with a counter t and returns true once
 * the move is over. Several moves set up their fields on the t == 0 call, and later calls rely on
 * that setup. Five of the six end in or fire the shared flare burst, and Needles and Prism use
 * segDist to test whether a foe lies near a beam segment. GOLD, BRIGHT and RAINBOW supply the
 * colours.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * 아와비카 기술 6종 (인덱스 0~5).
 */
public final class AwPika {

    private AwPika() {}

    /**
     * Any index outside 0–4, including negatives, yields Starburst.
     */
    static QuakeTasks.Task create(int idx, ServerLevel lv, LivingEntity on, float p) {
        return switch (idx) {
            case 0 -> new Needles(lv, on, p);
            case 1 -> new Prism(lv, on, p);
            case 2 -> new MirrorDance(lv, on, p);
            case 3 -> new SolarLens(lv, on, p);
            case 4 -> new HaloBlades(lv, on, p);
            default -> new Starburst(lv, on, p);
        };
    }

    /**
     * Where flash is called, BRIGHT has its top byte masked off, so 0xFFFFF8C8 is passed as
     * 0xFFF8C8.
     */
    static final int GOLD = 0xFFFFF04D, BRIGHT = 0xFFFFF8C8;

    /** The set's closing burst: a golden flare of the given size that strikes the foes around it. */
    static void flare(AwBase a, Vec3 at, float size, float dmg) {
        // Flares of size 3.5 and up pass true as impact's last argument. The flash spans twice the
        // size, and hitAll reaches 1.3 times the size, e.g. 6.5 for Prism's size 5 flare.
        a.impact(at, size, 3, GOLD, size >= 3.5f);
        Gfx.flash(a.lv, at, size * 2, BRIGHT & 0xFFFFFF);
        a.hitAll(at, size * 1.3, dmg, 1.4, 0.6);
    }

    // ═════════════════════════════════════════════════════════════
    // ① Needles — 다발 침
    // ═════════════════════════════════════════════════════════════
    public static class Needles extends AwBase {
        public Needles(ServerLevel lv, LivingEntity on, float p) { super(lv, on, p); }

        @Override boolean persistent() { return true; }

        /**
         * Each entry is {position, velocity}. The velocity becomes null when the shot ends, and
         * entries are never removed, so the list ends up holding 42 shots (7 per call over six
         * calls).
         */
        final List<Vec3[]> shots = new ArrayList<>();
        @Override boolean run() {
            // 처음 6틱 동안 매 틱 7발씩 발사.
            if (t < 6) {
                for (int i = 0; i < 7; i++) {
                    // Nudges the look direction by small random amounts on each axis and
                    // renormalises it; each step then moves the shot 4.5 along it.
                    Vec3 dir = look().m_82520_(r.m_188583_() * 0.07, r.m_188583_() * 0.07, r.m_188583_() * 0.07).m_82541_();
                    // The needle spawns one block ahead of the eye, shifted randomly sideways.
                    shots.add(new Vec3[]{ eye().m_82549_(look().m_82490_(1.0)).m_82549_(side().m_82490_(r.m_188583_() * 0.4)),
                            dir.m_82490_(4.5) });
                    // One sound per volley rather than one per needle.
                    if (i == 0) sound(eye(), SoundEvents.f_144243_, 3.0F, 1.8F);
                }
            }
            // alive records whether any shot is still flying, and it keeps the task running past
            // the firing calls.
            boolean alive = false;
            for (var s : shots) {
                if (s[1] == null) continue;
                alive = true;
                Vec3 from = s[0], to = from.m_82549_(s[1]);
                MeshFx.beam(lv, 0, from, to, 0.07F, 2, BRIGHT, 1);
                List<LivingEntity> hitTargets = new ArrayList<>();
                // Candidates are gathered within 3 of the step's midpoint. Each is kept only if
                // its middle lies within 1 plus half its width of the step segment, so one needle
                // can strike several foes in the same step.
                for (LivingEntity e : foes(from.m_82549_(s[1].m_82490_(0.5)), 3)) {
                    if (segDist(mid(e), from, to) < 1.0 + e.m_20205_() * 0.5) hitTargets.add(e);
                }
                // A shot ends on any hit, when the block at its end point fails the state check,
                // or once it is more than 60 from the player's current eye.
                if (!hitTargets.isEmpty() || !lv.m_8055_(BlockPos.m_274446_(to)).m_60795_() || from.m_82554_(eye()) > 60) {
                    // Each needle deals 4 + 2.5·power, e.g. 9 at power 2.
                    for (LivingEntity hitTarget : hitTargets) { hit(hitTarget, 4.0F + 2.5F * power); MeshFx.speed(lv, mid(hitTarget), 1.2F, 4, GOLD); }
                    Fx.send(lv, ParticleTypes.f_123810_, to.f_82479_, to.f_82480_, to.f_82481_, 3, 0.1, 0.1, 0.1, 0.1);
                    s[1] = null;
                } else s[0] = to;
            }
            // Finishes only after the six firing calls and once every shot has ended.
            return t >= 6 && !alive;
        }
    }

    /** Prism 의 7색 빛살 색상. */
    static final int[] RAINBOW = {
            0xFFFF4A4A, 0xFFFF9A3A, GOLD, 0xFF5CFF7A, 0xFF4FD8FF, 0xFF5A6BFF, 0xFFC45CFF
    };

    /** 점 p 와 선분 a–b 사이의 최단 거리. */
    static double segDist(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.m_82546_(a);
        // k is the projection of p onto ab as a fraction of ab's length, clamped to 0–1 so that
        // points beyond either end measure to that end. The 1e-6 floor keeps a zero-length segment
        // from dividing by zero. Example: a=(0,0,0), b=(10,0,0), p=(12,3,0) gives k=1 and a
        // distance of about 3.61.
        double k = Math.max(0, Math.min(1, p.m_82546_(a).m_82526_(ab) / Math.max(1e-6, ab.m_82556_())));
        return p.m_82554_(a.m_82549_(ab.m_82490_(k)));
    }

    // ═════════════════════════════════════════════════════════════
    // ② Prism — 7색 레이저
    // ═════════════════════════════════════════════════════════════
    public static class Prism extends AwBase {
        public Prism(ServerLevel lv, LivingEntity on, float p) { super(lv, on, p); }

        @Override boolean persistent() { return true; }

        Model.Crystal prism;
        Vec3 center, forward, side;
        @Override boolean run() {
            // Forward, side and centre are fixed on the first call, so the fan keeps pointing
            // where the player first looked even if they turn.
            if (t == 0) {
                forward = look(); side = side();
                // The centre sits 6 ahead of the eye and 1.5 above it.
                center = eye().m_82549_(forward.m_82490_(6)).m_82520_(0, 1.5, 0);
                prism = fx(new Model.Crystal(lv, 13));
                sound(center, SoundEvents.f_276532_, 4.0F, 1.2F);
            }
            // 프리즘이 중심을 축으로 회전한다.
            Vec3 spin = new Vec3(Math.sin(t * 0.08), 1.0, Math.cos(t * 0.08)).m_82541_();
            // The crystal spans 3 either side of the centre along the slowly turning axis.
            prism.at(0, center.m_82546_(spin.m_82490_(3)), center.m_82549_(spin.m_82490_(3)), 1.8 + 0.2 * power, 3, 0, 1);
            // For the first six calls only the spinning prism is shown.
            if (t < 6) return false;
            // 시선 앞에서 프리즘 중심까지 이어지는 빛.
            MeshFx.beam(lv, 0, eye().m_82549_(forward.m_82490_(0.8)), center, 0.5F, 3, 0xFFFFFFFF, 0);
            // w sways the whole fan by up to ±0.35 radians over time.
            double w = Math.sin((t - 6) * 0.18) * 0.35;
            // 프리즘 주변 64 안의 적들.
            List<LivingEntity> hit = foes(center, 64);
            for (int b = 0; b < 7; b++) {
                // Beams are 0.13 radians apart, with b = 3 in the middle, so without sway the fan
                // covers ±0.39 radians.
                double ang = (b - 3) * 0.13 + w;
                // Rotates within the plane spanned by the fixed forward and side vectors.
                Vec3 dir = forward.m_82490_(Math.cos(ang)).m_82549_(side.m_82490_(Math.sin(ang))).m_82541_();
                Vec3 to = center.m_82549_(dir.m_82490_(60));
                MeshFx.beam(lv, 0, center, to, 0.6F, 3, RAINBOW[b], 0);
                for (LivingEntity e : hit) {
                    // t % 4 == b % 4 lets each beam damage only on every fourth call, and beams b
                    // and b+4 share a slot; at t = 9 only beams 1 and 5 can hit. A foe inside two
                    // eligible beams is hit by each of them.
                    if (segDist(mid(e), center, to) < 2.2 + e.m_20205_() * 0.5 && t % 4 == b % 4) {
                        hit(e, 3.0F + 1.8F * power); e.m_20254_(2); MeshFx.speed(lv, mid(e), 1.2F, 4, RAINBOW[b]);
                    }
                }
                // 빛살 끝점이 블록 안이면 번뜩인다. (5틱마다)
                if (t % 5 == 0) { Vec3 g = to; BlockPos gp = BlockPos.m_274446_(g);
                    if (!lv.m_8055_(gp).m_60795_()) Fx.send(lv, ParticleTypes.f_123810_, g.f_82479_, g.f_82480_, g.f_82481_, 3, 0.3, 0.3, 0.3, 0.1);
                }
            }
            if (t % 5 == 0) sound(center, SoundEvents.f_11737_, 4.0F, 1.8F);
            // Beams run from t = 6. The call at t = 46 still draws them, then flares and returns
            // true.
            if (t < 46) return false;
            flare(this, center, 5, 8 + 4 * power);
            return true;
        }
    }

    // ═════════════════════════════════════════════════════════════
    // ③ MirrorDance — 대상들 곁으로 차례로 순간이동하며 베기
    // ═════════════════════════════════════════════════════════════
    public static class MirrorDance extends AwBase {
        public MirrorDance(ServerLevel lv, LivingEntity on, float p) { super(lv, on, p); }

        @Override boolean persistent() { return true; }

        final List<LivingEntity> list = new ArrayList<>();
        Vec3 last;
        @Override boolean run() {
            player.f_19789_ = 0;
            // Up to 7 targets within 30 are chosen once. With none, the move sends a message and
            // ends immediately. last starts one block above the player's feet.
            if (t == 0) { list.addAll(targets(player.m_20182_(), 30, 7)); if (list.isEmpty()) { tell("message.dorlelia.no_target"); return true; } last = player.m_20182_().m_82520_(0, 1, 0); }
            // Acts only on every third call, with target index i = t / 3, so t = 0, 3, 6 visit
            // targets 0, 1, 2.
            if (t % 3 != 0) return false;
            int i = t / 3;
            // After the last target, the final flare bursts at the player's current position, e.g.
            // size 6.2 and damage 28 at power 2.
            if (i >= list.size()) { flare(this, player.m_20182_().m_82520_(0, 1, 0), 5 + power * 0.6F, 14 + 7 * power); return true; }
            LivingEntity tg = list.get(i);
            // A target failing the alive check is skipped, but its slot still uses three calls and
            // last is not moved.
            if (!tg.m_6084_()) return false;
            Vec3 d = tg.m_20182_().m_82546_(last).m_82542_(1, 0, 1);
            // Horizontal direction from the previous point to the target. If the two are nearly
            // stacked, it falls back to the player's flat facing.
            Vec3 dir = d.m_82556_() < 1e-3 ? flat() : d.m_82541_();
            // The player lands 1.6 short of the target along that direction and 0.2 higher.
            Vec3 to = tg.m_20182_().m_82546_(dir.m_82490_(1.6)).m_82520_(0, 0.2, 0);
            MeshFx.beam(lv, 0, last, to.m_82520_(0, 1, 0), 0.25F, 6, BRIGHT, 0);
            player.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
            // Velocity is cleared after the teleport so no momentum carries between jumps.
            player.m_20256_(Vec3.f_82478_); player.f_19864_ = true;
            hit(tg, 16 + 8 * power); knock(tg, dir.m_82490_(1.8).m_82520_(0, 0.7, 0));
            MeshFx.speed(lv, mid(tg), 2.5F, 6, GOLD); Gfx.flash(lv, mid(tg), 3, 0xFFF4B0);
            sound(to, SoundEvents.f_12314_, 3.0F, 1.4F); sound(to, SoundEvents.f_144243_, 3.0F, 2.0F);
            // The next slash line starts one block above this landing point.
            last = to.m_82520_(0, 1, 0);
            return false;
        }
    }

    // ═════════════════════════════════════════════════════════════
    // ④ SolarLens — 하늘의 렌즈가 가장 가까운 적을 쫓는 빛기둥을 내리꽂는다
    // ═════════════════════════════════════════════════════════════
    public static class SolarLens extends AwBase {
        public SolarLens(ServerLevel lv, LivingEntity on, float p) { super(lv, on, p); }

        @Override boolean persistent() { return true; }

        Vec3 spot, sky;
        Model.Halo lens;
        @Override boolean run() {
            budget = 3000;
            if (t == 0) {
                // The spot starts on the ground 6 ahead along the flat facing.
                spot = ground(player.m_20185_() + flat().f_82479_ * 6, player.m_20189_() + flat().f_82481_ * 6, player.m_20186_());
                sound(spot, SoundEvents.f_11736_, 4.0F, 1.4F);
                lens = fx(new Model.Halo(lv, 10, 0));
            }
            LivingEntity near = nearest(spot, 40, null);
            // The spot drifts toward the nearest foe within 40, or toward the aim point 50 away
            // when there is none. Only the horizontal part is used.
            Vec3 toward = (near != null ? near.m_20182_() : aim(50)).m_82546_(spot).m_82542_(1, 0, 1);
            // Caps the drift at 0.9 per call.
            if (toward.m_82553_() > 0.9) toward = toward.m_82541_().m_82490_(0.9);
            // Re-grounded every call so it follows terrain, passing the previous height along.
            spot = ground(spot.f_82479_ + toward.f_82479_, spot.f_82481_ + toward.f_82481_, spot.f_82480_);
            sky = spot.m_82520_(0, 34, 0);
            // The lens grows by 0.4 per call up to 9, reached at t = 20.
            lens.at(sky, Math.min(9, 1 + t * 0.4), UP, t * 0.05, 1);
            if (t % 3 == 0) MeshFx.ring(lv, sky, UP, 0.5F, 8, 0.9F, 4, 0x60FFF8C8);
            MeshFx.beam(lv, 0, sky, spot, 1.8F, 3, GOLD, 0);
            MeshFx.ring(lv, spot.m_82520_(0, 0.2, 0), UP, 0.4F, 2.5F, 0.4F, 3, BRIGHT);
            Fx.send(lv, ParticleTypes.f_123762_, spot.f_82479_, spot.f_82480_ + 0.3, spot.f_82481_, 4, 0.5, 0.1, 0.5, 0.03);
            if (t % 8 == 0) impact(spot.m_82520_(0, 0.5, 0), 3, 3, GOLD, false);
            // Swaps five random blocks one below the spot each call, picking either of two block
            // states at random. clearPlaced at the end of the move undoes them.
            for (int i = 0; i < 5; i++) swap(BlockPos.m_274561_(spot.f_82479_ + r.m_188583_() * 2, spot.f_82480_ - 1, spot.f_82481_ + r.m_188583_() * 2), r.m_188499_() ? Blocks.f_50204_.m_49966_() : Blocks.f_50148_.m_49966_());
            // Every fourth call, foes near the spot take 6 + 3·power and are set alight.
            if (t % 4 == 0) for (LivingEntity e : foes(spot.m_82520_(0, 1, 0), 4.5)) { hit(e, 6 + 3 * power); e.m_20254_(5); }
            if (t % 6 == 0) { fireAt(spot.f_82479_, spot.f_82481_, spot.f_82480_); sound(spot, SoundEvents.f_11936_, 3, 1.4F); }
            // Runs until t = 80. That call also flares and clears the swapped blocks.
            if (t < 80) return false;
            flare(this, spot.m_82520_(0, 1, 0), 6 + power, 20 + 10 * power);
            clearPlaced(0, null);
            return true;
        }
        @Override void cleanup() { super.cleanup(); }
    }

    // ═════════════════════════════════════════════════════════════
    // ⑤ HaloBlades — 고리에 늘어선 12자루가 차례로 유도 발사된다
    // ═════════════════════════════════════════════════════════════
    public static class HaloBlades extends AwBase {
        public HaloBlades(ServerLevel lv, LivingEntity on, float p) { super(lv, on, p); }

        @Override boolean persistent() { return true; }

        /**
         * Each entry is {model slot, Homer, ring index}, with slot and ring index equal. The Homer
         * stays null while the blade waits on the ring.
         */
        final List<Object[]> blades = new ArrayList<>(); // {modelIdx, Homer, ringIndex}
        Model.Sword swords; Model.Halo ring;
        /**
         * One set is passed to every blade's step call, so its contents are shared across all
         * twelve.
         */
        final Set<UUID> claimed = new HashSet<>();
        @Override boolean run() {
            if (t == 0) {
                swords = fx(new Model.Sword(lv, 10, 0));
                ring = fx(new Model.Halo(lv, 10, 0));
                for (int b = 0; b < 12; b++) blades.add(new Object[]{b, null, b});
                sound(player.m_20182_(), SoundEvents.f_276532_, 4.0F, 1.6F);
            }
            // The anchor sits 0.6 above the player's head and 1.5 behind their flat facing.
            Vec3 anchor = player.m_20182_().m_82520_(0, player.m_20206_() + 0.6, 0).m_82546_(flat().m_82490_(1.5));
            // 고리는 40틱까지 펼쳐져 있다가 이후 거의 보이지 않게 줄어든다.
            ring.at(anchor, t < 40 ? 4.0 : 0.01, flat(), t * 0.04, 1);
            boolean more = false;
            for (Object[] b : blades) {
                int ri = (int) b[2]; int mi = (int) b[0]; Homer h = (Homer) b[1];
                if (h == null) {
                    more = true;
                    // Twelve blades sit π/6 (30°) apart and turn 0.05 radians per call.
                    double a = ri * Math.PI / 6 + t * 0.05;
                    // They form a circle of radius 4.2 in the vertical plane through the side
                    // vector.
                    Vec3 sp = anchor.m_82549_(side().m_82490_(Math.cos(a) * 4.2)).m_82520_(0, Math.sin(a) * 4.2, 0);
                    Vec3 nose = sp.m_82546_(anchor).m_82541_();
                    swords.at(mi, sp, sp.m_82549_(nose.m_82490_(4.5)), 0.7, flat(), 1);
                    // Blade ri launches at t = 14 + 2·ri, so launches run from t = 14 to t = 36,
                    // each starting with velocity look × 1.6.
                    if (t >= 14 + ri * 2) { b[1] = new Homer(sp, look().m_82490_(1.6), 2.2, 0.25); sound(sp, SoundEvents.f_12520_, 2.0F, 1.6F); }
                    continue;
                }
                // Spent blades no longer count toward more.
                if (!h.alive) continue;
                more = true;
                Vec3 hit = h.step(1.4, 30, claimed, 1);
                swords.at(mi, h.pos.m_82546_(h.vel.m_82541_().m_82490_(5)), h.pos, 0.7, UP, 1);
                // A hit flares at that point and collapses this blade's sword model to zero size.
                if (hit != null) { flare(this, hit, 3 + power * 0.4F, 10 + 5 * power); swords.at(mi, hit, hit, 0, UP, 0); }
            }
            // Ends once every blade has launched and none of their Homers is alive.
            return !more;
        }
    }

    // ═════════════════════════════════════════════════════════════
    // ⑥ Starburst — 떠올라 사방을 사격한 뒤 발밑 지면에 최후의 일격
    //    1) 상승 (RISE 틱)
    //    2) 사격 (FIRE 틱)
    //    3) 지면 강타
    // ═════════════════════════════════════════════════════════════
    public static class Starburst extends AwBase {
        public Starburst(ServerLevel lv, LivingEntity on, float p) { super(lv, on, p); }

        @Override boolean persistent() { return true; }

        /**
         * The move rises for 20 calls and fires for 50, so the ground strike comes at t = 70.
         */
        static final int RISE = 20, FIRE = 50;
        Model.Orb star; Model.Halo halo; Vec3 top;

        @Override boolean run() {
            player.f_19789_ = 0;
            if (t == 0) {
                star = fx(new Model.Orb(lv, 10, 13, 1.3F));
                halo = fx(new Model.Halo(lv, 10, 0));
                Big.announce(lv, "message.dorlelia.aw_starburst", ChatFormatting.YELLOW);
                sound(player.m_20182_(), SoundEvents.f_11736_, 6.0F, 1.2F);
            }
            // Sets the player's motion upward by 0.6 while rising, then by 0.02 to hover while
            // firing. After that no motion is set.
            if (t < RISE) { player.m_20334_(0, 0.6, 0); player.f_19864_ = true; }   // 1) 치솟는다
            else if (t < RISE + FIRE) { player.m_20334_(0, 0.02, 0); player.f_19864_ = true; }

            Vec3 c = player.m_20182_().m_82520_(0, 1, 0);
            star.at(c, Math.min(5, 0.5 + t * 0.2), t * 0.1F, 1);
            // The halo faces the reversed look direction, falling back to UP when the centre and
            // the eye nearly coincide.
            halo.at(c, Math.min(10, 0.5 + t * 0.4), c.m_82546_(eye()).m_82556_() < 1e-3 ? UP : look().m_82490_(-1), t * 0.08, 1);

            if (t < RISE) { if (t % 4 == 0) sound(c, SoundEvents.f_11737_, 4.0F, 1.6F); return false; }
            if (t == RISE) top = c;

            int phase = t - RISE;
            if (phase < FIRE) {
                // 적 또는 주변 무작위 지점을 조준 사격, 가끔 불을 붙인다.
                List<LivingEntity> es = foes(c, 64);
                for (int b = 0; b < 3; b++) {
                    Vec3 to;
                    // Each of the three shots per call aims at a random foe 65% of the time when
                    // any are within 64. Otherwise it aims at ground 6–40 away in a random
                    // direction.
                    if (!es.isEmpty() && r.m_188501_() < 0.65F) {
                        to = es.get(r.m_188503_(es.size())).m_20182_();
                    } else {
                        double ang = r.m_188500_() * Math.PI * 2, dist = 6 + r.m_188500_() * 34;
                        to = ground(c.f_82479_ + Math.cos(ang) * dist, c.f_82481_ + Math.sin(ang) * dist, c.f_82480_ - 20);
                    }
                    MeshFx.beam(lv, 0, c, to, 0.6F, 4, GOLD, 0);
                    // Size 3.6 + 0.4·power is at least 3.5 for any non-negative power, so these
                    // flares take flare's large branch.
                    flare(this, to.m_82520_(0, 0.5, 0), 3.6F + power * 0.4F, 9 + 5 * power);
                    // One shot in three, on average, also starts a fire.
                    if (r.m_188503_(3) == 0) fireAt(to.f_82479_, to.f_82481_, to.f_82480_);
                }
                if (phase % 6 == 0) { MeshFx.speed(lv, c, 8, 6, BRIGHT); sound(c, SoundEvents.f_11930_, 5.0F, 0.7F); }
                return false;
            }

            // 3) 발밑 지면 강타 ─ 광역 피해 + 크레이터
            Vec3 g = ground(c.f_82479_, c.f_82481_, c.f_82480_ - 20);
            MeshFx.beam(lv, 0, c, g, 7, 18, BRIGHT, 0);
            ultimate(g.m_82520_(0, 2, 0), 16 + 2 * power, 3, GOLD);
            Big.shakeAll(lv, g, 140, 12, 30);
            sound(g, SoundEvents.f_11913_, 12.0F, 0.4F); sound(g, SoundEvents.f_215771_, 8.0F, 1.0F);
            // Foes within 34 + 5·power take 70 + 35·power and are set alight, e.g. radius 44 and
            // damage 140 at power 2. They are pushed away from the impact point with 1.2 of extra
            // lift.
            for (LivingEntity e : foes(g, 34 + 5 * power)) { hit(e, 70 + 35 * power); e.m_20254_(8); knock(e, mid(e).m_82546_(g).m_82541_().m_82490_(2.2).m_82520_(0, 1.2, 0)); }
            // The crater is handed to QuakeTasks as its own task, and this move returns true right
            // after.
            QuakeTasks.add(new Big.Crater(lv, player, g, 8f + power, 5, 5, 0.05f, Blocks.f_50058_.m_49966_(), 0.2f));
            return true;
        }
    }
}
