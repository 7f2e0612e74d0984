package com.dorlelia.client;

import java.util.Random;

import org.joml.Vector3f;

/**
 * Hand-built volumetric effects for the Gojo kinds: blue, red, purple and the void dome. Any other kind falls through to
 * {@link CrystalGeo}.
 *
 * <p>{@code params[3]} is the radius, {@code params[4]} the pull (default 1), {@code params[5]} the charge (default 0) and
 * {@code params[6..8]} the heading (default zero).
 */
public final class GojoGeo {
    private GojoGeo() {}

    public static final int BLUE = 24, RED = 25, PURPLE = 26, VOIDDOME = 27;

    /**
     * params needs at least four entries. The heading is read only when all of params[6..8] exist;
     * otherwise it is zero. Returns true for the Gojo kinds and CrystalGeo's result for any other
     * kind.
     */
    public static boolean draw(Geo g, int kind, int variant, int seed, double[] params, float t) {
        float R = (float) params[3];
        float pull = params.length > 4 ? (float) params[4] : 1f;
        float charge = params.length > 5 ? (float) params[5] : 0f;
        Vector3f axis = params.length > 8 ? Geo.v(params[6], params[7], params[8]) : Geo.v(0, 0, 0);
        switch (kind) {
            case BLUE    -> blue(g, R, pull, t);
            case RED     -> red(g, R, pull, t);
            case PURPLE  -> purple(g, R, pull, axis, charge, t);
            case VOIDDOME -> voidDome(g, R, pull, t);
            default -> { return CrystalGeo.draw(g, kind, variant, seed, params, t); }
        }
        return true;
    }

    /**
     * Returns the fractional part in [0, 1), also for negatives: frac(-0.25) is 0.75.
     */
    static float frac(float x) { return x - (float) Math.floor(x); }

    /** A glowing ring: a banded inner annulus plus a wider faint halo. */
    static void ring(Geo g, float r, float w, float a, int rgb, float t) {
        if (r < 0.01f || a < 0.005f) return;
        g.annulus(32, r - w, r + w, 48, 6f, t * 0.02f, Geo.argb(a, rgb));
        // The halo is three times as wide, at 18 percent of the alpha.
        g.annulus(34, r - w * 3, r + w * 3, 48, 1f, 0f, Geo.argb(a * 0.18f, rgb));
    }

    /** BLUE: tight icy core, tilted banded shells, orbital ribbons, contracting shockwaves, outer shells. */
    static void blue(Geo g, float R, float pull, float t) {
        if (R < 0.02f) return;
        final int coreC = 0x020614, icyC = 0x9ADCFF, glowC = 0x3A8CFF;
        // pull is clamped to 0.05..1, so the effect never grows past full size and never shrinks
        // below 5 percent.
        float pulse = Math.max(0.05f, Math.min(1, pull));
        // layered core
        g.ellipsoid(25, Geo.v(0, 0, 0), R * 0.30f * pulse, R * 0.30f * pulse, R * 0.30f * pulse, 12, 18, 0, 0, 1, 1, Geo.argb(1f, coreC));
        g.ellipsoid(34, Geo.v(0, 0, 0), R * 0.36f * pulse, R * 0.36f * pulse, R * 0.36f * pulse, 12, 18, 0, 0, 1, 1, Geo.argb(0.85f, icyC));
        g.ellipsoid(34, Geo.v(0, 0, 0), R * 0.48f * pulse, R * 0.48f * pulse, R * 0.48f * pulse, 12, 18, 0, 0, 1, 1, Geo.argb(0.35f, glowC));
        // four distinct tilted banded shells
        for (int i = 0; i < 4; i++) {
            g.push().rotY(t * (0.5f + 0.15f * i) * (i % 2 == 0 ? 1 : -1) + i).rotX(0.6f + i * 1.10f).rotZ(i * 0.7f);
            float r = R * (0.55f + 0.10f * i) * pulse, band = -t * (0.2f + 0.05f * i);
            g.ellipsoid(18, Geo.v(0, 0, 0), r, r * 0.92f, r, 12, 18, band, 0, band + 2f, 1f, Geo.argb(0.7f - 0.12f * i, i < 2 ? 0x8ADCFF : 0x2A6AFF));
            g.pop();
        }
        // seven wandering orbital ribbons on varied tilted orbits
        int nOrb = 7;
        for (int i = 0; i < nOrb; i++) {
            g.push().rotY(i * 2.39f + t * 0.08f).rotX(0.35f + i * 0.83f);
            int NR = 16;
            Vector3f[] path = new Vector3f[NR];
            float[] wid = new float[NR];
            float orbit = t * 0.35f;
            for (int j = 0; j < NR; j++) {
                float u = j / (float) (NR - 1);
                double ang = u * 4.2 + orbit + i;
                // Each ribbon spirals inward from 1.9R to 0.35R as u goes from 0 to 1.
                float rr = R * (1.9f - 1.55f * u) * pulse;
                path[j] = Geo.v(Math.cos(ang) * rr, Math.sin(u * 3f + i) * R * 0.08f, Math.sin(ang) * rr);
                // sin(pi u) pinches both ends to zero; the 0.001 keeps the width from being
                // exactly zero.
                wid[j] = R * 0.035f * (float) Math.sin(Math.PI * u) * pulse + 0.001f;
            }
            g.crossRibbon(34, path, wid, Geo.v(0, 1, 0), 0, 1, 0, 1, Geo.argb(0.85f, (i % 3 == 0) ? 0xFFFFFF : 0xA8E4FF));
            g.pop();
        }
        // contracting shockwave rings
        for (int i = 0; i < 3; i++) {
            // The three rings are a third of a cycle apart. Each shrinks from 2.4R to 0.4R over
            // about 28.6 time units.
            float fr = frac(t * 0.035f + i / 3f);
            g.push().rotX(0.9f + i * 0.8f).rotZ(i * 1.3f + t * 0.01f);
            // Alpha 0.75*fr*(1-fr)*4*0.5 is zero at fr 0 and 1 and peaks at 0.375 at fr 0.5. This
            // hides the jump when a ring wraps.
            ring(g, R * (2.4f - 2.0f * fr) * pulse, R * 0.025f, 0.75f * fr * (1 - fr) * 4f * 0.5f, 0x7ACFFF, t);
            g.pop();
        }
        // faint outer shells
        g.ellipsoid(34, Geo.v(0, 0, 0), R * 1.20f * pulse, R * 1.20f * pulse, R * 1.20f * pulse, 12, 18, 0, 0, 1, 1, Geo.argb(0.12f, glowC));
        g.ellipsoid(34, Geo.v(0, 0, 0), R * 2.00f * pulse, R * 2.00f * pulse, R * 2.00f * pulse, 12, 18, 0, 0, 1, 1, Geo.argb(0.04f, 0x1A5AFF));
    }

