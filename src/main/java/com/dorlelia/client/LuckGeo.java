/*
 * Builds 3D geometry for three luck-themed props (a slot machine, a roulette wheel and a shower of
 * falling coins) by emitting quads, ellipsoids, tubes, ribbons and annuli into a Geo. draw picks
 * the builder from a kind code and reads its parameters from the double array. Kinds it does not
 * handle go to CasinoGeo.draw. The slot and roulette builders bracket their transforms with
 * matched push and pop calls, and they return before any push when the scale or radius is tiny.
 */
package com.dorlelia.client;

import java.util.Random;

import org.joml.Vector3f;

/** Slot machine, roulette wheel and coin rain geometry. */
public final class LuckGeo {
    private LuckGeo() {}

    /**
     * Kind codes handled here; draw passes any other value on to CasinoGeo.draw.
     */
    public static final int SLOT = 34, ROULETTE = 35, COINRAIN = 36;

    static final int GOLD = 0xFFD24A, GOLD_D = 0xB07A18;

    /**
     * Returns true for the three local kinds, otherwise CasinoGeo's result; color and mark are
     * only forwarded. Slot reads a[3..8] as scale, yaw, three reel rolls and spin intensity;
     * roulette reads a[3..6] as radius, yaw, ball angle and winning pocket (truncated to int);
     * coin rain reads a[3..5] as spread, height and count. la serves as the time value.
     */
    public static boolean draw(Geo g, int kind, int color, int mark, double[] a, float la) {
        switch (kind) {
            case SLOT -> slot(g, (float) a[3], (float) a[4], (float) a[5], (float) a[6], (float) a[7], (float) a[8], la);
            case ROULETTE -> roulette(g, (float) a[3], (float) a[4], (float) a[5], (int) a[6], la);
            case COINRAIN -> coinRain(g, (float) a[3], (float) a[4], (int) a[5], la);
            default -> { return CasinoGeo.draw(g, kind, color, mark, a, la); }
        }
        return true;
    }

    // ---------------- helpers --------------------------------------
    static void box(Geo g, Vector3f lo, Vector3f hi, int col) {
        // Corners 0-3 are the lo-z face and 4-7 the hi-z face, each ordered (lo,lo), (hi,lo),
        // (hi,hi), (lo,hi) in x and y.
        Vector3f[] p = {
                Geo.v(lo.x, lo.y, lo.z), Geo.v(hi.x, lo.y, lo.z), Geo.v(hi.x, hi.y, lo.z), Geo.v(lo.x, hi.y, lo.z),
                Geo.v(lo.x, lo.y, hi.z), Geo.v(hi.x, lo.y, hi.z), Geo.v(hi.x, hi.y, hi.z), Geo.v(lo.x, hi.y, hi.z)};
        // Front, back, left, right, top and bottom faces, each listing its corners so its winding
        // faces outward; the quads pass false as their last flag, unlike the display panel.
        int[][] faces = {{0,1,2,3},{5,4,7,6},{4,0,3,7},{1,5,6,2},{3,2,6,7},{4,5,1,0}};
        for (int[] f : faces)
            g.quad(22, p[f[0]], p[f[1]], p[f[2]], p[f[3]], 0, 0, 1, 1, Geo.argb(1f, col), false);
    }

