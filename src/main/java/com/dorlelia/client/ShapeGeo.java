/*
 * Draws animated composite figures (orbs, spiraling spheres, fists, hands, rods, bars, paws,
 * faces, bats and ribbons) as a series of Geo primitive calls, chosen by an integer kind and fed
 * by a flat double array whose first three values are an anchor point. draw reads each kind's
 * slots, turning some into vectors relative to the anchor (rel) and others as given (vec), and
 * passes any unmatched kind on to AwGeo.draw. Every builder maps its small integer color codes
 * through layer() and tint() to get the layer number and ARGB value for each Geo call. Builders
 * that change the transform wrap that work in push/pop so the caller's transform comes back
 * unchanged; rasen calls itself for the planet figure and homie builds on orb. The class keeps no
 * state between calls: the time t drives every phase, and the random bolt patterns are seeded from
 * t, so the same t always redraws the same figure.
 */
package com.dorlelia.client;

import org.joml.Vector3f;

/**
 * Composite shapes drawn through {@link Geo}: the orb figures, the Rasen
 * figures and the body figures (fist, hand, rod, bar, paw, blade, homie, bat).
 *
 * Every shape is built in local space around its own anchor, so the same
 * builder can be placed wherever the caller's transform puts it.
 */
public final class ShapeGeo {
    /**
     * Only static members and constants; no instances are made.
     */
    private ShapeGeo() {}

    // ── shape kinds ───────────────────────────────────────────────────────
    public static final int ORB = 1, FIST = 2, HAND = 3, ROD = 4, BAR = 5, PAW = 6, BLADE = 7,
        HOMIE = 8, BAT = 9, RASEN = 10;
    // rasen figures
    public static final int RS_BLUE = 0, RS_GOLD = 1, RS_SHURIKEN = 2, RS_BEAST = 3,
        RS_SHURIKEN_GOLD = 4, RS_PLANET = 5, RS_LAVA = 6, RS_BEAST_SHURIKEN = 7, RS_GUDO = 8;
    /**
     * Marks "no aura" or "no color" in orb, rod, paw and homie; layer() and tint() send it to
     * their defaults (26 and opaque white).
     */
    public static final int NONE = -1;

    // ── colors ────────────────────────────────────────────────────────────
    public static final int WHITE = 0, LAVA = 1, FIRE = 2, ROCK = 3, GOLD = 4, ICE = 5,
        SKIN = 6, VOID = 7, VIOLET = 8, CLOUD = 9, LIGHT = 10, PINK = 11, PINK_GLASS = 12,
        GLASS = 13, ELECTRIC = 14, POISON = 15, MOCHI = 16, SAND = 17, HAKI = 18, CURSE = 19;

    /**
     * Maps a color code to the layer number passed as the first argument of each Geo call; WHITE,
     * VIOLET, LIGHT, PINK_GLASS, GLASS, ELECTRIC, NONE and any unknown code fall to 26, and LAVA
     * and ROCK share 20.
     */
    static int layer(int color) {
        return switch (color) {
            case LAVA, ROCK -> 20;
            case FIRE -> 21;
            case GOLD -> 22;
            case ICE -> 23;
            case SKIN -> 24;
            case VOID, CLOUD, PINK, MOCHI, SAND, HAKI, CURSE -> 25;
            case POISON -> 31;
            default -> 26;
        };
    }

    /**
     * Maps a color code to its alpha and RGB through Geo.argb; LAVA, GOLD, SKIN, NONE and unknown
     * codes are not listed and get the opaque-white default.
     */
    static int tint(int color) {
        return switch (color) {
            case WHITE -> Geo.argb(0.9f, 0xFFFFFF);
            case FIRE -> Geo.argb(0.9f, 0xFFB46E);
            case ROCK -> Geo.argb(1, 0xB8A89C);
            case ICE -> Geo.argb(0.85f, 0xFFFFFF);
            case VOID -> Geo.argb(1, 0x0B0812);
            case VIOLET -> Geo.argb(0.75f, 0xB24DFF);
            case CLOUD -> Geo.argb(1, 0x8C93A3);
            case LIGHT -> Geo.argb(0.85f, 0xFFF0A0);
            case PINK -> Geo.argb(1, 0xFF9CC6);
            case PINK_GLASS -> Geo.argb(0.45f, 0xFFB4DA);
            case GLASS -> Geo.argb(0.3f, 0xE6F4FF);
            case ELECTRIC -> Geo.argb(0.55f, 0x8CD8FF);
            case POISON -> Geo.argb(0.9f, 0xFFFFFF);
            case MOCHI -> Geo.argb(1, 0xF7F1E6);
            case SAND -> Geo.argb(1, 0xE2C48A);
            case HAKI -> Geo.argb(1, 0x140608);
            case CURSE -> Geo.argb(1, 0x2A0508);
            default -> Geo.argb(1, 0xFFFFFF);
        };
    }

    /**
     * Returns the three values at f[o..o+2] minus the anchor f[0..2]; for example an anchor of
     * (10,5,0) and f[3..5] = (12,5,1) gives (2,0,1).
     */
    static Vector3f rel(double[] f, int o) {
        return new Vector3f((float) (f[o] - f[0]), (float) (f[o + 1] - f[1]), (float) (f[o + 2] - f[2]));
    }

    /**
     * Copies f[o..o+2] as given, without subtracting the anchor.
     */
    static Vector3f vec(double[] f, int o) {
        return new Vector3f((float) f[o], (float) f[o + 1], (float) f[o + 2]);
    }

    /**
     * Draws one composite of the given kind. The fields start with the anchor
     * (x,y,z); the kind-specific values follow. Kinds not handled here go to
     * {@link AwGeo}.
     */
    public static void draw(Geo g, int kind, int outer, int inner, double[] f, float t) {
        // Each case reads fixed slots, so f must be long enough for its kind: FIST reads up to
        // f[11], BLADE reads 6 + 3 × f[5] values, and RASEN checks the length itself.
        switch (kind) {
            case ORB -> orb(g, (float) f[3], (float) f[4], (float) f[5], outer, inner, t);
            // The forearm is drawn only when the flag in f[11] is positive; its start f[7..9] is
            // taken relative to the anchor and f[10] is its thickness.
            case FIST -> fist(g, vec(f, 3), (float) f[6], f[11] > 0 ? rel(f, 7) : null, (float) f[10], outer, t);
            case HAND -> hand(g, vec(f, 3), (float) f[6], outer, t);
            case ROD -> rod(g, rel(f, 3), (float) f[6], outer, inner, t);
            // Bars of length 0.001 or less are skipped before any drawing.
            case BAR -> { float l = (float) f[6]; if (l > 0.001f) bar(g, rel(f, 3), l, outer, t); }
            case PAW -> paw(g, vec(f, 3), (float) f[6], outer, inner, t);
            case BLADE -> blade(g, f, outer, t);
            case HOMIE -> homie(g, (float) f[3], vec(f, 4), (float) f[7], outer, t);
            // The wing-beat seed comes from the size, so bats of equal size flap in step; a size
            // of 0.5 gives seed (int)(498.5) = 498.
            case BAT -> bat(g, vec(f, 3), (float) f[6], t, (int) (f[6] * 997));
            // The axis needs at least 7 values and the charge w at least 8; shorter arrays get an
            // upward axis and w = 0, which leaves out the shuriken blades.
            case RASEN -> rasen(g, (float) f[3], f.length > 6 ? vec(f, 4) : Geo.v(0, 1, 0), f.length > 7 ? (float) f[7] : 0, outer, t);
            // Kinds 1 to 10 are handled here; every other value goes on to AwGeo.
            default -> AwGeo.draw(g, kind, outer, inner, f, t);
        }
    }

