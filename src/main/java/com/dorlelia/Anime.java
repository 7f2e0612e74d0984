/*
 * Swaps server-side particle sends for GuraFxOptions sprites, animated flipbooks and MeshFx
 * shapes, keeping roughly the colour of the source. sendTo asks send to classify an emission. Dust
 * goes to dust, block particles and the listed ParticleTypes go to their own branches, and
 * anything unmatched falls back to the vanilla packet. Every substituted sprite is sent through
 * emit, either directly or through the smoke, puff, fire, mote and burst helpers. emit charges a
 * static budget that send refills whenever the level's game time changes. Because budget,
 * budgetTick and THIN are static, every level and caller shares them.
 */
package com.dorlelia;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.GlassBlock;
import net.minecraft.world.level.block.StainedGlassBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Maps vanilla particle emissions onto stylised {@link GuraFxOptions} sprites while keeping their colour.
 *
 * <p>Anything mapped is re-emitted as Gura fx; anything unmapped passes through to vanilla. A shared per-tick
 * budget caps the total number of substituted particles; once it is spent, further emissions are dropped.
 */
public final class Anime {
    /**
     * Holds only static helpers and state, so it is never instantiated.
     */
    private Anime() {}

    /** Total per-tick budget shared by every emitter; reset once per server tick. */
    static final int PER_TICK = 3000;
    /**
     * The number of particles still allowed in the current tick. send checks it only once on
     * entry, so a single call that emits several sprites can push it below zero.
     */
    static int budget = 0;
    /**
     * Starts at -1, so the first send call refills the budget unless the level time reads exactly
     * -1.
     */
    static long budgetTick = -1;

    /**
     * Short alias for Gfx.id, used to turn a sprite base name into the int id that o expects.
     */
    static int s(String base) { return Gfx.id(base); }

    /** Pack a 0xAARRGGBB with the alpha clamped to 0..1. */
    static int argb(float a, int rgb) {
        // A clamps to 0..1 before scaling, then truncates. For example a = 0.85 gives 216, and
        // argb(1f, 0xEAF6FF) gives 0xFFEAF6FF.
        int ai = (int) (Math.max(0f, Math.min(1f, a)) * 255f);
        // Masking rgb to 24 bits stops stray high bits from overwriting the alpha byte.
        return (ai << 24) | (rgb & 0xFFFFFF);
    }

    // ── colour helpers ──
    static int rgb(Vector3f v) {
        // Each component is capped at 1 and then truncated to 0..255, so (1, 0.5, 0) becomes
        // 0xFF7F00 because 127.5 truncates to 127.
        return ((int) (Math.min(1, v.x) * 255) << 16) | ((int) (Math.min(1, v.y) * 255) << 8) | (int) (Math.min(1, v.z) * 255);
    }
    /**
     * Multiplies each channel by m and caps it at 255. For example 0x8A8A8A × 1.15 gives 138 ×
     * 1.15 = 158.7, which truncates to 0x9E9E9E.
     */
    static int scaleRgb(int c, float m) {
        return (int) Math.min(255, ((c >> 16) & 255) * m) << 16 | (int) Math.min(255, ((c >> 8) & 255) * m) << 8 | (int) Math.min(255, (c & 255) * m);
    }
    /**
     * Linear blend per channel, where t = 0 gives a and t = 1 gives b. mix(0x000000, 0xFFFFFF,
     * 0.5) gives 0x7F7F7F.
     */
    static int mix(int a, int b, float t) {
        int r = (int) (((a >> 16) & 255) * (1 - t) + ((b >> 16) & 255) * t);
        int g = (int) (((a >> 8) & 255) * (1 - t) + ((b >> 8) & 255) * t);
        int bl = (int) ((a & 255) * (1 - t) + (b & 255) * t);
        return (r << 16) | (g << 8) | bl;
    }

    /** A GuraFxOptions tuned for a stylized swap. */
    static GuraFxOptions o(int sprite, int c0, int c1, float s0, float s1, int life, int shade, float roll, float rollV, float gravity, boolean burst, float f0, float f1) {
        // Fixes three GuraFxOptions constructor arguments at 0, 1 and 0, which every sprite built
        // through o shares.
        return new GuraFxOptions(sprite, c0, c1, s0, s1, life, shade, 0f, 1f, 0f, roll, rollV, gravity, burst, f0, f1);
    }