    // ---------------- slot machine ---------------------------------
    // s = scale, ang = yaw, r0..r2 = roll angle per reel, spin = spin intensity, t = time
    static void slot(Geo g, float s, float ang, float r0, float r1, float r2, float spin, float t) {
        // Returns before push, so a skipped machine leaves the transform stack untouched.
        if (s < 0.05f) return;
        g.push().rotY(ang).scale(s);
        // body
        box(g, Geo.v(-0.5, -0.32, -0.12), Geo.v(0.5, -0.26, 0.12), GOLD);   // bottom trim
        box(g, Geo.v(-0.5, 0.26, -0.12), Geo.v(0.5, 0.32, 0.12), GOLD);     // top trim
        box(g, Geo.v(-0.5, -0.32, -0.12), Geo.v(-0.44, 0.32, 0.12), GOLD);
        box(g, Geo.v(0.44, -0.32, -0.12), Geo.v(0.5, 0.32, 0.12), GOLD);
        g.quad(25, Geo.v(-0.44, -0.26, -0.10), Geo.v(0.44, -0.26, -0.10), Geo.v(0.44, 0.26, -0.10),
                Geo.v(-0.44, 0.26, -0.10), 0, 0, 1, 1, Geo.argb(1f, 0x6A0A12), true);  // display panel
        box(g, Geo.v(-0.5, 0.32, -0.10), Geo.v(0.5, 0.40, 0.10), GOLD_D);
        // bulb arc on top
        g.push().translate(0, 0.40f, 0);
        // Nine bulbs at b = 0..π in steps of π/8; x = -0.45·cos b puts bulb 0 at x=-0.45 and bulb
        // 8 at +0.45, and the arc peaks at y=0.22 with bulb 4.
        for (int i = 0; i < 9; i++) {
            double b = Math.PI * i / 8;
            Vector3f bp = Geo.v(Math.cos(b) * -0.45, Math.sin(b) * 0.22, 0.12);
            // While spinning, alternate bulbs light and the pattern flips each time int(t·0.8)
            // increments (t=5 gives 4, so even i are lit); when idle, every third bulb lights and
            // the pattern steps with int(t·0.25).
            boolean lit = spin > 0.01f ? (((int)(t * 0.8f) + i) % 2 == 0) : (((int) (t * 0.25f) + i) % 3 == 0);
            g.ellipsoid(34, bp, 0.035f, 0.035f, 0.035f, 5, 8, 0, 0, 1, 1, Geo.argb(lit ? 1f : 0.35f, lit ? 0xFFF6C0 : 0xC09040));
            if (lit && spin > 0.01f) CrystalGeo.sparkle(g, bp, 0.09f, 0.90f, 0xFFE890);
        }
        g.pop();
        // reels — curved drum faces showing a scrolling symbol texture
        float[] rolls = {r0, r1, r2};
        // Reel centres sit at x = -0.28, 0 and 0.28.
        for (int k = 0; k < 3; k++) {
            float cx = -0.28f + 0.28f * k;
            float radius = 0.20f, hw = 0.115f;
            double cz = 0.13;
            int segs = 10;
            for (int i = 0; i < segs; i++) {
                // The drum arc spans -1.05..1.05 rad in ten 0.21-rad strips; at f=0 the face
                // reaches z=0.13, and at the ends z ≈ 0.13 - 0.2·(1 - cos 1.05) ≈ 0.03, so it
                // curves back.
                double f0 = -1.05 + 2.1 * i / segs;
                double f1 = -1.05 + 2.1 * (i + 1) / segs;
                Vector3f a = Geo.v(cx - hw, Math.sin(f0) * radius, Math.cos(f0) * radius - radius + cz);
                Vector3f b2 = Geo.v(cx + hw, Math.sin(f0) * radius, Math.cos(f0) * radius - radius + cz);
                Vector3f c = Geo.v(cx + hw, Math.sin(f1) * radius, Math.cos(f1) * radius - radius + cz);
                Vector3f d = Geo.v(cx - hw, Math.sin(f1) * radius, Math.cos(f1) * radius - radius + cz);
                // v scrolls with the reel angle
                float v1 = (rolls[k] - (float) f1) / 6f + 1f / 12f;
                g.quad(44, d, c, b2, a, 0, (rolls[k] - (float) f0) / 6f + 1f / 12f, 1, v1, Geo.argb(1f, 0xFFFFFF), true);
            }
            // gold bars above and below the reel
            box(g, Geo.v(cx - hw - 0.02, 0.20, 0.10), Geo.v(cx + hw + 0.02, 0.22, 0.15), GOLD);
            box(g, Geo.v(cx - hw - 0.02, -0.22, 0.10), Geo.v(cx + hw + 0.02, -0.20, 0.15), GOLD);
        }
        // payline across the reels
        g.crossRibbon(34, new Vector3f[]{Geo.v(-0.44, 0, 0.16), Geo.v(0.44, 0, 0.16)}, new float[]{0.006f, 0.006f}, Geo.v(0, 0, 1), 0, 1, 0, 1, Geo.argb(0.8f, 0xFF3040));
        // spin glow
        if (spin > 0.01f) g.quad(34, Geo.v(-0.5, -0.32, 0.17), Geo.v(0.5, -0.32, 0.17), Geo.v(0.5, 0.42, 0.17),
                Geo.v(-0.5, 0.42, 0.17), 0, 0, 1, 1, Geo.argb(0.25f * spin * (0.6f + 0.4f * (float) Math.sin(t)), 0xFFE070), true);
        // crank handle
        g.tube(22, new Vector3f[]{Geo.v(0.5, 0, 0), Geo.v(0.6, 0, 0), Geo.v(0.6, 0.3, 0)}, new float[]{0.025f, 0.025f, 0.02f}, 6, 1, 0, Geo.v(0,0,1), Geo.argb(1,GOLD));
        g.ellipsoid(34, Geo.v(0.6, 0.33, 0), 0.05f, 0.05f, 0.05f, 6, 8, 0, 0, 1, 1, Geo.argb(1,0xFF2030));
        // After this pop the glow is no longer rotated or scaled, so its radii are multiplied by s
        // directly; alpha runs from 0.015 idle up to 0.115 at spin=1.
        g.pop();
        // soft glow around the machine, brighter while spinning
        g.ellipsoid(34, Geo.v(0, 0, 0), s * 0.75f, s * 0.5f, s * 0.4f, 10, 14, 0, 0, 1, 1, Geo.argb(0.015f + 0.10f * spin, 0xFFD060));
    }