    // ════════════════════════════════════════════════════════════════════
    // ORB — a sphere with an optional aura sheath and per-color extras
    // ════════════════════════════════════════════════════════════════════

    static void orb(Geo g, float r, float a, float b, int color, int aura, float t) {
        // Orbs with a radius below 0.01 draw nothing.
        if (r < 0.01f) return;
        // A slow phase taken from t that goes into the trailing offset arguments of the ellipsoid
        // calls; the sheath uses its negative.
        float tw = t * 0.012f;
        // Large orbs (radius above 6) get more segments in both directions: 18 by 28 instead of 12
        // by 18.
        int ls = r > 6 ? 18 : 12, ms = r > 6 ? 28 : 18;
        // Only the body is spun by a; the sheath, the fire and light extras and the lightning are
        // drawn after the pop, outside this rotation.
        g.push().rotY(a).rotX(a * 0.6f);
        // ROCK and LAVA draw the same blob with tint(LAVA); the flag also decides whether the
        // sheath is drawn.
        boolean compact = color == ROCK || color == LAVA;
        if (compact) {
            g.blob(20, Geo.v(0, 0, 0), r, 0.22f, 7, ls, ms, 3f, 0, 1.5f, tint(LAVA));
        } else if (color == CLOUD) {
            // A cloud orb is a core blob at 0.8r with seven puffs around it.
            g.blob(25, Geo.v(0, 0, 0), r * 0.8f, 0.18f, 3, ls, ms, 2f, 0, 1f, Geo.argb(1, 0xD6DAE4));
            for (int i = 0; i < 7; i++) {
                // Puffs are a seventh of a turn apart; even indices sit below the equator (-0.15r)
                // in a darker grey, odd ones above (0.25r) in a lighter grey.
                double lon = i * Math.PI * 2.0 / 7;
                float lat = (i % 2 == 0 ? -0.15f : 0.25f);
                // Puff radius cycles with i % 3 through 0.45r, 0.53r and 0.61r, and each puff gets
                // its own seed 11 + i.
                g.blob(25, Geo.v(Math.cos(lon) * r * 0.62, lat * r, Math.sin(lon) * r * 0.62),
                    r * (0.45f + 0.08f * (i % 3)), 0.2f, 11 + i, 8, 12, 1f, 0, 1, Geo.argb(1, lat < 0 ? 0x9AA0B0 : 0xE4E7EE));
            }
        } else {
            // Any other color is a plain sphere on that color's own layer and tint.
            g.ellipsoid(layer(color), Geo.v(0, 0, 0), r, r, r, ls, ms, 0, tw, 2f, tw + 1f, tint(color));
        }
        g.pop();
        // aura sheath — counter-rotating around the orb
        if (aura != NONE && !(compact && b < 1f)) {
            // An ICE aura around a CLOUD orb is drawn as ELECTRIC.
            int sheath = color == CLOUD && aura == ICE ? ELECTRIC : aura;
            // The sheath turns against the body, at -1.3 times its yaw and with its own roll.
            g.push().rotY(-a * 1.3f).rotZ(a * 0.4f);
            // The sheath is never closer than 1.02r: b = 0.5 gives 1.02r and b = 1.4 gives 1.4r.
            float ra = r * Math.max(1.02f, b);
            g.ellipsoid(layer(sheath), Geo.v(0, 0, 0), ra, ra, ra, ls, ms, 0, -tw, 2f, 1 - tw, tint(sheath));
            g.pop();
        }
        // Fire adds a faint shell at 1.3r and 18 flame wisps.
        if (color == FIRE) { // faint shell + flame wisps
            g.ellipsoid(21, Geo.v(0, 0, 0), r * 1.3f, r * 1.3f, r * 1.3f, ls, ms, 0, tw * 2, 2f, tw * 2 + 1f, Geo.argb(0.22f, 0xFFFFFF));
            for (int i = 0; i < 18; i++) {
                // The longitude steps by a fixed angle per index while the acos term spreads
                // heights evenly in cosine, from about 0.34 rad from the top at i = 0 to about
                // 2.81 rad at i = 17, so the wisps cover the whole sphere.
                double lon = i * 2.39996;
                double lat = Math.acos(1.0 - 2.0 * (i + 0.5) / 18);
                Vector3f base = Geo.v(Math.sin(lat) * Math.cos(lon), Math.cos(lat), Math.sin(lat) * Math.sin(lon));
                // Wisp length swings between 0.15r and 0.75r, each wisp on its own phase.
                float len = r * (0.45f + 0.3f * (float) Math.sin(t * 0.35 + i * 1.7));
                Vector3f perp = new Vector3f(base).cross(Geo.v(0, 1, 0));
                // The cross product with up vanishes for a direction near vertical, so X stands in
                // to keep a usable bend direction.
                if (perp.lengthSquared() < 1e-4) perp = Geo.v(1, 0, 0);
                perp.normalize().mul(r * 0.15f * (float) Math.sin(t * 0.2 + i));
                // The second point adds perp before perp.mul(2f) changes it in place (array
                // elements are evaluated left to right), so the tip is bent twice as far as the
                // middle; widths taper from 0.28r to 0.02.
                g.crossRibbon(21, new Vector3f[] { new Vector3f(base).mul(r * 0.95f), new Vector3f(base).mul(r + len * 0.5f).add(perp), new Vector3f(base).mul(r + len).add(perp.mul(2f)) },
                    new float[] { r * 0.28f, r * 0.18f, 0.02f }, base, 0, 1, tw * 4 + i * 0.3f, tw * 4 + i * 0.3f + 1, Geo.argb(0.85f, 0xFFFFFF));
            }
        }
        // Void adds two tilted rings that spin slowly with t: a wide faint band from 1.2r to 2.8r
        // and a bright thin rim from 1.02r to 1.22r.
        if (color == VOID) { // tilted rings
            g.push().rotX(0.35f).rotZ(0.2f).rotY(-t * 0.06f);
            g.annulus(26, r * 1.2f, r * 2.8f, 48, 3f, 0, Geo.argb(0.7f, 0xC070FF));
            g.annulus(26, r * 1.02f, r * 1.22f, 48, 6f, t * 0.02f, Geo.argb(0.95f, 0xF0D8FF));
            g.pop();
        }
        // Light adds 14 rays spread over the sphere in the same way as the fire wisps, each
        // reaching 0.9r to 2.4r beyond the surface and turning as a group with t.
        if (color == LIGHT) { // light rays
            g.push().rotY(t * 0.03f);
            for (int i = 0; i < 14; i++) {
                double lon = i * 2.39996, lat = Math.acos(1.0 - 2.0 * (i + 0.5) / 14);
                Vector3f base = Geo.v(Math.sin(lat) * Math.cos(lon), Math.cos(lat), Math.sin(lat) * Math.sin(lon));
                float rr = r * (1.4f + 0.5f * (float) Math.sin(t * 0.3 + i * 2.1));
                g.crossRibbon(26, new Vector3f[] { new Vector3f(base).mul(r * 0.9f), new Vector3f(base).mul(r + rr) },
                    new float[] { r * 0.12f, 0.01f }, Geo.v(0, 1, 0), 0, 1, 0, 1, Geo.argb(0.8f, 0xFFF6C0));
            }
            g.pop();
        }
        if (color == CLOUD) { // lightning forks
            // The seed changes only when t/2 crosses a whole number, so the bolt pattern holds
            // still for two time units and then jumps; t = 5.3 gives seed 2 × 31 = 62.
            java.util.Random st = new java.util.Random((long) (t / 2) * 31L);
            // Four bolts join random points inside a cube of side 1.6r centered on the orb.
            for (int i = 0; i < 4; i++)
                FxDraw.bolt(g, Geo.v(st.nextFloat() - 0.5f, st.nextFloat() - 0.5f, st.nextFloat() - 0.5f).mul(r * 1.6f),
                    Geo.v(st.nextFloat() - 0.5f, st.nextFloat() - 0.5f, st.nextFloat() - 0.5f).mul(r * 1.6f), r * 0.06f, st.nextLong(), 0xFFB8E6FF, 1);
        }
    }