    /** Send to the given viewer, or to every player within 256 blocks; each send is charged against the per-tick
     *  budget. A negative count means the particle was thinned away and nothing is sent. */
    static void emit(ServerLevel level, ServerPlayer viewer, GuraFxOptions fx, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // fewer returns -1 when a lone particle loses its survival roll. That case must send
        // nothing and charge nothing.
        if (count < 0) return;
        // A count of zero still costs one. Callers here use count 0 for a single sprite whose dx,
        // dy and dz carry its motion, as in the lava, spark and star loops.
        budget -= Math.max(1, count);
        // A particle addressed to one viewer goes only to that player. Otherwise each player in
        // the level is tested against the radius.
        if (viewer != null) level.m_8624_(viewer, fx, true, x, y, z, count, dx, dy, dz, speed);
        else for (ServerPlayer nearby : level.m_6907_())
            if (nearby.m_20275_(x, y, z) < 256.0 * 256.0) level.m_8624_(nearby, fx, true, x, y, z, count, dx, dy, dz, speed);
    }

    /**
     * A separate java.util.Random used only for thinning lone particles, independent of the
     * level's RandomSource.
     */
    static final Random THIN = new Random();

    /** Scale a vanilla particle count by {@code mult}; a single particle survives with probability {@code mult},
     *  otherwise -1 is returned so {@link #emit} skips it. */
    static int fewer(int count, float mult) {
        // Worked cases: count 10 at mult 0.4 gives round(4.0) = 4, and count 3 at mult 0.1 gives
        // round(0.3) = 0, raised to 1. Count 1 at mult 0.5 gives 1 about half the time and -1
        // otherwise. A count of 0 or less stays 0, which emit still sends and charges as one.
        int nc = (count <= 0 ? 0 : (count == 1 ? (THIN.nextFloat() < mult ? 1 : -1) : Math.max(1, Math.round(count * mult))));
        return nc;
    }

