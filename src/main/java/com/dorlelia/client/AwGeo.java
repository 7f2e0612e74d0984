/*
 * Builds the geometry for op codes 11 to 17 through a Geo builder. draw reads an op's argument
 * array, where slots 0..2 hold an origin and later slots hold sizes, counts and points, and sends
 * it to one builder; any other op goes to CurseGeo.draw. Each builder draws nothing for tiny
 * sizes. Where a builder changes the transform, it wraps that work in matching g.push()/g.pop()
 * calls, then emits tubes, ribbons, ellipsoids and annuli on numbered layers. Class codes pick
 * layers and tints through ShapeGeo or local switch tables, and time t drives pulses, scrolling
 * and reseeded random effects.
 */
package com.dorlelia.client;

import java.util.Arrays;
import java.util.Random;

import org.joml.Vector3f;

/**
 * Organ primitives: serpent, bell, lotus, crystal, sword, halo and planet. Point arguments are
 * given relative to the op's origin in slots 0..2; any other op falls through to CurseGeo.
 */
public final class AwGeo {
    /**
     * No instances; every member is static.
     */
    private AwGeo() {
    }

    /**
     * draw always takes a value in 11..17 itself, so such an op never reaches CurseGeo.
     */
    public static final int SERPENT = 11;
    public static final int BELL = 12;
    public static final int LOTUS = 13;
    public static final int CRYSTAL = 14;
    public static final int SWORD = 15;
    public static final int HALO = 16;
    public static final int PLANET = 17;

    /** Serpent finishes (the class argument of SERPENT). */
    public static final int SP_JADE = 0;
    /**
     * serpent compares c against these numbers as literals, so changing a constant here does not
     * change the drawing.
     */
    public static final int SP_ELECTRIC = 1;
    public static final int SP_POISON = 2;
    public static final int SP_FIRE = 3;
    public static final int SP_SHADOW = 4;
    public static final int SP_SAND = 5;
    public static final int SP_GOLD = 6;
    public static final int SP_ICE = 7;

    /** Sword forms. */
    public static final int SW_NODACHI = 0;
    /**
     * sword compares its form argument against these. Any form other than SW_LANCE gets a guard,
     * grip and pommel, and any form other than SW_GREAT and SW_LANCE gets the default blade
     * profile.
     */
    public static final int SW_LANCE = 1;
    public static final int SW_GREAT = 2;

    /** Halo forms. */
    public static final int HO_SPIKES = 0;
    /**
     * halo uses 8 spokes for drums and 16 for flames. HO_SPIKES or any unknown form gets 24
     * spokes, drawn as spikes.
     */
    public static final int HO_DRUMS = 1;
    public static final int HO_FLAMES = 2;

    /** Point i of an op, relative to the op's origin in slots 0..2. */
    static Vector3f rel(double[] d, int i) {
        // Subtracts the origin in d[0..2] from the triple at d[i..i+2]; for example, origin
        // (1,2,3) and point (4,2,3) give (3,0,0). i+2 must lie inside the array.
        return new Vector3f((float) (d[i] - d[0]), (float) (d[i + 1] - d[1]), (float) (d[i + 2] - d[2]));
    }

    /** A unit vector perpendicular to {@code d}. */
    static Vector3f perp(Vector3f d) {
        // Crosses a helper axis with d: normally Y, but X when d is within about 26 degrees of
        // vertical (|y| > 0.9 for a unit d). The two are then never nearly parallel, so the cross
        // product keeps a usable length. Every caller here passes a unit vector.
        return (Math.abs(d.y) > 0.9f ? Geo.v(1, 0, 0) : Geo.v(0, 1, 0)).cross(d).normalize();
    }

    /** Emit the part for this op; other ops are passed on to CurseGeo. */
    public static boolean draw(Geo g, int op, int c, int f, double[] d, float t) {
        // Returns true for ops 11..17 after drawing; for any other op it returns whatever
        // CurseGeo.draw returns. Argument slots are read straight from d, so d must be long enough
        // for that op's layout; f is the form, used only by sword and halo.
        switch (op) {
            case SERPENT -> serpent(g, d, c, t);
            case BELL -> bell(g, (float) d[3], (float) d[4], c, t);
            case LOTUS -> lotus(g, (float) d[3], (float) d[4], (float) d[5], c, t);
            case CRYSTAL -> crystal(g, rel(d, 3), (float) d[6], (int) d[7], (int) d[8], c, t);
            case SWORD -> sword(g, rel(d, 3), (float) d[6], Geo.v(d[7], d[8], d[9]), f, c, t);
            case HALO -> halo(g, (float) d[3], Geo.v(d[4], d[5], d[6]), (float) d[7], f, c, t);
            case PLANET -> planet(g, (float) d[3], (float) d[4], (float) d[5], c, t);
            default -> { return CurseGeo.draw(g, op, c, f, d, t); }
        }
        return true;
    }