    // ════════════════════════════════════════════════════════════════════
    // RASEN — the spiraling-sphere figures
    // ════════════════════════════════════════════════════════════════════

    static void rasen(Geo g, float r, Vector3f safeAxis, float w, int mode, float t) {
        // Figures with a radius below 0.01 draw nothing; RS_GUDO has its own builder and skips
        // everything below.
        if (r < 0.01f) return;
        if (mode == RS_GUDO) { gudo(g, r, t); return; }
        // Groups the modes: RS_LAVA also counts as a shuriken, RS_PLANET as gold, and RS_BLUE
        // matches no group.
        boolean lava = mode == RS_LAVA, beast = mode == RS_BEAST || mode == RS_BEAST_SHURIKEN,
            gold = mode == RS_GOLD || mode == RS_SHURIKEN_GOLD || mode == RS_PLANET,
            shur = mode == RS_SHURIKEN || mode == RS_SHURIKEN_GOLD || mode == RS_LAVA || mode == RS_BEAST_SHURIKEN;
        // The palette is checked in the order lava, beast, gold, blue, so a mode in several groups
        // takes the first match.
        int hi = lava ? 0xFF8A2A : beast ? 0x6A22B0 : gold ? 0xFFC850 : 0x8ADCFF;
        int mid = lava ? 0xB82408 : beast ? 0x30104E : gold ? 0xFF8A20 : 0x3A8CFF;
        int deep = lava ? 0xFF5010 : beast ? 0x4A1890 : gold ? 0xFFB040 : 0x4AA8FF;
        int core = lava ? 0xFFE6A0 : beast ? 0xB070FF : gold ? 0xFFF4CC : 0xE6F8FF;
        // More segments once r passes 2.
        int ls = r > 2 ? 14 : 10, ms = r > 2 ? 22 : 16;

        // the beast figures pulse with the charge
        float breathe = beast ? 1f + 0.06f * (float) Math.sin(t * 2.7f) * w : 1f;
        // Beast figures have a dark blob core whose seed changes every 3 time units; the others
        // have a white inner sphere at 0.44r, cream for lava.
        if (beast) {
            g.blob(25, Geo.v(0, 0, 0), r * 0.72f * breathe, 0.06f, (int) (t / 3), ls, ms, 1f, 0, 1f, Geo.argb(1, 0x07040C));
        } else {
            g.ellipsoid(34, Geo.v(0, 0, 0), r * 0.44f, r * 0.44f, r * 0.44f, ls, ms, 0, 0, 1, 1, Geo.argb(1, lava ? 0xFFE8B0 : 0xFFFFFF));
        }

        // molten cores orbiting inside (lava figure only)
        if (lava) for (int i = 0; i < 7; i++) {
            double ang = t * (0.21 + i * 0.03) + i * 0.9;
            Vector3f o = Geo.v(Math.cos(ang) * Math.cos(Math.sin(t * 0.05 + i * 1.7) * 0.9),
                Math.sin(Math.sin(t * 0.05 + i * 1.7) * 0.9), Math.sin(ang) * Math.cos(Math.sin(t * 0.05 + i * 1.7) * 0.9));
            g.blob(20, o.mul(r * (0.78f + 0.05f * (i % 3))), r * (0.09f + 0.02f * (i % 3)), 0.25f, i * 7, 5, 7, 1f, 0, 1f, Geo.argb(1, 0xFFFFFF));
        }

        // shells — the helix
        for (int i = 0; i < 5; i++) {
            g.push().rotY(t * (0.55f + 0.13f * i) * (i % 2 == 0 ? 1 : -1) + i * 1.3f)
                .rotX(0.7f + i * 1.17f + t * 0.07f * i).rotZ(i * 0.83f);
            // Shell radius runs from 0.6r to 1.0r in steps of 0.1r, or from 0.7r to 1.02r for
            // beast figures, times the breathing scale.
            float rr = r * (beast ? 0.7f + 0.08f * i : 0.6f + 0.1f * i) * breathe;
            g.ellipsoid(18, Geo.v(0, 0, 0), rr, rr * 0.94f, rr, ls, ms, t * (0.16f + 0.04f * i) * (i % 2 == 0 ? 1 : -1), 0,
                t * (0.16f + 0.04f * i) * (i % 2 == 0 ? 1 : -1) + 2f, 1f,
                Geo.argb(beast ? (i < 2 ? 0.95f : 0.55f) : (i < 2 ? 0.95f : 0.6f - 0.05f * i), i < 2 ? hi : mid));
            g.pop();
        }

        // swirling ribbon arcs
        int helices = r > 1.5f ? 9 : 7;
        for (int i = 0; i < helices; i++) {
            g.push().rotY(t * 0.62f + i * 1.05f).rotX(0.45f + i * 0.93f).rotZ(i * 0.71f + t * 0.23f);
            int N = 9;
            Vector3f[] pos = new Vector3f[N]; float[] th = new float[N];
            // Each arc is 9 points over 1.7 rad; the radius grows from 0.93r to 0.99r and the
            // thickness follows sin(πs), zero at both ends plus a 0.002 floor, peaking at 0.028r
            // in the middle.
            for (int j = 0; j < N; j++) {
                float s = j / (float) (N - 1);
                double ang = s * 1.7;
                float rr = r * (0.93f + 0.06f * s) * breathe;
                pos[j] = Geo.v(Math.cos(ang) * rr, 0, Math.sin(ang) * rr);
                th[j] = r * 0.028f * (float) Math.sin(Math.PI * s) + 0.002f;
            }
            g.crossRibbon(34, pos, th, Geo.v(0, 1, 0), 0, 1, 0, 1, Geo.argb(beast ? 0.6f : 0.9f, core));
            g.pop();
        }

        // outer glow sphere
        float coreR = r * (beast ? 1.35f - 0.25f * w : 1.2f);
        g.ellipsoid(34, Geo.v(0, 0, 0), coreR, coreR, coreR, ls, ms, 0, 0, 1, 1, Geo.argb(beast ? 0.16f + 0.12f * w : 0.2f, deep));

        // beast figures: a tilted disc and crackling arcs
        if (beast) {
            g.push().rotX(0.5f).rotY(t * 0.3f);
            g.annulus(32, r * 1.1f, r * 1.5f, 36, 3f, t * 0.05f, Geo.argb(0.45f, 0x5A20B0));
            g.pop();
            // Seeded from t like the orb lightning, so the six bolts change every two time units;
            // each runs outward from 1.05r to 1.35 to 1.65 times that distance.
            java.util.Random chakra = new java.util.Random((long) (t * 0.5f) * 7);
            for (int i = 0; i < 6; i++) {
                Vector3f from = Geo.v(chakra.nextFloat() - 0.5f, chakra.nextFloat() - 0.5f, chakra.nextFloat() - 0.5f).normalize().mul(r * 1.05f);
                FxDraw.bolt(g, from, new Vector3f(from).mul(1.35f + chakra.nextFloat() * 0.3f), r * 0.03f, chakra.nextLong(), 0xFFFF6A9A, 1);
            }
        }

        // shuriken blades and planet orbits
        if (shur && w > 0.01f) shuriken(g, r, safeAxis, w, mode, t);
        // Three gold spheres about a third of a turn apart, each on its own ring of radius 2.1r
        // tilted by a different incline.
        if (mode == RS_PLANET) for (int i = 0; i < 3; i++) { // three spheres on inclined rails
            float incl = 0.5f + i * 1.05f, off = t * 0.32f + i * 2.094f, orr = r * 2.1f;
            g.push().rotY(i * 2.094f).rotX(incl);
            g.annulus(34, orr - r * 0.025f, orr + r * 0.025f, 48, 1f, 0, Geo.argb(0.35f, 0xFFE6A0));
            g.push().translate((float) Math.cos(off) * orr, 0, (float) Math.sin(off) * orr);
            // The small figure is drawn as RS_GOLD, so it stops the recursion and has no blades or
            // breathing; the 13i shift in t puts each one on its own phase.
            rasen(g, r * 0.34f, Geo.v(0, 1, 0), 0, RS_GOLD, t + i * 13);
            g.pop();
            // Five trailing spheres follow each planet along its ring, shrinking from 5/6 to 1/6
            // of 0.12r and fading in the same ratio.
            for (int k = 1; k <= 5; k++) { float a2 = off - k * 0.12f; g.ellipsoid(34, Geo.v(Math.cos(a2) * orr, 0, Math.sin(a2) * orr), r * 0.12f * (1 - k / 6f), r * 0.12f * (1 - k / 6f), r * 0.12f * (1 - k / 6f), 5, 8, 0, 0, 1, 1, Geo.argb(0.5f * (1 - k / 6f), 0xFFD070)); }
            g.pop();
        }
    }