    /** Classify + re-emit. @return true if handled (substituted or intentionally dropped); false → pass through vanilla. */
    static boolean send(ServerLevel level, ServerPlayer viewer, ParticleOptions options, double x, double y, double z,
                        int count, double dx, double dy, double dz, double speed) {
        // already our fx — just pass through, never re-classify
        if (options instanceof GuraFxOptions) return false;
        // reset the shared per-tick particle budget at the start of each new server tick
        long gt = level.m_46467_();
        // The refill is keyed to the level's game time, so several calls within one tick share a
        // single PER_TICK allowance.
        if (gt != budgetTick) { budgetTick = gt; budget = PER_TICK; }
        // budget spent → drop the emission entirely
        if (budget <= 0) return true;

        // All random choices in the branches below draw from the level's own RandomSource.
        final RandomSource r = level.f_46441_;
        // A random starting rotation of about 0..2π radians, shared by the sprites one call emits.
        final float roll = r.m_188501_() * 6.28f;

        // Dust is always treated as handled once the budget allows, even when its colour maps to
        // nothing special.
        if (options instanceof DustParticleOptions dp) { dust(level, viewer, dp, x, y, z, count, dx, dy, dz, speed); return true; }

        if (options instanceof BlockParticleOption bp) {
            // Block particles are split on the block class alone: both glass classes become
            // glints, and every other state becomes rock shards.
            BlockState st = bp.m_123642_();
            if (st.m_60734_() instanceof StainedGlassBlock
                    || st.m_60734_() instanceof GlassBlock) {
                // glass → bright crystal glints
                emit(level, viewer, o(s("a_crystal"), argb(1f, 0xEAF6FF), argb(1f, 0xBFE2FF), 0.12f, 0.05f, 14, 16, roll, 0.25f, 1f, true, 0.4f, 0.94f),
                        x, y, z, fewer(count, 0.5f), dx, dy, dz, speed + 0.05);
                return true;
            }
            // any other block → tumbling rock shards tinted by the block's map colour
            int bc = 0x8A8A8A;
            // If the map-colour lookup throws anything, the grey default stays in place.
            try { bc = st.m_284242_(level, BlockPos.m_274561_(x, y, z)).f_283871_; } catch (Throwable ignored) {}
            // A colour of exactly 0 is also replaced by the grey default, so shards never come out
            // black.
            if (bc == 0) bc = 0x8A8A8A;
            // Picks one of three rock sprite variants at random. The start colour is 15% lighter
            // than the block colour and the end colour 10% darker.
            emit(level, viewer, o(s("a_rock_" + r.m_188503_(3)), argb(1f, scaleRgb(bc, 1.15f)), argb(1f, scaleRgb(bc, 0.9f)),
                    0.10f + r.m_188501_() * 0.08f, 0.07f, 26, 0, roll, (r.m_188501_() - 0.5f) * 0.5f, 1f, false, 1f, 0.98f),
                    x, y, z, fewer(count, 0.4f), dx, dy, dz, speed);
            return true;
        }

        // The remaining branches compare this type by identity against the ParticleTypes
        // constants. Order matters only where a type could match twice, and none does.
        ParticleType<?> pt = options.m_6012_();

        // ─── SMOKE / PUFFS ───────────────────────────────────────────────────────────
        if (pt == ParticleTypes.f_123796_) {
            // Each smoke branch sets a start and end colour, alpha, size range, lifetime and
            // gravity, and thins the count before smoke picks a flipbook.
            smoke(level, viewer, 0xFFFFFF, 0xDCE0EA, 0.9f, 0.3f, 0.62f, 22 + r.m_188503_(8), -0.005f, 0.86f, x, y, z, fewer(count, 0.5f), dx, dy, dz, speed);
            return true;
        }
        if (pt == ParticleTypes.f_123759_) {
            smoke(level, viewer, 0xFFFFFF, 0xE4E8F0, 0.88f, 0.2f, 0.42f, 14, 0f, 0.82f, x, y, z, fewer(count, 0.55f), dx, dy, dz, speed);
            return true;
        }
        if (pt == ParticleTypes.f_123755_) {
            // The heaviest smoke here: start size 0.6 sends smoke to its cloud or exhaust books
            // rather than wisps, and its lifetime is 60 plus up to 19 ticks.
            smoke(level, viewer, 0x8C909C, 0x3E4048, 0.92f, 0.6f, 1.7f, 60 + r.m_188503_(20), -0.035f, 0.92f, x, y, z, fewer(count, 0.45f), dx, dy, dz, speed);
            return true;
        }
        if (pt == ParticleTypes.f_123762_) {
            smoke(level, viewer, 0x8C909C, 0x4A4C56, 0.88f, 0.28f, 0.75f, 36, -0.025f, 0.9f, x, y, z, fewer(count, 0.5f), dx, dy, dz, speed);
            return true;
        }
        if (pt == ParticleTypes.f_123777_ || pt == ParticleTypes.f_123778_) {
            // tall, long-lived rising plumes
            smoke(level, viewer, 0x9AA0AC, 0x464A54, 0.9f, 1.1f, 3.4f, 110 + r.m_188503_(30), -0.03f, 0.965f, x, y, z, fewer(count, 0.45f), dx, dy, dz, speed);
            return true;
        }
        if (pt == ParticleTypes.f_123783_ || pt == ParticleTypes.f_123790_) {
            // The two types share one puff and differ only in colour, dark for the first and pale
            // for the second.
            int ash = pt == ParticleTypes.f_123783_ ? 0x3A3A40 : 0xC8C8D0;
            puff(level, viewer, ash, ash, 0.9f, 0.05f, 0.04f, 60, 0.02f, 0.98f, x, y, z, fewer(count, 0.4f), dx, dy, dz, speed);
            return true;
        }
        if (pt == ParticleTypes.f_123765_) {
            smoke(level, viewer, 0x2A1A38, 0x0A0610, 0.9f, 0.4f, 0.9f, 30, -0.005f, 0.85f, x, y, z, fewer(count, 0.6f), dx, dy, dz, speed);
            return true;
        }

        // ─── FLAMES ──────────────────────────────────────────────────────────────────
        if (pt == ParticleTypes.f_123744_ || pt == ParticleTypes.f_175834_) {
            // The second flame type is drawn at 60% of the first type's sizes.
            float sz = pt == ParticleTypes.f_175834_ ? 0.6f : 1f;
            fire(level, viewer, 0xFFFFFF, 0.26f * sz, 0.1f * sz, 12 + r.m_188503_(5), -0.05f, x, y, z, fewer(count, 0.6f), dx, dy, dz, speed);
            return true;
        }
        if (pt == ParticleTypes.f_123745_) {
            fire(level, viewer, 0x4AB8FF, 0.24f, 0.08f, 12 + r.m_188503_(5), -0.05f, x, y, z, fewer(count, 0.6f), dx, dy, dz, speed);
            return true;
        }
        if (pt == ParticleTypes.f_123756_) {
            // Count 20 gives round(10) = 10, capped at 6. Count 1 gives round(0.5) = 1. These
            // blobs skip fewer, but each one still costs one budget unit in emit.
            int cap = Math.min(6, Math.max(1, Math.round(count * 0.5f)));
            for (int k = 0; k < cap; k++) {
                // Gaussian jitter scaled by the spread arguments, so zero spread puts every blob
                // on the source point.
                double jx = r.m_188583_() * dx, jy = r.m_188583_() * dy, jz = r.m_188583_() * dz;
                // Count 0 with the three random values after z makes each blob a single sprite
                // thrown upward at 0.3..0.6 with sideways drift under ±0.15.
                emit(level, viewer, o(s("a_lava_" + r.m_188503_(2)), argb(1f, 0xFFFFFF), argb(1f, 0xB06040), 0.12f + r.m_188501_() * 0.06f, 0.07f, 24 + r.m_188503_(10), 16, roll, (r.m_188501_() - 0.5f) * 0.3f, 1f, false, 0.9f, 0.98f),
                        x + jx, y + jy, z + jz, 0, (r.m_188501_() - 0.5f) * 0.3f, 0.3f + r.m_188501_() * 0.3f, (r.m_188501_() - 0.5f) * 0.3f, 1.0);
            }
            return true;
        }

        // ─── DRIFTING MOTES ──────────────────────────────────────────────────────────
        if (pt == ParticleTypes.f_123810_) {
            // The mote branches differ only in tint, size, lifetime and friction. mote may add a
            // star sparkle on top.
            mote(level, viewer, 0xFFF4C8, 0.1f, 22, 0.93f, x, y, z, fewer(count, 0.7f), dx, dy, dz, speed, r);
            return true;
        }
        if (pt == ParticleTypes.f_123746_) {
            mote(level, viewer, 0x8FF0FF, 0.12f, 26, 0.93f, x, y, z, fewer(count, 0.7f), dx, dy, dz, speed, r);
            return true;
        }
        if (pt == ParticleTypes.f_175827_) {
            mote(level, viewer, 0x7FFFD8, 0.1f, 22, 0.93f, x, y, z, fewer(count, 0.7f), dx, dy, dz, speed, r);
            return true;
        }
        // Three types share one purple mote, the same tint color returns for them.
        if (pt == ParticleTypes.f_123789_ || pt == ParticleTypes.f_123760_ || pt == ParticleTypes.f_123771_) {
            mote(level, viewer, 0xB46CFF, 0.09f, 18, 0.9f, x, y, z, fewer(count, 0.6f), dx, dy, dz, speed, r);
            return true;
        }

        // ─── SNOW / DROPS ────────────────────────────────────────────────────────────
        if (pt == ParticleTypes.f_175821_) {
            // One flake in four uses the crystal sprite instead of the snow sprite.
            emit(level, viewer, o(s(r.m_188503_(4) == 0 ? "a_crystal" : "a_snow"), argb(1f, 0xF0FAFF), argb(1f, 0xCFE8FF), 0.09f, 0.06f, 34, 16, roll, 0.08f, 1f, false, 0.04f, 0.95f), x, y, z, fewer(count, 0.6f), dx, dy, dz, speed);
            return true;
        }
        if (pt == ParticleTypes.f_123787_ || pt == ParticleTypes.f_123769_) {
            // The second type tints its drops pale blue and the first violet.
            int dropTint = pt == ParticleTypes.f_123769_ ? 0xB4DEFF : 0xA060FF;
            emit(level, viewer, o(s("a_drop"), argb(1f, dropTint), argb(1f, dropTint), 0.08f, 0.06f, 20, 16, 0f, 0f, 1f, false, 0.7f, 0.98f), x, y, z, fewer(count, 0.6f), dx, dy, dz, speed);
            return true;
        }

        // ─── SPARKS / LINES / STARS ──────────────────────────────────────────────────
        if (pt == ParticleTypes.f_175830_) {
            // Count 5 gives round(3.5) = 4 sparks, and any count is capped at 10.
            int cap = Math.min(10, Math.max(1, Math.round(count * 0.7f)));
            for (int k = 0; k < cap; k++) {
                double jx = r.m_188583_() * dx, jy = r.m_188583_() * dy, jz = r.m_188583_() * dz;
                emit(level, viewer, o(s("a_spark"), argb(1f, 0xD8F4FF), argb(1f, 0x7FC8FF), 0.06f, 0.02f, 5 + r.m_188503_(3), 3, 0f, 0f, 6f, true, 0f, 0.8f),
                        x + jx, y + jy, z + jz, 0, (r.m_188501_() - 0.5f) * 0.7f, (r.m_188501_() - 0.5f) * 0.7f, (r.m_188501_() - 0.5f) * 0.7f, 1.0);
            }
            // occasional bolt flash at the source
            if (r.m_188503_(3) == 0)
                emit(level, viewer, o(s("a_bolt"), argb(1f, 0xCFEFFF), argb(1f, 0x7FC8FF), 0.25f, 0.2f, 3, 0, roll, 0f, 1f, true, 0f, 1f), x, y, z, 1, dx, dy, dz, 0.0);
            return true;
        }
        // Both types draw the same line streaks and differ only in end tint.
        if (pt == ParticleTypes.f_123797_ || pt == ParticleTypes.f_123808_) {
            int lineTint = pt == ParticleTypes.f_123797_ ? 0xFFF2B0 : 0xC8A0FF;
            // A floor of 2 means even count 1, where round(0.6) = 1, produces two streaks, with at
            // most eight.
            int cap = Math.min(8, Math.max(2, Math.round(count * 0.6f)));
            for (int k = 0; k < cap; k++) {
                double jx = r.m_188583_() * dx, jy = r.m_188583_() * dy, jz = r.m_188583_() * dz;
                // The vector built from three gaussian draws becomes each streak's motion. Its
                // scale factor grows with speed up to 1.5, so speed 0.2 gives 0.7.
                Vec3 vel = new Vec3(r.m_188583_(), r.m_188583_(), r.m_188583_()).m_82541_().m_82490_(0.5 + Math.min(1.0, speed));
                emit(level, viewer, o(s("a_line"), argb(1f, 0xFFFFFF), argb(1f, lineTint), 0.06f, 0.02f, 6, 3, 0f, 0f, 7f, true, 0f, 0.8f),
                        x + jx, y + jy, z + jz, 0, vel.f_82479_, vel.f_82480_, vel.f_82481_, 1.0);
            }
            return true;
        }
        if (pt == ParticleTypes.f_123792_) {
            // three stars circling out from the source
            for (int k = 0; k < 3; k++) {
                // Three stars spaced 2π/3 apart, with the whole triangle rotated by roll. k = 1
                // sits about 2.09 rad past roll.
                double ang = (Math.PI * 2 * k) / 3 + roll;
                // Each star starts 0.35 out from the source and moves along (−sin, cos), at right
                // angles to its radius, so the three spin around the source while rising at 0.02.
                emit(level, viewer, o(s("a_star"), argb(1f, 0xFFE860), argb(1f, 0xFFC020), 0.16f, 0.1f, 14, 16, roll, 0.3f, 1f, false, -0.01f, 0.9f),
                        x + Math.cos(ang) * 0.35, y, z + Math.sin(ang) * 0.35, 0, -Math.sin(ang) * 0.08, 0.02, Math.cos(ang) * 0.08, 1.0);
            }
            return true;
        }

        // the remaining mappings are world-wide only; particles addressed to one player stay vanilla
        if (viewer != null) return false;

        if (pt == ParticleTypes.f_123747_) {
            // burst emits with a null viewer, so the flash reaches every nearby player and ignores
            // the original addressing.
            burst(level, x, y, z, count, dx, dy, dz, 2.2f, 0xFFF6DC, r);
            return true;
        }
        if (pt == ParticleTypes.f_123813_ || pt == ParticleTypes.f_123812_) {
            boolean big = pt == ParticleTypes.f_123812_;
            // Count 25 gives 6 shapes, count 10 gives 4 and count 2 gives min(3, 2) = 2. No count
            // yields more shapes than particles.
            int cap = Math.min(count >= 20 ? 6 : count >= 8 ? 4 : 3, Math.max(1, count));
            // Horizontal spread feeds the shape size. dx = dz = 4 gives 2.0, and it never exceeds
            // 10.
            float spread = (float) Math.min(10.0, (Math.abs(dx) + Math.abs(dz)) * 0.25);
            for (int k = 0; k < cap; k++) {
                // With a single shape, it sits exactly on the source. With several, the vertical
                // offset uses an absolute gaussian, so copies never drop below y when dy is
                // positive.
                Vec3 at = new Vec3(x + (cap > 1 ? r.m_188583_() * dx * 0.7 : 0.0),
                        y + (cap > 1 ? Math.abs(r.m_188583_()) * dy * 0.5 : 0.0),
                        z + (cap > 1 ? r.m_188583_() * dz * 0.7 : 0.0));
                // The cast applies to spread before the doubling, so spread 2.5 gives 2 × 2 = 4
                // and a lifetime argument of 34.
                if (big) MeshFx.toon(level, at, 4.0f + r.m_188501_() * 1.6f + spread * 1.2f, 30 + (int) spread * 2, 0);
                else MeshFx.toon(level, at, 1.2f + r.m_188501_() * 0.6f + spread * 0.5f, 18, 4);
            }
            // One flash at the exact source caps the shapes, larger for the big variant.
            burst(level, x, y, z, 1, 0.0, 0.0, 0.0, big ? 3.2f : 1.4f, 0xFFF0C0, r);
            return true;
        }
        if (pt == ParticleTypes.f_123766_) {                    // melee sweep → mesh slash arc
            // At most two slash arcs, however large the count.
            int cap = Math.min(2, Math.max(1, count));
            for (int k = 0; k < cap; k++) {
                Vec3 origin = new Vec3(x + r.m_188583_() * dx, y + r.m_188583_() * dy, z + r.m_188583_() * dz);
                // A random horizontal direction, later used as the slash tangent.
                Vec3 tang = new Vec3(r.m_188501_() - 0.5, 0.0, r.m_188501_() - 0.5);
                // A mostly upward vector with a random tilt, used as the slash normal.
                Vec3 normal = new Vec3((r.m_188501_() - 0.5) * 0.8, 1.0, (r.m_188501_() - 0.5) * 0.8).m_82541_();
                // A near-zero horizontal draw cannot give a direction, so the x axis is used
                // instead.
                if (tang.m_82556_() < 1e-4) tang = new Vec3(1, 0, 0); else tang = tang.m_82541_();
                MeshFx.slash(level, origin, normal, tang, 1.3f, 4, 7);
            }
            return true;
        }
        if (pt == ParticleTypes.f_235902_) {
            // A flat ring facing straight up, coloured with an alpha byte of 0xF0.
            MeshFx.ring(level, new Vec3(x, y, z), new Vec3(0.0, 1.0, 0.0), 0.3f, 3.2f, 0.35f, 8, 0xF0E8F4FF);
            burst(level, x, y, z, 1, 0.0, 0.0, 0.0, 1.1f, 0xE8F4FF, r);
            return true;
        }

        // Reached only for world-wide sends of types matched by no branch above.
        return false; // not mapped → pass through vanilla
    }

