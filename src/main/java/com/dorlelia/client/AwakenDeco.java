/*
 * Draws the animated decoration shown around an awakened body for each supported fruit id, in the
 * body's local space with the feet at the origin and y pointing up. draw is the single entry
 * point: it derives a size factor, a ring radius and a point behind the body from the height,
 * scale and yaw, then dispatches on the id to one private-in-practice routine per effect. Every
 * routine takes the animation time t and recomputes all positions from it, so nothing is stored
 * between frames. Every push on the Geo matrix stack is matched by a pop inside the same routine,
 * so the routines can run in any order.
 */
package com.dorlelia.client;

import java.util.Random;

import org.joml.Vector3f;

public final class AwakenDeco {

    private AwakenDeco() {}

    /**
     * Returns the point at angle a (radians) on a horizontal circle of radius r around the y axis,
     * raised to height y; for example a = 0, r = 1, y = 2 gives (1, 2, 0), and a = PI/2 gives (0,
     * 2, 1).
     */
    static Vector3f orbit(double a, float r, float y) {
        return Geo.v(Math.cos(a) * r, y, Math.sin(a) * r);
    }

    /**
     * Whether the given fruit id has an awakening decoration.
     */
    public static boolean has(int id) {
        // These ids must match the cases in draw exactly; ids not listed here (for example 6, 13,
        // 14, 15, 21, 23) fall to draw's empty default and would draw nothing.
        return switch (id) {
            case 0, 1, 2, 3, 4, 5, 7, 8, 9, 10, 11, 12,
                16, 17, 18, 19, 20, 22, 24, 25, 26 -> true;
            default -> false;
        };
    }

    /**
     * Draws the awakening decoration for the given fruit id around the body.
     */
    public static void draw(Geo g, int id, float t, float h, float scale, float yaw) {
        // s rescales sizes to the body, equal to 1 for a height of 1.8 and 2 for a height of 3.6.
        float s = h / 1.8f;
        // sc becomes the ring radius (rad) in the routines; the floor keeps small scales from
        // shrinking it, e.g. scale 0.5 gives 1.0 while scale 0.3 gives 0.82, which is raised to
        // 0.95.
        float sc = Math.max(0.95f, scale * 0.9f + 0.55f);
        // emblem anchor shared by several fruits: behind the body, high up
        double yawR = Math.toRadians(yaw);
        // side lies in the XZ plane at right angles to the yaw; with yaw 0 it is (0, 0, 1), so
        // back is (0, 0, -1) and, for h = 1.8, emb is (0, 1.296, -0.42).
        Vector3f side = Geo.v(-Math.sin(yawR), 0, Math.cos(yawR));
        // The copy keeps side intact, since the JOML mul call changes the vector it is called on.
        Vector3f back = new Vector3f(side).mul(-1);
        Vector3f emb = new Vector3f(back).mul(0.42f * s).add(0, h * 0.72f, 0);
        switch (id) {
            case 0 -> quake(g, t, h, s, sc);
            case 1 -> ice(g, t, h, s, sc);
            case 2 -> magma(g, t, h, s, sc, emb, back);
            case 3 -> lightning(g, t, h, s, emb, back);
            case 4 -> dark(g, t, h, s, emb);
            case 5 -> flame(g, t, h, s, sc, emb, back);
            case 7 -> gravity(g, t, h, s, sc);
            case 8 -> strings(g, t, h, s);
            case 9 -> room(g, t, h, s, sc);
            case 10 -> light(g, t, h, s, sc, emb, back);
            case 11 -> sand(g, t, h, s, sc);
            case 12 -> paws(g, t, h, s, sc);
            case 16 -> venom(g, t, h, s, sc);
            case 17 -> soul(g, t, h, s, sc);
            case 18 -> mochi(g, t, h, s);
            case 19 -> shadow(g, t, h, s, sc);
            case 20 -> haki(g, t, h, s, sc);
            case 22 -> limitless(g, t, h, s, sc);
            case 24 -> luck(g, t, h, s, sc);
            case 25 -> serious(g, t, h, s, sc);
            case 26 -> cosmic(g, t, h, s, sc, emb, back);
            default -> {}
        }
    }

