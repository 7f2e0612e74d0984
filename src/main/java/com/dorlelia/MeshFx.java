package com.dorlelia;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side API for the mesh animation layer. Each method broadcasts a single
 * {@link Net.MeshFxMsg} to nearby players; the meshes themselves are rendered client-side.
 */
public final class MeshFx {
    private MeshFx() {}

    // ---- Kind ids ----
    public static final int SLASH = 0, CLAW = 1, TORNADO = 2, BOOM = 3, BOLT = 4, SHOCK = 5,
            RING = 6, BEAM = 7, TOON = 8, CRACK = 9, SPEED = 10, DOME = 11,
            BIRD = 12, WAVE = 13, BUBBLE = 14, AURA = 15;

    // ---- Style ids ----
    public static final int FIRE = 0, BLUE_FIRE = 1, DARK = 2, GOLD = 3, AIR = 4,
            POISON = 5, SAND = 6;

    // ---- Colour ids, as returned by variant() ----
    public static final int BLUE = 0, ORANGE = 1, PURPLE = 2, RED = 3, WHITE = 4,
            CLAW_RED = 5, CLAW_PURPLE = 6, CLAW_BLUE = 7;

    /**
     * Kept squared (320 * 320 = 102400) so it can be compared with a squared value without a
     * square root.
     */
    private static final double RANGE_SQ = 320.0 * 320.0;

    /** Send to nearby players (≈320 blocks). */
    static void send(ServerLevel level, Vec3 at, Net.MeshFxMsg msg) {
        for (ServerPlayer sp : level.m_6907_()) {
            // The comparison is strict, so a player at exactly the range limit receives nothing.
            if (sp.m_20238_(at) < RANGE_SQ) {
                // Each player gets an individual packet rather than one shared broadcast.
                Net.CH.send(PacketDistributor.PLAYER.with(() -> sp), msg);
            }
        }
    }

    /**
     * Roll (radians about the direction axis) that orients a flat mesh relative to {@code up},
     * minus a fixed {@code faceAngle} that depends on the mesh's own plane (slash or claw).
     */
    static final double FACE_SLASH = Math.toRadians(9);
    static final double FACE_CLAW  = Math.toRadians(90);

