/*
 * Implements a set of sword and haki skills as FTask subclasses, each driven by a tick counter t
 * and returning true from run once its final step has run. The static helpers are shared across
 * them. hakiArcs scatters black and red arcs, and crescent builds the curved point lists that
 * Slash and Kamusari use both to carve blocks and to place particles. conquer applies the
 * stun-or-damage rule for Conqueror and Kamusari, which collect the stunned mobs in a list that
 * wake releases in their cleanup. Most tasks keep a UUID set so each entity is struck only once
 * per cast.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** 샹크스 전용 스킬 태스크. */
public final class ShanksTasks {

    /**
     * The shared dust colours; arcs and rings alternate BLACK and RED by loop index or by tick
     * parity.
     */
    static final ParticleOptions BLACK = FTask.dust(0.06f, 0f, 0f, 2.6f);
    static final ParticleOptions RED = FTask.dust(0.95f, 0.08f, 0.08f, 2.2f);
    static final ParticleOptions WHITE = FTask.dust(1f, 0.97f, 0.95f, 3f);

    /** 기절시킨 몹에 붙이는 태그. */
    public static final String FAINT_TAG = "dorlelia_fainted";

    /** c 주변 무작위 방향으로 검/적 패기 호를 n개 그림 */
    static void hakiArcs(FTask t, Vec3 c, double r, int n) {
        // Each arc runs from c to a random point. The vertical offset is drawn from [-0.3, 0.7),
        // so arcs lean upward. The direction is normalised and then scaled to between half and all
        // of r; for example, r = 6 gives arcs 3 to 6 blocks long.
        for (int i = 0; i < n; i++) {
            t.arc(c, c.m_82549_(new Vec3(t.r.m_188500_()-0.5, t.r.m_188500_()-0.3, t.r.m_188500_()-0.5)
                .m_82541_().m_82490_(r * (0.5 + t.r.m_188500_()*0.5))), i % 2 == 0 ? BLACK : RED);
        }
    }

    /**
     * Only mobs for which m_6084_() is true get m_21557_(false), undoing the true set by conquer,
     * and lose FAINT_TAG. Dead ones are skipped. Clearing the list makes a second call do nothing.
     */
    static void wake(List<Mob> l) {
        for (Mob m : l) if (m.m_6084_()) { m.m_21557_(false); m.getPersistentData().m_128473_(FAINT_TAG); }
        l.clear();
    }