    /**
     * Gives a representative 24-bit colour for particle options. Dust and GuraFxOptions report
     * their own colour, the listed types get fixed tints, and anything else gets white.
     */
    static int color(ParticleOptions o) {
        if (o instanceof DustParticleOptions d) return rgb(d.m_252837_());
        if (o instanceof GuraFxOptions g) return g.argb & 0xFFFFFF;
        ParticleType<?> pt = o.m_6012_();
        if (pt == ParticleTypes.f_123744_ || pt == ParticleTypes.f_123756_ || pt == ParticleTypes.f_175834_) return 0xFF9A30;
        if (pt == ParticleTypes.f_123745_ || pt == ParticleTypes.f_123746_) return 0x5AC8FF;
        if (pt == ParticleTypes.f_123810_) return 0xFFF0B0;
        if (pt == ParticleTypes.f_175830_) return 0xA8E4FF;
        if (pt == ParticleTypes.f_175821_) return 0xD8F0FF;
        if (pt == ParticleTypes.f_123765_ || pt == ParticleTypes.f_123755_ || pt == ParticleTypes.f_123762_) return 0x18101E;
        if (pt == ParticleTypes.f_123789_ || pt == ParticleTypes.f_123760_ || pt == ParticleTypes.f_123771_) return 0xB46CFF;
        return 0xFFFFFF;
    }