    /**
     * Builds a near-black blob with two faint shells, a slowly wobbling tilted ring and one ripple
     * ring that keeps expanding.
     */
    static void gudo(Geo g, float r, float t) {
        g.blob(25, Geo.v(0, 0, 0), r, 0.015f, (int) (t / 4), 12, 18, 1, 0, 1, Geo.argb(1, 0x060509));
        g.ellipsoid(34, Geo.v(0, 0, 0), r * 1.04f, r * 1.04f, r * 1.04f, 12, 18, 0, 0, 1, 1, Geo.argb(0.22f, 0x2A2238));
        g.ellipsoid(34, Geo.v(0, 0, 0), r * 1.35f, r * 1.35f, r * 1.35f, 10, 14, 0, 0, 1, 1, Geo.argb(0.08f, 0x6A5A90));
        g.push().rotX(1.2f + (float) Math.sin(t * 0.03f) * 0.3f).rotY(t * 0.04f);
        g.annulus(32, r * 1.12f, r * 1.22f, 40, 3f, t * 0.04f, Geo.argb(0.5f, 0xC8C0E0));
        g.pop();
        // The pulse rises from 0 to 1 about every 16.7 time units and then wraps, so the ripple
        // grows from 1.05r to 1.95r while its alpha falls from 0.3 to 0.
        float pulse = (t * 0.06f) % 1f;
        g.push().rotX(1.57f);
        g.annulus(34, r * (1.05f + pulse * 0.9f), r * (1.1f + pulse * 0.9f), 40, 1f, 0, Geo.argb(0.30f * (1 - pulse), 0xB0A8D0));
        g.pop();
    }