    static void quake(Geo g, float t, float h, float s, float rad) {
        // glowing quake bubbles orbiting, cracking inside
        for (int i = 0; i < 3; i++) {
            // Offsets of 2.094 rad (about 2PI/3) space the three bubbles evenly; odd bubbles sit
            // at 0.60h and even ones at 0.45h, each bobbing by 0.1.
            Vector3f c = orbit(t * 0.035 + i * 2.094, rad * 1.05f,
                h * (0.45f + 0.15f * (i % 2)) + (float) Math.sin(t * 0.07f + i) * 0.1f);
            float cr = 0.22f * s;
            g.ellipsoid(34, c, cr, cr, cr, 10, 14, 0, 0, 1, 1, Geo.argb(0.32f, 0xF4F8FF));
            g.ellipsoid(34, c, cr * 1.35f, cr * 1.35f, cr * 1.35f, 8, 12,
                0, 0, 1, 1, Geo.argb(0.08f, 0xC8E0FF));
            // 4 lightning crackles inside each bubble
            Random cr2 = new Random(i * 31L + (long) (t / 6f));
            for (int k2 = 0; k2 < 4; k2++) {
                // Three Gaussian draws normalised give a random direction, and scaling by cr puts
                // the bolt end on the bubble surface; the bolt starts at 20% of that vector.
                Vector3f d = Geo.v(cr2.nextGaussian(), cr2.nextGaussian(), cr2.nextGaussian())
                    .normalize().mul(cr);
                FxDraw.bolt(g, new Vector3f(c).add(new Vector3f(d).mul(0.2f)),
                    new Vector3f(c).add(d), cr * 0.06f, cr2.nextLong(), -1, 1);
            }
        }
        // orbiting rock chunks
        for (int i = 0; i < 5; i++) {
            // A negative time term makes the five rocks (1.256 rad, about 2PI/5, apart) circle
            // against the bubbles; odd rocks orbit 25% farther out and are 40% larger.
            Vector3f c = orbit(-t * 0.02 + i * 1.256, rad * (0.8f + 0.25f * (i % 2)),
                0.25f * s + (float) Math.sin(t * 0.05f + i * 1.3f) * 0.12f * s);
            g.push().translate(c).rotY(t * 0.03f + i).rotX(t * 0.02f + i);
            g.blob(25, Geo.v(0, 0, 0), 0.11f * s * (1 + (i % 2) * 0.4f),
                0.30f, i * 5 + 2, 5, 7, 1, 0, 1, Geo.argb(1f, i % 2 == 0 ? 0x8A7A6C : 0x6E6258));
            g.pop();
        }
        // ground shockwave ring loop
        float ph = (t * 0.025f) % 1f;
        g.push().translate(0, 0.04f, 0);
        g.annulus(32, rad * (0.3f + 2.2f * ph), rad * (0.42f + 2.2f * ph),
            48, 4, t * 0.02f, Geo.argb(0.6f * (1 - ph), 0xFFFFFF));
        g.pop();
    }

    static void ice(Geo g, float t, float h, float s, float rad) {
        // crystal lances orbit, spin + sparkle
        int n = 9;
        for (int i = 0; i < n; i++) {
            double a = t * 0.025 + i * Math.PI * 2 / n;
            // The -0.25 y component tips each lance slightly downward as it points outward; the
            // vector is normalised so len alone sets the length.
            Vector3f dir = Geo.v(Math.cos(a), -0.25, Math.sin(a)).normalize();
            Vector3f base = orbit(a, rad * 0.85f, h * 0.62f + (float) Math.sin(t * 0.06f + i) * 0.05f);
            // Lance lengths alternate between 0.55s and 0.38s by index parity.
            float len = (i % 2 == 0 ? 0.55f : 0.38f) * s;
            // crystal spear: six-sided prism tapering to a point
            Vector3f tipP = new Vector3f(base).add(new Vector3f(dir).mul(len));
            g.limb(23, new Vector3f[]{base, tipP},
                new float[]{0.07f * s, 0.004f}, 6, 1f, Geo.argb(0.85f, 0xFFFFFF));
            // sparkle at the tip on some
            if (CrystalGeo.twinkle(t, i * 3) > 0.3f)
                CrystalGeo.sparkle(g, new Vector3f(base).add(new Vector3f(dir).mul(len)),
                    0.12f * s, CrystalGeo.twinkle(t, i * 3), 0xE8FCFF);
        }
        // falling snow motes
        for (int i = 0; i < 12; i++) {
            // Each mote falls from 1.2h to the ground over one ph cycle; the sin(PI * ph)
            // brightness is zero at both ends, so it fades in and out instead of popping.
            float ph = (t * 0.006f + i * 0.083f) % 1f;
            // The (i * 37) % 10 term spreads radii without randomness, e.g. i = 1 gives 7, so the
            // radius is rad * (0.4 + 0.42) = 0.82 rad.
            Vector3f m = orbit(i * 2.4 + t * 0.01, rad * (0.4f + 0.6f * ((i * 37) % 10) / 10f),
                h * (1.2f - 1.2f * ph));
            CrystalGeo.sparkle(g, m, 0.05f * s, 0.8f * (float) Math.sin(Math.PI * ph), 0xFFFFFF);
        }
        // ice ring under the feet
        g.push().translate(0, 0.05f, 0).rotY(t * 0.01f);
        g.annulus(18, 0.2f * s, rad * 1.5f, 40, 3, t * 0.01f,
            Geo.argb(0.35f, 0xE8F8FF));
        g.annulus(34, rad * 1.2f, rad * 1.45f, 40, 1, 0,
            Geo.argb(0.15f, 0xA8E8FF));
        g.pop();
    }

    static void magma(Geo g, float t, float h, float s, float rad, Vector3f emb, Vector3f back) {
        // four orbiting molten rocks + ember-core halo
        g.push().translate(emb);
        AwGeo.halo(g, 0.50f * s, back, t * 0.02f, 0, 1, t);
        g.pop();
        for (int i = 0; i < 4; i++) {
            // Four rocks 1.57 rad (about PI/2) apart, each one 0.15h higher than the last, from
            // 0.30h up to 0.75h.
            Vector3f hd = orbit(t * 0.03 + i * 1.57, rad, h * (0.30f + 0.15f * i)
                + (float) Math.sin(t * 0.08f + i) * 0.1f);
            // molten rock blob with a soft glow
            g.blob(20, hd, 0.13f * s, 0.35f, i * 9 + 1, 6, 8, 1, 0, 1,
                Geo.argb(1f, 0xFFFFFF));
            g.ellipsoid(34, hd, 0.2f * s, 0.2f * s, 0.2f * s, 6, 9,
                0, 0, 1, 1, Geo.argb(0.18f, 0xFF6A10));
            // dripping ember drops breaking off and falling
            for (int k2 = 0; k2 < 3; k2++) {
                // Three drops per rock, offset by a third of a cycle; as f goes from 0 to 1 a drop
                // falls 0.9s and its size and alpha shrink to zero, so resetting to the rock is
                // not visible.
                float f = (t * 0.04f + k2 * 0.33f + i * 0.21f) % 1f;
                g.ellipsoid(34, new Vector3f(hd).add(0, -f * 0.9f * s, 0),
                    0.035f * s * (1 - f), 0.06f * s * (1 - f), 0.035f * s * (1 - f), 4, 6,
                    0, 0, 1, 1, Geo.argb(0.9f * (1 - f), 0xFF8A20));
            }
        }
    }