    static float roll(Vec3 dirIn, Vec3 up, double faceAngle) {
        // The direction is normalised here, so callers may pass a vector of any non-zero length.
        Vec3 n = dirIn.m_82541_();
        // The reference axis must not be collinear with `n`: on near-vertical aim use world X
        // instead of world Y so the basis below never degenerates.
        Vec3 up1 = Math.abs(n.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 side = up1.m_82537_(n).m_82541_(); // axis perpendicular to n
        // Angle (about n) of `up` measured from `side` towards n × side.
        double theta = Math.atan2(up.m_82526_(n.m_82537_(side)), up.m_82526_(side));
        // atan2 gives theta in (-pi, pi], so the result can fall outside that range once faceAngle
        // is subtracted.
        return (float) (theta - faceAngle);
    }

    // ===================== Convenience presets =====================

    /** Slash / claw payload at impact — fixed orientation. {@code variantIndex}
     *  offsets the roll, de-aligning consecutive slashes in a combo. */
    public static void slash(ServerLevel level, Vec3 at, Vec3 dir, Vec3 up, float size,
                             int variant, int variantIndex) {
        // Claw colour ids are assumed to be the highest ones (5 to 7). Any new colour id added
        // above CLAW_RED would be sent as a claw.
        boolean claw = variant >= CLAW_RED;
        // The sign is opposite for claws (+0.13) and slashes (-0.13), so the two kinds drift in
        // opposite roll directions over a combo.
        float combo = (claw ? 1f : -1f) * 0.13f;
        // For example, a slash at variantIndex 2 gets roll - (-0.13 * 2 * 0.35), which adds 0.091
        // rad. Index 0 keeps the base roll.
        float roll = roll(dir, up, claw ? FACE_CLAW : FACE_SLASH) - combo * variantIndex * 0.35f;
        // The kind is passed as the literal 0 or 1, which matches SLASH and CLAW.
        send(level, at, new Net.MeshFxMsg(claw ? 1 : 0, variant, 0, at, Vec3.f_82478_,
                dir, roll, combo, size, 0f, 0f, variantIndex, -1));
    }

    /** Flying blade — moves with {@code velocity} along {@code dir} for {@code lifeTicks}. */
    public static void flying(ServerLevel level, int seed, Vec3 at, Vec3 velocity, Vec3 dir, Vec3 up,
                              float size, float spin, int variant, int lifeTicks) {
        boolean claw = variant >= CLAW_RED;
        send(level, at, new Net.MeshFxMsg(claw ? 1 : 0, variant, seed, at, velocity, dir,
                roll(dir, up, claw ? FACE_CLAW : FACE_SLASH), 0f, size, spin, 0f, lifeTicks, -1));
    }

    /** Storm column / tornado, tinted {@code colorRgb}, using the default variant 0. */
    public static void tornado(ServerLevel level, int seed, Vec3 at, Vec3 fwd, float size, float spin,
                               int ownerId, int colorRgb) {
        // Tornadoes sent through this overload always use variant 0.
        tornado(level, seed, at, fwd, size, spin, ownerId, colorRgb, 0);
    }

    /** {@code variant} selects the tornado look on the client. */
    public static void tornado(ServerLevel level, int seed, Vec3 at, Vec3 fwd, float size, float spin,
                               int ownerId, int colorRgb, int variant) {
        // Unlike the other presets, fwd goes in the slot where flying() passes velocity, and world
        // up goes in the direction slot.
        send(level, at, new Net.MeshFxMsg(TORNADO, variant, seed, at, fwd, new Vec3(0, 1, 0),
                0f, 0.3f, size, 0f, spin, ownerId, colorRgb));
    }

    /** Explosion burst with a random roll. */
    public static void explosion(ServerLevel level, Vec3 at, float size, int burstLifeTicks) {
        send(level, at, new Net.MeshFxMsg(BOOM, 0, 0, at, Vec3.f_82478_,
                new Vec3(0, 1, 0), level.f_46441_.m_188501_() * 6.28f, 0f, size, 0f, 0f, burstLifeTicks, -1));
    }

    /** Bolt from {@code from} to {@code to}, with a random seed in the roll slot. */
    public static void bolt(ServerLevel level, Vec3 from, Vec3 to, float width, int style,
                            int lifeTicks) {
        send(level, from, new Net.MeshFxMsg(BOLT, 0, 0, from, Vec3.f_82478_,
                to.m_82546_(from), level.f_46441_.m_188501_() * 1000f, 0f, width, 0f, 0f, style, lifeTicks));
    }

    public static void shock(ServerLevel level, Vec3 at, float maxRadius, float expandSpeed,
                             int colorRgb, int lifeTicks) {
        send(level, at, new Net.MeshFxMsg(SHOCK, 0, 0, at, Vec3.f_82478_,
                new Vec3(0, 1, 0), 0f, 0f, maxRadius, 0f, expandSpeed, colorRgb, lifeTicks));
    }

    /** Expanding ring around {@code axis}. */
    public static void ring(ServerLevel level, Vec3 at, Vec3 axis, float thickness,
                            float expandSpeed, float maxRadius, int colorRgb, int lifeTicks) {
        // size = band thickness; length = max radius; spin = expand speed.
        send(level, at, new Net.MeshFxMsg(RING, 0, 0, at, Vec3.f_82478_, axis,
                0f, 0f, thickness, maxRadius, expandSpeed, colorRgb, lifeTicks));
    }

    /** Beam from {@code from} to {@code to}. */
    public static void beam(ServerLevel level, int seed, Vec3 from, Vec3 to, float width,
                            int colorRgb, int lifeTicks, int style) {
        send(level, from, new Net.MeshFxMsg(BEAM, style, seed, from, Vec3.f_82478_,
                to.m_82546_(from), 0f, 0f, width, 0f, 0f, colorRgb, lifeTicks));
    }

    /** Toon summon smoke pop — {@code scale} is the toon's size; {@code lifeTicks} is the
     *  base smoke budget. */
    public static void toon(ServerLevel level, Vec3 at, float scale, int lifeTicks, int style) {
        // Scale the base budget up for larger toons (>=5 / >=3 / smaller), capped at 170.
        int cloud = (int) Math.min(170f, Math.max(lifeTicks, lifeTicks
                * (scale >= 5f ? 3.2f : scale >= 3f ? 2.6f : 1.6f)));
        send(level, at, new Net.MeshFxMsg(TOON, style, 0, at, Vec3.f_82478_, new Vec3(0, 1, 0),
                level.f_46441_.m_188501_() * 1000f, 0f, scale, 0f, 0f, cloud, -1));
    }

    /** Crack effect — {@code dir} is the forward direction. */
    public static void crack(ServerLevel level, Vec3 from, Vec3 dir, float reach, int colorRgb,
                             int lifeTicks) {
        send(level, from, new Net.MeshFxMsg(CRACK, 0, 0, from, Vec3.f_82478_, dir,
                level.f_46441_.m_188501_() * 1000f, 0f, reach, 0f, 0f, colorRgb, lifeTicks));
    }

    /** Speed effect with a random seed in the roll slot. */
    public static void speed(ServerLevel level, Vec3 at, float scale, int colorRgb, int lifeTicks) {
        send(level, at, new Net.MeshFxMsg(SPEED, 0, 0, at, Vec3.f_82478_, new Vec3(0, 1, 0),
                level.f_46441_.m_188501_() * 1000f, 0f, scale, 0f, 0f, colorRgb, lifeTicks));
    }

    /** Dome — {@code style} selects the dome variant on the client. */
    public static void dome(ServerLevel level, int seed, Vec3 at, float scaleMul, int colorRgb,
                            int lifeTicks, int style) {
        send(level, at, new Net.MeshFxMsg(DOME, style, seed, at, Vec3.f_82478_, new Vec3(0, 1, 0),
                0f, 0f, scaleMul, 0f, 0f, colorRgb, lifeTicks));
    }

    /** Bird — moves with {@code velocity}, facing {@code dir}. */
    public static void bird(ServerLevel level, int seed, Vec3 from, Vec3 velocity, Vec3 dir,
                            float scaleMul, int colorRgb, int lifeTicks) {
        send(level, from, new Net.MeshFxMsg(BIRD, 0, seed, from, velocity, dir,
                0f, 0f, scaleMul, 0f, 0f, colorRgb, lifeTicks));
    }

    /** Wave travelling along {@code fwd} at {@code speed}. */
    public static void wave(ServerLevel level, Vec3 at, Vec3 fwd, float scaleMul, float length,
                            float speed, int colorRgb, int lifeTicks) {
        Vec3 f = fwd.m_82541_();
        // The velocity is the unit forward vector times speed, so the wave's speed does not depend
        // on how long fwd is.
        send(level, at, new Net.MeshFxMsg(WAVE, 0, 0, at, f.m_82490_(speed), f,
                0f, 0f, scaleMul, length, 0f, colorRgb, lifeTicks));
    }

    /** Bubble — the roll slot is derived from the low 10 bits of {@code seed}. */
    public static void bubble(ServerLevel level, int seed, Vec3 at, float scaleMul,
                              int colorRgb, int lifeTicks) {
        // The mask keeps the roll between 0 and 1023 * 0.37 = 378.51, even for a negative seed.
        // The same seed always gives the same roll.
        send(level, at, new Net.MeshFxMsg(BUBBLE, 0, seed, at, Vec3.f_82478_, new Vec3(0, 1, 0),
                (seed & 1023) * 0.37f, 0f, scaleMul, 0f, 0f, colorRgb, lifeTicks));
    }

    /** Aura around {@code owner} — the owner's entity id is sent in the style slot. */
    public static void aura(ServerLevel level, Entity owner, int colorRgb,
                            int lifeTicks) {
        // The AURA receiver must read this slot as an entity id, not as a style.
        send(level, owner.m_20182_(), new Net.MeshFxMsg(AURA, owner.m_19879_(), 0, owner.m_20182_(),
                Vec3.f_82478_, new Vec3(0, 1, 0), 0f, 0f, 1f, 0f, 0f, colorRgb, lifeTicks));
    }

    // ===================== Colour helpers =====================

    /**
     * Pick a colour id from an RGB colour's hue: low saturation → white, red hues → red,
     * orange/yellow → orange, green through blue → blue, otherwise purple.
     */
    public static int variant(int colorRgb) {
        float r = ((colorRgb >> 16) & 0xFF) / 255f, g = ((colorRgb >> 8) & 0xFF) / 255f,
                b = (colorRgb & 0xFF) / 255f;
        float mx = Math.max(r, Math.max(g, b)), mn = Math.min(r, Math.min(g, b));
        // Returning early here also guarantees mx - mn >= 0.2, so the hue divisions below never
        // divide by zero.
        if (mx - mn < 0.2f) return WHITE;
        float h;
        // Java's float % keeps the sign of the dividend, so this branch can give a negative hue.
        // For example, r=1, g=0, b=0.5 gives 60 * (-0.5 % 6) = -30; the check below turns that
        // into 330.
        if (mx == r) h = 60f * ((g - b) / (mx - mn) % 6f);
        else if (mx == g) h = 60f * ((b - r) / (mx - mn) + 2f);
        else h = 60f * ((r - g) / (mx - mn) + 4f);
        if (h < 0) h += 360f;
        // Red wraps around 0 degrees, so it takes both ends of the hue circle: [330, 360) and [0,
        // 15).
        if (h < 15 || h >= 330) return RED;
        if (h < 70) return ORANGE;
        if (h < 260) return BLUE;
        return PURPLE;
    }
}