    static void shuriken(Geo g, float r, Vector3f safeAxis, float w, int mode, float t) {
        boolean gold = mode == RS_SHURIKEN_GOLD, lava = mode == RS_LAVA, beast = mode == RS_BEAST_SHURIKEN;
        // A zero-length axis falls back to up; otherwise a normalized copy is used, leaving the
        // caller's vector untouched.
        Vector3f ax = safeAxis.lengthSquared() < 1e-6f ? Geo.v(0, 1, 0) : new Vector3f(safeAxis).normalize();
        // The helper direction switches to X when the axis is nearly vertical, so the frame is
        // never built from two parallel vectors.
        Vector3f side = Math.abs(ax.y) > 0.9f ? Geo.v(1, 0, 0) : Geo.v(0, 1, 0);
        // The blades are built in the local XY plane (z = 0) of this frame.
        g.push().frame(Geo.v(0, 0, 0), ax, side);
        float rot = t * 0.9f;
        int bladeIn = lava ? 0xFFB070 : beast ? 0xFFD890 : gold ? 0xFFF0C8 : 0xDDF4FF;
        int bladeTip = lava ? 0xFF4A10 : beast ? 0xFF8A30 : gold ? 0xFFC060 : 0x6AC0FF;
        // Blade reach grows with the charge, from 0.85r at w = 0 to 3.75r at w = 1.
        float span = r * (0.85f + 2.9f * w);
        for (int blade = 0; blade < 4; blade++) {
            // Four blades a quarter turn apart, all turning with t.
            double base = blade * Math.PI / 2 + rot;
            int N = 9; Vector3f[] pos = new Vector3f[N]; Vector3f[] nrm = new Vector3f[N];
            for (int j = 0; j < N; j++) {
                float s = j / (float) (N - 1);
                // Along each blade the angle sweeps back by 0.7 rad while the radius grows from
                // 0.75r to the full span.
                double ang = base - s * 0.7;
                float rr = r * 0.75f + (span - r * 0.75f) * s;
                pos[j] = Geo.v(Math.cos(ang) * rr, Math.sin(ang) * rr, 0);
                Vector3f tang = Geo.v(-Math.sin(ang) * rr - Math.cos(ang) * (span - r * 0.75f) * 0.7,
                    Math.cos(ang) * rr - Math.sin(ang) * (span - r * 0.75f) * 0.7, 0);
                // Crossing the curve direction with local Z gives an in-plane width direction; the
                // width is 0.99r at the root and 0.04r at the tip, times 0.6 + 0.4w.
                nrm[j] = new Vector3f(tang).cross(Geo.v(0, 0, 1)).normalize().mul(r * (0.95f * (1 - s) * (1 - 0.3f * s) + 0.04f) * (0.6f + 0.4f * w));
            }
            float u0 = t * 0.25f;
            // Three ribbons share the same centerline: the body, a wider faint tip-colored layer
            // (1.35×) scrolling the other way, and a thin bright core (0.22×).
            g.ribbon(18, pos, nrm, u0, u0 + 1, 0, 1, Geo.argb(0.95f, bladeIn));
            g.ribbon(18, pos, scaleAll(nrm, 1.35f), -u0, 1 - u0, 0, 1, Geo.argb(0.4f, bladeTip));
            g.ribbon(34, pos, scaleAll(nrm, 0.22f), 0, 1, 0, 1, Geo.argb(0.6f, lava ? 0xFFD090 : beast ? 0xFFE8B0 : 0xFFFFFF));
        }
        // A ring just outside the core, plus a rim at the full span whose alpha rises with the
        // charge.
        g.annulus(32, r * 1.25f, r * 1.42f, 40, 4f, t * 0.08f, Geo.argb(0.75f, lava ? 0xFFD0A0 : beast ? 0xE0C0FF : 0xFFFFFF));
        g.annulus(34, span * 0.94f, span, 48, 1f, 0, Geo.argb(0.18f * w, lava ? 0xFF6A20 : beast ? 0xFFB040 : gold ? 0xFFD070 : 0xA8E4FF));
        g.pop();
    }

    /**
     * Returns scaled copies and leaves the input as it is, which lets shuriken reuse one width
     * array for three ribbons.
     */
    static Vector3f[] scaleAll(Vector3f[] v, float s) {
        Vector3f[] r = new Vector3f[v.length];
        for (int i = 0; i < v.length; i++) r[i] = new Vector3f(v[i]).mul(s);
        return r;
    }

    // ════════════════════════════════════════════════════════════════════
    // FIST — a closed fist facing pos, optionally with a forearm tube
    // ════════════════════════════════════════════════════════════════════

    static void fist(Geo g, Vector3f pos, float s, Vector3f forearmFrom, float thickness, int color, float t) {
        // Fists with a scale below 0.01 draw nothing.
        if (s < 0.01f) return;
        int layer = layer(color); int tint = tint(color);
        // When pos lies within about 18° of the Y axis, X is used as the frame's helper direction
        // so it is not parallel to pos.
        Vector3f side = Math.abs(pos.y) > 0.95f * pos.length() ? Geo.v(1, 0, 0) : Geo.v(0, 1, 0);
        // forearm: a bent tube from the given point to just behind the fist
        if (forearmFrom != null) {
            // Builds an orthonormal basis: fwd toward pos, s2 across it and u2 perpendicular to
            // both.
            Vector3f fwd = new Vector3f(pos).normalize(), s2 = new Vector3f(side).cross(fwd).normalize(), u2 = new Vector3f(fwd).cross(s2);
            // The forearm ends 0.55s behind the fist's origin, opposite pos.
            Vector3f tip = new Vector3f(fwd).mul(-0.55f * s);
            // The forearm half-width never drops below 0.05; thickness 0.4 at s = 2 gives 0.4.
            float w = Math.max(0.05f, thickness * s * 0.5f);
            // The middle point is raised by 0.3w along u2 to bend the tube, and the radii widen
            // slightly toward the fist.
            g.tube(layer, new Vector3f[] { forearmFrom, new Vector3f(forearmFrom).lerp(tip, 0.5f).add(new Vector3f(u2).mul(w * 0.3f)), tip },
                new float[] { w * 0.9f, w, w * 1.05f }, 12, 0.25f / Math.max(0.3f, s), 0, u2, tint);
        }
        // the fist itself, in local space scaled by s
        g.push().frame(Geo.v(0, 0, 0), pos, side).scale(s);
        g.ellipsoid(layer, Geo.v(0, -0.02f, -0.08f), 0.5f, 0.42f, 0.44f, 10, 14, 0, 0, 1, 1, tint); // palm block
        for (int i = 0; i < 4; i++) {
            // Fingers sit at x = -0.3 to 0.3 in steps of 0.2; the two middle fingers rest at
            // height 0.105 and the outer two at 0.075.
            float fx = -0.3f + i * 0.2f, rest = 0.12f - Math.abs(i - 1.5f) * 0.03f;
            g.ellipsoid(layer, Geo.v(fx, rest, 0.3f), 0.115f, 0.16f, 0.17f, 7, 10, 0, 0, 1, 1, tint); // knuckle
            g.ellipsoid(layer, Geo.v(fx, rest - 0.18, 0.26f), 0.105f, 0.12f, 0.15f, 6, 9, 0, 0, 1, 1, tint); // curled finger
        }
        g.ellipsoid(layer, Geo.v(0.4f, -0.16f, 0.12f), 0.13f, 0.12f, 0.28f, 7, 10, 0, 0, 1, 1, tint); // thumb wrap
        g.ellipsoid(layer, Geo.v(0, 0, -0.42f), 0.36f, 0.32f, 0.22f, 8, 12, 0, 0, 1, 1, tint); // fist back
        // faint halo around lava fists
        if (color == LAVA) g.ellipsoid(21, Geo.v(0, 0, 0), 0.8f, 0.7f, 0.75f, 8, 12, 0, t * 0.02f, 2f, t * 0.02f + 1f, Geo.argb(0.16f, 0xFFFFFF));
        // faint shell on large skin fists
        if (color == SKIN && s > 4f) g.ellipsoid(26, Geo.v(0, 0, 0), 0.68f, 0.60f, 0.64f, 8, 12, 0, t * 0.01f, 1f, t * 0.01f + 1f, Geo.argb(0.18f, 0xFFFFFF));
        g.pop();
    }