    // SERPENT: a DragonGeo body tinted by finish, a glowing sheath tube around it and
    // per-finish extras. Args: r, length, n, then n relative points.
    static void serpent(Geo g, double[] d, int c, float t) {
        // Layout: d[3] is the radius, d[4] the length, d[5] the point count n, and n relative
        // points follow from d[6], so the array needs at least 6 + 3n slots.
        float r = (float) d[3], length = (float) d[4];
        int n = (int) d[5];
        // Fewer than two points, or a radius under 0.05, draws nothing.
        if (n < 2 || r < 0.05f) return;
        Vector3f[] pts = new Vector3f[n + 1];
        pts[0] = Geo.v(0, 0, 0); // the root sits on the origin
        for (int i = 0; i < n; i++) pts[i + 1] = rel(d, 6 + i * 3);

        // g.tint is set only around DragonGeo.build and then restored, so the finish tint reaches
        // only the body and the caller's value survives for the sheath and for later ops.
        int tc = g.tint;
        // Folds the eight finishes into the finish index handed to DragonGeo: 0 gives 0, 2 gives
        // 1, 5 gives 3, and every other value gives 2.
        int finish = c == 2 ? 1 : c == 5 ? 3 : c == 0 ? 0 : 2;
        int tint = switch (c) {
            case 1 -> Geo.argb(1.0f, 0xA8E6FF);
            case 3 -> Geo.argb(1, 0xFFA060);
            case 4 -> Geo.argb(1, 0x3C2C5A);
            case 5 -> Geo.argb(1, 0xF0D8A0);
            case 6 -> Geo.argb(1, 0xFFD870);
            case 7 -> Geo.argb(1, 0xC8F0FF);
            default -> 0xFFFFFFFF;
        };
        g.tint = tint;
        DragonGeo.build(g, pts, r, t, length, null, finish);
        g.tint = tc;

        // Sheath layer and colour per finish.
        int layer = switch (c) {
            case 1 -> 26;
            case 2 -> 31;
            case 3 -> 21;
            case 4 -> 26;
            case 5 -> 18;
            case 6 -> 26;
            case 7 -> 23;
            default -> 18;
        };
        int core = switch (c) {
            case 1 -> Geo.argb(0.55f, 0x8CD8FF);
            case 2 -> Geo.argb(0.7f, 0xFFFFFF);
            case 3 -> Geo.argb(0.75f, 0xFFFFFF);
            case 4 -> Geo.argb(0.45f, 0x8A30FF);
            case 5 -> Geo.argb(0.6f, 0xE8CC90);
            case 6 -> Geo.argb(0.35f, 0xFFD870);
            case 7 -> Geo.argb(0.5f, 0xFFFFFF);
            default -> Geo.argb(0.35f, 0xD8FFF0);
        };
        int m = 26;
        // The sheath follows the body path resampled into m = 26 points; cv and rr are indexed
        // 0..m-1, and the head is built at the cv[0] end.
        Vector3f[] cv = DragonGeo.resample(pts, 22 * r, m);
        float[] rr = new float[m];
        // Each sheath radius is the DragonGeo radius profile at that fraction of the body, times
        // r, times a wave between 1.20 and 1.36. At t = 0 and i = 0 the factor is 1.28, and the
        // -i*0.7 term makes the swelling travel along the body as t grows.
        for (int i = 0; i < m; i++)
            rr[i] = DragonGeo.radius(i / (float) (m - 1)) * r * (1.28f + 0.08f * (float) Math.sin(t * 0.5 - i * 0.7));
        float off = t * 0.06f;
        // The argument 0.08 / max(0.3, r) shrinks as r grows and is capped at about 0.267 for r
        // below 0.3; -off shifts steadily with t.
        g.tube(layer, cv, rr, 12, 0.08f / Math.max(0.3f, r), -off, Geo.v(0, 1, 0), core);

        if (c != 0) { // a glowing head
            // The head direction points from the second sample out past the first. If the two
            // samples coincide it falls back to +Z, so normalize never works on a zero vector.
            Vector3f fwd = new Vector3f(cv[0]).sub(cv[1]);
            if (fwd.lengthSquared() < 1e-6f) fwd.set(0, 0, 1); fwd.normalize();
            // The local frame sits 1.5 r ahead of the first sample, and this push is paired with
            // the pop after the two ellipsoids.
            g.push().frame(new Vector3f(cv[0]).add(new Vector3f(fwd).mul(r * 1.5f)), fwd, Geo.v(0, 1, 0));
            g.ellipsoid(layer, Geo.v(0, 0.1 * r, 0), r * 1.05f, r * 0.95f, r * 2.0f,
                    8, 12, 0, off, 1, off + 1, core);
            g.ellipsoid(34, Geo.v(0, 0.1 * r, 0), r * 1.5f, r * 1.35f, r * 2.5f,
                    8, 12, 0, 0, 1, 1, Geo.argb(0.14f, edgeOf(c)));
            g.pop();
        }

        if (c == 1 || c == 4) { // forks flicker
            // The seed uses the whole part of t/2, so the seven bolts hold still for two time
            // units and then jump; n in the seed gives serpents with different point counts
            // different bolts. j is at most m-4, which keeps cv[j+2] in range.
            Random rng = new Random((long) (t / 2) * 131 + n);
            int fc = c == 1 ? 0xFFDDF6FF : 0xFFC080FF;
            for (int i = 0; i < 7; ++i) {
                int j = rng.nextInt(m - 3);
                FxDraw.bolt(g,
                        new Vector3f(cv[j]).add(new Vector3f(rng.nextFloat() - 0.5f, rng.nextFloat() - 0.5f, rng.nextFloat() - 0.5f).mul(rr[j] * 2.2f)),
                        new Vector3f(cv[j + 2]).add(new Vector3f(rng.nextFloat() - 0.5f, rng.nextFloat() - 0.5f, rng.nextFloat() - 0.5f).mul(rr[j] * 2.2f)),
                        r * 0.05f, rng.nextLong(), fc, 1);
            }
        }
        if (c == 3) { // flame fins along the back
            // i runs 2, 4, ..., 22, giving eleven fins; stopping before m-2 keeps cv[i+1] valid.
            for (int i = 2; i < m - 2; i += 2) {
                Vector3f side = Geo.v(0, 1, 0);
                // Each fin point rises straight up by 1.0 to 2.2 times the local sheath radius and
                // moves 80% of the way toward the next sample, so fins sweep back toward the tail.
                Vector3f base = cv[i], point = new Vector3f(cv[i]).add(new Vector3f(side).mul(rr[i] * (1.6f + 0.6f * (float) Math.sin(t * 0.7 + i)))).add(new Vector3f(cv[i + 1]).sub(cv[i]).mul(0.8f));
                g.crossRibbon(21, new Vector3f[]{base, point}, new float[]{rr[i] * 0.5f, 0.02f},
                        Geo.v(0, 0, 1), 0, 1, off + i * 0.1f, off + i * 0.1f + 1, Geo.argb(0.85f, 0xFFFFFF));
            }
        }
    }

    /**
     * Per-finish colour for the outer head shell; any finish not listed shares jade's colour.
     */
    static int edgeOf(int c) {
        return switch (c) {
            case 1 -> 0x9FE8FF;
            case 2 -> 0xC060FF;
            case 3 -> 0xFF9A40;
            case 4 -> 0x8A30FF;
            case 5 -> 0xE8CC90;
            case 6 -> 0xFFD870;
            case 7 -> 0xCFF4FF;
            default -> 0xB8FFE0;
        };
    }