    /** Substitute if possible, otherwise send the vanilla particle to the viewer. */
    static void sendTo(ServerLevel level, ServerPlayer viewer, ParticleOptions options, double x, double y, double z,
                       int count, double dx, double dy, double dz, double speed) {
        // A false return resends the untouched options to the same viewer. Sends that send drops
        // because the budget is spent return true and are not resent.
        if (!send(level, viewer, options, x, y, z, count, dx, dy, dz, speed))
            level.m_8624_(viewer, options, true, x, y, z, count, dx, dy, dz, speed);
    }

    /** Dust is classified by brightness, saturation and hue into smoke, puffs, flames or coloured motes. */
    static void dust(ServerLevel level, ServerPlayer viewer, DustParticleOptions options, double x, double y, double z,
                     int count, double dx, double dy, double dz, double speed) {
        // Dust reuses the level's random source for lifetimes and sparkle rolls.
        RandomSource r = level.f_46441_;
        Vector3f c = options.m_252837_();
        // The dust scale is floored at 0.5 so tiny dust still gives visible sizes, and it
        // multiplies every size below.
        float scale = Math.max(0.5f, options.m_175813_());
        float hi = Math.max(c.x, Math.max(c.y, c.z));
        float lo = Math.min(c.x, Math.min(c.y, c.z));
        // Saturation as (max − min) / max. Black is forced to 0 to avoid dividing by zero, and (1,
        // 0.5, 0) gives 1.
        float sat = hi > 0.001f ? (hi - lo) / hi : 0f;
        int rgb = rgb(c);
        // The tests run in order and the first match wins. For (1, 0.5, 0): it is not dark, not
        // pale, not grey-ish and not muted, and its hue is 30, so it becomes flame.
        if (hi < 0.3f) {                                        // dark → smoke
            smoke(level, viewer, scaleRgb(rgb, 1.6f), scaleRgb(rgb, 0.6f), 0.88f, 0.15f * scale, 0.32f * scale,
                    20 + r.m_188503_(8), -0.01f, 0.88f, x, y, z, fewer(count, 0.5f), dx, dy, dz, speed);
            return;
        }
        // Near-white dust becomes a short puff blended halfway toward a cool grey.
        if (sat < 0.22f && hi > 0.78f) {                        // bright and pale → puff
            puff(level, viewer, rgb, mix(rgb, 0xD8DEEA, 0.5f), 0.75f, 0.09f * scale, 0.16f * scale, 12, 0f, 0.85f,
                    x, y, z, fewer(count, 0.5f), dx, dy, dz, speed);
            return;
        }
        // Remaining low-saturation colours are treated as dull smoke with a darker tail.
        if (sat < 0.25f) {
            smoke(level, viewer, rgb, scaleRgb(rgb, 0.55f), 0.9f, 0.2f * scale, 0.5f * scale, 44, -0.03f, 0.91f,
                    x, y, z, fewer(count, 0.45f), dx, dy, dz, speed);
            return;
        }
        // && binds tighter than ||. Muted colours not above 0.9 brightness qualify, and so does
        // large dust under 0.75 brightness whatever its saturation. Only scale 3.5 or more gives a
        // slight rise.
        if (sat < 0.5f && hi <= 0.9f || scale >= 3.5f && hi < 0.75f) {
            smoke(level, viewer, rgb, scaleRgb(rgb, 0.72f), 0.9f, 0.16f * scale, 0.36f * scale, 30,
                    scale >= 3.5f ? -0.01f : 0f, 0.89f, x, y, z, fewer(count, 0.45f), dx, dy, dz, speed);
            return;
        }
        float hue = hue(c);
        // Only strongly saturated, bright hues between 8° and 40° become flame. Other hues fall
        // through to coloured motes.
        if (hue >= 8f && hue <= 40f && sat > 0.6f && hi > 0.85f) {   // saturated orange → flame
            fire(level, viewer, 0xFFFFFF, 0.17f * scale, 0.06f * scale, 10 + r.m_188503_(5), -0.05f, x, y, z,
                    fewer(count, 0.55f), dx, dy, dz, speed);
            return;
        }
        // The fallback keeps the dust colour and fades to 80% brightness.
        emit(level, viewer, o(s("a_mote"), argb(1f, rgb), argb(1f, scaleRgb(rgb, 0.8f)), 0.1f * scale, 0.02f * scale,
                12 + r.m_188503_(4), 0, 0f, 0f, 1f, true, 0f, 0.88f), x, y, z, fewer(count, 0.6f), dx, dy, dz, speed);
        // Large dust (scale 2 or more) also gets a whitened star one time in three, at the source
        // with no spread.
        if (scale >= 2f && r.m_188503_(3) == 0)
            emit(level, viewer, o(s("a_star"), argb(1f, mix(rgb, 0xFFFFFF, 0.55f)), argb(1f, rgb), 0.12f * scale, 0.03f * scale, 7,
                    0, r.m_188501_() * 6.28f, 0.15f, 1f, true, 0f, 0.9f), x, y, z, 1, dx, dy, dz, 0.0);
    }