    /** RED: bright core, breathing red shell, crossed banded shells, flare spokes, expanding shockwaves, outer shells. */
    static void red(Geo g, float R, float pull, float t) {
        if (R < 0.02f) return;
        final int coreC = 0xFFFFFF, redC = 0xFF2A3A;
        float pulse = Math.max(0.05f, Math.min(1, pull));
        float breathe = 1f + 0.06f * (float) Math.sin(t * 1.7f);
        g.ellipsoid(34, Geo.v(0, 0, 0), R * 0.32f * pulse, R * 0.32f * pulse, R * 0.32f * pulse, 12, 18, 0, 0, 1, 1, Geo.argb(1f, coreC));
        g.ellipsoid(26, Geo.v(0, 0, 0), R * 0.50f * pulse * breathe, R * 0.50f * pulse * breathe, R * 0.50f * pulse * breathe, 12, 18, 0, t * 0.03f, 2f, t * 0.03f + 1f, Geo.argb(0.95f, redC));
        // three rotating banded shells on crossed axes
        for (int i = 0; i < 3; i++) {
            g.push().rotY(t * (0.7f + 0.2f * i) * (i % 2 == 0 ? 1 : -1) + i * 2).rotX(0.5f + i * 1.2f);
            float r = R * (0.6f + 0.1f * i) * pulse * breathe, band = t * (0.25f + 0.05f * i);
            g.ellipsoid(18, Geo.v(0, 0, 0), r, r, r, 12, 18, band, 0, band + 2f, 1f, Geo.argb(0.65f - 0.15f * i, i == 0 ? 0xFF6A6A : 0xFF1A30));
            g.pop();
        }
        // fourteen spokes radiating outward past the shell (lengths oscillating), tapering to points
        Random rnd = new Random(91);
        for (int i = 0; i < 14; i++) {
            Vector3f d = Geo.v(rnd.nextGaussian(), rnd.nextGaussian(), rnd.nextGaussian()).normalize();
            // Spoke length swings between 1.1R and 1.8R, times pulse.
            float len = R * (1.1f + 0.7f * (float) Math.abs(Math.sin(t * 0.6f + i * 1.9f))) * pulse;
            Vector3f a = new Vector3f(d).mul(R * 0.35f * pulse), b = new Vector3f(d).mul(len);
            g.crossRibbon(34, new Vector3f[]{a, new Vector3f(a).lerp(b, 0.5f), b},
                    new float[]{R * 0.07f * pulse, R * 0.04f * pulse, 0.001f}, AwGeo.perp(d),
                    0, 1, 0, 1, Geo.argb(0.8f, (i % 3 == 0) ? 0xFFFFFF : 0xFF5060));
        }
        // staggered shockwave rings expanding and fading
        for (int i = 0; i < 3; i++) {
            float fr = frac(t * 0.05f + i / 3f);
            g.push().rotX(0.6f + i * 1.05f).rotZ(i * 0.9f - t * 0.01f);
            // Red rings grow from 0.6R to 2.6R while alpha falls from 0.9 to 0.
            ring(g, R * (0.6f + 2.0f * fr) * pulse, R * 0.03f, 0.9f * (1 - fr), 0xFF4A5A, t);
            g.pop();
        }
        g.ellipsoid(34, Geo.v(0, 0, 0), R * 1.15f * pulse, R * 1.15f * pulse, R * 1.15f * pulse, 12, 18, 0, 0, 1, 1, Geo.argb(0.16f, 0xFF2030));
        g.ellipsoid(34, Geo.v(0, 0, 0), R * 1.90f * pulse, R * 1.90f * pulse, R * 1.90f * pulse, 12, 18, 0, 0, 1, 1, Geo.argb(0.05f, 0xFF1020));
    }

