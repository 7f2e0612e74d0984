/*
 * Keeps circular arenas per level in saved data, holds living entities inside them each server
 * tick, and lays the arena's blocks over many ticks. tick visits every level and calls contain for
 * each active record; contain first records entities found inside into tracked and inside, then
 * moves any tracked entity now outside back toward the centre from its last inside point. build
 * replaces any record within 6 blocks on every axis, saves the new one and queues a Build task;
 * rebuild and release act on the nearest record within 400 blocks. Only the six saved integers
 * persist, so tracking starts empty after a load.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

/**
 * 원형 격투장: 구축, 저장, 그리고 벽 밖으로 나간 생물을 안으로 되돌리는 집행.
 */
public final class Arena {

    private Arena() {}

    /** 장 하나의 기록. {@code inside}/{@code tracked}는 런타임 전용이라 비영속. */
    public static final class A {
        /**
         * x, y, z are the floored centre position; r is the wall radius and h the wall height,
         * which also feeds ceiling and the merlon tops.
         */
        final int x, y, z, r, h;

        /** 비활성인 장은 벽 집행에서 제외된다. */
        boolean active = true;

        /** 마지막으로 확인된 내부 위치. 너무 멀어지면 추적을 끊는다. */
        final transient java.util.Map<java.util.UUID, Vec3> inside = new java.util.HashMap<>();

        /** 장 내부에서 한 번 이상 본 생물들. */
        final transient java.util.Map<java.util.UUID, net.minecraft.world.entity.Entity> tracked = new java.util.HashMap<>();

        A(int x, int y, int z, int r, int h) {
            this.x = x; this.y = y; this.z = z; this.r = r; this.h = h;
        }

        /** 장의 상한 높이. 이 위는 장 밖으로 본다. */
        int ceiling() {
            // Example: y=64, h=32 gives 121, which is 24 blocks above the tallest merlon at y+h+1.
            return y + h + 25;
        }

        /** 수평으로는 성채 외곽 안쪽(약간의 톨러런스), 수직으로는 바닥 아래 깊이~천장 이하. */
        boolean contains(Vec3 p) {
            // Distances are taken from the block centre, and the radius is shrunk by 0.6: for r=40
            // a point counts as inside below 39.4 blocks horizontally. Both vertical bounds are
            // strict.
            double dx = p.f_82479_ - (x + 0.5), dz = p.f_82481_ - (z + 0.5);
            return dx * dx + dz * dz < (r - 0.6) * (r - 0.6)
                    && p.f_82480_ > y - 4 && p.f_82480_ < ceiling();
        }
    }

    public static class Data extends SavedData {
        final List<A> list = new ArrayList<>();

        /** 레벨당 하나의 인스턴스를 캐시한다. */
        private static final java.util.Map<ServerLevel, Data> CACHE =
                new java.util.WeakHashMap<ServerLevel, Data>();

        public static Data get(ServerLevel lv) {
            // computeIfAbsent runs the storage lookup once per level; the weak keys let an
            // unloaded level drop its entry.
            return CACHE.computeIfAbsent(lv, level -> level.m_8895_()
                    .m_164861_(Data::load, Data::new, "dorlelia_arenas"));
        }

        static Data load(CompoundTag tag) {
            Data d = new Data();
            // Reads the int-array entries written by the save method below; entries shorter than
            // six values are skipped.
            ListTag lt = tag.m_128437_("arenas", 11);
            for (int i = 0; i < lt.size(); i++) {
                int[] v = lt.m_128767_(i);
                if (v.length >= 6) {
                    A a = new A(v[0], v[1], v[2], v[3], v[4]);
                    // Any nonzero sixth value means active.
                    a.active = v[5] != 0;
                    d.list.add(a);
                }
            }
            return d;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag lt = new ListTag();
            // Order x, y, z, r, h, flag must match the indices load reads.
            for (A a : list) lt.add(new IntArrayTag(new int[]{a.x, a.y, a.z, a.r, a.h, a.active ? 1 : 0}));
            tag.m_128365_("arenas", lt);
            return tag;
        }

        /** 지정 위치에서 가장 가까운 장(최대 반경 이내). */
        A nearest(Vec3 p, double maxR) {
            A best = null;
            // Squared distances are compared, so maxR 400 becomes 160000; the distance is to the
            // centre at floor height. Ties keep the earlier record, and null means none is closer
            // than maxR.
            double bd = maxR * maxR;
            for (A a : list) {
                double d = p.m_82531_(a.x + 0.5, a.y, a.z + 0.5);
                if (d < bd) { bd = d; best = a; }
            }
            return best;
        }
    }

    public static void tick(MinecraftServer server) {
        // Data.get runs for every level, including those with no arenas.
        for (ServerLevel lv : server.m_129785_()) {
            Data d = Data.get(lv);
            for (A a : d.list) if (a.active) contain(lv, a);
        }
    }