    // ════════════════════════════════════════════════════════════════════
    // HAND — open palm, fingers pointing along the horizontal direction
    // ════════════════════════════════════════════════════════════════════

    static void hand(Geo g, Vector3f pos, float s, int color, float t) {
        // Hands with a scale below 0.01 draw nothing.
        if (s < 0.01f) return;
        int layer = layer(color); int tint = tint(color);
        // Only the horizontal part of pos orients the hand; a straight-up or straight-down pos
        // falls back to +Z.
        Vector3f dir = new Vector3f(pos.x, 0, pos.z); if (dir.lengthSquared() < 1e-4) dir.set(0, 0, 1);
        g.push().frame(Geo.v(0, 0, 0), dir, Geo.v(0, 1, 0)).scale(s);
        g.ellipsoid(layer, Geo.v(0, 0, 0), 0.52f, 0.13f, 0.52f, 10, 16, 0, 0, 1, 1, tint); // palm
        for (int i = 0; i < 4; i++) { // fingers spread along local X, reaching out in Z
            // Fingers spread from x = -0.36 to 0.36; the middle two are 0.76 long and the outer
            // two 0.64.
            float fx = -0.36f + 0.24f * i, flen = 0.82f - Math.abs(i - 1.5f) * 0.12f;
            // The x factors of 1.06 and 1.1 splay each finger outward along its length, and the
            // tip drops 0.06.
            Vector3f base = Geo.v(fx, 0.02f, 0.4f), mid = Geo.v(fx * 1.06, 0, 0.4 + flen * 0.55), tip = Geo.v(fx * 1.1, -0.06f, 0.4 + flen);
            g.tube(layer, new Vector3f[] { base, mid, tip }, new float[] { 0.1f, 0.095f, 0.085f }, 8, 1, 0, Geo.v(0, 1, 0), tint);
            g.ellipsoid(layer, tip, 0.085f, 0.08f, 0.09f, 5, 8, 0, 0, 1, 1, tint); // fingertip
        }
        // The thumb sits on the +X side, bending forward.
        g.tube(layer, new Vector3f[] { Geo.v(0.4f, 0, 0.05f), Geo.v(0.62f, 0, 0.3f), Geo.v(0.72f, -0.02f, 0.55f) }, new float[] { 0.12f, 0.1f, 0.09f }, 8, 1, 0, Geo.v(0, 1, 0), tint); // thumb
        g.ellipsoid(layer, Geo.v(0.72f, -0.02f, 0.55f), 0.09f, 0.085f, 0.1f, 5, 8, 0, 0, 1, 1, tint); // thumb tip
        // glow around a gold hand
        if (color == GOLD) g.ellipsoid(26, Geo.v(0, 0, 0.25f), 0.85f, 0.3f, 1.05f, 8, 14, 0, t * 0.01f, 1f, t * 0.01f + 1f, Geo.argb(0.25f, 0xFFD870));
        g.pop();
    }

    // ════════════════════════════════════════════════════════════════════
    // ROD — a core tube inside a rippling sheath, capped at the far end
    // ════════════════════════════════════════════════════════════════════

    static void rod(Geo g, Vector3f to, float thick, int color, int aura, float t) {
        // The rod runs from the local origin to the point to.
        float len = to.length();
        if (len < 0.01f || thick < 0.005f) return;
        Vector3f pos = Geo.v(0, 0, 0);
        Vector3f dir = new Vector3f(to).div(len);
        // X becomes the reference direction when the rod is nearly vertical, so it never runs
        // parallel to the rod.
        Vector3f perp = Math.abs(dir.y) > 0.95f ? Geo.v(1, 0, 0) : Geo.v(0, 1, 0);
        // solid colors without an aura draw as a plain pointed spike
        boolean bluntStart = aura == NONE && (color == MOCHI || color == GOLD || color == ROCK || color == SKIN);
        if (bluntStart) {
            // A lerp factor of 1 gives the target itself, so the cone starts 2.5 × thick before
            // the end; len 10 and thick 1 put the start at 7.5. Rods shorter than that start the
            // cone at the origin.
            Vector3f tip = new Vector3f(pos).lerp(new Vector3f(dir).mul(Math.max(0, len - thick * 2.5f)), 1f);
            g.tube(layer(color), new Vector3f[] { pos, tip, to }, new float[] { thick, thick, 0.01f }, 8, 0.5f, 0, perp, tint(color));
            return;
        } else if (color == VOID) { // void spear with a glowing sheath
            Vector3f tip = to, base = new Vector3f(dir).mul(len * 0.7f);
            g.tube(25, new Vector3f[] { pos, base, tip }, new float[] { thick * 1.1f, thick * 0.9f, 0.01f }, 7, 0.5f, 0, perp, tint(VOID));
            g.tube(26, new Vector3f[] { pos, base, tip }, new float[] { thick * 1.3f, thick * 1.1f, 0.04f }, 7, 0.2f, t * 0.03f, perp, Geo.argb(0.35f, 0x8A30FF));
            return;
        } else if (color == ICE) { // ice spike with a frosty sheath
            Vector3f tip = to, base = new Vector3f(dir).mul(len * 0.78f);
            g.tube(23, new Vector3f[] { pos, base, tip }, new float[] { thick * 0.9f, thick * 1.15f, 0.01f }, 6, 0.5f / Math.max(0.2f, thick), 0, perp, tint(ICE));
            g.tube(26, new Vector3f[] { pos, base, tip }, new float[] { thick * 1.35f, thick * 1.6f, 0.05f }, 6, 0.2f, t * 0.02f, perp, Geo.argb(0.25f, 0xBDEBFF));
            return;
        }
        float rippleT = t * 0.08f;
        // One point for every max(0.5, 2 × thick) units of length, never fewer than 2: len 10 and
        // thick 1 give 6 points, and len 0.3 gives 2.
        int N = Math.max(2, (int) (len / Math.max(0.5f, thick * 2f)) + 1);
        Vector3f[] pts = new Vector3f[N]; float[] core = new float[N], sheath = new float[N];
        for (int i = 0; i < N; i++) { // radius tapers in at both ends
            float s = i / (float) (N - 1);
            pts[i] = new Vector3f(dir).mul(len * s);
            // The radius ramps up from zero over the first eighth; at the far end the +0.3 keeps a
            // radius of 0.3 × thick instead of closing to a point.
            float cap = Math.min(1f, Math.min(s * 8f, (1 - s) * 8f + 0.3f));
            core[i] = thick * 0.45f * cap;
            // The sheath radius ripples by ±12% in a wave that travels along the rod with t.
            sheath[i] = thick * (1f + 0.12f * (float) Math.sin(s * len * 0.8 - t * 0.9)) * cap;
        }
        // A missing color becomes WHITE; the sheath uses the aura color if one is given, otherwise
        // the core color.
        int cap_ = color == NONE ? WHITE : color, sheathColor = aura == NONE ? cap_ : aura;
        g.tube(layer(cap_), pts, core, 10, 0.06f / Math.max(0.2f, thick), -rippleT, perp, tint(cap_));
        // A GLASS sheath gets its own translucent tint instead of tint(GLASS).
        g.tube(layer(sheathColor), pts, sheath, 14, 0.04f / Math.max(0.2f, thick), -rippleT * 0.6f, perp,
            sheathColor == GLASS ? Geo.argb(0.45f, 0xEAF6FF) : tint(sheathColor));
        // a helical strand winding along the column
        int linkN = Math.min(220, (int) (len * 3f));
        if (linkN >= 4) {
            // side and fwd2 span the plane across the rod; the strand circles at 1.35 × thick, its
            // phase advancing 0.9 rad per unit of length and drifting with t.
            Vector3f side = new Vector3f(perp).cross(dir).normalize(), fwd2 = new Vector3f(dir).cross(side);
            Vector3f[] link = new Vector3f[linkN]; float[] linkTh = new float[linkN];
            for (int i = 0; i < linkN; i++) {
                float u = i / (float) (linkN - 1), ph = u * len * 0.9f - t * 0.5f;
                link[i] = new Vector3f(dir).mul(len * u).add(new Vector3f(side).mul((float) Math.cos(ph) * thick * 1.35f)).add(new Vector3f(fwd2).mul((float) Math.sin(ph) * thick * 1.35f));
                // Strand thickness fades in over the first 10% and out over the last 10%.
                linkTh[i] = thick * 0.12f * Math.min(1f, Math.min(u * 10f, (1 - u) * 10f));
            }
            g.crossRibbon(layer(sheathColor), link, linkTh, dir, 0, 1, 0, 1, sheathColor == GLASS ? Geo.argb(0.6f, 0xFFFFFF) : tint(sheathColor));
        }
        // A sphere of radius 1.4 × thick caps the far end in the sheath color.
        g.ellipsoid(layer(sheathColor), to, thick * 1.4f, thick * 1.4f, thick * 1.4f, 8, 12, 0, rippleT, 1f, rippleT + 1, tint(sheathColor));
    }

