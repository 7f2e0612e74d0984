/*
 * Implements the caster's area abilities as task classes that act on a "room", a sphere stored in
 * the caster's persistent data under the dorlelia_room_ keys together with an expiry value. Room
 * and CubeCut write that room through setRoom. Shambles, Takt, Amputate and Gamma read it through
 * inRoom and ensureRoom to pick their reach radius or centre. Each task's run is called with a
 * tick counter t, does its one-off setup when t is 0, and returns true once its effect is
 * complete. The shared dust particles and cubeOutline give the tasks a common look, and the block
 * lifts are handed to QuakeTasks.
 */
package com.dorlelia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Room-based Ope commands + shared visuals. */
public final class OpeTasks {

    // shared dust colours: light blue, pale white-blue, mint
    static final ParticleOptions ROOM =
            FTask.dust(0.45f, 0.85f, 1f, 2.4f);
    /**
     * EDGE is the workhorse particle: cube outlines, growth rings, the Amputate blade and every
     * lifted cell use it, while ROOM only draws the Shambles link and GAMMA only the Gamma beam.
     */
    static final ParticleOptions EDGE =
            FTask.dust(0.85f, 0.97f, 1f, 1.6f);
    static final ParticleOptions GAMMA =
            FTask.dust(0.4f, 1f, 0.75f, 2.2f);

    /**
     * Returns the stored radius only while dorlelia_room_until exceeds the level's current
     * m_46467_ reading, and 0 otherwise. Callers treat 0 as no room, so an expired room's keys are
     * ignored rather than cleared.
     */
    static double roomR(LivingEntity p) {
        CompoundTag t = p.getPersistentData();
        return t.m_128454_("dorlelia_room_until") > p.m_9236_().m_46467_() ? t.m_128459_("dorlelia_room_r") : 0;
    }
    /**
     * Does not check expiry, so the result only means something after roomR or inRoom has
     * confirmed a live room.
     */
    static Vec3 roomC(LivingEntity p) {
        CompoundTag t = p.getPersistentData();
        return new Vec3(t.m_128459_("dorlelia_room_x"), t.m_128459_("dorlelia_room_y"), t.m_128459_("dorlelia_room_z"));
    }
    /**
     * Overwrites any earlier room of this caster, because every task shares the same five keys.
     * until is the current level reading plus dur, e.g. plus 1200 for Room and plus 400 for
     * CubeCut.
     */
    static void setRoom(LivingEntity p, Vec3 c, double r, int dur) {
        CompoundTag t = p.getPersistentData();
        t.m_128347_("dorlelia_room_x", c.f_82479_);
        t.m_128347_("dorlelia_room_y", c.f_82480_);
        t.m_128347_("dorlelia_room_z", c.f_82481_);
        t.m_128347_("dorlelia_room_r", r);
        t.m_128356_("dorlelia_room_until", p.m_9236_().m_46467_() + dur);
    }
    /**
     * True only when a live room exists and the caster stands strictly inside its sphere, measured
     * as full 3D distance from the stored centre.
     */
    public static boolean inRoom(LivingEntity p) {
        double r = roomR(p);
        return r > 0 && roomC(p).m_82554_(p.m_20182_()) < r;
    }
    // radius of the room the caster stands in, otherwise the fallback
    static double ensureRoom(FTask ft, double fallback) {
        // Only reads; it never creates a room. A caster inside a 90-block room gets 90, while one
        // outside it or with an expired room gets the fallback, such as 40 or 45.
        return inRoom(ft.player) ? roomR(ft.player) : fallback;
    }