    // BELL: a lathed bell profile with a dark lining, raised rings and studs, and a soft glow.
    // Args: size, swing angle.
    static void bell(Geo g, float size, float a, int c, float t) {
        // Sizes under 0.05 draw nothing, which also skips the push.
        if (size < 0.05f) return;
        // c == -1 selects layer 22 and a fixed opaque tint instead of asking ShapeGeo.
        int layer = c == -1 ? 22 : ShapeGeo.layer(c);
        int tint = c == -1 ? Geo.argb(1, 0xFFFFFF) : ShapeGeo.tint(c);
        // The swing is applied fully around Z and at 40% around X before scaling, so shell,
        // lining, studs and glow all rock together; the matching pop is at the end.
        g.push().rotZ(a).rotX(a * 0.4f).scale(size);
        // Each row is {y, radius}, listed from the top (y 1.32) to the mouth (y -1.0) with y never
        // increasing; radiusAt depends on that order.
        float[][] prof = {{1.32f, 0.02f}, {1.30f, 0.16f}, {1.22f, 0.20f}, {1.15f, 0.12f},
                {1.10f, 0.55f}, {1.0f, 0.68f}, {0.75f, 0.72f}, {0.3f, 0.74f}, {-0.2f, 0.78f},
                {-0.6f, 0.84f}, {-0.85f, 0.93f}, {-0.97f, 1.0f}, {-1.0f, 0.96f}, {-1.0f, 0.85f}};
        Vector3f[] sp = new Vector3f[prof.length]; float[] rr = new float[prof.length];
        for (int i = 0; i < prof.length; ++i) { sp[i] = Geo.v(0, prof[i][0], 0); rr[i] = prof[i][1]; }
        // The profile is lathed as a 28-sided tube along the local Y axis.
        g.tube(layer, sp, rr, 28, 0.6f, 0, Geo.v(0, 0, 1), tint);

        // The lining is a second tube inside the shell, narrowing from radius 0.84 at the mouth to
        // 0.05 at y 0.5.
        g.tube(25, new Vector3f[]{Geo.v(0, -0.99, 0), Geo.v(0, -0.4, 0), Geo.v(0, 0.5, 0)},
                new float[]{0.84f, 0.72f, 0.05f}, 24, 1, 0, Geo.v(0, 0, 1), Geo.argb(1, 0x2A1A08));
        for (float y : new float[]{0.62f, 0.05f, -0.55f, -0.82f}) ring(g, layer, y, prof, 0.035f, tint);

        // 4 quadrants × 3 rows × 3 studs gives 36 studs. Rows sit at y 0.45, 0.29 and 0.13, and
        // studs in a group are 0.22 rad apart. Each stud sits 0.02 outside the shell: y 0.45 lies
        // between profile rows 0.75 and 0.3, giving radius 0.7333 and a stud distance of 0.7533.
        for (int q = 0; q < 4; ++q) for (int row = 0; row < 3; ++row) for (int i = 0; i < 3; ++i) {
            double ang = q * Math.PI / 2 + (i - 1) * 0.22;
            float y = 0.45f - row * 0.16f;
            float rr2 = radiusAt(prof, y) + 0.02f;
            g.ellipsoid(layer, Geo.v(Math.sin(ang) * rr2, y, Math.cos(ang) * rr2), 0.045f, 0.045f, 0.045f, 4, 6, 0, 0, 1, 1, tint);
        }

        // Glow alpha swings between 0.04 and 0.10 on a slow sine of t.
        g.ellipsoid(34, Geo.v(0, 0.1, 0), 1.25f, 1.55f, 1.25f, 10, 16, 0, 0, 1, 1,
                Geo.argb(0.07f + 0.03f * (float) Math.sin(t * 0.3), 0xFFD870));
        g.pop();
    }

    /**
     * Linear interpolation of the profile radius at height y, scanning row pairs with y0 ≥ y ≥ y1.
     * The max guard covers the two rows that share y -1.0. For y 0.62: tt = 0.13/0.45 ≈ 0.289, so
     * the radius is 0.72 + 0.02·0.289 ≈ 0.726. A y outside every pair returns the last row's
     * radius.
     */
    static float radiusAt(float[][] prof, float y) {
        for (int i = 0; i + 1 < prof.length; ++i) {
            float y0 = prof[i][0], y1 = prof[i + 1][0];
            if (y <= y0 && y >= y1) {
                float tt = (y0 - y) / Math.max(0.0001f, y0 - y1);
                return prof[i][1] + (prof[i + 1][1] - prof[i][1]) * tt;
            }
        }
        return prof[prof.length - 1][1];
    }

    /**
     * Circle of n = 33 points at height y around the Y axis. The angle reaches 2π at i = n-1, so
     * the last point repeats the first and the tube closes. The centre radius comes from radiusAt,
     * so the ring follows the shell.
     */
    static void ring(Geo g, int layer, float y, float[][] prof, float w, int tint) {
        float r = radiusAt(prof, y);
        int n = 33;
        Vector3f[] sp = new Vector3f[n]; float[] rr = new float[n];
        for (int i = 0; i < n; ++i) {
            double ang = 2 * Math.PI * i / (n - 1);
            sp[i] = Geo.v(Math.sin(ang) * r, y, Math.cos(ang) * r);
            rr[i] = w;
        }
        g.tube(layer, sp, rr, 6, 1, 0, Geo.v(0, 1, 0), tint);
    }