    static void lightning(Geo g, float t, float h, float s, Vector3f emb, Vector3f back) {
        // storm core behind the body
        g.push().translate(new Vector3f(emb).add(0, 0.1f * s, 0));
        AwGeo.halo(g, 0.62f * s, back, t * 0.01f, 1, 14, t);
        g.pop();
        // jagged bolts between live points (seeded per 2-tick so they flicker)
        Random br = new Random((long) (t / 2f) * 13L);
        for (int i = 0; i < 3; i++) {
            // Bolt starts stay near the body axis (0.35 spread) at a uniform height between 0 and
            // h, and each end is a Gaussian offset scaled by s.
            Vector3f a = Geo.v(br.nextGaussian() * 0.35, br.nextDouble() * h,
                br.nextGaussian() * 0.35);
            Vector3f b = new Vector3f(a).add(Geo.v(br.nextGaussian() * 0.5,
                br.nextGaussian() * 0.5, br.nextGaussian() * 0.5).mul(s));
            FxDraw.bolt(g, a, b, 0.025f * s, br.nextLong(), 0xFFCFF2FF, 1);
        }
    }

    static void dark(Geo g, float t, float h, float s, Vector3f emb) {
        // dark core above the emblem point
        Vector3f c = new Vector3f(emb).add(0, 0.35f * s, 0);
        float r = 0.2f * s;
        g.ellipsoid(25, c, r, r, r, 10, 14, 0, 0, 1, 1,
            Geo.argb(1f, 0x050208));
        g.ellipsoid(34, c, r * 1.25f, r * 1.25f, r * 1.25f, 10, 14,
            0, 0, 1, 1, Geo.argb(0.35f, 0x6A20C0));
        // tilted spinning rings around it
        g.push().translate(c).rotX(0.4f).rotZ(0.25f).rotY(t * 0.08f);
        g.annulus(32, r * 1.4f, r * 3.2f, 48, 6, t * 0.06f,
            Geo.argb(0.7f, 0xA050FF));
        g.annulus(34, r * 1.3f, r * 1.5f, 48, 1, 0, Geo.argb(0.9f, 0xE0C0FF));
        g.pop();
        // dark tendrils spiralling up
        for (int i = 0; i < 5; i++) {
            // With steps - 1 as divisor u runs exactly from 0 to 1, so the tendril sweeps 2.2 rad
            // around the body, narrows from 0.7s to 0.4s in radius and tapers its width to 0.004
            // at the top.
            int steps = 8;
            Vector3f[] path = new Vector3f[steps];
            float[] widths = new float[steps];
            for (int k2 = 0; k2 < steps; k2++) {
                float u = (float) k2 / (steps - 1);
                path[k2] = orbit(i * 1.256 + u * 2.2 + t * 0.03, (0.7f - 0.3f * u) * s,
                    u * h * (0.7f + 0.06f * i));
                widths[k2] = 0.06f * s * (1 - u) + 0.004f;
            }
            g.crossRibbon(34, path, widths, Geo.v(0, 1, 0), 0, 1, 0, 1,
                Geo.argb(0.55f, 0x2A0A48));
        }
    }

    static void flame(Geo g, float t, float h, float s, float rad, Vector3f emb, Vector3f back) {
        // flame halo behind the body + rising embers
        g.push().translate(emb);
        AwGeo.halo(g, 0.55f * s, back, t * 0.03f, 2, 2, t);
        g.pop();
        for (int i = 0; i < 14; i++) {
            float ph = (t * 0.012f + i * 0.071f) % 1f;
            // ((i * 7) % 10) / 10 spreads radii between 0.5 rad and 0.95 rad; each ember rises to
            // 1.3h while shrinking to nothing.
            Vector3f p = orbit(i * 2.3 + t * 0.02, rad * (0.5f + 0.5f * ((i * 7) % 10) / 10f),
                ph * h * 1.3f);
            float eh = 0.04f * s * (1 - ph);
            // Embers use the first colour for the lower 40% of their rise and switch to the second
            // above it.
            g.ellipsoid(34, p, eh, eh * 1.6f, eh, 4, 6, 0, 0, 1, 1,
                Geo.argb(0.9f * (1 - ph), ph < 0.4f ? 0xFFE080 : 0xFF6A20));
        }
    }