    /** Hue in degrees (0..360) of an RGB colour; 0 for greys. */
    static float hue(Vector3f c) {
        float max = Math.max(c.x, Math.max(c.y, c.z));
        float min = Math.min(c.x, Math.min(c.y, c.z));
        // Greys have no hue, and the early return also avoids dividing by a zero range.
        if (max - min < 0.0001f) return 0f;
        float h;
        // Java's % keeps the sign, so a red-dominant colour with blue above green comes out
        // negative here. (1, 0, 0.5) gives −30.
        if (max == c.x) h = 60f * ((c.y - c.z) / (max - min) % 6f);
        else if (max == c.y) h = 60f * ((c.z - c.x) / (max - min) + 2f);
        else h = 60f * ((c.x - c.y) / (max - min) + 4f);
        // Negative hues wrap into range, so −30 becomes 330.
        return h < 0f ? h + 360f : h;
    }

    static void puff(ServerLevel level, ServerPlayer viewer, int c0, int c1, float alpha, float s0, float s1, int life,
                     float gravity, float friction, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        RandomSource r = level.f_46441_;
        // Picks one of three puff variants with a random roll and only a slight spin.
        emit(level, viewer, o(s("a_puff_" + r.m_188503_(3)), argb(alpha, c0), argb(alpha, c1), s0, s1, life, 0,
                r.m_188501_() * 6.28f, (r.m_188501_() - 0.5f) * 0.04f, 1f, false, gravity, friction), x, y, z,
                count, dx, dy, dz, speed);
    }