    // ---------- ROOM ---------- big self-centered dome
    public static class Room extends FTask {
        /**
         * R scales with strength s: s = 0 gives 60 and s = 1 gives 90. dur is both the room's
         * lifetime and the tick at which this task ends.
         */
        final Vec3 c; final double R; final int dur = 1200;
        public Room(ServerLevel l, LivingEntity p, float s) {
            super(l, p, s); c = p.m_20182_(); R = 60 + 30 * s;
        }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            if (t == 0) {
                // The room is written once, on the first tick, which is what lets the other tasks
                // see it.
                setRoom(player, c, R, dur);
                Gfx.magicCircle(lv, c, R, 0x66E0FF, dur);
                sound(c, SoundEvents.f_11736_, 8, 1.4f);
                sound(c, SoundEvents.f_276532_, 8, 0.5f);
            }
            // Stops early if the room expired or its stored centre no longer matches this dome,
            // which happens when a later Room or CubeCut by the same caster overwrote the shared
            // keys. As a result, an overwritten dome stops refreshing.
            if (roomR(player) <= 0.0 || roomC(player).m_82554_(c) > 0.5) return true;
            // The closing message goes out on the tick just before t reaches dur, and only to
            // players.
            if (t == dur - 1 && player instanceof Player pl)
                pl.m_5661_(Component.m_237115_("message.dorlelia.room_closed").m_130940_(ChatFormatting.AQUA), true);
            // The radius grows linearly over the first 15 ticks, from R/15 at t = 0 to the full R
            // at t = 14, and stays at R afterwards.
            double cur = t < 15 ? R * (t + 1) / 15 : R;
            if (t < 15 || t % 10 == 0)  // translucent sphere; grows for 15 ticks, then refreshes every 10
                MeshFx.dome(lv, System.identityHashCode(this), c, (float) cur, t < 15 ? 30 : 30, 0xFF66E0FF, 0);
            if (t < 15) Fx.dustRing(lv, c.m_82520_(0, 0.3, 0), new Vec3(0, 1, 0), cur, (int) (cur * 3), EDGE);
            // Every 20 ticks, each living entity inside the sphere gets a 30-tick effect. Because
            // the effect outlasts the interval, it stays on without gaps while the entity remains
            // inside.
            if (t % 20 == 0)
                for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82400_(R)))
                    if (e instanceof LivingEntity le && e.m_20238_(c) < R * R)
                        le.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 30, 0, false, false));
            return t >= dur;
        }
    }

    // ---------- SHAMBLES ---------- swap places with the looked-at target
    public static class Shambles extends FTask {
        public Shambles(ServerLevel l, LivingEntity p, float s) { super(l, p, s); }
        @Override boolean run() {
            // Room radius if the caster is inside one, else 40. The search distance below is never
            // less than 60 either way.
            double R = ensureRoom(this, 40);
            // from is captured before any teleport, so both the target and the crowd land on the
            // caster's original spot.
            Vec3 from = player.m_20182_();
            LivingEntity tgt = Big.lookTarget(lv, player, Math.max(R, 60));
            // With no target the caster still moves, to the point Fx.target picks, and only the
            // entities near that point are sent back.
            Vec3 to = tgt != null ? tgt.m_20182_() : Fx.target(lv, player, Math.max(R, 60));
            if (tgt != null) tgt.m_6021_(from.f_82479_, from.f_82480_, from.f_82481_);
            // everything else living around the destination goes to the caster's old spot too
            for (Entity e : lv.m_45933_(player, new AABB(to, to).m_82400_(4)))
                if (e != tgt && e instanceof LivingEntity) e.m_6021_(from.f_82479_, from.f_82480_, from.f_82481_);
            if (player instanceof ServerPlayer sp) sp.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
            else player.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
            player.f_19789_ = 0;
            cubeOutline(this, from.m_82520_(0, 1, 0), 1.2);
            cubeOutline(this, to.m_82520_(0, 1, 0), 1.2);
            line(from.m_82520_(0, 1, 0), to.m_82520_(0, 1, 0), 0.8, ROOM, 0.1);
            sound(from, SoundEvents.f_11757_, 3, 1.2f);
            sound(to, SoundEvents.f_11757_, 3, 1.2f);
            return true;
        }
    }

    // ---------- CUBE CUT ---------- battlefield built by excavation
    // Carves seams every 13 blocks along X and Z across a 95-block room, each
    // column from its top down to 14 below the ground, then damages everyone
    // inside and lifts random cells.
    public static class CubeCut extends FTask {
        /**
         * R is fixed here rather than scaled by strength, and it is also the radius that setRoom
         * stores for this room.
         */
        final Vec3 c; final double R = 95; final int cell = 13;
        final List<int[]> lines = new ArrayList<>();
        int li = 0;
        public CubeCut(ServerLevel l, LivingEntity p, float s) {
            super(l, p, s); c = p.m_20182_();
            int k = 7;                                     // seams on each side of the centre, per axis
            // Produces 15 offsets from -91 to 91 on each axis, 30 seams in all. Axis 0 fixes the X
            // offset and runs along Z; axis 1 does the reverse.
            for (int i = -k; i <= k; i++) { lines.add(new int[]{0, i * cell}); lines.add(new int[]{1, i * cell}); }
        }
        @Override boolean persistent() { return true; }
        @Override boolean run() {
            if (t == 0) {
                Big.announce(lv, "message.dorlelia.cube_cut", ChatFormatting.AQUA);
                setRoom(player, c, R, 400);
                sound(c, SoundEvents.f_11736_, 16, 0.6f);
                sound(c, SoundEvents.f_215772_, 12, 1.2f);
            }
            // phase 1: grow the dome shell over 20 ticks
            if (t < 20) {
                double cur = R * (t + 1) / 20.0;
                MeshFx.dome(lv, System.identityHashCode(this), c, (float) cur, 400, 0xFF66E0FF, 0);
                Fx.dustRing(lv, c.m_82520_(0, 0.5, 0), new Vec3(0, 1, 0), cur, (int) (cur * 3), EDGE);
                // Returning false during growth holds carving back until t reaches 20.
                return false;
            }
            // phase 2: carve one seam per tick
            if (li < lines.size()) {
                budget = 12000;
                int[] ln = lines.get(li++);
                // hs is the half-length of the seam's chord through the circle. The outermost
                // offset 91 gives sqrt(9025 - 8281) ≈ 27.3, so s runs from -27 to 27, while offset
                // 0 spans -95 to 95.
                double hs = Math.sqrt(Math.max(0, R * R - ln[1] * ln[1]));
                for (int s = (int) -hs; s <= hs; s++) {
                    int bx = (int) Math.floor(c.f_82479_) + (ln[0] == 0 ? ln[1] : s);
                    int bz = (int) Math.floor(c.f_82481_) + (ln[0] == 0 ? s : ln[1]);
                    int top   = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING, bx, bz) - 1;              // block surface
                    int floor = lv.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz) - 1;   // terrain floor
                    // beams along the whole seam, one low and one 30 blocks higher
                    if (s == (int) -hs) {
                        // Beams are drawn on the seam's first column only, before the height
                        // check, so they appear even if that column is skipped.
                        Vec3 p1 = new Vec3(c.f_82479_ + (ln[0] == 0 ? ln[1] : -hs), c.f_82480_ + 1, c.f_82481_ + (ln[0] == 0 ? -hs : ln[1]));
                        Vec3 p2 = new Vec3(c.f_82479_ + (ln[0] == 0 ? ln[1] : hs), c.f_82480_ + 1, c.f_82481_ + (ln[0] == 0 ? hs : ln[1]));
                        MeshFx.beam(lv, 0, p1, p2, 0.35f, 10, 0xFF9FF0FF, 1);
                        MeshFx.beam(lv, 0, p1.m_82520_(0, 30, 0), p2.m_82520_(0, 30, 0), 0.25f, 10, 0xFF9FF0FF, 1);
                    }
                    // skip columns whose ground lies far above or below the centre
                    if (Math.abs(floor - c.f_82480_) > 45.0) continue;
                    // Clears from the topmost motion-blocking block, leaves included, down to 14
                    // below the leafless surface, so trees over the seam go too.
                    for (int y = top; y >= floor - 14; y--) erase(new BlockPos(bx, y, bz));
                    // Java's remainder is 0 for negative multiples of 3 as well, so particles
                    // appear every third column on both sides of the centre.
                    if (s % 3 == 0) Fx.send(lv, EDGE, bx + 0.5, top + 2, bz + 0.5, 2, 0.1, 3, 0.1, 0);
                }
                // li has already been incremented, so the sound and shake follow seams 3, 6 and so
                // on up to 30.
                if (li % 3 == 0) {
                    sound(c, SoundEvents.f_12317_, 16, 0.4f);
                    Big.shakeAll(lv, c, R + 40, 4, 8);
                }
                return false;
            }
            // phase 3: damage everyone inside, then lift random cells
            int ph = t - 20 - lines.size();
            // ph is 0 on the first call after the last seam: t = 20 + 30 = 50 when t rises by one
            // per call.
            if (ph == 0) {
                double cr2 = R * R;
                for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82377_(R, 60, R))) {
                    // The distance uses the entity's own Y, so this test is horizontal only and
                    // the ±60 box bounds the height.
                    if (e.m_20275_(c.f_82479_, e.m_20186_(), c.f_82481_) > cr2) continue;
                    // Damage example: power 2 gives 250 + 200 = 450.
                    if (e instanceof LivingEntity le) { le.f_19802_ = 0; Big.dmg(this, le, 250 + 100 * power); }
                }
                // up to nine random cells whose centres lie within 82 blocks erupt
                int half = (int) (R / cell);
                List<int[]> cols = new ArrayList<>();
                // half is 95 / 13 = 7, so cell indices run from -7 to 6 and cell centres from
                // -84.5 to 84.5 blocks. Only cells centred closer than 82 blocks pass the filter.
                for (int x = -half; x < half; x++) for (int z = -half; z < half; z++) {
                    double ccx = (x + 0.5) * cell, ccz = (z + 0.5) * cell;
                    if (ccx * ccx + ccz * ccz < 6724.0) cols.add(new int[]{x, z});
                }
                Collections.shuffle(cols, new Random(r.m_188505_()));
                // Taking the first entries of the shuffled list picks distinct cells: nine, or
                // fewer only if fewer qualify.
                int erupt = Math.min(9, cols.size());
                for (int i = 0; i < erupt; i++) {
                    int[] g = cols.get(i);
                    Vec3 at = Big.ground(lv, c.f_82479_ + (g[0] + 0.5) * cell, c.f_82481_ + (g[1] + 0.5) * cell, c.f_82480_);
                    QuakeTasks.add(new Big.Lift(lv, player, Big.Lift.cube(lv, at, 5), 15 + r.m_188503_(30), EDGE));
                }
                sound(c, SoundEvents.f_215771_, 16, 0.8f);
                Big.shakeAll(lv, c, 175, 12, 40);
            }
            // True from ph 1 on, so the task runs one call past the burst before ending.
            return ph >= 1;
        }
    }

    // ---------- TAKT ---------- blocks lift up around the targeted point;
    // everyone nearby is slowed and damaged.
    public static class Takt extends FTask {
        public Takt(ServerLevel l, LivingEntity p, float s) { super(l, p, s); }
        @Override boolean run() {
            // Outside a room the reach falls back to 45, and the aim distance is capped at 50.
            double R = ensureRoom(this, 45);
            Vec3 c = Fx.target(lv, player, Math.min(R, 50));
            // The lift count grows with power, e.g. power 1.5 gives 4 + 3 = 7.
            int n = 4 + (int) (2 * power);
            for (int i = 0; i < n; i++) {
                // Angles divide the circle evenly by n plus a random offset. The first lift (i =
                // 0) sits exactly on the aim point, and the rest spread on a ring around it.
                double ang = Math.PI * 2 * i / n + r.m_188500_() * 0.4;
                double dist = i == 0 ? 0 : 10 + r.m_188500_() * 8;
                Vec3 pos = Big.ground(lv, c.f_82479_ + Math.cos(ang) * dist, c.f_82481_ + Math.sin(ang) * dist, c.f_82480_);
                QuakeTasks.add(new Big.Lift(lv, player, Big.Lift.cube(lv, pos, 4), 18 + r.m_188503_(20), EDGE));
                cubeOutline(this, pos.m_82520_(0, -4, 0), 4.5);
            }
            // The 25-block box is a cube, not a sphere, so its corners reach farther. Every living
            // entity in it gets the 60-tick, amplifier 3 effect and 20 + 10 × power damage, e.g.
            // 30 at power 1.
            for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82400_(25)))
                if (e instanceof LivingEntity le) {
                    le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 3, false, false));
                    Big.dmg(this, le, 20 + 10 * power);
                }
            sound(c, SoundEvents.f_11739_, 6, 0.6f);
            return true;
        }
    }

    // draws the 12 edges of a cube with half-size h around c
    static void cubeOutline(FTask ft, Vec3 c, double h) {
        // i / 4 picks the axis the edge runs along, and bits 1 and 0 of i pick the signs of the
        // other two coordinates. For example, i = 5 gives an edge along Y at x = -h, z = +h.
        for (int i = 0; i < 12; i++) {
            double[] s = {-h, h};
            int ax = i / 4, a = (i >> 1) & 1, b = i & 1;
            Vec3 p1 = ax == 0 ? c.m_82520_(-h, s[a], s[b]) : ax == 1 ? c.m_82520_(s[a], -h, s[b]) : c.m_82520_(s[a], s[b], -h);
            Vec3 p2 = ax == 0 ? c.m_82520_(h, s[a], s[b]) : ax == 1 ? c.m_82520_(s[a], h, s[b]) : c.m_82520_(s[a], s[b], h);
            ft.line(p1, p2, 0.5, EDGE, 0);
        }
    }

    // ---------- AMPUTATE ---------- a blade sweeps once around the room over
    // 12 ticks, erasing a two-block layer just above the caster's feet and
    // damaging and launching everything it passes.
    public static class Amputate extends FTask {
        Vec3 c; double R; int cutY; final Set<UUID> hitSet = new HashSet<>();
        public Amputate(ServerLevel l, LivingEntity p, float s) { super(l, p, s); }
        @Override boolean run() {
            if (t == 0) {
                // Centre and radius are fixed on the first tick, so the sweep stays put if the
                // caster moves. cutY is the block just above the caster's feet block.
                R = ensureRoom(this, 45); c = inRoom(player) ? roomC(player) : player.m_20182_();
                cutY = (int) Math.floor(player.m_20186_()) + 1;
                sound(player.m_20182_(), SoundEvents.f_12317_, 8, 0.5f);
                sound(player.m_20182_(), SoundEvents.f_215771_, 6, 1.3f);
            }
            budget = 9000;
            int steps = 12;
            // Each call covers a 30-degree sector [a0, a1). With t from 0 to 11 the sectors tile
            // the full circle exactly once.
            double a0 = Math.PI * 2 * t / steps, a1 = Math.PI * 2 * (t + 1) / steps;
            int ir = (int) Math.ceil(R);
            for (int dx = -ir; dx <= ir; dx++) for (int dz = -ir; dz <= ir; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d > R) continue;
                double ang = Math.atan2(dz, dx);
                // Shifting atan2 into [0, 2π) matches the sector ranges. The centre column (0,0)
                // gives angle 0 and so is cut in the first sector.
                if (ang < 0) ang += Math.PI * 2;
                if (ang < a0 || ang >= a1) continue;
                for (int y = cutY; y <= cutY + 1; y++)
                    erase(new BlockPos((int) Math.floor(c.f_82479_) + dx, y, (int) Math.floor(c.f_82481_) + dz));
            }
            // The blade line sits at height cutY + 1 and points through the middle of this tick's
            // sector.
            double am = (a0 + a1) / 2;
            line(c.m_82520_(0, cutY - c.f_82480_ + 1, 0), c.m_82520_(Math.cos(am) * R, cutY - c.f_82480_ + 1, Math.sin(am) * R), 0.8, EDGE, 0);
            // Hits are not limited to the current sector: anything within R horizontally is struck
            // on the first tick it is found in the box.
            for (Entity e : lv.m_45933_(player, new AABB(c, c).m_82377_(R, 6, R))) {
                // hitSet records every entity found in the box, even one then skipped by the
                // distance test, so each entity is considered only once per cast.
                if (!hitSet.add(e.m_20148_())) continue;
                if (e.m_20275_(c.f_82479_, e.m_20186_(), c.f_82481_) > R * R) continue;
                // Damage example: power 1 gives 70 + 40 = 110. The upward push below applies to
                // non-living entities as well.
                if (e instanceof LivingEntity le) Big.dmg(this, le, 70 + 40 * power);
                e.m_5997_(0, 0.6, 0); e.f_19864_ = true;
            }
            if (t % 3 == 0) sound(c, SoundEvents.f_12317_, 6, 0.6f);
            // Ends after the twelfth sector, at t = 11.
            return t >= steps - 1;
        }
    }

    // ---------- GAMMA ---------- a beam locks onto the looked-at target and
    // bursts after 8 ticks, hitting everything near its end, the target hardest.
    public static class Gamma extends FTask {
        LivingEntity tgt; Vec3 at;
        public Gamma(ServerLevel l, LivingEntity p, float s) { super(l, p, s); }
        @Override boolean run() {
            if (t == 0) {
                ensureRoom(this, 45);
                tgt = Big.lookTarget(lv, player, 70);
                // Aims at the target's mid-height, or at a point from Fx.target within 70 when
                // nothing is looked at.
                at = tgt != null ? tgt.m_20182_().m_82520_(0, tgt.m_20206_() / 2f, 0) : Fx.target(lv, player, 70);
                sound(player.m_20182_(), SoundEvents.f_11739_, 4, 1.8f);
            }
            // Starts the beam 1.2 ahead of the eyes along the look vector and 0.3 lower,
            // recomputed each tick so it follows the caster.
            Vec3 start = player.m_146892_().m_82549_(player.m_20154_().m_82490_(1.2)).m_82520_(0, -0.3, 0);
            // Re-aims at the target while tgt.m_6084_() holds; otherwise the last aim point is
            // kept.
            if (tgt != null && tgt.m_6084_()) at = tgt.m_20182_().m_82520_(0, tgt.m_20206_() / 2f, 0);
            line(start, at, 0.4, GAMMA, 0.15);
            p(ParticleTypes.f_175827_, at, 15, 0.6, 0.05);
            // Only tick 8 deals damage. Earlier ticks just draw the beam and return false.
            if (t == 8) {
                for (Entity e : lv.m_45933_(player, new AABB(at, at).m_82400_(5))) {
                    if (!(e instanceof LivingEntity le)) continue;
                    le.f_19802_ = 0;
                    // The locked target takes 160 + 80 × power and everyone else 60 + 80 × power,
                    // e.g. 240 and 140 at power 1.
                    le.m_6469_(lv.m_269111_().m_269104_(player, player), (e == tgt) ? 160 + 80 * power : 60 + 80 * power);
                    le.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, 2, false, false));
                }
                Fx.send(lv, ParticleTypes.f_123747_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
                sound(at, SoundEvents.f_215771_, 5, 1.6f);
                return true;
            }
            return false;
        }
    }
}