    // ---------------- roulette -------------------------------------
    static void roulette(Geo g, float rad, float ang, float ballAng, int winnerSlot, float la) {
        // Returns before any push, keeping the stack balanced.
        if (rad < 0.05f) return;
        g.push().translate(0, 0.08f, 0);
        // felt table top
        float r = rad * 1.35f;
        g.quad(46, Geo.v(-r, -0.02, -r), Geo.v(r, -0.02, -r), Geo.v(r, -0.02, r), Geo.v(-r, -0.02, r),
                0, 0, 1, 1, Geo.argb(0.85f, 0xFFFFFF), true);
        // pocket wheel of 37 slots
        g.push().rotY(ang);
        int pockets = 37;
        // Each pocket spans 2π/37; pocket 0 is green, odd pockets red and even ones dark. The
        // winner gets a brighter colour and full alpha, and a winnerSlot outside 0..36 highlights
        // nothing.
        for (int i = 0; i < pockets; i++) {
            double a0 = 2 * Math.PI * i / pockets, a1 = 2 * Math.PI * (i + 1) / pockets;
            int col = i == 0 ? 0x18B040 : (i % 2 == 1 ? 0xD8202C : 0x141218);
            float alpha = i == winnerSlot ? 1f : 0.92f;
            if (i == winnerSlot) col = (i == 0) ? 0x60FF80 : (i % 2 == 1 ? 0xFF6070 : 0x8080A0);
            // Pockets fill the band from 0.5·rad to 0.92·rad.
            Vector3f inner0 = Geo.v(Math.cos(a0) * rad * 0.5, 0, Math.sin(a0) * rad * 0.5);
            Vector3f inner1 = Geo.v(Math.cos(a1) * rad * 0.5, 0, Math.sin(a1) * rad * 0.5);
            Vector3f outer1 = Geo.v(Math.cos(a1) * rad * 0.92, 0, Math.sin(a1) * rad * 0.92);
            Vector3f outer0 = Geo.v(Math.cos(a0) * rad * 0.92, 0, Math.sin(a0) * rad * 0.92);
            g.quad(34, inner0, inner1, outer1, outer0, 0, 0, 1, 1, Geo.argb(alpha, col), true);
            // gold dividers
            g.crossRibbon(34, new Vector3f[]{inner0, outer0}, new float[]{rad * 0.006f, rad * 0.006f}, Geo.v(0, 1, 0), 0, 1, 0, 1, Geo.argb(0.9f, GOLD));
        }
        // outer and inner rim rings
        g.annulus(34, rad * 0.92f, rad, 64, 1, 0, Geo.argb(1f, 0xE0A830));
        // The inner ring (0.44 to 0.5 rad) meets the pockets' inner edge, and the outer ring (0.92
        // to 1 rad) meets their outer edge.
        g.annulus(34, rad * 0.44f, rad * 0.5f, 48, 1, 0, Geo.argb(1f, 0xE0A830));
        // spindle
        g.tube(22, new Vector3f[]{Geo.v(0,0,0), Geo.v(0, rad * 0.12, 0), Geo.v(0, rad * 0.22, 0)}, new float[]{rad * 0.18f, rad * 0.08f, 0.01f}, 12, 1, 0, Geo.v(1,0,0), Geo.argb(1,GOLD));
        // Four spokes at 90° steps, at height 0.12·rad, reaching out to 0.35·rad.
        for (int i = 0; i < 4; i++) { double b = i * Math.PI / 2;
            g.tube(22, new Vector3f[]{Geo.v(0, rad * 0.12, 0), Geo.v(Math.cos(b) * rad * 0.35, rad * 0.12, Math.sin(b) * rad * 0.35)}, new float[]{rad * 0.02f, rad * 0.015f}, 6, 1, 0, Geo.v(0,1,0), Geo.argb(1, GOLD)); }
        // Popping the wheel yaw first means the ball's position follows ballAng alone, at 0.78·rad
        // inside the pocket band.
        g.pop();
        // ball orbiting
        Vector3f ball = Geo.v(Math.cos(ballAng) * rad * 0.78, rad * 0.04, Math.sin(ballAng) * rad * 0.78);
        g.ellipsoid(34, ball, rad * 0.04f, rad * 0.04f, rad * 0.04f, 8, 10, 0, 0, 1, 1, Geo.argb(1f, 0xFFFFFF));
        CrystalGeo.sparkle(g, ball, rad * 0.08f, 0.8f, 0xFFFFFF);
        g.pop();
    }