    /** 최대 HP가 hakiPow 이하면 기절(빈사 피해 + 디버프, 몹은 AI 정지)시키고 true. 초과면 일반 피해만. */
    static boolean conquer(FTask t, LivingEntity e, float hakiPow, int ticks, List<Mob> faints) {
        // The caster is never judged, even when it falls inside the area scan.
        if (e == t.player) return false;
        // m_21233_() is the max HP named in the doc comment, and a value equal to hakiPow still
        // counts as a stun.
        if (e.m_21233_() <= hakiPow) {
            // The damage is max(0, min(m_21223_() - 2, maxHP / 2)) + 0.5. For example, maxHP 40
            // with m_21223_() at 30 gives min(28, 20) + 0.5 = 20.5. With m_21223_() at 1.5 the
            // inner value is negative, so only 0.5 is dealt.
            e.m_6469_(t.lv.m_269111_().m_269425_(),
                    Math.max(0f, Math.min(e.m_21223_() - 2f, e.m_21233_() * 0.5f)) + 0.5f);
            // The first two effects use amplifier 255 and the third uses 0. All three last exactly
            // `ticks`, so they expire together with the caller's hold period.
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 255, false, false));
            e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ticks, 255, false, false));
            e.m_7292_(new MobEffectInstance(MobEffects.f_19610_, ticks, 0, false, false));
            // Only Mob instances whose m_21525_() is false get the flag, the tag and a list entry.
            // Players and other living entities receive the effects alone. A null list records no
            // one, so nothing would be woken later.
            if (e instanceof Mob m && !m.m_21525_() && faints != null) {
                m.m_21557_(true);
                m.getPersistentData().m_128379_(FAINT_TAG, true);
                faints.add(m);
            }
            Fx.send(t.lv, ParticleTypes.f_123792_, e.m_20185_(), e.m_20186_()+e.m_20206_()+0.3, e.m_20189_(), 1, 0, 0, 0, 0);
            return true;
        }
        // Above the threshold the target takes 18 + 12 * power through t.src(), which is 30 at
        // power 1. The false return tells callers no stun happened.
        e.m_6469_(t.src(), 18f + 12f * t.power);
        e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 3, false, false));
        e.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 100, 0, false, false));
        return false;
    }

    /** 초승달 베기용: c를 중심으로 가로로 뻗고 양 끝이 진행방향 뒤로 휜 호 */
    static List<Vec3> crescent(Vec3 c, Vec3 d, double len, double bow, double step) {
        // side is d turned a quarter turn in the horizontal plane. For s stepping from -len to
        // len, with k = s / len, each point is c + side*s - d*bow*k², so the middle sits at c and
        // the ends curve back by bow. For example, len 10, bow 3.5 and step 1 give 21 points: the
        // tips sit 3.5 behind and s = ±5 sits 0.875 behind. step must be positive for the loop to
        // end.
        List<Vec3> v = new ArrayList<>();
        Vec3 side = new Vec3(-d.f_82481_, 0, d.f_82479_);
        for (double s = -len; s <= len; s += step) {
            double k = s / len;
            v.add(c.m_82549_(side.m_82490_(s)).m_82546_(d.m_82490_(bow * k * k)));
        }
        return v;
    }

    /** 전방 돌진 찌르기, 끝에서 폭발. */
    public static class Thrust extends FTask {
        /**
         * dir is fixed when the task is built, so turning mid-dash does not steer it. hit lets
         * each entity take the stab only once.
         */
        final Vec3 dir; final Set<UUID> hit = new HashSet<>();
        public Thrust(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw);
            Vec3 l = p.m_20154_();
            // Only the vertical look component is clamped to ±0.3 before normalising. For example,
            // a look of (0.6, -0.8, 0) becomes (0.6, -0.3, 0), about (0.894, -0.447, 0) after
            // normalising, which keeps the dash shallow.
            dir = new Vec3(l.f_82479_, Math.max(-0.3, Math.min(0.3, l.f_82480_)), l.f_82481_).m_82541_();
        }
        @Override boolean run() {
            if (t == 0) {
                sound(player.m_20182_(), SoundEvents.f_12519_, 4, 0.6f);
                sound(player.m_20182_(), SoundEvents.f_12317_, 4, 0.5f);
                MeshFx.aura(this.lv, this.player, 14, 0xFF0A0004);
                MeshFx.wave(this.lv, this.player.m_20182_().m_82520_(0, 1.2, 0).m_82549_(this.dir.m_82490_(2.0)), this.dir, 1.2f, 0.25f, 3.4f, 9, 0xE6FF3040);
                MeshFx.speed(this.lv, this.player.m_20182_().m_82520_(0, 1.2, 0), 4.0f, 6, 0xFFFF3040);
            }
            // Ticks 0–7 are the dash. The player's m_20256_ is reset to dir*3.4 every tick, and
            // f_19789_ is zeroed each tick.
            if (t < 8) {
                // 돌진
                player.m_20256_(dir.m_82490_(3.4)); player.f_19864_ = true; player.f_19789_ = 0;
                // 몸 뒤에서 칼끝 앞까지 이어지는 빔
                Vec3 eye = player.m_20182_().m_82520_(0, 1.2, 0), tip = eye.m_82549_(dir.m_82490_(2.5));
                // The beam id is this task's identity hash, the same value on every dash tick.
                MeshFx.beam(this.lv, System.identityHashCode(this), eye.m_82546_(dir.m_82490_(5.0)), tip.m_82549_(dir.m_82490_(1.5)), 0.35f, 3, 0xFF0A0004, 1);
                arc(tip, tip.m_82549_(dir.m_82490_(3)), t % 2==0 ? RED : BLACK);
                // The search box is a cube of half-size 3.5 around the blade tip, excluding the
                // caster. Damage of 40 + 30*power applies only to living entities, but every newly
                // hit entity is pushed along dir and lifted 0.8.
                for (Entity e : lv.m_45933_(player, new AABB(tip,tip).m_82400_(3.5))) {
                    if (hit.add(e.m_20148_())) {
                        if (e instanceof LivingEntity le) le.m_6469_(src(), 40f + 30f*power);
                        e.m_20256_(dir.m_82490_(3.5).m_82520_(0, 0.8, 0)); e.f_19864_ = true;
                        Fx.send(lv, ParticleTypes.f_123766_, e.m_20185_(), e.m_20186_()+1, e.m_20189_(), 3, 0.4,0.4,0.4, 0);
                        sound(e.m_20182_(), SoundEvents.f_12313_, 3, 0.7f);
                    }
                }
                return false;
            }
            // 폭발
            player.m_20256_(player.m_20184_().m_82490_(0.2)); player.f_19864_ = true; player.f_19789_ = 0;
            // The explosion happens once, on tick 8, one block above where the dash ended. blast
            // uses radius 7 and damage 15 + 10*power, and run then returns true.
            Vec3 c = player.m_20182_().m_82520_(0, 1, 0);
            hakiArcs(this, c, 6, 10);
            MeshFx.ring(lv, c, dir, 0.5f, 7f, 0.3f, 10, 0xF0FF3040); // 폭발 충격파
            MeshFx.speed(lv, c, 6f, 8, 0xFFFF3040);
            Anime.burst(lv, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0, 0, 0, 2.2f, 0xFF6070, lv.f_46441_);
            blast(c, 7, 15f + 10f*power, 2.2, 0.6, 0);
            Fx.shake(lv, c, 30, 4f, 8);
            return true;
        }
    }

    /** 패왕색 패기: 원형으로 퍼지며 약한 대상을 기절시키고, 기절은 지속 시간 동안 유지. */
    public static class Conqueror extends FTask {
        /**
         * c is frozen at the cast position. R = 50 + 20*pw, so pw 1 gives a 70-block radius.
         */
        final Vec3 c; final double R;
        /**
         * fainted is filled by conquer and emptied by wake in cleanup. done keeps each entity to a
         * single judgement across all expansion ticks.
         */
        final List<Mob> fainted = new ArrayList<>();
        final Set<UUID> done = new HashSet<>();
        public Conqueror(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw); c = p.m_20182_(); R = 50 + 20*pw;
        }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            if (t == 0) {
                sound(c, SoundEvents.f_215769_, 6, 0.4f);
                sound(c, SoundEvents.f_12090_, 6, 0.4f);
                hakiArcs(this, c.m_82520_(0,1,0), 8, 24);
                // The squared distance is compared with R*R, so other players inside the final
                // radius are affected on tick 0 even before the ring reaches them.
                for (ServerPlayer sp : lv.m_6907_())
                    if (sp != player && sp.m_20238_(c) < R*R) {
                        sp.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 120, 0));
                        sp.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 80, 0));
                    }
            }
            // The ring grows linearly over ticks 0–18: cr = R*t/18. For example, R 70 at t 9 gives
            // cr 35 and 20 + 35*3 = 125 particles.
            if (t <= 18) {
                double cr = R * t / 18;
                Fx.dustRing(lv, c.m_82520_(0, 1, 0), new Vec3(0,1,0), cr, (int)(20 + cr*3), t % 2 == 0 ? BLACK : RED);
                // 퍼지는 원 위의 지면 변형 + 호
                for (int i = 0; i < 6; i++) {
                    // Six random angles on the current ring are sampled. gp sits one above the
                    // surface, so gp.y - 1 is the surface block that may be swapped for another
                    // block type with flag 2.
                    double a = r.m_188500_()*Math.PI*2, x = c.f_82479_ + Math.cos(a)*cr, z = c.f_82481_ + Math.sin(a)*cr;
                    Vec3 gp = new Vec3(x, surface(x, z, c.f_82480_)+1, z);
                    arc(gp, gp.m_82520_((r.m_188500_()-0.5)*4, 4+r.m_188500_()*6, (r.m_188500_()-0.5)*4),
                        i % 2 == 0 ? BLACK : RED);
                    BlockPos bp = BlockPos.m_274561_(x, gp.f_82480_-1, z); BlockState bs = lv.m_8055_(bp);
                    if (bs.m_60713_(Blocks.f_50440_)||bs.m_60713_(Blocks.f_50493_)) lv.m_7731_(bp, Blocks.f_50546_.m_49966_(), 2);
                    else if (bs.m_60713_(Blocks.f_50069_)) lv.m_7731_(bp, Blocks.f_50224_.m_49966_(), 2);
                }
                // 범위에 새로 들어온 대상마다 한 번씩 패기 판정
                for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82377_(cr+1, 30, cr+1))) {
                    if (e instanceof LivingEntity le && done.add(e.m_20148_()))
                        conquer(this, le, 60f + 40f*power, 300, fainted);
                }
                // Shake range is R+20, so players just outside the haki radius still feel it.
                Fx.shake(lv, c, R+20, 4, 6);
                if (t % 4 == 0) sound(c, SoundEvents.f_12089_, 5, 0.5f);
                return false;
            }
            // 지속: 기절자 머리 위 파티클
            if (t % 10 == 0) for (Mob m : fainted)
                if (m.m_6084_()) Fx.send(lv, ParticleTypes.f_123762_, m.m_20185_(), m.m_20186_()+m.m_20206_(), m.m_20189_(), 2, 0.2,0.1,0.2, 0.01);
            // The task ends at tick 318, exactly 300 ticks after the ring finishes, matching the
            // hold length passed to conquer.
            return t >= 18 + 300;
        }
        /**
         * Fainted mobs are released before the base cleanup runs.
         */
        @Override void cleanup() { wake(fainted); super.cleanup(); }
    }

    /** 전방으로 날아가며 넓어지는 초승달 검기. 지나간 블록을 파괴. */
    public static class Slash extends FTask {
        /**
         * len = 80 + 40*pw serves as both travel distance and duration. The centre moves 5 blocks
         * per tick and run ends once t*5 >= len, so len 120 ends on tick 24.
         */
        final Vec3 dir; final Set<UUID> hit = new HashSet<>(); final double len;
        Vec3 c; // 검기 중심(매 틱 전진)
        public Slash(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw);
            // dir drops the vertical part, so the slash always travels flat. It starts 2 blocks
            // ahead of m_146892_() and 0.4 lower.
            Vec3 l = p.m_20154_(); dir = new Vec3(l.f_82479_,0,l.f_82481_).m_82541_();
            c = p.m_146892_().m_82549_(dir.m_82490_(2)).m_82520_(0, -0.4, 0);
            len = 80 + 40*pw;
        }
        @Override boolean run() {
            if (t == 0) {
                sound(c, SoundEvents.f_12317_, 6, 0.4f);
                sound(c, SoundEvents.f_215771_, 3, 1.4f);
                Gfx.slash(lv, c, 4.0, 0xFF3040);
                MeshFx.aura(this.lv, this.player, 10, 0xFF0A0004);
                MeshFx.wave(this.lv, c, dir, 4.0f, 1.3f, 5.0f, (int)(len/5.0)+2, 0x9CFF5060);
            }
            // At t 10 the half-width is 4 + 13 = 17.
            double reach = 4 + t * 1.3; // 검기 폭이 점점 넓어짐
            // The 5-block advance is split into two 2.5 steps, and the crescent is carved after
            // each, so blocks between steps are not skipped.
            for (int k = 0; k < 2; k++) {
                c = c.m_82549_(dir.m_82490_(2.5));
                for (Vec3 p : crescent(c, dir, reach, reach*0.35, 1.0)) {
                    for (int dy = -1; dy <= 1; dy++) { // 일부 블록은 날려 보내고 나머지는 지움
                        BlockPos bp = BlockPos.m_274561_(p.f_82479_, p.f_82480_+dy, p.f_82481_);
                        // On non-air blocks there is an 8% chance to try throwBlock.
                        // Short-circuiting means erase runs when the roll fails or when throwBlock
                        // returns false.
                        if (!lv.m_8055_(bp).m_60795_() && !(r.m_188501_()<0.08f
                                && throwBlock(bp, dir.m_82490_(0.6).m_82520_(0,0.4,0)))) erase(bp);
                    }
                }
            }
            // The flying meshes are spawned only on the first tick. lives = len/5 + 2 tracks the
            // task length; for example, len 120 gives 26.
            if (t == 0) { // 날아가는 검기 메시
                int lives = (int) (len / 5) + 2;
                MeshFx.flying(this.lv, 0, c.m_82546_(dir.m_82490_(reach*0.65)), dir.m_82490_(4.155), new Vec3(0,1,0), dir, (float) reach, 1.3f, 3, lives);
                MeshFx.flying(this.lv, 0, c.m_82546_(dir.m_82490_(reach*0.60)).m_82520_(0,0.3,0), dir.m_82490_(4.220), new Vec3(0,1,0), dir, (float) reach*0.85f, 1.1f, 4, lives);
            }
            // On every other tick, a coarser crescent with step 6 places particles only; it carves
            // nothing.
            if (t % 2 == 0) for (Vec3 p : crescent(c, dir, reach, reach*0.35, 6))
                Fx.send(lv, BLACK, p.f_82479_, p.f_82480_+(r.m_188500_()-0.5)*0.6, p.f_82481_, 1, 0.1,0.15,0.1, 0);
            // Entities within reach+2 horizontally and 4 vertically are hit once each. Non-living
            // entities are pushed but not damaged.
            for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82377_(reach+2, 4, reach+2))) {
                if (hit.add(e.m_20148_())) {
                    if (e instanceof LivingEntity le) le.m_6469_(src(), 45f + 35f*power);
                    e.m_20256_(dir.m_82490_(2.0).m_82520_(0,0.6,0)); e.f_19864_ = true;
                }
            }
            if (t % 3 == 0) sound(c, SoundEvents.f_12317_, 4, 0.5f);
            return t * 5 >= len;
        }
    }

    /** 하늘까지 닿는 빔으로 예고한 뒤, 전방 직선을 따라 땅을 깊게 갈라냄. */
    public static class SkySplit extends FTask {
        /**
         * along is how far the cut has progressed from start, and grows by 1 per carved step. len
         * = 110 + 40*pw.
         */
        final Vec3 start, dir, side; final double len; double along = 0;
        final Set<UUID> hit = new HashSet<>();
        public SkySplit(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw);
            Vec3 l = p.m_20154_(); dir = new Vec3(l.f_82479_,0,l.f_82481_).m_82541_();
            side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
            start = p.m_20182_().m_82549_(dir.m_82490_(3));
            len = 110 + 40*pw;
        }
        @Override boolean run() {
            if (t == 0) {
                lv.m_8606_(6000, 0, false, false);
                sound(start, SoundEvents.f_215771_, 8, 0.6f);
                sound(start, SoundEvents.f_12090_, 6, 0.5f);
            }
            // Ticks 0–7 are the warning. The 140-tall beam stands 10 + 2t ahead of start, so it
            // reaches 24 ahead by tick 7.
            if (t < 8) {
                // 예고: 전진하는 수직 빔
                Vec3 p = start.m_82549_(dir.m_82490_(10 + t*2));
                MeshFx.beam(this.lv, System.identityHashCode(this), p, p.m_82520_(0,140,0),0.9f+t*0.12f,40,0xFFFF3040,0);
                if (t == 0) {
                    MeshFx.aura(this.lv, this.player, 30, 0xFF0A0004);
                    int lives = (int) (len / 4) + 6;
                    MeshFx.flying(this.lv, 0, start.m_82520_(0,8,0), dir.m_82490_(4), side, new Vec3(0,1,0), 9f, 0.15f, 3, lives);
                    MeshFx.flying(this.lv, 0, start.m_82520_(0,8,0), dir.m_82490_(4), side, new Vec3(0,1,0), 7.5f,0.12f,4, lives);
                }
                for (int i = 0; i < 30; i++) { // 상공의 방전 파티클, 틱마다 옆으로 벌어짐
                    // Particle height is 60–130 above start. The side offset has a random sign and
                    // a magnitude of 3 + 3t plus up to 4, so the spread widens each tick.
                    double h = 60 + r.m_188500_()*70, sd = (r.m_188499_()?1:-1)*(3+t*3+r.m_188500_()*4);
                    Vec3 sp = start.m_82549_(dir.m_82490_(r.m_188500_()*len)).m_82549_(side.m_82490_(sd)).m_82520_(0,h,0);
                    Fx.send(lv, ParticleTypes.f_123796_, sp.f_82479_, sp.f_82480_, sp.f_82481_, 3, 1,0.5,1, 0.05);
                }
                return false;
            }
            // 틱당 최대 6칸씩 직선 절단면을 파냄
            int burst = 0;
            // Up to 6 steps are carved per tick. For example, len 150 needs 25 carving ticks after
            // tick 8.
            while (burst < 6 && along < len) {
                Vec3 p = start.m_82549_(dir.m_82490_(along));
                int s = surface(p.f_82479_, p.f_82481_, start.f_82480_);
                for (int w = -1; w <= 1; w++) {
                    int bx = (int) Math.floor(p.f_82479_ + side.f_82479_*w), bz = (int) Math.floor(p.f_82481_ + side.f_82481_*w);
                    // Three columns across the line, offsets -1 to 1 along side, are each cleared
                    // from 12 above the surface to 28 below, 41 blocks per column.
                    for (int y = s+12; y >= s-28; y--) erase(new BlockPos(bx, y, bz));
                }
                // Truncating along means arcs land at every third step and cracks at every sixth.
                if ((int) along % 3 == 0)
                    arc(new Vec3(p.f_82479_, s+1, p.f_82481_), new Vec3(p.f_82479_, s+8, p.f_82481_), r.m_188499_() ? BLACK : RED);
                if ((int) along % 6 == 0) MeshFx.crack(this.lv, new Vec3(p.f_82479_, s + 1.1, p.f_82481_), new Vec3(0, 1, 0), 7f, 50, 0xFFFF6070);
                for (Entity e : lv.m_45933_(player, new AABB(p, p).m_82377_(3, 20, 3))) {
                    if (hit.add(e.m_20148_())) {
                        if (e instanceof LivingEntity le) le.m_6469_(src(), 60f + 40f*power);
                        // 절단선 양옆으로 밀어냄
                        e.m_20256_(side.m_82490_(Math.signum(e.m_20182_().m_82546_(p).m_82526_(side))==0?1:Math.signum(e.m_20182_().m_82546_(p).m_82526_(side))).m_82490_(2.2).m_82520_(0,0.7,0));
                        e.f_19864_ = true;
                    }
                }
                along += 1; burst++;
            }
            // Every third tick, sound and shake are placed at the current cut front.
            if (t % 3 == 0) { sound(start.m_82549_(dir.m_82490_(along)), SoundEvents.f_11913_, 5, 0.5f); Fx.shake(lv, start.m_82549_(dir.m_82490_(along)), 50, 4f, 6); }
            return along >= len;
        }
    }

    /** 주변 대상(최대 10)을 가까운 순으로 순간이동하며 베고 제자리로 복귀. */
    public static class Assault extends FTask {
        /**
         * Targets are fixed at construction. idx points at the next target to strike, and home is
         * where the caster returns.
         */
        final List<LivingEntity> tgt = new ArrayList<>(); final Vec3 home; int idx = 0;
        public Assault(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw); home = p.m_20182_();
            // Within a box grown by 45, a non-player caster picks players for whom m_7500_() and
            // m_5833_() are both false. A player caster picks mobs only.
            boolean blocks = !(p instanceof Player); // 시전자가 플레이어가 아니면 플레이어를, 플레이어면 몹을 노림
            for (Entity e : lv.m_45933_(p, p.m_20191_().m_82400_(45)))
                if (e instanceof LivingEntity le && le.m_6084_())
                    if (blocks ? (e instanceof Player op && !op.m_7500_() && !op.m_5833_()) : e instanceof Mob)
                        tgt.add(le);
            // Candidates are sorted by m_20280_ to the caster, nearest first, and the list is cut
            // to the ten nearest.
            tgt.sort(Comparator.comparingDouble(o -> o.m_20280_(p)));
            while (tgt.size() > 10) tgt.remove(tgt.size()-1);
        }
        @Override boolean run() {
            if (t == 0) {
                // The aura length scales with target count; five targets give 6 + 15 + 4 = 25.
                MeshFx.aura(this.lv, this.player, 6 + tgt.size() * 3 + 4, 0xFF0A0004);
                sound(home, SoundEvents.f_11736_, 3, 1.8f);
                for (LivingEntity le : tgt) le.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 60, 0, false, false));
            }
            // After a six-tick wait, one target is handled every third tick: t = 6, 9, 12 and so
            // on. With n targets the return home happens at t = 6 + 3n. A dead target still uses
            // up its slot.
            if (t < 6) return false;
            if (t % 3 != 0) return false;
            if (idx >= tgt.size()) { // 복귀
                player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_); player.f_19789_ = 0;
                hakiArcs(this, home.m_82520_(0,1,0), 4, 6);
                return true;
            }
            LivingEntity le = tgt.get(idx++);
            if (!le.m_6084_()) return false;
            Vec3 before = player.m_20182_().m_82520_(0, 1, 0);
            // 대상 너머(현재 위치 반대편)로 이동
            Vec3 to = le.m_20182_().m_82549_(le.m_20182_().m_82546_(player.m_20182_()).m_82542_(1,0,1).m_82541_().m_82490_(1.6));
            player.m_6021_(to.f_82479_, le.m_20186_(), to.f_82481_);
            player.f_19789_ = 0;
            player.m_7618_(EntityAnchorArgument.Anchor.EYES, le.m_146892_());
            // 이동 전→후 궤적 빔
            MeshFx.beam(this.lv, 0, before, player.m_20182_().m_82520_(0, 1, 0), 0.25f, 5, 0xFFFF3040, 1);
            MeshFx.slash(this.lv, le.m_20182_().m_82520_(0, 1, 0), new Vec3(r.m_188500_()-0.5, 1, r.m_188500_()-0.5).m_82541_(), player.m_20154_(), 2.2f, 3, 8);
            MeshFx.speed(this.lv, le.m_20182_().m_82520_(0, 1, 0), 3.0f, 6, 0xFFFF3040);
            le.m_6469_(src(), 50f + 30f*power);
            Fx.send(lv, ParticleTypes.f_123766_, le.m_20185_(), le.m_20186_()+1, le.m_20189_(), 3, 0.5,0.5,0.5, 0);
            hakiArcs(this, le.m_20182_().m_82520_(0,1,0), 2.5, 4);
            sound(le.m_20182_(), SoundEvents.f_12313_, 4, 0.6f);
            // idx is already incremented here, so the first strike plays slash_up and the strikes
            // alternate after that.
            Anim.play(player, idx % 2 == 0 ? "slash_horizontal" : "slash_up");
            return false;
        }
    }

    /** 카무사리: 40틱 동안 기를 모은 뒤(20틱째 주변 기절) 내려베어 전방 230블록까지 지형을 가르는 거대 검기. */
    public static class Kamusari extends FTask {
        /**
         * c is the blade front, starting 3 blocks ahead and moved 6 blocks per tick once released.
         * len = 230 is the maximum front distance.
         */
        final Vec3 dir, side; Vec3 c;
        final List<Mob> fainted = new ArrayList<>(); final Set<UUID> hit = new HashSet<>();
        final double len = 230;
        public Kamusari(ServerLevel lv, LivingEntity p, float pw) {
            super(lv, p, pw);
            Vec3 l = p.m_20154_(); dir = new Vec3(l.f_82479_,0,l.f_82481_).m_82541_();
            side = new Vec3(-dir.f_82481_,0,dir.f_82479_); c = p.m_20182_().m_82549_(dir.m_82490_(3));
        }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            Vec3 eye = player.m_20182_().m_82520_(0, 1, 0);
            if (t == 0) {
                for (ServerPlayer sp : lv.m_6907_())
                    sp.m_5661_(Component.m_237115_("message.dorlelia.kamusari")
                        .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), false);
                // This runs once at cast, together with the broadcast message and the caster's
                // buffs.
                lv.m_8606_(0, 2400, true, true);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 4, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 120, 4, false, false));
                sound(eye, SoundEvents.f_215772_, 8, 0.4f);
                MeshFx.aura(this.lv, this.player, 44, 0xFF0A0004);
            }
            // Ticks 0–39 are charging. The arc radius grows as 3 + 0.15t and the ring size as 8 +
            // 0.3t.
            if (t < 40) { // 기 모으기: 호 + 위로 자라는 빔 + 커지는 링
                hakiArcs(this, eye, 3 + t*0.15, 6);
                Vec3 tip = eye.m_82520_(0, 1.6, 0);
                MeshFx.beam(this.lv, System.identityHashCode(this), tip, tip.m_82520_(0,3 + t*0.12,0),0.22f+t*0.006f,3,0xFF0A0004,1);
                if (t % 8 == 0) MeshFx.ring(this.lv, eye.m_82520_(0, -0.8, 0), new Vec3(0, 1, 0), 1.0f, 8f + t * 0.3f, 0.25f, 10, 0xE60A0004);
                if (t % 5 == 0) {
                    sound(eye, SoundEvents.f_12089_, 6, 0.4f + t*0.01f);
                    Fx.shake(lv, eye, 120, 1.5f + t*0.12f, 6);
                }
                // The judgement fires only on tick 20, over a cube of half-size 40, with a fixed
                // hakiPow of 80 that ignores power. Entities are judged just once because the tick
                // never repeats.
                if (t == 20) // 주변 40블록 패기 판정
                    for (Entity e : lv.m_45933_(player, new AABB(eye, eye).m_82400_(40)))
                        if (e instanceof LivingEntity le) conquer(this, le, 80f, 300, fainted);
                return false;
            }
            // The release effects fire on a single tick, just before the blade body starts on that
            // same tick.
            if (t == 40) { // 내려베기 발동
                Anim.play(player, "slash_down");
                Gfx.slash(lv, eye.m_82549_(dir.m_82490_(5)), 14, 0xFF2030);
                Gfx.flash(lv, eye.m_82520_(0,1,0), 12, 0xFFFFFF);
                MeshFx.wave(this.lv, eye.m_82549_(this.dir.m_82490_(3)), this.dir, 10f, 2.5f, 6.0f, 40, 0xB4FF3040);
                MeshFx.dome(this.lv, 0, eye, 40f, 16, 0xFFC8102E, 1);
                Fx.send(lv, ParticleTypes.f_123747_, eye.f_82479_,eye.f_82480_,eye.f_82481_, 6, 3,3,3, 0);
                sound(eye, SoundEvents.f_215771_, 16, 0.3f);
                sound(eye, SoundEvents.f_12090_, 16, 0.4f);
                sound(eye, SoundEvents.f_12317_, 16, 0.3f);
                for (ServerPlayer sp : lv.m_6907_()) // 300블록 안 플레이어 화면 흔들림
                    if (sp.m_20238_(eye) < 300*300) Net.shake(sp, 18f, 50);
                Vec3 flat = eye.m_82549_(dir.m_82490_(30)); // 전방 30블록의 수직 빔
                MeshFx.beam(this.lv, 0, flat, flat.m_82520_(0, 160, 0), 2.4f, 60, 0xFFFF2030, 0);
                MeshFx.speed(this.lv, eye.m_82520_(0,1,0), 18.0f, 10, 0xFFFF3040);
            }
            // Distance is measured from c to the player's current position on every tick, so the
            // front runs about 38 ticks (3 + 6 per tick up to 230) if the player stays put. budget
            // is set each body tick.
            if (t >= 40 && c.m_82554_(player.m_20182_()) < len) { // 검기 본체
                this.budget = 7000;
                // reach hits its cap of 70 at k 20, since 8 + 3.2*20 = 72.
                int k = t - 40; double reach = Math.min(70, 8 + k * 3.2); // 폭은 70까지 커짐
                for (int b = 0; b < 2; b++) {
                    c = c.m_82549_(dir.m_82490_(3));
                    // 초승달 모양으로 지면 위 블록 제거
                    for (Vec3 p : crescent(c, dir, reach, reach*0.3, 1.2)) {
                        int s = surface(p.f_82479_, p.f_82481_, c.f_82480_);
                        for (int dy = s+10; dy >= s-1; dy--) {
                            BlockPos bp = BlockPos.m_274561_(p.f_82479_, dy, p.f_82481_);
                            // The layer from 10 above to 1 below the surface is cleared along the
                            // crescent. Only 0.8% of solid blocks try throwBlock; the rest are
                            // erased.
                            if (!lv.m_8055_(bp).m_60795_() && !(r.m_188501_()<0.008f
                                    && throwBlock(bp, dir.m_82490_(1.5).m_82520_(0,0.8,0)))) erase(bp);
                        }
                    }
                    // 중앙 5칸 폭으로 깊이 40까지 파낸 골짜기
                    for (int w = -2; w <= 2; w++) {
                        // Five columns, offsets -2 to 2, are dug from the surface down 40 blocks
                        // below it, under each advance step.
                        Vec3 p = c.m_82549_(side.m_82490_(w)); int s = surface(p.f_82479_, p.f_82481_, c.f_82480_);
                        for (int dy = s; dy >= s-40; dy--) erase(BlockPos.m_274561_(p.f_82479_, dy, p.f_82481_));
                    }
                }
                // Three meshes are spawned every fourth tick with ids ek, ek+1 and ek+2. While
                // reach is still growing, fx is 3.2 and base is 3.76; afterwards they are 0 and 6.
                if (k % 4 == 0) { // 날아가는 검기 메시 3겹
                    boolean tight = reach < 70; // 폭이 커지는 동안은 벌어지며 느리게
                    float fx = tight ? 3.2f : 0.0f; float base = 6f - (tight ? 2.24f : 0.0f);
                    // For example, with the front 100 blocks away, (230 - 100)/6 = 21.67, which
                    // truncates to 21, giving 24 lives.
                    int lives = (int) Math.max(4.0, (len - c.m_82554_(player.m_20182_())) / 6.0) + 3;
                    int ek = System.identityHashCode(this);
                    MeshFx.flying(this.lv, ek, c.m_82520_(0, 3, 0).m_82546_(dir.m_82490_(reach*0.7)), dir.m_82490_(base), new Vec3(0,1,0), dir, (float) reach, fx, 3, lives);
                    MeshFx.flying(this.lv, ek+1, c.m_82520_(0, 8, 0).m_82546_(dir.m_82490_(reach*0.65)), dir.m_82490_(base), new Vec3(0,1,0), dir, (float) reach*0.8f, fx*0.8f, 4, lives);
                    MeshFx.flying(this.lv, ek+2, c.m_82520_(0, 0.5, 0).m_82546_(dir.m_82490_(reach*0.7)), dir.m_82490_(base), new Vec3(0,1,0), dir, (float) reach*0.95f, fx, 2, lives);
                }
                if (k % 2 == 0) {
                    for (Vec3 p : crescent(c.m_82520_(0,2,0), dir, reach, reach*0.3, 9))
                        Fx.send(lv, BLACK, p.f_82479_, p.f_82480_+1, p.f_82481_, 1, 0.2,0.8,0.2, 0);
                }
                if (k % 5 == 0) {
                    Vec3 hp = c.m_82549_(side.m_82490_((r.m_188500_()-0.5) * reach));
                    MeshFx.toon(this.lv, hp, 4.0f, 30, 6);
                }
                if (k % 3 == 0) { // 전선 위 무작위 위치의 붉은 호
                    Vec3 p = c.m_82549_(side.m_82490_((r.m_188500_()-0.5)*reach*2));
                    arc(p, p.m_82520_(0,15,0), RED);
                }
                // Every entity in the box takes a flat 500, regardless of power, once each.
                for (Entity e : lv.m_45933_(player, new AABB(c,c).m_82377_(reach+3, 25, 6))) {
                    if (hit.add(e.m_20148_())) {
                        if (e instanceof LivingEntity le) le.m_6469_(src(), 500);
                        e.m_20256_(dir.m_82490_(3).m_82520_(0,1.2,0)); e.f_19864_ = true;
                    }
                }
                if (k % 2 == 0) { sound(c, SoundEvents.f_11913_, 10, 0.4f); Fx.shake(lv, c, 80, 6f, 6); }
                return false;
            }
            // When the front is past len, the task ends at tick 205 at the earliest. While the
            // front is still moving, the branch above returns false whatever t is.
            return t >= 40+165;
        }
        /**
         * As in Conqueror, fainted mobs wake before the base cleanup.
         */
        @Override void cleanup() { wake(fainted); super.cleanup(); }
    }
}