    static void contain(ServerLevel lv, A a) {
        Vec3 center = new Vec3(a.x + 0.5, a.y, a.z + 0.5);
        // The box spans the wall square plus one block on the max side, and the same vertical
        // range as contains, so the query only returns candidates.
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                a.x - a.r, a.y - 4, a.z - a.r, a.x + a.r + 1, a.ceiling(), a.z + a.r + 1);

        // 장 안에 있는 생물을 추적 목록에 넣고 현재 위치를 마지막 내부 위치로 기록한다.
        for (net.minecraft.world.entity.Entity e : lv.m_6249_((net.minecraft.world.entity.Entity) null, box,
                x -> x instanceof LivingEntity && x.m_6084_())) {
            // Players passing either of the two checks are never tracked. Every other entity
            // inside has its last inside position overwritten each tick, so inside holds the most
            // recent point.
            if (!(e instanceof Player p && (p.m_7500_() || p.m_5833_())) && a.contains(e.m_20182_())) {
                a.tracked.put(e.m_20148_(), e);
                a.inside.put(e.m_20148_(), e.m_20182_());
            }
        }

        // 장 안에서 본 적 있는 생물을 추적 목록으로 순회한다.
        for (java.util.Iterator<java.util.Map.Entry<java.util.UUID,
                net.minecraft.world.entity.Entity>> iter = a.tracked.entrySet().iterator(); iter.hasNext();) {
            net.minecraft.world.entity.Entity e = iter.next().getValue();
            // An entity stops being tracked when it fails the liveness check, is removed, is in
            // another level, or is a player in an excluded state.
            boolean gone = !e.m_6084_() || e.m_213877_() || e.m_9236_() != lv
                    || (e instanceof Player p && (p.m_7500_() || p.m_5833_()));
            Vec3 p0 = e.m_20182_();
            Vec3 i0 = a.inside.get(e.m_20148_());
            // 마지막 내부 위치에서 너무 멀리 떨어지면 추적을 끊는다.
            if (!gone && i0 != null && p0.m_82554_(i0) > a.r * 3 + 300) gone = true;
            // Removing through the iterator avoids modifying the map while looping; the inside
            // entry goes at the same time so both maps stay in step.
            if (gone || i0 == null) {
                iter.remove();
                a.inside.remove(e.m_20148_());
                continue;
            }
            if (a.contains(p0)) continue;

            // 마지막 내부 위치에서 중심 쪽으로 2블록 들어간 곳으로 되돌린다.
            Vec3 cd = new Vec3(center.f_82479_ - i0.f_82479_, 0, center.f_82481_ - i0.f_82481_);
            Vec3 dir = cd.m_82556_() < 1e-4 ? Vec3.f_82478_ : cd.m_82541_();
            Vec3 tp = i0.m_82549_(dir.m_82490_(2.0));
            // A target within 2 blocks of the ceiling drops to ceiling-4, keeping it under the
            // strict upper bound in contains.
            if (tp.f_82480_ >= a.ceiling() - 2) tp = new Vec3(tp.f_82479_, a.ceiling() - 4, tp.f_82481_);
            Fx.send(lv, ParticleTypes.f_175830_, p0.f_82479_, p0.f_82480_ + 1, p0.f_82481_, 30, 0.6, 0.8, 0.6, 0.3);
            // Players also get the red bold arena_wall message.
            if (e instanceof ServerPlayer sp) {
                sp.m_6021_(tp.f_82479_, tp.f_82480_, tp.f_82481_);
                sp.m_5661_(Component.m_237115_("message.dorlelia.arena_wall")
                        .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), true);
            } else e.m_6021_(tp.f_82479_, tp.f_82480_, tp.f_82481_);
            // The entity is pushed 0.6 toward the centre with a 0.1 upward lift.
            e.m_20256_(dir.m_82490_(0.6).m_82520_(0, 0.1, 0));
            e.f_19864_ = true;
            e.f_19789_ = 0;
            Fx.send(lv, ParticleTypes.f_175830_, tp.f_82479_, tp.f_82480_ + 1, tp.f_82481_, 20, 0.5, 0.8, 0.5, 0.2);
            lv.m_6263_(null, tp.f_82479_, tp.f_82480_, tp.f_82481_, SoundEvents.f_12411_,
                    SoundSource.HOSTILE, 1.5f, 0.6f);
        }
        // Every 40 game ticks a dust ring of radius r is drawn at ceiling height, with 2r passed
        // as the following argument.
        if (lv.m_46467_() % 40 == 0) {
            Fx.dustRing(lv, new Vec3(center.f_82479_, a.ceiling(), center.f_82481_),
                    new Vec3(0, 1, 0), a.r, a.r * 2, FTask.dust(1f, 0.25f, 0.25f, 2f));
        }
    }

    /** 장 기록을 추가하고 틱 분할 구축 작업을 등록한다. */
    public static void build(ServerLevel lv, LivingEntity from, Vec3 pos, int r) {
        // Example: r=40 gives 28, raised to the minimum 32; r=60 gives 42.
        int h = Math.max(32, (int) (r * 0.7));
        A a = new A((int) Math.floor(pos.f_82479_), (int) Math.floor(pos.f_82480_),
                (int) Math.floor(pos.f_82481_), r, h);
        Data d = Data.get(lv);
        // 같은 자리의 기존 장을 대체한다.
        d.list.removeIf(o -> Math.abs(o.x - a.x) <= 6 && Math.abs(o.z - a.z) <= 6 && Math.abs(o.y - a.y) <= 6);
        d.list.add(a);
        d.m_77762_();
        // The record is active at once, while the blocks appear over later ticks, so containment
        // starts before the walls exist.
        QuakeTasks.add(new Build(lv, from, a));
        // 400.0 * 400 is the squared 400-block notice radius.
        for (ServerPlayer p : lv.m_6907_())
            if (p.m_20238_(pos) < 400.0 * 400)
                p.m_5661_(Component.m_237115_("message.dorlelia.arena_build")
                        .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
    }

    /** 가장 가까운 장을 다시 짓는다. @return 재건축이 시작됐으면 {@code true} */
    public static boolean rebuild(ServerLevel lv, Vec3 center) {
        Data d = Data.get(lv);
        A a = d.nearest(center, 400.0);
        if (a == null) return false;
        // Passing the block centre makes build floor back to the same coordinates. Build's
        // same-place removal then swaps in a fresh active record with empty tracking.
        build(lv, null, new Vec3(a.x + 0.5, a.y, a.z + 0.5), a.r);
        return true;
    }

    /**
     * 가장 가까운 장을 비활성화하고 추적을 비운 뒤, 벽을 네 방향으로 허문다.
     * 장 기록은 비활성 상태로 남는다.
     * @return 해제했으면 {@code true}
     */
    public static boolean release(ServerLevel lv, Vec3 pos) {
        Data d = Data.get(lv);
        A a = d.nearest(pos, 400.0);
        if (a == null) return false;
        // The record stays in the list and is saved, but tick skips it until build replaces it.
        a.active = false;
        a.inside.clear();
        a.tracked.clear();
        d.m_77762_();
        // 네 방향으로 너비 9, 높이 10의 통로를 뚫는다.
        BlockState s0 = Blocks.f_50016_.m_49966_();
        // Each of the four directions, 90 degrees apart, is carved from 0.7r to r+4 in half-block
        // steps, 9 blocks wide and 10 high from floor level. Every block failing the m_60795_
        // check is replaced with s0 using flag 2.
        for (int dir = 0; dir < 4; dir++) {
            double ang = Math.PI / 2 * dir;
            Vec3 fwd = new Vec3(Math.cos(ang), 0, Math.sin(ang));
            Vec3 right = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
            for (double rad = a.r * 0.7; rad <= a.r + 4; rad += 0.5)
                for (int w = -4; w <= 4; w++)
                    for (int th = 0; th < 10; th++) {
                        Vec3 c = new Vec3(a.x + 0.5, a.y + th, a.z + 0.5)
                                .m_82549_(fwd.m_82490_(rad)).m_82549_(right.m_82490_(w));
                        BlockPos bp = BlockPos.m_274446_(c);
                        if (!lv.m_8055_(bp).m_60795_()) lv.m_7731_(bp, s0, 2);
                    }
        }
        return true;
    }

    /**
     * Lays one column of x offsets per row, from -span to span, through the repeated calls to run.
     */
    static class Build extends QuakeTasks.Task {
        final A a;
        int row;
        final int span;
        final double innerR;

        Build(ServerLevel lv, LivingEntity from, A a) {
            super(lv, from, 1f);
            this.a = a;
            // Example r=40: span 44 gives 89 rows, laid in 45 calls to run.
            this.span = a.r + 4;
            this.row = -span;
            // Example r=40: innerR is 28.8.
            this.innerR = a.r * 0.72;
        }

        @Override
        boolean persistent() {
            return true;
        }

        void set(int x, int y, int z, BlockState s) {
            BlockPos p = new BlockPos(x, y, z);
            // Identity comparison skips writes that would not change anything; changed blocks are
            // written with flag 18.
            if (lv.m_8055_(p) != s) lv.m_7731_(p, s, 18);
        }

        @Override
        boolean run() {
            BlockState ring = Blocks.f_50752_.m_49966_();
            BlockState air = Blocks.f_50016_.m_49966_();
            int stages = 5;
            // Example r=40: the 11.2-block band from innerR to r splits into 5 steps of 2.24.
            double band = (a.r - innerR) / stages;

            // 틱마다 두 줄씩 깐다.
            for (int q = 0; q < 2 && row <= span; q++, row++) {
                int dx = row;
                for (int dz = -span; dz <= span; dz++) {
                    double d = Math.sqrt(dx * dx + dz * dz);
                    // The footprint is a disc of radius r+3.5, though span reaches r+4.
                    if (d > a.r + 3.5) continue;
                    int wx = a.x + dx, wz = a.z + dz;

                    // 바닥 아래 두 층을 깐다.
                    for (int fy = a.y - 2; fy >= a.y - 3; fy--) set(wx, fy, wz, ring);

                    if (d >= a.r) {
                        // 외곽 톱니: 각도에 따라 벽 높이가 +0/+1로 번갈아 바뀐다. 벽 위 공간은 비운다.
                        double ang = Math.atan2(dz, dx);
                        // The index advances every 3/r radians, about 3 blocks along the wall;
                        // even indices get one extra block of height, and Java's remainder keeps
                        // the check valid for negative angles.
                        int merlon = (int) Math.floor(ang * a.r / 3);
                        int top = a.y + a.h + ((merlon % 2 == 0) ? 1 : 0);
                        for (int hy = a.y - 1; hy <= top; hy++) set(wx, hy, wz, ring);
                        for (int hy = top + 1; hy <= a.y + a.h + 20; hy++)
                            if (!lv.m_8055_(new BlockPos(wx, hy, wz)).m_60795_())
                                set(wx, hy, wz, air);
                    } else {
                        // 내부: 위 공간을 비우고, 안쪽 원은 바닥으로, 바깥 띠는 계단식 단으로 쌓는다.
                        for (int hy = a.y; hy <= a.y + a.h + 20; hy++)
                            if (!lv.m_8055_(new BlockPos(wx, hy, wz)).m_60795_()) set(wx, hy, wz, air);
                        // The inner floor sits at y-1. Cells within 4 of the centre, and rings
                        // where the truncated distance is a multiple of 12, get their own states.
                        if (d < innerR) {
                            set(wx, a.y - 1, wz, d < 4 ? Blocks.f_50063_.m_49966_()
                                    : (((int) d % 12 == 0) ? Blocks.f_49993_.m_49966_()
                                            : Blocks.f_49992_.m_49966_()));
                        } else {
                            set(wx, a.y - 1, wz, ring);
                            // Example r=40: d=33 gives (33-28.8)/2.24 = 1, so top is y+6; the last
                            // stage is clamped to index 4.
                            int st = Math.min(stages - 1, (int) ((d - innerR) / band));
                            int top = a.y + 3 + st * 3;
                            // The first block of the band takes a different column state.
                            boolean edge = d - innerR < 1;
                            for (int hy = a.y; hy < top; hy++)
                                set(wx, hy, wz, edge ? Blocks.f_50735_.m_49966_() : Blocks.f_50471_.m_49966_());
                            // 각 단의 앞 가장자리 윗면에만 테두리 블록을 놓는다.
                            boolean stageEdge = d - innerR - st * band < 1;
                            set(wx, top, wz, stageEdge ? Blocks.f_50407_.m_49966_() : air);
                            // Along the inner rim, roughly every 9 blocks of arc receive an extra
                            // block on top.
                            if (edge && (int) Math.round(Math.atan2(dz, dx) * innerR) % 9 == 0)
                                set(wx, top, wz, Blocks.f_50386_.m_49966_());
                            // Only the outermost stage's front edge gets this block, about every
                            // 12 blocks of arc.
                            if (st == stages - 1 && stageEdge && (int) Math.round(Math.atan2(dz, dx) * d) % 12 == 0)
                                set(wx, top, wz, Blocks.f_50701_.m_49966_());
                        }
                    }
                }
            }

            // t comes from the task base class; every 10 counts a sound plays and Fx.shake runs
            // with radius r+40.
            if (t % 10 == 0) {
                Vec3 c = new Vec3(a.x + 0.5, a.y, a.z + 0.5);
                lv.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12447_,
                        SoundSource.BLOCKS, 6f, 0.4f);
                Fx.shake(lv, c, a.r + 40, 1.5f, 8);
            }
            // After the final row, players within 400 blocks are told and true is returned; false
            // leaves the task for another call.
            if (row > span) {
                for (ServerPlayer p : lv.m_6907_())
                    if (p.m_20275_(a.x, a.y, a.z) < 400.0 * 400)
                        p.m_5661_(Component.m_237115_("message.dorlelia.arena_done")
                                .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), false);
                return true;
            }
            return false;
        }
    }
}