    static void gravity(Geo g, float t, float h, float s, float rad) {
        // planet rings offset in different planes, with orbiting mini planets
        for (int i = 0; i < 4; i++) {
            // Each ring is turned 1.57 rad further about y and tilted 0.2 rad more about x, so the
            // four rings lie in different planes around mid height.
            g.push().translate(0, h * 0.5f, 0).rotY(i * 1.57f).rotX(0.5f + 0.2f * i);
            // The planet's orbit radius equals the ring's centre radius, so it rides on its
            // 0.02-wide ring; y = 0 here is within the tilted frame.
            Vector3f mp = orbit(t * (0.04 + 0.01 * i), rad * (1.05f + 0.1f * i), 0);
            g.annulus(34, rad * (1.05f + 0.1f * i) - 0.01f,
                rad * (1.05f + 0.1f * i) + 0.01f, 48, 1, 0, Geo.argb(0.35f, 0xA080FF));
            g.push().translate(mp).rotY(t * 0.05f + i).rotZ(t * 0.04f);
            g.blob(25, Geo.v(0, 0, 0), 0.12f * s, 0.35f, i * 11 + 4, 5, 7,
                1, 0, 1, Geo.argb(1f, 0x5E5470));
            g.ellipsoid(34, Geo.v(0, 0, 0), 0.2f * s, 0.2f * s, 0.2f * s,
                6, 9, 0, 0, 1, 1, Geo.argb(0.15f, 0x8A6BFF));
            g.pop();
            // Two pops undo the planet transform and then the ring transform, restoring the stack
            // for the next ring.
            g.pop();
        }
        // wavy gravity shell
        g.push().translate(0, h * 0.15f, 0).rotX((float) Math.sin(t * 0.01f) * 0.2f);
        g.annulus(32, rad * 1.3f, rad * 1.6f, 56, 6, -t * 0.02f,
            Geo.argb(0.55f, 0x8A6BFF));
        g.pop();
    }

    static void strings(Geo g, float t, float h, float s) {
        // ten strings rising from shoulder height into the sky, gently waving
        for (int i = 0; i < 10; i++) {
            // 0.628 rad (about 2PI/10) spaces the ten strings; p1's extra sine term makes the
            // middle sway separately from the ends.
            double a0 = i * 0.628 + Math.sin(t * 0.02 + i) * 0.1;
            Vector3f p0 = orbit(a0, 0.3f * s, h * 0.75f);
            Vector3f p1 = orbit(a0 + Math.sin(t * 0.03 + i) * 0.1, 1.2f * s, h + 2.2f * s);
            // The end point is 7s above the head and 2.6s out, so the strings fan outward as they
            // rise.
            Vector3f p2 = orbit(a0, 2.6f * s, h + 7.0f * s);
            float w = 0.012f * s;
            g.crossRibbon(34, new Vector3f[]{p0, p1, p2},
                new float[]{w, 0.01f * s, 0.004f}, Geo.v(0, 1, 0), 0, 1, 0, 1,
                Geo.argb(0.7f, i % 3 == 0 ? 0xFFFFFF : 0xFFB0D8));
        }
        // a web of spokes and rings on the ground (XZ plane)
        g.push().translate(0, 0.03f, 0).rotY(t * 0.004f);
        for (int i = 0; i < 8; i++) {
            // Eight spokes PI/4 apart from 0.25s to 2.1s; the three rings below sit at 0.6s, 1.2s
            // and 1.8s.
            double a = i * Math.PI / 4;
            g.crossRibbon(34, new Vector3f[]{
                    orbit(a, 0.25f * s, 0), orbit(a, 2.1f * s, 0)},
                new float[]{0.01f * s, 0.01f * s}, Geo.v(0, 1, 0), 0, 1, 0, 1,
                Geo.argb(0.55f, 0xFF9AC8));
        }
        for (int i = 1; i <= 3; i++)
            g.annulus(34, 0.6f * i * s, 0.6f * i * s + 0.02f, 8, 1, 0,
                Geo.argb(0.5f, 0xFF9AC8));
        g.pop();
    }

    static void room(Geo g, float t, float h, float s, float rad) {
        // operation dome with spherical grid rings
        Vector3f c = Geo.v(0, h * 0.5f, 0);
        // The dome radius is 1.25 rad, centred at half height.
        float r = rad * 1.25f;
        g.ellipsoid(34, c, r, r, r, 14, 20, 0, 0, 1, 1,
            Geo.argb(0.07f, 0x66E0FF));
        for (int i = 0; i < 3; i++) {
            // Three rings through the dome centre, each turned and tilted differently, slowly
            // rotating with t.
            g.push().translate(c).rotY(t * 0.02f + i * 1.05f).rotX(1.2f + i * 0.6f);
            g.annulus(34, r - 0.012f, r + 0.012f, 64, 1, 0,
                Geo.argb(0.8f, 0xA8F0FF));
            g.pop();
        }
        // translucent cubes drifting inside the dome
        for (int i = 0; i < 4; i++) {
            Vector3f p = orbit(-t * 0.03 + i * 1.57, r * 0.75f, h * (0.3f + 0.18f * i));
            float cs = 0.09f * s;
            g.push().translate(p).rotY(t * 0.05f + i).rotX(t * 0.04f);
            // The eight corners of a cube with half-size cs centred on the local origin.
            Vector3f[] v = {
                Geo.v(-cs, -cs, -cs), Geo.v(cs, -cs, -cs), Geo.v(cs, cs, -cs), Geo.v(-cs, cs, -cs),
                Geo.v(-cs, -cs, cs), Geo.v(cs, -cs, cs), Geo.v(cs, cs, cs), Geo.v(-cs, cs, cs)};
            // Each row is one face as four indices into v, covering all six faces.
            for (int[] q2 : new int[][]{{0, 1, 2, 3}, {5, 4, 7, 6}, {4, 0, 3, 7},
                    {1, 5, 6, 2}, {3, 2, 6, 7}, {4, 5, 1, 0}})
                g.quad(34, v[q2[0]], v[q2[1]], v[q2[2]], v[q2[3]], 0, 0, 1, 1,
                    Geo.argb(0.3f, 0x66E0FF), true);
            g.pop();
        }
    }