    // LOTUS: three ranks of petal ribbons that open with the open value, a central boss, a
    // ring of stamens and an outer ring. Args: size, open 0..1, rotation, c = ShapeGeo class.
    static void lotus(Geo g, float size, float open, float rot, int c, float t) {
        // Sizes under 0.05 draw nothing and skip the push.
        if (size < 0.05f) return;
        int layer = ShapeGeo.layer(c);
        int tint = ShapeGeo.tint(c);
        g.push().rotY(rot).scale(size);

        // Three ranks of 10, 8 and 6 petals, 24 in all. Each inner rank is shorter (reach 1.1,
        // 0.88, 0.66) and narrower (width 0.62, 0.54, 0.46).
        int[] perRank = {10, 8, 6};
        for (int rank = 0; rank < 3; ++rank) {
            int n = perRank[rank];
            float reach = 1.1f - rank * 0.22f;
            float width = 0.62f - rank * 0.08f;
            // curl is the petal's starting lift angle. With open 0 every rank starts at 1.3 rad,
            // almost upright. Fully open it is 0.08, 0.50 and 0.92 rad, so outer petals lie
            // flattest and inner ones stay cupped.
            float curl = (1 - open) * 1.3f + open * (0.08f + rank * 0.42f);
            for (int i = 0; i < n; ++i) {
                // rank * 0.35 rad staggers each rank against the one outside it; u points out
                // along the petal and vv across it.
                double a = Math.PI * 2 * i / n + rank * 0.35;
                Vector3f u = Geo.v(Math.cos(a), 0, Math.sin(a)), vv = Geo.v(-Math.sin(a), 0, Math.cos(a));
                int samples = 7;
                Vector3f[] sp = new Vector3f[samples], rr = new Vector3f[samples];
                for (int s = 0; s < samples; ++s) {
                    float tt = s / (float) (samples - 1);
                    // The angle grows by up to 0.4·open toward the tip and is clamped at 1.5 rad,
                    // so a petal never curls past near-vertical.
                    float ang = curl + tt * tt * 0.4f * open;
                    float ru = (float) Math.cos(Math.min(1.5, ang)) * reach * tt;
                    float rv = (float) Math.sin(Math.min(1.5, ang)) * reach * tt + rank * 0.05f;
                    // Petals start 0.12 from the centre, just off the boss, and each inner rank is
                    // lifted another 0.05.
                    sp[s] = new Vector3f(u).mul(0.12f + ru).add(0, rv, 0);
                    // Width follows sin^0.7 over 0.04..0.99 of a half-turn. That gives about
                    // 0.23·width at the base, full width near tt 0.48 and about 0.09·width at the
                    // tip; the 0.01 floor keeps the ribbon from vanishing.
                    float w = width * (float) Math.pow(Math.sin(Math.PI * Math.min(1, tt * 0.95f + 0.04f)), 0.7);
                    rr[s] = new Vector3f(vv).mul(Math.max(0.01f, w));
                }
                // rr holds half-width vectors across the petal rather than scalars; each rank's
                // texture range is shifted by 0.3.
                g.ribbon(layer, sp, rr, 0, 1, rank * 0.3f, rank * 0.3f + 1, tint);
                // A narrower glowing copy of each petal.
                g.ribbon(34, sp, ShapeGeo.scaleAll(rr, 0.35f), 0, 1, 0, 1,
                        Geo.argb(0.35f, 0xFFF4D0));
            }
        }

        // Central boss and its glow.
        g.ellipsoid(layer, Geo.v(0, 0.12, 0), 0.22f, 0.12f, 0.22f, 6, 12, 0, 0, 1, 1, tint);
        // Boss glow alpha pulses between 0.3 and 0.7.
        g.ellipsoid(34, Geo.v(0, 0.22, 0), 0.20f, 0.20f, 0.20f, 8, 12, 0, 0, 1, 1,
                Geo.argb(0.5f + 0.2f * (float) Math.sin(t * 0.4), 0xFFF0B0));
        // Twelve stamens 30 degrees apart lean out from radius 0.12 at height 0.15 to radius 0.20
        // at height 0.42, thickening toward the tip.
        for (int i = 0; i < 12; ++i) { // stamens
            double ang = i * Math.PI / 6;
            g.limb(layer, new Vector3f[]{Geo.v(Math.cos(ang) * 0.12, 0.15, Math.sin(ang) * 0.12),
                            Geo.v(Math.cos(ang) * 0.20, 0.42, Math.sin(ang) * 0.20)},
                    new float[]{0.015f, 0.03f}, 4, 1, tint);
        }
        // An outer ring that widens and brightens as the lotus opens.
        g.annulus(32, 1.15f, 1.3f + 0.15f * open, 40, 3, t * 0.02f,
                Geo.argb(0.3f * open, 0xFFE6A0));
        // The outer ring's alpha is 0.3·open, so a closed lotus's ring is fully transparent; this
        // pop balances the push at the start.
        g.pop();
    }

    // CRYSTAL: a faceted prism along the axis with a pointed tip, plus five side shards when a
    // shard seed is given. Args: axis, radius, facet count, shard seed, c = ShapeGeo class.
    static void crystal(Geo g, Vector3f axisIn, float r, int nArg, int waist, int c, float t) {
        // Radii under 0.02, or an axis shorter than 0.01, draw nothing; the axis check also keeps
        // the normalize calls here and in facets away from a zero vector.
        if (r < 0.02f || axisIn.lengthSquared() < 1e-4f) return;
        // At least three facets are used even when the argument is smaller; taper is 1 only when
        // nArg is exactly 4.
        int n = Math.max(3, nArg);

        // Main crystal from the origin along the axis; four facets make a plain pyramid.
        facets(g, Geo.v(0, 0, 0), axisIn, r, n, nArg == 4 ? 1.0f : 0.78f, c, 0.3f);

        // Shards appear only for a positive seed, and seeding from that value alone keeps their
        // layout fixed from frame to frame.
        if (waist > 0) {
            Random rng = new Random(waist * 7919L);
            Vector3f dir = new Vector3f(axisIn).normalize();
            Vector3f side = perp(dir);
            Vector3f bin = new Vector3f(dir).cross(side);
            for (int i = 0; i < 5; ++i) { // five side shards leaning off the axis
                // Shards sit roughly a fifth of a turn apart (1.257 rad), with up to 0.6 rad of
                // jitter.
                double ang = i * 1.257 + rng.nextFloat() * 0.6;
                // Adding 0.75 of a radial unit vector to the axis tilts each shard about 37
                // degrees off it; its base starts 0.6 r out from the axis.
                Vector3f bd = new Vector3f(dir).add(new Vector3f(side).mul((float) Math.cos(ang) * 0.75f))
                        .add(new Vector3f(bin).mul((float) Math.sin(ang) * 0.75f)).normalize();
                // Shard length is 35–65% of the main axis length and shard radius 35–55% of r; the
                // last random value becomes the facet twist.
                float along = axisIn.length() * (0.35f + rng.nextFloat() * 0.3f);
                facets(g, new Vector3f(side).mul((float) Math.cos(ang) * r * 0.6f).add(new Vector3f(bin).mul((float) Math.sin(ang) * r * 0.6f)),
                        new Vector3f(bd).mul(along), r * (0.35f + rng.nextFloat() * 0.2f), Math.max(3, nArg), 0.78f, c, rng.nextFloat());
            }
        }
    }