    /**
     * PURPLE: bright core with a surging corona, banded shells, two tilted rings, lightning forks, outer shells, and a
     * tapered trail opposite the heading whose length follows the charge.
     */
    static void purple(Geo g, float R, float pull, Vector3f heading, float charge, float t) {
        if (R < 0.02f) return;
        final int coreC = 0xF4E8FF, violetC = 0x8A2AF0;
        float pulse = Math.max(0.05f, Math.min(1, pull));
        float surge = 1f + 0.05f * (float) Math.sin(t * 2.3f);
        // bright core + surging corona
        g.ellipsoid(34, Geo.v(0, 0, 0), R * 0.34f * pulse, R * 0.34f * pulse, R * 0.34f * pulse, 14, 22, 0, 0, 1, 1, Geo.argb(1f, coreC));
        g.ellipsoid(26, Geo.v(0, 0, 0), R * 0.66f * pulse * surge, R * 0.66f * pulse * surge, R * 0.66f * pulse * surge, 14, 22, 0, t * 0.02f, 2f, t * 0.02f + 1f, Geo.argb(0.95f, violetC));
        // four counter-rotating banded shells on different axes
        for (int i = 0; i < 4; i++) {
            g.push().rotY(t * (0.45f + 0.12f * i) * (i % 2 == 0 ? 1 : -1) + i * 1.7f).rotX(0.4f + i * 0.95f).rotZ(i * 0.6f);
            float r = R * (0.75f + 0.08f * i) * pulse * surge, band = t * (0.18f + 0.04f * i) * (i % 2 == 0 ? 1 : -1);
            g.ellipsoid(18, Geo.v(0, 0, 0), r, r * 0.95f, r, 14, 22, band, 0, band + 2f, 1f, Geo.argb(0.75f - 0.12f * i, i % 2 == 0 ? 0xC070FF : 0x6A2AE0));
            g.pop();
        }
        // two tilted rotating rings, each with a soft halo
        for (int arm = 0; arm < 2; arm++) {
            g.push().rotZ(arm == 0 ? 0.5f : -0.5f).rotY(t * (arm == 0 ? 0.09f : -0.11f)).rotX(arm == 0 ? 1.2f : 1.9f);
            g.annulus(32, R * 1.05f * pulse, R * 1.25f * pulse, 56, 8f, t * 0.03f, Geo.argb(0.8f, arm == 0 ? 0x80B0FF : 0xFF7090));
            g.annulus(34, R * 0.95f * pulse, R * 1.40f * pulse, 56, 1f, 0f, Geo.argb(0.12f, 0xB060FF));
            g.pop();
        }
        // lightning forks leaving the surface, reseeded every two time units
        Random rnd = new Random((long) (t * 0.5f) * 13 + 7);
        for (int i = 0; i < 7; i++) {
            Vector3f a = Geo.v(rnd.nextFloat() - 0.5f, rnd.nextFloat() - 0.5f, rnd.nextFloat() - 0.5f).normalize().mul(R * 0.85f * pulse);
            FxDraw.bolt(g, a, new Vector3f(a).mul(1.3f + rnd.nextFloat() * 0.5f), R * 0.025f, rnd.nextLong(), (i % 2 == 0) ? 0xFFE8D0FF : 0xFFB070FF, 1);
        }
        // faint outer shells
        g.ellipsoid(34, Geo.v(0, 0, 0), R * 1.30f * pulse, R * 1.30f * pulse, R * 1.30f * pulse, 14, 22, 0, 0, 1, 1, Geo.argb(0.20f, 0xA040FF));
        g.ellipsoid(34, Geo.v(0, 0, 0), R * 2.20f * pulse, R * 2.20f * pulse, R * 2.20f * pulse, 14, 22, 0, 0, 1, 1, Geo.argb(0.06f, 0x7A20E0));

        // ---- tapered trail behind the heading, its length scaled by the charge ----
        if (charge > 0.01f && heading.lengthSquared() > 1e-6f) {
            Vector3f back = new Vector3f(heading).normalize().mul(-1f);
            int s2 = 10;
            Vector3f[] axis = new Vector3f[s2];
            float[] wid = new float[s2];
            for (int i = 0; i < s2; i++) {
                float u = i / (float) (s2 - 1);
                // The trail runs from the center to charge units behind the heading, so its length
                // does not scale with R.
                axis[i] = new Vector3f(back).mul(charge * u);
                // Width tapers from 1.05R at the center to 0.15R at the tip, both times pulse.
                wid[i] = R * pulse * (0.9f * (1 - u) + 0.15f);
            }
            g.tube(34, axis, wid, 14, 0.10f, 0, AwGeo.perp(back), Geo.argb(0.16f, 0xB060FF));
            // The inner tube uses 70 percent of the width. scale copies, leaving wid unchanged.
            g.tube(18, axis, scale(wid, 0.7f), 12, 0.05f, -t * 0.1f, AwGeo.perp(back), Geo.argb(0.35f, 0xD090FF));
        }
    }