    /** Animated flipbook smoke: small sizes use wisps, larger ones clouds or (one in three) exhaust. */
    static void smoke(ServerLevel level, ServerPlayer viewer, int c0, int c1, float alpha, float s0, float s1, int life,
                      float gravity, float friction, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        RandomSource r = level.f_46441_;
        // The book choice uses the caller's unscaled s0. Below 0.45 it is always wisp, and
        // otherwise one in three is exhaust.
        String book = s0 < 0.45f ? "fb_wisp" : r.m_188503_(3) == 0 ? "fb_exs" : "fb_cloud";
        boolean exhaust = book.equals("fb_exs");
        // Sizes grow by 1.35 and 1.45, and lifetime by 1.2 truncated (22 becomes 26). The end
        // alpha is 85% of the start.
        emit(level, viewer, o(GuraFxOptions.fbStart(book), argb(alpha, c0), argb(alpha * 0.85f, c1), s0 * 1.35f, s1 * 1.45f,
                (int) (life * 1.2f), 0, r.m_188501_() * 6.28f, (r.m_188501_() - 0.5f) * 0.012f, 1f, false, gravity, friction)
                .anim(GuraFxOptions.fbFrames(book), exhaust ? 0f : 0.3f, 3, 0.5f), x, y, z, count, dx, dy, dz, speed);
    }