    /** One faceted prism from base along axis: faces, glowing edges and, for non-emissive classes, an inner glow. */
    static void facets(Geo g, Vector3f base, Vector3f axis, float r, int n, float taper,
                       int c, float twist) {
        // Builds an orthonormal frame (dir, side, bin) so rim points can be spread around the
        // axis.
        Vector3f dir = new Vector3f(axis).normalize();
        Vector3f side = perp(dir);
        Vector3f bin = new Vector3f(dir).cross(side);
        float len = axis.length();
        Vector3f tipC = new Vector3f(base).add(axis);
        // The prism runs straight for taper·len and then closes to the tip. With taper 0.78 the
        // cap ring sits at 78% of the length; with taper 1 the rim runs directly to the tip.
        Vector3f capC = new Vector3f(base).add(new Vector3f(dir).mul(len * taper));
        Vector3f[] rim = new Vector3f[n], cap = new Vector3f[n];
        for (int i = 0; i < n; ++i) {
            double ang = 2 * Math.PI * i / n + twist;
            Vector3f rd = new Vector3f(side).mul((float) Math.cos(ang) * r).add(new Vector3f(bin).mul((float) Math.sin(ang) * r));
            // Rim points sit 0.2 r behind base, so the prism starts a little below the given base
            // point.
            rim[i] = new Vector3f(base).add(rd).sub(new Vector3f(dir).mul(r * 0.2f));
            // Cap points flare to 1.08 r; with taper ≥ 1 they collapse to the centre and are not
            // used.
            cap[i] = new Vector3f(capC).add(new Vector3f(rd).mul(taper >= 1 ? 0 : 1.08f));
        }

        // Classes 3, 4, 7 and 17 count as emissive.
        boolean emissive = c == 7 || c == 17 || c == 3 || c == 4;
        int layer = ShapeGeo.layer(c);
        int tint = ShapeGeo.tint(c);
        for (int i = 0; i < n; ++i) {
            // j wraps so the last face joins back to the first.
            int j = (i + 1) % n;
            // A tapered prism gets a side quad from rim to cap plus a face from cap to tip. The
            // second quad repeats tipC, so it closes to a triangle.
            if (taper < 1) g.quad(layer, rim[i], rim[j], cap[j], cap[i], 0, 0, 1, 1, tint, !emissive);
            g.quad(layer, taper < 1 ? cap[i] : rim[i], taper < 1 ? cap[j] : rim[j],
                    tipC, tipC, 0, 0, 1, 1, tint, !emissive);
            // Edge lines, fainter on emissive classes.
            int edge = edge(c);
            g.crossRibbon(34, new Vector3f[]{taper < 1 ? rim[i] : rim[i],
                            taper < 1 ? cap[i] : tipC}, new float[]{r * 0.025f, r * 0.025f},
                    dir, 0, 1, 0, 1, Geo.argb(emissive ? 0.35f : 0.6f, edge));
            // The cap-to-tip edge narrows from 0.025 r to 0.01 r.
            if (taper < 1)
                g.crossRibbon(34, new Vector3f[]{cap[i], tipC}, new float[]{r * 0.025f, r * 0.01f},
                        dir, 0, 1, 0, 1, Geo.argb(emissive ? 0.35f : 0.6f, edge));
        }
        // Only non-emissive classes get a sphere at 45% of the length, coloured by edge(c).
        if (!emissive) // a soft interior glow
            g.ellipsoid(34, new Vector3f(base).add(new Vector3f(dir).mul(len * 0.45f)),
                    r * 0.7f, r * 0.7f, r * 0.7f, 6, 10, 0, 0, 1, 1, Geo.argb(0.18f, edge(c)));
    }

    /**
     * Edge colour per class for facets; any class not listed shares the default.
     */
    static int edge(int c) {
        return switch (c) {
            case 2 -> 0xFFC060;
            case 7 -> 0xA040FF;
            case 17 -> 0xFFE8A0;
            case 15 -> 0xD080FF;
            case 10, 4 -> 0xFFF4B0;
            case 5 -> 0xE8FFFF;
            default -> 0xFFFFFF;
        };
    }