    static void light(Geo g, float t, float h, float s, float rad, Vector3f emb, Vector3f back) {
        // bright core behind the body + eight orbiting light beads
        g.push().translate(new Vector3f(emb).add(0, 0.3f * s, 0));
        AwGeo.halo(g, 0.42f * s, back, t * 0.015f, 0, 10, t);
        g.pop();
        for (int i = 0; i < 8; i++) {
            // Eight beads 0.785 rad (about PI/4) apart, bobbing 0.25s around 0.55h.
            Vector3f tip = orbit(t * 0.06 + i * 0.785, rad * 0.95f,
                h * 0.55f + (float) Math.sin(t * 0.09f + i * 0.8f) * 0.25f * s);
            // light bead + soft flare
            g.ellipsoid(34, tip, 0.06f * s, 0.06f * s, 0.06f * s, 6, 8,
                0, 0, 1, 1, Geo.argb(1f, 0xFFFFFF));
            g.ellipsoid(34, tip, 0.14f * s, 0.14f * s, 0.14f * s, 6, 8,
                0, 0, 1, 1, Geo.argb(0.25f, 0xFFE680));
            if (CrystalGeo.twinkle(t, i + 20) > 0.3f)
                CrystalGeo.sparkle(g, tip, 0.18f * s, CrystalGeo.twinkle(t, i + 20),
                    0xFFF6C0);
        }
    }

    static void sand(Geo g, float t, float h, float s, float rad) {
        // two swirling sand rings...
        for (int i = 0; i < 2; i++) {
            // The lower ring at 0.30h tilts one way and spins forward, the upper at 0.62h tilts
            // the other way and spins backward.
            g.push().translate(0, h * (0.3f + 0.32f * i), 0).rotX(0.12f * (i == 0 ? 1 : -1))
                .rotY(t * (i == 0 ? 0.08f : -0.06f));
            g.annulus(18, rad * 0.7f, rad * 1.15f, 40, 4,
                t * 0.04f, Geo.argb(0.55f, 0xE8CC90));
            g.pop();
        }
        // ...grain motes streaming between them
        Random sr = new Random(5L);
        for (int i = 0; i < 18; i++) {
            double a = t * (0.07 + sr.nextDouble() * 0.05) + i * 0.35;
            g.ellipsoid(25, orbit(a, rad * (0.7f + 0.5f * sr.nextFloat()),
                    h * sr.nextFloat()), 0.03f * s, 0.03f * s, 0.03f * s, 3, 4,
                0, 0, 1, 1, Geo.argb(1f, 0xE2C48A));
        }
        // sand ring spinning on the ground
        g.push().translate(0, 0.04f, 0).rotY(t * 0.05f);
        g.annulus(18, 0.2f * s, rad * 1.4f, 40, 3, t * 0.03f,
            Geo.argb(0.35f, 0xD8B878));
        g.pop();
    }

    static void paws(Geo g, float t, float h, float s, float rad) {
        // ghost paws stamped in a trail around/above the body (rising + fading)
        for (int i = 0; i < 6; i++) {
            // The i / 6 offsets keep the six paws at different stages; over one cycle a paw turns
            // 3 rad further, moves from 0.9 rad to 1.2 rad out and climbs from 0.1h to 1.2h.
            float ph = (t * 0.006f + i / 6f) % 1f;
            double a = i * 1.047 + ph * 3;
            Vector3f pp = orbit(a, rad * (0.9f + 0.3f * ph), h * (0.1f + 1.1f * ph));
            // The paw faces outward from the axis, tipped slightly up.
            Vector3f n = Geo.v(Math.cos(a), 0.2, Math.sin(a)).normalize();
            g.push().translate(pp);
            // Size follows sin(PI * ph), so a paw is smallest (35%) at the start and end of its
            // climb and full size halfway.
            ShapeGeo.paw(g, n, 0.34f * s * (0.35f + 0.65f * (float) Math.sin(Math.PI * ph)),
                -1, -1, t + i * 10);
            g.pop();
        }
    }