    static float[] scale(float[] a, float f) { float[] r = new float[a.length]; for (int i = 0; i < a.length; i++) r[i] = a[i] * f; return r; }

    /**
     * VOID DOME: a large inner sphere with a faint boundary shell, four rotating bands, and radial streaks drifting
     * inward and fading. The radius eases in with {@code pull} (clamped to 1).
     */
    static void voidDome(Geo g, float R, float pull, float t) {
        if (R < 0.1f) return;
        float u = Math.min(1f, pull);
        // This is a quadratic ease-out: pull 0.5 gives 0.75 of R, and pull 1 or more gives R. A
        // negative pull yields a negative radius, which the check below rejects.
        float ease = 1f - (1f - u) * (1f - u);
        float rr = R * ease;
        if (rr < 0.1f) return;
        final int skyC = 0xFFFFFF, cool = 0xE8F0FF;
        // inner sphere
        g.push().rotY(t * 0.002f).rotX(0.3f);
        g.ellipsoid(39, Geo.v(0, 0, 0), rr, rr, rr, 28, 48, 0, 0, 1, 1, Geo.argb(1f, skyC), true);
        g.pop();
        // faint boundary shell just outside the sphere
        g.ellipsoid(34, Geo.v(0, 0, 0), rr * 1.01f, rr * 1.01f, rr * 1.01f, 20, 36, 0, 0, 1, 1, Geo.argb(0.08f, 0xBFD8FF), true);
        // 4 tilted bands rotating slowly in alternating directions
        for (int i = 0; i < 4; i++) {
            g.push().rotZ(0.35f + i * 0.8f).rotX(i * 0.6f).rotY(t * 0.004f * (i % 2 == 0 ? 1 : -1));
            float r = rr * (0.35f + 0.13f * i);
            g.annulus(40, r * 0.96f, r * 1.04f, 72, 10f, t * (0.01f + 0.004f * i), Geo.argb(0.85f, i % 2 == 0 ? 0xDDEBFF : 0xC8B0FF));
            g.pop();
        }
        // 40 radial streaks drifting inward and fading in and out
        Random rnd = new Random(4242);
        for (int i = 0; i < 40; i++) {
            Vector3f dir = Geo.v(rnd.nextGaussian(), rnd.nextGaussian() * 0.6f, rnd.nextGaussian()).normalize();
            float fr = frac(t * (0.012f + rnd.nextFloat() * 0.01f) + rnd.nextFloat());
            // A streak's head moves from 0.95 to 0.15 of rr. Its tail trails 0.12 rr behind but
            // never comes closer than 0.05 rr to the center.
            float r0 = rr * (0.95f - 0.80f * fr), r1 = Math.max(rr * 0.05f, r0 - rr * 0.12f);
            g.crossRibbon(34, new Vector3f[]{new Vector3f(dir).mul(r0), new Vector3f(dir).mul(r1)},
                    new float[]{rr * 0.004f, rr * 0.0015f}, AwGeo.perp(dir), 0, 1, 0, 1,
                    Geo.argb(0.7f * (float) Math.sin(Math.PI * fr), cool));
        }
    }
}