    // SWORD: a two-faced blade along the axis with a white edge line and class-coloured glow;
    // the lance gets a haft, the other forms a guard, grip and pommel. Args: tip, width, edge
    // direction, form, c = ShapeGeo class.
    static void sword(Geo g, Vector3f dv, float scale, Vector3f pIn, int form, int c, float t) {
        // dv is the tip relative to the hilt end at the origin, and scale sets the blade width.
        // Axes shorter than 0.05, or scales under 0.01, draw nothing.
        float axis = dv.length();
        if (axis < 0.05f || scale < 0.01f) return;
        Vector3f dir = new Vector3f(dv).div(axis);
        // Removing the part of pIn along dir leaves the face normal perp at right angles to the
        // blade. If pIn is zero or parallel to dir, perp(dir) supplies one. The width then runs
        // along side = dir × perp.
        Vector3f perp = new Vector3f(pIn).sub(new Vector3f(dir).mul(pIn.dot(dir)));
        if (perp.lengthSquared() < 1e-5f) perp = perp(dir);
        perp.normalize();
        Vector3f side = new Vector3f(dir).cross(perp).normalize();

        // c == -1 falls back to class 0 for layer and tint, but hiC still switches on c itself, so
        // -1 takes its default.
        int layer = ShapeGeo.layer(c == -1 ? 0 : c);
        int tint = ShapeGeo.tint(c == -1 ? 0 : c);
        int hiC = switch (c) {
            case 2 -> 0xFFA040;
            case 7 -> 0x9A40FF;
            case 18 -> 0xFF1E2E;
            case 14 -> 0x9FE8FF;
            case 4, 10 -> 0xFFF0A0;
            case 15 -> 0xC060FF;
            default -> 0xE8F4FF;
        };
        // loft is the fraction of the axis before the blade starts: 0.72 for the lance, leaving
        // room for the haft, and 0.16 for the grip on other forms.
        float loft = form == SW_LANCE ? 0.72f : 0.16f;

        int n = 14;
        Vector3f[] sp = new Vector3f[n];
        Vector3f[] rr = new Vector3f[n];
        for (int i = 0; i < n; ++i) {
            float tt = i / (float) (n - 1);
            float s = loft + (1 - loft) * tt;
            // Only the nodachi bows sideways, by up to 0.05 of the axis length, peaking near tt
            // 0.56 and still about 0.015 of the axis at the tip.
            float bow = form == SW_NODACHI ? (float) Math.sin(tt * Math.PI * 0.9) * 0.05f * axis : 0;
            sp[i] = new Vector3f(dir).mul(s * axis).add(new Vector3f(side).mul(bow));
            // The great sword is 1 − 0.15·tt wide up to tt 0.85 (≈0.87), then falls linearly to 0
            // at the tip. The default form is 0.78 at tt 0.88 on both sides of its break. The
            // lance is a sine leaf peaking near 1.47·scale at tt 0.41.
            float w = switch (form) {
                case SW_GREAT -> (tt < 0.85f ? (1 - tt * 0.15f)
                        : (1 - tt) / 0.15f * 0.87f) * (scale * 1.0f);
                case SW_LANCE -> scale * 1.6f * (float) Math.sin(Math.PI * Math.min(1, 0.15 + tt * 0.85))
                        * (1 - tt * 0.2f);
                default -> scale * (tt < 0.88f ? 1 - tt * 0.25f : (1 - tt) / 0.12f * 0.78f);
            };
            float ww = w;
            // rr holds half-widths along side; the 0.01 floor keeps the tip, where w reaches 0, a
            // sliver wide.
            rr[i] = new Vector3f(side).mul(Math.max(0.01f, ww) * 0.5f);
        }
        // The two faces of the blade, offset either side along perp.
        Vector3f faceOff = new Vector3f(perp).mul(scale * 0.035f);
        Vector3f[] faceA = new Vector3f[n], faceB = new Vector3f[n];
        for (int i = 0; i < n; ++i) {
            faceA[i] = new Vector3f(sp[i]).add(faceOff);
            faceB[i] = new Vector3f(sp[i]).sub(faceOff);
        }
        g.ribbon(layer, faceA, rr, 0, 1, 0, 1, tint);
        g.ribbon(layer, faceB, rr, 0, 1, 0, 1, tint);

        // A white line along the edge.
        Vector3f[] ridge = new Vector3f[n];
        // Adding rr to each centre point traces only the +side edge, so the line runs down one
        // edge of the blade.
        for (int i = 0; i < n; ++i) ridge[i] = new Vector3f(sp[i]).add(rr[i]);
        g.crossRibbon(34, ridge, fill(n, scale * 0.06f), perp, 0, 1, 0, 1, Geo.argb(0.9f, 0xFFFFFF));

        // Class-coloured glow around the blade, the wider one scrolling.
        {
            // The inner glow is 1.35 times the blade width, with alpha pulsing between 0.16 and
            // 0.28. The outer one is 1.7 times wide, and its first texture range shifts by 0.1·t.
            g.ribbon(34, sp, ShapeGeo.scaleAll(rr, 1.35f), 0, 1, 0, 1,
                    Geo.argb(0.22f + 0.06f * (float) Math.sin(t * 0.6), hiC));
            float rolA = t * 0.1f;
            g.ribbon(18, sp, ShapeGeo.scaleAll(rr, 1.7f), rolA, rolA + 1,
                    0, 1, Geo.argb(0.45f, hiC));
        }

        // Lance haft: a shaft from the grip to the blade's start.
        if (form == SW_LANCE) {
            // The haft runs from the origin to where the blade starts, at axis·loft.
            g.tube(layer, new Vector3f[]{Geo.v(0, 0, 0), new Vector3f(dir).mul(axis * loft)},
                    new float[]{scale * 0.12f, scale * 0.12f}, 8, 0.5f, 0, perp, tint);
            // The beads sit at 45%, 70% and 95% of the haft (0.2 + 0.25·i for i = 1..3).
            for (int i = 1; i <= 3; ++i) // beads along the haft
                g.ellipsoid(22, new Vector3f(dir).mul(axis * loft * (0.2f + 0.25f * i)),
                        scale * 0.17f, scale * 0.17f, scale * 0.17f, 5, 8, 0, 0, 1, 1, Geo.argb(1, 0xFFFFFF));
            // A larger knob, 0.3·scale across, marks where the blade begins.
            g.ellipsoid(22, new Vector3f(dir).mul(axis * loft), scale * 0.3f, scale * 0.3f, scale * 0.3f,
                    6, 10, 0, 0, 1, 1, Geo.argb(1, 0xFFFFFF));
        }
        // Guard, grip and pommel.
        if (form != SW_LANCE) {
            // The guard sits at 95% of the blade start, and the grip runs from the origin up to
            // it. The great sword's guard is wider (1.2·scale against 0.75) and drawn on a
            // different layer.
            Vector3f stop = new Vector3f(dir).mul(axis * loft * 0.95f);
            g.push().frame(stop, dir, perp);
            g.ellipsoid(form == SW_GREAT ? 22 : 25, Geo.v(0, 0, 0),
                    scale * (form == SW_GREAT ? 1.2f : 0.75f), scale * 0.18f, scale * 0.12f,
                    6, 12, 0, 0, 1, 1, form == SW_GREAT ? Geo.argb(1, 0xFFFFFF) : Geo.argb(1, 0x1A1A22));
            g.pop();
            // Grip from the pommel to the guard.
            g.tube(25, new Vector3f[]{Geo.v(0, 0, 0), stop},
                    new float[]{scale * 0.11f, scale * 0.10f}, 8, 1, 0, perp, Geo.argb(1, form == SW_GREAT ? 0x3A1010 : 0x14141C));
            // Pommel.
            g.ellipsoid(22, Geo.v(0, 0, 0), scale * 0.16f, scale * 0.16f,
                    scale * 0.16f, 5, 8, 0, 0, 1, 1, Geo.argb(1, 0xFFFFFF));
        }
    }

    /**
     * An array of n copies of v, used for constant-width lines.
     */
    static float[] fill(int n, float v) { float[] a = new float[n]; Arrays.fill(a, v); return a; }