    static void venom(Geo g, float t, float h, float s, float rad) {
        // rising miasma spores, dripping fangs overhead and a venom pool
        for (int i = 0; i < 12; i++) {
            float ph = (t * 0.008f + i * 0.083f) % 1f;
            Vector3f p = orbit(i * 2.1 + t * 0.015,
                rad * (0.6f + 0.4f * ((i * 3) % 7) / 7f), ph * h * 1.1f);
            float s2 = 0.07f * s * (0.6f + 0.4f * (float) Math.sin(Math.PI * ph));
            g.ellipsoid(31, p, s2, s2, s2, 6, 8, 0, t * 0.01f, 1, t * 0.01f + 1,
                Geo.argb(0.75f * (1 - ph * 0.6f), 0xFFFFFF));
        }
        for (int i = 0; i < 6; i++) {
            double a = i * 1.047 + t * 0.02;
            // Six fangs 1.047 rad (about PI/3) apart circle above the head; each points 0.28s down
            // and 0.12s outward along its own angle.
            Vector3f base = orbit(a, 0.32f * s, h + 0.25f * s);
            g.limb(31, new Vector3f[]{base,
                    new Vector3f(base).add(0, -0.28f * s, 0).add(orbit(a, 0.12f * s, 0))},
                new float[]{0.05f * s, 0.005f}, 5, 1f, Geo.argb(0.95f, 0xFFFFFF));
            float ph = (t * 0.03f + i * 0.17f) % 1f;
            // Each drop starts just below its fang tip and falls up to a further 0.8h, fading out
            // by the end of its cycle.
            g.ellipsoid(31, new Vector3f(base).add(orbit(a, 0.12f * s, -0.3f * s - ph * h * 0.8f)),
                0.025f * s, 0.04f * s, 0.025f * s, 4, 6, 0, 0, 1, 1,
                Geo.argb(0.9f * (1 - ph), 0xFFFFFF));
        }
        g.push().translate(0, 0.03f, 0).rotY(t * 0.01f);
        g.annulus(34, 0, rad * 1.1f, 32, 1, 0, Geo.argb(0.3f, 0x8A20C0));
        g.pop();
    }

    static void soul(Geo g, float t, float h, float s, float rad) {
        // haloed sun-core wisp orbiting at head height...
        double a = t * 0.03;
        Vector3f core = orbit(a, rad * 1.1f, h * 0.95f + (float) Math.sin(t * 0.07f) * 0.1f);
        g.ellipsoid(34, core, 0.13f * s, 0.13f * s, 0.13f * s, 8, 12,
            0, 0, 1, 1, Geo.argb(1f, 0xFFF0C0));
        g.ellipsoid(21, core, 0.2f * s, 0.2f * s, 0.2f * s, 8, 12,
            0, t * 0.03f, 1, t * 0.03f + 1, Geo.argb(0.9f, 0xFFFFFF));
        g.push().translate(core);
        // The halo axis is the core's outward direction from the body.
        AwGeo.halo(g, 0.26f * s, Geo.v(Math.cos(a), 0, Math.sin(a)), t * 0.05f, 0, 2, t);
        g.pop();
        // ...and a small cloud on the opposite side
        Vector3f m = orbit(a + Math.PI, rad * 1.1f, h * 0.95f + (float) Math.cos(t * 0.06f) * 0.1f);
        for (int i = 0; i < 5; i++) {
            Vector3f p = new Vector3f(m).add(Geo.v(Math.cos(i * 1.3) * 0.14,
                Math.sin(i * 2.1) * 0.05, Math.sin(i * 1.3) * 0.14).mul(s));
            float eh = (0.10f + 0.03f * (i % 3)) * s;
            g.ellipsoid(25, p, eh, eh * 0.8f, eh, 6, 8, 0, 0, 1, 1,
                Geo.argb(1f, i % 2 == 0 ? 0xF4F4FA : 0xD8DCE8));
        }
        // a bolt from the cloud now and then
        if (((int) (t / 3f)) % 5 == 0) {
            Random er = new Random((long) (t / 3f));
            FxDraw.bolt(g, new Vector3f(m).add(0, -0.08f * s, 0), new Vector3f(m).add(
                Geo.v(er.nextGaussian() * 0.15, -0.5, er.nextGaussian() * 0.15).mul(s)),
                0.02f * s, er.nextLong(), 0xFFFFF4A0, 1);
        }
    }

    static void mochi(Geo g, float t, float h, float s) {
        // halo above the head with sticky strands dripping below it
        g.push().translate(0, h * 0.8f + (float) Math.sin(t * 0.05f) * 0.04f, 0);
        AwGeo.halo(g, 0.5f * s, Geo.v(0, 1, 0), t * 0.01f, 0, 16, t);
        g.pop();
        for (int i = 0; i < 4; i++) {
            // Four strands 1.57 rad apart, offset by 0.4 rad.
            double a = i * 1.57 + 0.4;
            // Each strand grows to 0.5s long over one cycle, its tip thinning from 0.04s to 0.01,
            // then snaps back.
            float f = (t * 0.015f + i * 0.25f) % 1f;
            Vector3f fist = orbit(a, 0.5f * s, h * 0.8f - 0.1f * s);
            g.limb(25, new Vector3f[]{fist,
                    new Vector3f(fist).add(0, -f * 0.5f * s, 0)},
                new float[]{0.05f * s, 0.03f * s * (1 - f) + 0.01f}, 6, 1f,
                Geo.argb(1f, 0xF7F1E6));
        }
    }

    static void shadow(Geo g, float t, float h, float s, float rad) {
        // bat swarm gliding around the user
        for (int i = 0; i < 7; i++) {
            double a = t * (0.07 + 0.01 * (i % 3)) + i * 0.9;
            Vector3f bp = orbit(a, rad * (0.9f + 0.2f * (i % 2)),
                h * (0.35f + 0.1f * (i % 4)) + (float) Math.sin(t * 0.2f + i) * 0.1f);
            // This is the tangent of the orbit at angle a; as a grows with t, it points the way
            // each bat is travelling.
            Vector3f fwd = Geo.v(-Math.sin(a), 0, Math.cos(a));
            g.push().translate(bp);
            ShapeGeo.bat(g, fwd, 0.45f * s, t + i * 5, i);
            g.pop();
        }
        // shadow pool on the ground
        g.push().translate(0, 0.03f, 0);
        g.annulus(34, 0, rad * 1.3f, 32, 1, 0, Geo.argb(0.55f, 0x0C0614));
        g.annulus(32, rad * 1.1f, rad * 1.35f, 40, 4, t * 0.02f,
            Geo.argb(0.4f, 0x6A2AB0));
        g.pop();
    }