    // ---------------- coin storm -----------------------------------
    static void coinRain(Geo g, float spread, float height, int count, float t) {
        if (spread < 0.1f || count <= 0) return;
        // The fixed seed recreates the same coins every frame, so only t moves them; the number
        // and order of rnd calls per coin must stay unchanged, or every coin would shift.
        Random rnd = new Random(1234);
        // Coin half-size is 3% of spread clamped to 0.25..0.7; spread 10 gives 0.3, and spread 5
        // gives 0.25.
        float sz = Math.max(0.25f, Math.min(0.7f, spread * 0.03f));
        for (int i = 0; i < Math.min(count, 120); i++) {
            double ang = rnd.nextDouble() * Math.PI * 2;
            // The square root spreads coins evenly by area over the disc rather than bunching them
            // at the centre.
            double rr = Math.sqrt(rnd.nextDouble()) * spread;
            // Fall fraction wraps within 0..1, so each coin drops from height to 0 and then jumps
            // back to the top; speed 0.02 with phase 0.3 at t=50 gives 1.3 % 1 = 0.3, so y =
            // 0.7·height.
            float fall = ((t * (0.012f + rnd.nextFloat() * 0.01f)) + rnd.nextFloat()) % 1f;
            Vector3f base = Geo.v(Math.cos(ang) * rr, height * (1f - fall), Math.sin(ang) * rr);
            // Adding i offsets each coin's spin angle.
            float tilt = t * (0.2f + rnd.nextFloat() * 0.2f) + i;
            // coin as an upright quad spinning about the vertical axis
            Vector3f px = Geo.v(Math.cos(tilt), 0, Math.sin(tilt));
            Vector3f py = Geo.v(0, 1, 0);
            // Corners are base ± px·sz ± py·sz, a 2·sz square; the v coordinate runs from 1 at the
            // bottom to 0 at the top.
            g.quad(45, new Vector3f(base).sub(new Vector3f(px).mul(sz)).sub(new Vector3f(py).mul(sz)),
                       new Vector3f(base).add(new Vector3f(px).mul(sz)).sub(new Vector3f(py).mul(sz)),
                       new Vector3f(base).add(new Vector3f(px).mul(sz)).add(new Vector3f(py).mul(sz)),
                       new Vector3f(base).sub(new Vector3f(px).mul(sz)).add(new Vector3f(py).mul(sz)),
                       0, 1, 1, 0, Geo.argb(1f, 0xFFFFFF), true);
            // Sparkles appear only when twinkle exceeds 0.2, and the twinkle value sets their
            // intensity.
            if (CrystalGeo.twinkle(t, i) > 0.2f)
                CrystalGeo.sparkle(g, base, sz * 1.4f, CrystalGeo.twinkle(t, i), 0xFFF0A0);
        }
    }
}