    // HALO: a ring with an inner band and glow bands, surrounded by spikes, drums or flames
    // by form. Args: radius, normal, spin, form, c = ShapeGeo class.
    static void halo(Geo g, float radius, Vector3f norm, float spin, int form, int c, float t) {
        // Radii under 0.05 draw nothing and skip the push.
        if (radius < 0.05f) return;
        // A near-zero normal falls back to +Y. The frame then spins the whole halo by spin around
        // local Z, and the final pop balances this push.
        Vector3f n = norm.lengthSquared() < 1e-6f ? Geo.v(0, 1, 0) : new Vector3f(norm).normalize();
        g.push().frame(Geo.v(0, 0, 0), n, perp(n)).rotZ(spin);

        int layer = ShapeGeo.layer(c);
        int tint = ShapeGeo.tint(c);
        // Highlight colour per class for the inner band, the glow bands, the flames and the spike
        // lines.
        int hi = switch (c) {
            case 2 -> 0xFFA040;
            case 14 -> 0x9FE8FF;
            case 7 -> 0x9040FF;
            case 18 -> 0xFF1E2E;
            case 0 -> 0xFFFFFF;
            case 11, 12 -> 0xFF8CC0;
            case 16 -> 0xFFF6E8;
            default -> 0xFFE08A;
        };
        // Only class 16 gets a thick rim, 0.24 of the radius against 0.055. The spike branch's
        // test rim > 0.1·radius is therefore true only for class 16.
        float rim = c == 16 ? radius * 0.24f : radius * 0.055f;
        torus(g, layer, radius, rim, tint);
        // A thin inner band at 82% of the radius.
        torus(g, 34, radius * 0.82f, radius * 0.018f, Geo.argb(0.8f, hi));
        // Glow bands around the ring.
        g.push().rotX((float) (Math.PI / 2));
        g.annulus(34, radius * 0.86f, radius * 1.12f, 64, 1, 0, Geo.argb(0.16f, hi));
        g.annulus(32, radius * 0.94f, radius * 1.06f, 64, 6, t * 0.03f, Geo.argb(0.6f, hi));
        g.pop();

        // Spoke angles are even fractions of a turn in the local XY plane, the same plane the
        // torus is built in; tip lies on the ring's centre line.
        int spokes = form == HO_DRUMS ? 8 : form == HO_FLAMES ? 16 : 24;
        for (int i = 0; i < spokes; ++i) {
            double ang = Math.PI * 2 * i / spokes;
            Vector3f u = Geo.v(Math.cos(ang), Math.sin(ang), 0);
            Vector3f tip = new Vector3f(u).mul(radius);
            switch (form) {
                case HO_DRUMS -> { // a short barrel on the outside of the ring
                    // Each drum runs from 1.02 to 1.30 of the radius and bulges to 0.15·radius in
                    // the middle.
                    Vector3f nose = new Vector3f(u).mul(radius * 1.02f);
                    Vector3f wide = new Vector3f(u).mul(radius * 1.30f);
                    g.tube(25, new Vector3f[]{nose, new Vector3f(nose).lerp(wide, 0.5f), wide},
                            new float[]{radius * 0.12f, radius * 0.15f, radius * 0.12f}, 12, 1, 0, Geo.v(0, 0, 1), Geo.argb(1, 0x8A2A1A));
                    // The drum head.
                    g.push().frame(wide, u, Geo.v(0, 0, 1));
                    g.ellipsoid(25, Geo.v(0, 0, 0), radius * 0.12f, radius * 0.12f, radius * 0.015f,
                            5, 12, 0, 0, 1, 1, Geo.argb(1, 0xF0E6D0));
                    g.pop();
                    // studs around the head
                    for (int hair = 0; hair < 6; ++hair) {
                        // Six studs 60 degrees apart sit on a circle of 0.125·radius around the
                        // drum head, in the plane at right angles to u.
                        double hang = hair * Math.PI / 3;
                        Vector3f side = perp(u), bin = new Vector3f(u).cross(side);
                        g.ellipsoid(22, new Vector3f(wide)
                                        .add(new Vector3f(side).mul((float) Math.cos(hang) * radius * 0.125f))
                                        .add(new Vector3f(bin).mul((float) Math.sin(hang) * radius * 0.125f)),
                                radius * 0.015f, radius * 0.015f, radius * 0.015f, 3, 5, 0, 0, 1, 1, Geo.argb(1, 0xFFFFFF));
                    }
                    if (c == 14) { // a spark off each drum
                        // Only class 14 sparks. The seed changes when the whole part of t/2 does,
                        // and i gives each drum its own spark.
                        Random rng = new Random((long) (t / 2) * 31 + i);
                        FxDraw.bolt(g, wide, new Vector3f(wide).add(new Vector3f(u).mul(radius * (0.3f + rng.nextFloat() * 0.4f))), radius * 0.012f, rng.nextLong(), 0xFFDDF6FF, 1);
                    }
                }
                case HO_FLAMES -> { // flickering flame tongues
                    // Tongue length swings between 0.16 and 0.40 of the radius, and each tongue is
                    // 1.7 rad out of phase with the last.
                    float len = radius * (0.28f + 0.12f * (float) Math.sin(t * 0.5 + i * 1.7));
                    // side is the ring tangent, so each tongue curls sideways: 0.15·len at its
                    // middle and 0.3·len at its tip.
                    Vector3f side = Geo.v(-Math.sin(ang), Math.cos(ang), 0);
                    g.crossRibbon(c == 2 ? 21 : 26,
                            new Vector3f[]{new Vector3f(tip), new Vector3f(tip).add(new Vector3f(u).mul(len * 0.5f)).add(new Vector3f(side).mul(len * 0.15f)),
                                    new Vector3f(tip).add(new Vector3f(u).mul(len)).add(new Vector3f(side).mul(len * 0.3f))},
                            new float[]{radius * 0.07f, radius * 0.05f, 0.01f}, Geo.v(0, 0, 1), 0, 1, t * 0.05f + i * 0.2f, t * 0.05f + i * 0.2f + 1, Geo.argb(0.9f, c == 2 ? 0xFFFFFF : hi));
                }
                default -> { // spikes, alternating long and short
                    // Long and short spikes alternate by index. The thick-rim case (class 16) uses
                    // lengths 0.55/0.42 and a 0.1·radius base; every other class uses 0.5/0.25 and
                    // 0.035.
                    float len = radius * (rim > radius * 0.1f ? (i % 2 == 0 ? 0.55f : 0.42f) : (i % 2 == 0 ? 0.5f : 0.25f));
                    g.limb(layer, new Vector3f[]{new Vector3f(tip), new Vector3f(u).mul(radius + len)},
                            new float[]{radius * (rim > radius * 0.1f ? 0.1f : 0.035f), 0.005f}, 5, 1, tint);
                    // The line overshoots the limb, reaching 1.4 times its length.
                    g.crossRibbon(34, new Vector3f[]{new Vector3f(tip), new Vector3f(u).mul(radius + len * 1.4f)},
                            new float[]{radius * 0.03f, 0.002f}, Geo.v(0, 0, 1), 0, 1, 0, 1, Geo.argb(0.7f, hi));
                }
            }
        }
        g.pop();
    }