    static void haki(Geo g, float t, float h, float s, float rad) {
        // black and red lightning races over the skin
        Random br = new Random((long) (t / 2f) * 17L);
        for (int i = 0; i < 4; i++) {
            Vector3f a = Geo.v(br.nextGaussian() * 0.3, br.nextDouble() * h,
                br.nextGaussian() * 0.3);
            Vector3f b = new Vector3f(a).add(Geo.v(br.nextGaussian() * 0.7,
                br.nextGaussian() * 0.5, br.nextGaussian() * 0.7).mul(s));
            FxDraw.bolt(g, a, b, 0.03f * s, br.nextLong(), i % 2 == 0 ? 0xFF14060A : 0xFFFF2038, 1);
        }
        // red shockwave
        float ph = (t * 0.03f) % 1f;
        g.push().translate(0, 0.04f, 0);
        g.annulus(32, rad * (0.4f + 1.8f * ph), rad * (0.55f + 1.8f * ph),
            48, 4, 0, Geo.argb(0.7f * (1 - ph), 0xFF1E2E));
        // dark ground disc
        g.annulus(34, 0, rad * 0.9f, 32, 1, 0, Geo.argb(0.4f, 0x200006));
        g.pop();
    }

    static void limitless(Geo g, float t, float h, float s, float rad) {
        // faint shell + two orbs orbiting in opposite directions
        g.ellipsoid(34, Geo.v(0, h * 0.55f, 0), rad * 1.15f, h * 0.62f,
            rad * 1.15f, 14, 20, 0, 0, 1, 1, Geo.argb(0.05f, 0xBFE8FF));
        // The orbs turn at equal speed in opposite directions and start PI apart, so they cross on
        // each half turn.
        Vector3f blue = orbit(t * 0.07, rad * 1.05f, h * 0.6f);
        Vector3f red = orbit(-t * 0.07 + Math.PI, rad * 1.05f, h * 0.5f);
        g.push().translate(blue);
        GojoGeo.blue(g, 0.38f * s, 1f, t);
        g.pop();
        g.push().translate(red);
        GojoGeo.red(g, 0.38f * s, 1f, t);
        g.pop();
        // faint comet trails lagging each orb
        for (int i = 1; i <= 6; i++) {
            float f = i / 7f;
            // Trail points lag each orb by i * 0.12 rad: behind for blue, which advances with t,
            // and ahead in angle for red, which moves backward; for i = 6, f is about 0.857, so
            // that point is 0.0086s in size.
            double a1 = t * 0.07 - i * 0.12;
            g.ellipsoid(34, orbit(a1, rad * 1.05f, h * 0.6f),
                0.06f * s * (1 - f), 0.06f * s * (1 - f), 0.06f * s * (1 - f), 4, 6,
                0, 0, 1, 1, Geo.argb(0.6f * (1 - f), 0x4AA8FF));
            double a2 = -t * 0.07 + Math.PI + i * 0.12;
            g.ellipsoid(34, orbit(a2, rad * 1.05f, h * 0.5f),
                0.06f * s * (1 - f), 0.06f * s * (1 - f), 0.06f * s * (1 - f), 4, 6,
                0, 0, 1, 1, Geo.argb(0.6f * (1 - f), 0xFF2A3A));
        }
    }

    static void luck(Geo g, float t, float h, float s, float rad) {
        // three playing cards orbiting at chest height, cycling through
        // their faces and tilting as they go
        for (int i = 0; i < 3; i++) {
            double a = t * 0.035 + i * 2.094;
            Vector3f cp = orbit(a, rad * 1.05f, h * 0.62f
                + (float) Math.sin(t * 0.06f + i) * 0.12f);
            g.push().translate(cp);
            CasinoGeo.card(g, 0.5f * s,
                1 + (i * 2 + (int) (t / 120f)) % 5,
                Geo.v(Math.cos(a), 0, Math.sin(a)), (float) Math.sin(t * 0.05f + i) * 0.3f,
                0.6f, t);
            g.pop();
        }
        // spinning coins orbiting the other way, lower down
        for (int i = 0; i < 4; i++) {
            // Four coins PI/2 apart turn against the cards, at about 0.30h.
            double a = -t * 0.05 + i * 1.57;
            Vector3f cp = orbit(a, rad * 0.85f, h * 0.30f
                + (float) Math.sin(t * 0.10f + i) * 0.10f);
            g.push().translate(cp);
            CasinoGeo.bigCoin(g, 0.1f * s, t * 0.2f + i, (float) a, t);
            g.pop();
        }
        // slowly turning table square under the feet
        float r2 = rad * 1.3f;
        g.push().translate(0, 0.04f, 0).rotY(t * 0.01f);
        g.quad(46, Geo.v(-r2, 0, r2), Geo.v(r2, 0, r2),
            Geo.v(r2, 0, -r2), Geo.v(-r2, 0, -r2), 0, 0, 1, 1,
            Geo.argb(0.8f, 0xFFFFFF), true);
        g.pop();
    }