    // ════════════════════════════════════════════════════════════════════
    // BAR — a straight segmented column
    // ════════════════════════════════════════════════════════════════════

    static void bar(Geo g, Vector3f to, float thick, int color, float t) {
        float len = to.length();
        if (len < 0.01f) return;
        Vector3f dir = new Vector3f(to).div(len);
        Vector3f perp = Math.abs(dir.y) > 0.95f ? Geo.v(1, 0, 0) : Geo.v(0, 1, 0);
        // One segment per 3 units of length, clamped to 2..40: len 10 gives 3 and len 200 gives
        // 40.
        int segs = Math.max(2, Math.min(40, (int) (len / 3f)));
        Vector3f[] pts = new Vector3f[segs + 1]; float[] r = new float[segs + 1];
        for (int i = 0; i <= segs; i++) { pts[i] = new Vector3f(dir).mul(len * i / segs); r[i] = thick * 0.5f; }
        g.tube(layer(color), pts, r, 6, 0.1f, -t * 0.05f, perp, tint(color));
        // For WHITE the radius array is rewritten after the core tube has been drawn and reused
        // for a wider, faint glow tube.
        if (color == WHITE) for (int i = 0; i <= segs; i++) r[i] = thick * 1.1f;
        if (color == WHITE) g.tube(26, pts, r, 6, 0.05f, t * 0.03f, perp, Geo.argb(0.2f, 0xFFFFFF));
    }

    // ════════════════════════════════════════════════════════════════════
    // PAW — a pawprint: backing plate, palm pads and four toe pads
    // ════════════════════════════════════════════════════════════════════

    static void paw(Geo g, Vector3f pos, float s, int color, int aura, float t) {
        // Paws with a scale below 0.02 draw nothing.
        if (s < 0.02f) return;
        Vector3f side = Math.abs(pos.y) > 0.95f * pos.length() ? Geo.v(1, 0, 0) : Geo.v(0, 1, 0);
        g.push().frame(Geo.v(0, 0, 0), pos, side).scale(s);
        // Without an aura the backing plate is GLASS, drawn as translucent white.
        int armorColor = aura == NONE ? GLASS : aura;
        g.ellipsoid(layer(armorColor), Geo.v(0, 0, -0.05f), 0.78f, 0.82f, 0.14f, 10, 16, 0, t * 0.01f, 1f, t * 0.01f + 1f, armorColor == GLASS ? Geo.argb(0.4f, 0xFFFFFF) : tint(armorColor));
        // Pads default to PINK when no color is given.
        int pad = color == NONE ? PINK : color;
        g.ellipsoid(layer(pad), Geo.v(0, -0.22f, 0.1f), 0.42f, 0.33f, 0.13f, 8, 14, 0, 0, 1, 1, tint(pad));
        g.ellipsoid(layer(pad), Geo.v(-0.12f, -0.08f, 0.12f), 0.24f, 0.2f, 0.11f, 6, 10, 0, 0, 1, 1, tint(pad));
        g.ellipsoid(layer(pad), Geo.v(0.12f, -0.08f, 0.12f), 0.24f, 0.2f, 0.11f, 6, 10, 0, 0, 1, 1, tint(pad));
        // Toes fan out from -54° to 54° in 36° steps; sin and cos place the outer toes lower (y
        // about 0.40) than the inner ones (about 0.51).
        for (int i = 0; i < 4; i++) {
            double a = Math.toRadians(-54 + i * 36);
            g.ellipsoid(layer(pad), Geo.v(Math.sin(a) * 0.5, 0.22 + Math.cos(a) * 0.3, 0.12f), 0.13f, 0.15f, 0.1f, 6, 10, 0, 0, 1, 1, tint(pad));
        }
        g.pop();
    }

    // ════════════════════════════════════════════════════════════════════
    // HOMIE — an orb with a face
    // ════════════════════════════════════════════════════════════════════