    /**
     * A closed circle of radius R in the local XY plane: 49 points with the last repeating the
     * first. The argument 0.3 / max(0.2, r) grows as the tube thins and is capped at 1.5.
     */
    static void torus(Geo g, int layer, float R, float r, int tint) {
        int n = 49;
        Vector3f[] sp = new Vector3f[n]; float[] rr = new float[n];
        for (int i = 0; i < n; ++i) {
            double ang = 2 * Math.PI * i / (n - 1);
            sp[i] = Geo.v(Math.cos(ang) * R, Math.sin(ang) * R, 0);
            rr[i] = r;
        }
        g.tube(layer, sp, rr, 8, 0.3f / Math.max(0.2f, r), 0, Geo.v(0, 0, 1), tint);
    }

    // PLANET: a body styled by class, a tilted ring plane with a wider faint band, and five
    // orbiting moons. Args: radius, spin, tilt, c = ShapeGeo class.
    static void planet(Geo g, float r, float spin, float tilt, int c, float t) {
        // Radii under 0.05 draw nothing and skip both pushes.
        if (r < 0.05f) return;
        // spin turns only the body; this push is popped before the ring, which gets its own
        // rotation.
        g.push().rotY(spin);
        if (c == 19) { // a red star inside layered halos, without a ring
            g.ellipsoid(38, Geo.v(0, 0, 0), r, r, r, 26, 44, 0, 0, 1, 1, Geo.argb(1, 0xFF5A44));
            // Four halo shells from 1.04 r to 2.3 r fade from alpha 0.07 to 0.02.
            g.ellipsoid(34, Geo.v(0, 0, 0), r * 1.04f, r * 1.04f, r * 1.04f,
                    18, 30, 0, 0, 1, 1, Geo.argb(0.07f, 0xFF3020));
            g.ellipsoid(34, Geo.v(0, 0, 0), r * 1.22f, r * 1.22f, r * 1.22f,
                    18, 30, 0, 0, 1, 1, Geo.argb(0.06f, 0xFF1A10));
            g.ellipsoid(34, Geo.v(0, 0, 0), r * 1.6f, r * 1.6f, r * 1.6f,
                    18, 30, 0, 0, 1, 1, Geo.argb(0.035f, 0xFF0A08));
            g.ellipsoid(34, Geo.v(0, 0, 0), r * 2.3f, r * 2.3f, r * 2.3f,
                    18, 30, 0, 0, 1, 1, Geo.argb(0.02f, 0xC00808));
            // The star returns early, so it pops here to keep pushes and pops balanced; no ring or
            // moons follow.
            g.pop();
            return;
        }
        if (c == 7) { // a dark world under a scrolling violet shell
            g.blob(25, Geo.v(0, 0, 0), r, 0.05f, 3, 20, 30, 1, 0, 1,
                    Geo.argb(1, 0x0E0818));
            // The shell's texture range shifts by 0.01·t.
            g.ellipsoid(26, Geo.v(0, 0, 0), r * 1.04f, r * 1.04f, r * 1.04f,
                    14, 22, 0, t * 0.01f, 2, t * 0.01f + 1, Geo.argb(0.25f, 0x8A40FF));
            g.ellipsoid(34, Geo.v(0, 0, 0), r * 1.25f, r * 1.25f, r * 1.25f,
                    14, 22, 0, 0, 1, 1, Geo.argb(0.08f, 0x8A40FF));
        } else if (c == 5) { // a pale cloudy world
            g.blob(23, Geo.v(0, 0, 0), r, 0.12f, 5, 18, 28, 2, 0, 2,
                    Geo.argb(0.95f, 0xFFFFFF));
            g.ellipsoid(34, Geo.v(0, 0, 0), r * 1.1f, r * 1.1f, r * 1.1f,
                    14, 22, 0, 0, 1, 1, Geo.argb(0.2f, 0xBFEFFF));
        } else { // a rocky world with nine craters
            g.blob(20, Geo.v(0, 0, 0), r, 0.16f, 9, 20, 30, 3, 0, 2, Geo.argb(1, 0xFFFFFF));
            // A fixed seed puts the nine craters in the same places on every frame and on every
            // rocky planet.
            java.util.Random rng = new java.util.Random(77);
            for (int k = 0; k < 9; ++k) {
                // Each crater faces a random direction from the unit cube and sits at 0.97 r. It
                // is 0.12–0.26 r wide and flattened to a quarter of that on its third axis.
                Vector3f dd = Geo.v(rng.nextFloat() - 0.5f, rng.nextFloat() - 0.5f, rng.nextFloat() - 0.5f).normalize();
                float cr = r * (0.12f + rng.nextFloat() * 0.14f);
                g.push().frame(new Vector3f(dd).mul(r * 0.97f), dd, perp(dd));
                g.ellipsoid(25, Geo.v(0, 0, 0), cr, cr, cr * 0.25f,
                        5, 10, 0, 0, 1, 1, Geo.argb(1, 0x3A2E2A));
                g.pop();
            }
            // Class 3 changes only the outer glow colour of the rocky world.
            g.ellipsoid(34, Geo.v(0, 0, 0), r * 1.12f, r * 1.12f, r * 1.12f,
                    14, 22, 0, 0, 1, 1, Geo.argb(0.16f, c == 3 ? 0xFF8A40 : 0xB090FF));
        }
        g.pop();

        // Ring plane and a wider faint band.
        g.push().rotX(tilt).rotZ(tilt * 0.4f).rotY(-spin * 0.5f);
        // ringC picks a ring colour for classes 7 and 5, with one shared default. The ring frame
        // pushed just above tilts by tilt around X and 0.4·tilt around Z, and turns at −spin/2.
        int ringC = c == 7 ? 0xA060FF : c == 5 ? 0xD8F4FF : 0xE0B080;
        g.annulus(32, r * 1.45f, r * 2.2f, 72, 8, t * 0.01f, Geo.argb(0.7f, ringC));
        g.annulus(34, r * 1.3f, r * 2.4f, 72, 1, 0, Geo.argb(0.12f, ringC));
        // Five moons a fifth of a turn apart (1.26 rad) orbit at 1.6 to 2.08 r, inside the
        // 1.45–2.2 r ring band, advancing 0.03 rad per unit of t.
        for (int k = 0; k < 5; ++k) { // satellites
            double ang = k * 1.26 + t * 0.03;
            float rr = r * (1.6f + 0.12f * k);
            g.blob(c == 5 ? 23 : 20, Geo.v(Math.cos(ang) * rr, 0, Math.sin(ang) * rr),
                    r * 0.07f, 0.2f, k, 6, 9, 1, 0, 1, Geo.argb(1, 0xFFFFFF));
        }
        // Balances the ring push.
        g.pop();
    }
}