    static void serious(Geo g, float t, float h, float s, float rad) {
        // ground cracks radiating from the feet + an expanding ring
        g.push().translate(0, 0.03f, 0);
        for (int i = 0; i < 6; i++) {
            // Each crack runs through three points at slightly different angles, so it bends; its
            // width tapers toward the outer end.
            double a = i * 1.047 + 0.3;
            Vector3f in = orbit(a, 0.15f * s, 0);
            Vector3f mid = orbit(a + 0.15, 0.7f * s, 0);
            Vector3f out = orbit(a - 0.1, 1.3f * s, 0);
            g.crossRibbon(34, new Vector3f[]{in, mid, out},
                new float[]{0.03f * s, 0.02f * s, 0.004f}, Geo.v(0, 1, 0), 0, 1, 0, 1,
                Geo.argb(0.55f, 0x2A2420));
        }
        // The expanding ring repeats every 50 time units, from 0.3 rad to 1.9 rad at the inner
        // edge.
        float ph = (t * 0.02f) % 1f;
        g.annulus(18, rad * (0.3f + 1.6f * ph), rad * (0.5f + 1.6f * ph),
            40, 3, t * 0.02f, Geo.argb(0.45f * (1 - ph), 0xE8E0D0));
        g.pop();
        // thin rising strokes around the body
        for (int i = 0; i < 6; i++) {
            float f = (t * 0.01f + i / 6f) % 1f;
            double a = i * 1.047 + t * 0.01;
            Vector3f lp = orbit(a, rad * 0.8f, f * h * 1.2f);
            // Widths run from 0.004 at the bottom to 0.03s at the top, and alpha sin(PI * f) fades
            // each stroke in and out as it climbs.
            g.crossRibbon(18, new Vector3f[]{lp,
                    new Vector3f(lp).add(0, 0.5f * s, 0)},
                new float[]{0.004f, 0.03f * s}, orbit(i * 1.047, 1f, 0), 0, 1, 0, 1,
                Geo.argb(0.35f * (float) Math.sin(Math.PI * f), 0xFFFFFF));
        }
        // scattered impact shatters, each at a new random spot per cycle,
        // fading out in the last part of the cycle
        for (int i = 0; i < 3; i++) {
            // f is the fractional part and the integer part of the same sum sets the seed, so each
            // shatter changes seed, and so spot and size, exactly when its fade cycle wraps.
            float f = (t * 0.011f + i / 3f) % 1f;
            // The cast applies to the whole sum before multiplying by 13, so the seed is the cycle
            // count times 13 plus i * 101.
            int seed = (int) (t * 0.011f + i / 3f) * 13 + i * 101;
            Random ir = new Random(seed);
            Vector3f ip = orbit(ir.nextDouble() * 6.283, rad * (0.95f + 0.5f
                * ir.nextFloat()), h * (0.2f + 0.75f * ir.nextFloat()));
            g.push().translate(ip);
            // The second value grows with 1.2f and stops at 0.22 from f of about 0.18; opacity
            // stays 1 until f = 0.55 and then falls linearly, e.g. f = 0.775 gives 0.5, held above
            // zero by the 0.001 floor.
            OnePunchGeo.shatter(g, (0.25f + 0.2f * ir.nextFloat()) * s,
                Math.min(0.22f, f * 1.2f), Geo.v(ip.x, (ir.nextFloat() - 0.5f) * 0.6f, ip.z),
                seed, f < 0.55f ? 1f : Math.max(0.001f, (1 - f) / 0.45f), t);
            g.pop();
        }
    }

    static void cosmic(Geo g, float t, float h, float s, float rad, Vector3f emb, Vector3f back) {
        // the galaxy orb behind the body, surrounded by orbiting stars
        g.push().translate(new Vector3f(emb).add(0, 0.25f * s, 0));
        CosmicGeo.galaxy(g, 0.85f * s, 0, back, 0.5f, t);
        g.pop();
        // orbiting constellation stars, twinkling
        Random cr = new Random(77L);
        for (int i = 0; i < 22; i++) {
            // Even stars turn forward and odd ones backward, at speeds between 0.02 and 0.05.
            double a = t * (0.02 + 0.03 * cr.nextFloat()) * (i % 2 == 0 ? 1 : -1)
                + cr.nextDouble() * 6.28;
            Vector3f sp = orbit(a, rad * (0.7f + 0.6f * cr.nextFloat()),
                h * cr.nextFloat() * 1.1f);
            // The size factor swings between 0.6 and 1.6, so the star size stays between 0.036s
            // and 0.096s.
            float es = 0.06f * s * (0.6f + (0.5f + 0.5f
                * (float) Math.sin(t * 0.12f + i)));
            CrystalGeo.sparkle(g, sp, es, 0.95f, CosmicGeo.star(cr));
        }
        // The dark disc and the brighter rim ring turn slowly under the feet.
        g.push().translate(0, 0.04f, 0).rotY(t * 0.01f);
        g.annulus(34, 0, rad * 1.2f, 32, 1, 0, Geo.argb(0.35f, 0x140A30));
        g.annulus(32, rad * 1.0f, rad * 1.25f, 40, 4, t * 0.02f,
            Geo.argb(0.45f, 0x8A6AFF));
        g.pop();
    }
}