    static void homie(Geo g, float r, Vector3f facing, float blinkPhase, int aura, float t) {
        if (r < 0.05f) return;
        // The body is an orb spinning slowly with t and without a sheath; the aura argument serves
        // as its color.
        orb(g, r, t * 0.02f, 1f, aura, NONE, t);
        // face: two eyes with brows and a smile
        Vector3f fwd = new Vector3f(facing.x, facing.y * 0.3f, facing.z); if (fwd.lengthSquared() < 1e-4) fwd.set(0, 0, 1);
        // The face is scaled slightly past the body so it sits on the surface, and further for
        // CLOUD bodies, which are larger.
        g.push().frame(Geo.v(0, 0, 0), fwd, Geo.v(0, 1, 0)).scale(r * (aura == CLOUD ? 1.12f : 1.05f));
        // Eyes close to a quarter height for 6 time units in every 138 (when t/6 rounded down is a
        // multiple of 23); blinkPhase takes no part in this.
        boolean blinking = (int) (t / 6) % 23 == 0 ? true : false; float lid = blinking ? 0.25f : 1f;
        // The two sides mirror the same eye, pupil and brow across X.
        for (int side : new int[] { -1, 1 }) {
            g.ellipsoid(25, Geo.v(side * 0.33, 0.2f, 0.84f), 0.17f, 0.21f * lid, 0.1f, 6, 10, 0, 0, 1, 1, Geo.argb(1, 0xFFFFFF));
            g.ellipsoid(25, Geo.v(side * 0.3, 0.17f, 0.93f), 0.08f, 0.1f * lid, 0.04f, 5, 8, 0, 0, 1, 1, Geo.argb(1, 0x101010));
            // blinkPhase lowers the middle of each brow by up to 0.08.
            g.tube(25, new Vector3f[] { Geo.v(side * 0.18, 0.44, 0.86), Geo.v(side * 0.33, 0.5 - blinkPhase * 0.08, 0.86), Geo.v(side * 0.5, 0.42, 0.8) }, new float[] { 0.04f, 0.05f, 0.03f }, 5, 1, 0, Geo.v(0, 1, 0), Geo.argb(1, 0x202020)); // brow arcs
        }
        int N = 9; Vector3f[] sm = new Vector3f[N]; float[] smr = new float[N]; // smile
        // The smile runs from x = -0.42 to 0.42 and dips in a parabola that is zero at the ends;
        // at blinkPhase 0 the center dips 0.16 with radius 0.106, and blinkPhase adds depth and
        // thickness.
        for (int i = 0; i < N; i++) { float s = -0.42f + 0.84f * i / (N - 1), dip = (1 - (s / 0.42f) * (s / 0.42f)) * (0.16f + blinkPhase * 0.12f); sm[i] = Geo.v(s, -0.18 - dip, 0.9 - Math.abs(s) * 0.25); smr[i] = 0.05f + dip * 0.35f; }
        g.tube(25, sm, smr, 6, 1, 0, Geo.v(0, 1, 0), Geo.argb(1, 0x1A0A0A));
        g.pop();
    }

    // ════════════════════════════════════════════════════════════════════
    // BAT — a small bat with flapping wings; the seed offsets the wing beat
    // ════════════════════════════════════════════════════════════════════

    static void bat(Geo g, Vector3f to, float thick, float t, int jitterSeed) {
        if (thick < 0.02f) return;
        // X becomes the frame's helper direction when to lies within about 18° of the Y axis.
        Vector3f side = Math.abs(to.y) > 0.95f * to.length() ? Geo.v(1, 0, 0) : Geo.v(0, 1, 0);
        g.push().frame(Geo.v(0, 0, 0), to, side).scale(thick);
        // Body, head, ears and wings all take the VOID tint.
        int iron = VOID;
        g.ellipsoid(25, Geo.v(0, 0, 0), 0.16f, 0.15f, 0.30f, 6, 9, 0, 0, 1, 1, tint(iron)); // body
        g.ellipsoid(25, Geo.v(0, 0.05f, 0.3f), 0.12f, 0.12f, 0.12f, 5, 8, 0, 0, 1, 1, tint(iron)); // head
        // Wings swing ±0.9 rad; the seed shifts the phase so bats of different sizes flap out of
        // step.
        float flap = (float) Math.sin(t * 1.4 + jitterSeed) * 0.9f; // wing beat
        for (int side2 : new int[] { -1, 1 }) {
            g.limb(25, new Vector3f[] { Geo.v(side2 * 0.06, 0.14, 0.33), Geo.v(side2 * 0.09, 0.3, 0.3) }, new float[] { 0.04f, 0.005f }, 4, 1, tint(iron)); // ear
            g.ellipsoid(26, Geo.v(side2 * 0.05, 0.08, 0.41), 0.025f, 0.025f, 0.02f, 3, 5, 0, 0, 1, 1, Geo.argb(1, 0xFF3030)); // eye
            Vector3f wb = Geo.v(side2 * 0.12, 0.04, 0.05);
            // Each wing has two joints; the outer joint bends 1.3 times as far as the inner one,
            // and side2 mirrors the x offsets.
            Vector3f w1 = new Vector3f(wb).add(side2 * 0.45f * (float) Math.cos(flap), 0.45f * (float) Math.sin(flap), -0.05f);
            Vector3f w2 = new Vector3f(w1).add(side2 * 0.45f * (float) Math.cos(flap * 1.3f), 0.45f * (float) Math.sin(flap * 1.3f), -0.2f);
            Vector3f bc = Geo.v(side2 * 0.05, 0.02, -0.28);
            // Passing w1 twice makes this quad a triangle from the wing root to the body tail; the
            // second quad spans the outer joint, the wing tip and a point beyond it.
            g.quad(25, wb, w1, w1, bc, 0, 0, 1, 1, tint(iron), true);
            g.quad(25, w1, w2, new Vector3f(w2).add(-side2 * 0.15f, 0, -0.15f), bc, 0, 0, 1, 1, tint(iron), true);
        }
        g.pop();
    }

    // ════════════════════════════════════════════════════════════════════
    // BLADE — a ribbon through the given points, widest in the middle
    // ════════════════════════════════════════════════════════════════════

    static void blade(Geo g, double[] f, int color, float t) {
        // f[5] holds the number of points, read from f[6] onward in triples; fewer than 2 draws
        // nothing.
        int SEG = (int) f[5];
        if (SEG < 2) return;
        float steel = (float) f[3], edge = (float) f[4];
        Vector3f[] pts = new Vector3f[SEG]; Vector3f[] wid = new Vector3f[SEG];
        for (int i = 0; i < SEG; i++) {
            // Each point is taken relative to the anchor, as rel() does.
            pts[i] = new Vector3f((float) (f[6 + i * 3] - f[0]), (float) (f[7 + i * 3] - f[1]), (float) (f[8 + i * 3] - f[2]));
            // Width is 1 at the center and falls to 0.2 at both ends: with 5 points the factors
            // are 0.2, 0.8, 1, 0.8, 0.2.
            float taper = 1f - (float) Math.pow(Math.abs(i - (SEG - 1) / 2.0) / ((SEG - 1) / 2.0), 2) * 0.8f;
            wid[i] = Geo.v(0, edge * 0.5f * taper, 0); // half-width along Y, tapering toward both ends
        }
        // The blade is a single ribbon in the color's layer and tint, and does not change with t.
        g.ribbon(layer(color), pts, wid, 0, 1, 0, 1, tint(color));
    }
}