    /** Animated flame; pure white selects the fire flipbook, any other colour a glowing orb. */
    static void fire(ServerLevel level, ServerPlayer viewer, int rgb, float s0, float s1, int life, float gravity,
                     double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        RandomSource r = level.f_46441_;
        // Only exact 0xFFFFFF counts as white, so near-white tints get the orb flipbook.
        boolean white = rgb == 0xFFFFFF;
        String book = white ? "fb_fire" : "fb_orb";
        // White flames fade toward orange with the burst flag off. Coloured orbs keep their tint
        // and set the burst flag. Both use shade 16.
        emit(level, viewer, o(GuraFxOptions.fbStart(book), argb(1f, rgb), argb(0.8f, white ? 0xFF8A50 : rgb), s0, s1, life, 16,
                r.m_188501_() * 6.28f, (r.m_188501_() - 0.5f) * 0.06f, 1f, !white, gravity, 0.9f)
                .anim(GuraFxOptions.fbFrames(book), 0.9f, 1, 0.45f), x, y, z, count, dx, dy, dz, speed);
    }

    static void mote(ServerLevel level, ServerPlayer viewer, int rgb, float size, int life, float friction,
                     double x, double y, double z, int count, double dx, double dy, double dz, double speed, RandomSource r) {
        // The mote shrinks to a fifth of its start size and ends at 75% brightness.
        emit(level, viewer, o(s("a_mote"), argb(1f, rgb), argb(1f, scaleRgb(rgb, 0.75f)), size, size * 0.2f, life, 0, 0f, 0f, 1f,
                true, 0f, friction), x, y, z, count, dx, dy, dz, speed);
        // occasional star sparkle alongside the mote
        if (r.m_188503_(3) == 0)
            emit(level, viewer, o(s("a_star"), argb(1f, mix(rgb, 0xFFFFFF, 0.5f)), argb(1f, rgb), size * 1.4f, size * 0.3f, 8, 0,
                    r.m_188501_() * 6.28f, 0.15f, 1f, true, 0f, friction), x, y, z, 1, dx, dy, dz, speed);
    }

    /** Radial flash burst plus a glow mote, sent to all nearby players; up to three jittered copies. */
    static void burst(ServerLevel level, double x, double y, double z, int count, double dx, double dy, double dz,
                      float size, int rgb, RandomSource r) {
        // Up to three copies. A lone copy stays on the source, and only multiple copies are
        // jittered by the spread.
        int cap = Math.min(3, Math.max(1, count));
        for (int k = 0; k < cap; k++) {
            double bx = x + (cap > 1 ? r.m_188583_() * dx : 0.0);
            double by = y + (cap > 1 ? r.m_188583_() * dy : 0.0);
            double bz = z + (cap > 1 ? r.m_188583_() * dz : 0.0);
            // Each copy sends two sprites to every nearby player and charges two budget units,
            // whatever viewer the original send had.
            emit(level, null, o(s("a_burst_" + r.m_188503_(2)), argb(1f, 0xFFFFFF), argb(1f, rgb), size, size * 1.7f, 5, 0,
                    r.m_188501_() * 6.28f, 0.05f, 1f, true, 0f, 1f), bx, by, bz, 1, 0.0, 0.0, 0.0, 0.0);
            emit(level, null, o(s("a_mote"), argb(0.9f, rgb), argb(0.9f, rgb), size * 1.3f, size * 2f, 6, 0, 0f, 0f, 1f, true,
                    0f, 1f), bx, by, bz, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }
}
