/*
 * Builds animated effect geometry through a Geo builder: a glowing arrow, a red crescent blade, a
 * dark spiked column, and a shrine that emits a stored mesh. draw switches on a type code and
 * reads each shape's parameters from fixed slots of a double array. It passes any other code to
 * FoxGeo.draw. The static shrine mesh decides whether shrine emits that mesh or falls back to
 * spire, and spire itself draws eight small blades with cleaver. All motion comes from sines of
 * the time t, and each g.push() is matched by a g.pop() before its method returns.
 */
package com.dorlelia.client;

import java.util.Random;

import org.joml.Vector3f;

/** Curse geometry: arrow, cleaver, spire and shrine. */
public final class CurseGeo {

    /**
     * Type codes read by draw; SHRINE is matched in the switch by its literal value 23.
     */
    public static final int ARROW = 18, CLEAVER = 19, SPIRE = 20, SHRINE = 23;
    /**
     * While null, shrine draws the spire column instead of a mesh.
     */
    public static GMesh shrine;

    private CurseGeo() {
    }

    /**
     * Slot layout: ARROW takes a vector from AwGeo.rel(d, 3), width d[6], charge d[7] and
     * reference up d[8..10]; CLEAVER takes width d[6] and up d[7..9]; SPIRE and SHRINE take scale,
     * yaw and rise from d[3..5]. sh and variant only reach FoxGeo. Returns true for the four codes
     * handled here, otherwise FoxGeo's result.
     */
    public static boolean draw(Geo g, int type, int sh, int variant, double[] d, float t) {
        switch (type) {
            case ARROW -> arrow(g, AwGeo.rel(d, 3), (float) d[6], (float) d[7], Geo.v(d[8], d[9], d[10]), t);
            case CLEAVER -> cleaver(g, AwGeo.rel(d, 3), (float) d[6], Geo.v(d[7], d[8], d[9]), t);
            case SPIRE -> spire(g, (float) d[3], (float) d[4], (float) d[5], t);
            case 23 -> shrine(g, (float) d[3], (float) d[4], (float) d[5], t);
            default -> {
                return FoxGeo.draw(g, type, sh, variant, d, t);
            }
        }
        return true;
    }

    /**
     * Returns a new array and leaves the input as it is, so one width profile can feed several
     * layers; {1, 2} with f = 1.6 gives {1.6, 3.2}.
     */
    static float[] scale(float[] in, float f) {
        float[] o = new float[in.length];
        for (int i = 0; i < in.length; i++) {
            o[i] = in[i] * f;
        }
        return o;
    }

    /**
     * Removes hint's component along axis, which is an exact projection when axis has unit length,
     * then normalizes; axis (0,0,1) with hint (0,1,1) gives (0,1,0). A hint nearly parallel to
     * axis leaves a residue under 1e-5 squared, so AwGeo.perp(axis) is used rather than
     * normalizing a near-zero vector.
     */
    static Vector3f across(Vector3f axis, Vector3f hint) {
        Vector3f out = new Vector3f(hint).sub(new Vector3f(axis).mul(hint.dot(axis)));
        if (out.lengthSquared() < 1.0e-5f) {
            out = AwGeo.perp(axis);
        }
        return out.normalize();
    }

    /** Thin animated lash used along the arrow's charged curve. */
    static void tongue(Geo g, Vector3f root, Vector3f dir, Vector3f flat, float len, float wid, float t,
                               int salt, int col) {
        // Six samples run from root along dir. The sideways wiggle is multiplied by u, so the root
        // stays fixed while the tip sways, and salt shifts the phase so neighbouring tongues move
        // differently.
        int nn = 6;
        Vector3f[] sp = new Vector3f[nn];
        float[] w = new float[nn];
        Vector3f d = new Vector3f(dir).normalize();
        Vector3f across = across(flat, d);
        for (int i = 0; i < nn; i++) {
            float u = (float) i / (nn - 1);
            float wig = (float) Math.sin(t * 0.45f + salt * 1.7f + u * 3.0f) * len * 0.18f * u;
            sp[i] = new Vector3f(root).add(new Vector3f(d).mul(len * u))
                    .add(new Vector3f(across).mul(wig));
            // Bell-shaped width: about 0.45 wid at the root, and zero at u = 1 because sin(pi) =
            // 0. The 0.001 keeps the tip width positive.
            w[i] = wid * (float) Math.sin(Math.PI * Math.min(1.0f, 0.15f + u * 0.95f)) * (1.0f - u * 0.55f) + 0.001f;
        }
        g.crossRibbon(21, sp, w, flat, 0, 1, -t * 0.12f + salt * 0.3f, -t * 0.12f + salt * 0.3f + 1, col);
    }

    /**
     * Everything is built relative to the origin: the shaft covers 0 to 0.7L along fwd, the head
     * reaches L and the trail extends behind to -0.8L. dir, flat (perpendicular to dir, leaning
     * towards refUp) and drop form an orthonormal frame.
     */
    static void arrow(Geo g, Vector3f fwd, float wR, float ch, Vector3f refUp, float t) {
        float L = fwd.length();
        // A too-short direction or a too-thin width would give degenerate geometry, so nothing is
        // drawn.
        if (L < 0.05f || wR < 0.01f) {
            return;
        }
        Vector3f dir = new Vector3f(fwd).div(L);
        Vector3f flat = across(dir, refUp);
        Vector3f drop = new Vector3f(dir).cross(flat).normalize();
        float fr = 0.70f;                                    // shaft share of length
        Vector3f shaftEnd = new Vector3f(dir).mul(L * fr);
        // Breathing factor between 0.92 and 1.08, applied to the petal width, the middle tip glow
        // and the charged curve.
        float gl = 1.0f + 0.08f * (float) Math.sin(t * 0.9f);
        // Shaft: a solid core, a glowing shell and a faint outer halo.
        g.tube(26, new Vector3f[]{Geo.v(0, 0, 0), shaftEnd},
                new float[]{wR * 0.060f, wR * 0.085f}, 8, 0.5f, -t * 0.08f, flat, Geo.argb(1.0f, 0xfff4dc));
        g.tube(21, new Vector3f[]{Geo.v(0, 0, 0), shaftEnd},
                new float[]{wR * 0.170f, wR * 0.230f}, 10, 0.3f, -t * 0.14f, flat, Geo.argb(0.95f, 0xffffff));
        g.tube(34, new Vector3f[]{Geo.v(0, 0, 0), shaftEnd},
                new float[]{wR * 0.32f, wR * 0.42f}, 10, 0.3f, 0, flat, Geo.argb(0.22f, 0xff7a20));
        // Spectral head: three petals revolving around the point.
        Vector3f headBase = new Vector3f(dir).mul(L * (fr - 0.04f));
        for (int p = 0; p < 3; p++) {
            // Petals sit at 0, 60 and 120 degrees around the axis and turn slowly with t.
            double ang = p * Math.PI / 3.0 + t * 0.02;
            Vector3f petal = new Vector3f(flat).mul((float) Math.cos(ang))
                    .add(new Vector3f(drop).mul((float) Math.sin(ang)));
            int nn = 10;
            Vector3f[] sp = new Vector3f[nn];
            Vector3f[] side = new Vector3f[nn];
            Vector3f[] face = new Vector3f[nn];
            for (int i = 0; i < nn; i++) {
                float u = (float) i / (nn - 1);
                // The head spans 0.66L to 1.0L, overlapping the shaft end at 0.7L so no gap
                // appears.
                sp[i] = new Vector3f(headBase).add(new Vector3f(dir).mul(L * (1.04f - fr) * u));
                // Width starts small (u = 0 gives about sin(0.08 pi)^0.8) and closes to a point at
                // u = 1, where the clamp reaches 1 and sin(pi) = 0; the small constants below keep
                // it positive.
                float wd = (float) Math.pow(Math.sin(Math.PI * Math.min(1.0f, 0.08f + u * 0.98f)), 0.8)
                        * (1.0f - u * 0.35f);
                side[i] = new Vector3f(petal).mul(wR * 0.80f * wd * gl + 0.002f);
                face[i] = new Vector3f(petal).mul(wR * 0.32f * wd + 0.001f);
            }
            g.ribbon(21, sp, side, 0, 1, -t * 0.10f + p * 0.3f, -t * 0.10f + p * 0.3f + 1,
                    Geo.argb(1.0f, 0xffffff));
            g.ribbon(26, sp, face, 0, 1, 0, 1, Geo.argb(0.95f, 0xfff0c8));
        }
        // Glow layers around the tip.
        Vector3f tip = new Vector3f(dir).mul(L * (fr + 0.07f));
        g.ellipsoid(34, tip, wR * 0.22f, wR * 0.22f, wR * 0.30f, 8, 12, 0, 0, 1, 1, Geo.argb(0.95f, 0xffffff));
        g.ellipsoid(34, tip, wR * 0.70f * gl, wR * 0.70f * gl, wR * 0.95f * gl, 10, 14, 0, 0, 1, 1,
                Geo.argb(0.3f, 0xffa040));
        g.ellipsoid(34, tip, wR * 1.4f, wR * 1.4f, wR * 1.8f, 10, 14, 0, 0, 1, 1, Geo.argb(0.1f, 0xff6010));
        // Three-blade fletching.
        for (int v = 0; v < 3; v++) {
            // Three vanes spaced 120 degrees apart near the tail, from 0.02L to 0.22L, bowed
            // outward by sin(pi u).
            double ang = v * Math.PI * 2.0 / 3.0 + t * 0.05;
            Vector3f vane = new Vector3f(flat).mul((float) Math.cos(ang))
                    .add(new Vector3f(drop).mul((float) Math.sin(ang)));
            int nn = 7;
            Vector3f[] sp = new Vector3f[nn];
            Vector3f[] face = new Vector3f[nn];
            for (int i = 0; i < nn; i++) {
                float u = (float) i / (nn - 1);
                sp[i] = new Vector3f(dir).mul(L * (0.02f + 0.2f * u))
                        .add(new Vector3f(vane).mul(wR * 0.34f * (float) Math.sin(Math.PI * u)));
                // The face width reaches zero at u of about 0.87 (u * 1.15 = 1) and the clamp
                // holds it there, so the last samples are nearly flat.
                face[i] = new Vector3f(vane).mul(wR * 0.32f * (float) Math.sin(Math.PI * Math.min(1.0, u * 1.15)) + 0.001f);
            }
            g.ribbon(21, sp, face, 0, 1, -t * 0.10f, -t * 0.10f + 1.0f, Geo.argb(0.95f, 0xffffff));
        }
        // Spectral trailing streamers.
        for (int s = 0; s < 3; s++) {
            int nn = 18;
            Vector3f[] sp = new Vector3f[nn];
            float[] w = new float[nn];
            for (int i = 0; i < nn; i++) {
                float u = (float) i / (nn - 1);
                // The three streamers spiral backwards: the axial position L * (0.7 - 1.25u) runs
                // from 0.7L to -0.55L while the radius grows from 0.28 wR to 0.68 wR. The phase
                // turns about 10 radians along each one, and s * 2.1 keeps them apart.
                double water = s * 2.1 + u * 10.0f - t * 0.45;
                float rad = wR * (0.28f + 0.4f * u);
                sp[i] = new Vector3f(dir).mul(L * (fr - u * (fr + 0.55f)))
                        .add(new Vector3f(flat).mul((float) (Math.cos(water) * rad)))
                        .add(new Vector3f(drop).mul((float) (Math.sin(water) * rad)));
                w[i] = wR * 0.20f * (1.0f - u * 0.7f);
            }
            g.crossRibbon(21, sp, w, dir, 0, 1, -t * 0.08f, -t * 0.08f + 1, Geo.argb(0.85f, 0xffffff));
        }
        // Soft spirit trail behind the flight path.
        int tn = 12;
        Vector3f[] ts = new Vector3f[tn];
        float[] tw = new float[tn];
        for (int i = 0; i < tn; i++) {
            float u = (float) i / (tn - 1);
            ts[i] = new Vector3f(dir).mul(-L * 0.80f * u);
            // Quadratic falloff from 0.60 wR at the origin to 0.05 wR at the far end.
            tw[i] = wR * (0.55f * (1.0f - u) * (1.0f - u) + 0.05f);
        }
        g.crossRibbon(21, ts, tw, flat, 0, 1, -t * 0.15f, -t * 0.15f + 1, Geo.argb(0.75f, 0xffffff));
        g.crossRibbon(34, ts, scale(tw, 1.6f), flat, 0, 1, 0, 1, Geo.argb(0.18f, 0xff7020));

        // Charged curve across the shaft, with tongues along it and glowing ends tied back to the origin.
        if (ch > 0.01f) {
            // Half-span of the curve along flat: ch = 0.2 gives 0.5L * 0.6 = 0.3L, and any ch of
            // 0.6 or more caps it at 0.5L.
            float stretch = L * 0.5f * Math.min(1.0f, 0.4f + ch);
            Vector3f boneC = new Vector3f(dir).mul(L * 0.34f);
            int sn = 21;
            Vector3f[] spine = new Vector3f[sn];
            float[] bw = new float[sn];
            for (int i = 0; i < sn; i++) {
                // u runs from -1 to 1 over 21 samples; the middle sample i = 10 has u = 0 and lies
                // exactly on boneC.
                float u = -1.0f + 2.0f * i / (sn - 1);
                float a = Math.abs(u);
                // Droop pulls samples back along dir on a parabola, with an extra pull past |u| =
                // 0.75; nod, subtracted 1.6 times, lifts the last ends forward. With ch = 1 at u =
                // 1: droop is 0.31L and nod is 0.09L, so the end sits 0.31L - 0.144L = 0.166L
                // behind boneC.
                float droop = L * (0.24f * u * u + 0.07f * Math.max(0, a - 0.75f) / 0.25f)
                        * (0.5f + 0.5f * ch);
                float nod = a > 0.8f ? L * 0.09f * (a - 0.8f) / 0.2f : 0;
                spine[i] = new Vector3f(boneC).add(new Vector3f(flat).mul(u * stretch))
                        .sub(new Vector3f(dir).mul(droop - nod * 1.6f));
                // Width goes from 0.30 wR at the centre to 0.11 wR at the ends.
                bw[i] = wR * (0.30f - 0.19f * a) * gl;
            }
            g.tube(26, spine, scale(bw, 0.38f), 7, 0.4f, -t * 0.10f, drop, Geo.argb(1.0f, 0xfff0d0));
            g.tube(21, spine, bw, 9, 0.35f, -t * 0.12f, drop, Geo.argb(1.0f, 0xffffff));
            g.tube(34, spine, scale(bw, 2.6f), 8, 0.4f, 0, drop, Geo.argb(0.22f, 0xff7a20));
            // Odd indices give ten tongues and skip i = 10, where spine[i] - boneC is zero and
            // could not be normalized. Indices 1, 5, 9, 13 and 17 (i % 4 == 1) get 1.2 wR long
            // tongues, the rest 0.7 wR. Each tongue points backwards, bent 0.6 towards its own
            // side.
            for (int i = 1; i < sn - 1; i += 2) {
                Vector3f away = new Vector3f(dir).mul(-1.0f);
                Vector3f theirs = new Vector3f(spine[i]).sub(boneC).normalize();
                Vector3f toung = new Vector3f(theirs).mul(0.6f).add(away).normalize();
                tongue(g, spine[i], toung, drop, wR * (0.7f + 0.5f * (i % 4 == 1 ? 1 : 0)), wR * 0.16f, t, i,
                        Geo.argb(0.9f, 0xffffff));
            }
            // Each end of the curve gets a glow bead and is tied back to the origin by a bright
            // thin line and a wider faint band.
            for (Vector3f cusp : new Vector3f[]{spine[0], spine[sn - 1]}) {
                g.ellipsoid(34, cusp, wR * 0.16f, wR * 0.16f, wR * 0.16f, 6, 8, 0, 0, 1, 1,
                        Geo.argb(0.9f, 0xffe8b0));
                g.crossRibbon(34, new Vector3f[]{cusp, Geo.v(0, 0, 0)}, new float[]{wR * 0.035f, wR * 0.035f}, drop,
                        0, 1, 0, 1, Geo.argb(1.0f, 0xfff4d8));
                g.crossRibbon(34, new Vector3f[]{cusp, Geo.v(0, 0, 0)}, new float[]{wR * 0.12f, wR * 0.12f}, drop,
                        0, 1, 0, 1, Geo.argb(0.25f, 0xff9a40));
            }
            g.ellipsoid(34, boneC, wR * 0.30f, wR * 0.30f, wR * 0.30f, 8, 10, 0, 0, 1, 1,
                    Geo.argb(0.6f, 0xffd080));
        }
    }

    /**
     * Same frame construction as arrow; the blade runs from the origin to L along dir, with up as
     * the blade's height direction.
     */
    static void cleaver(Geo g, Vector3f fwd, float wR, Vector3f refUp, float t) {
        float L = fwd.length();
        if (L < 0.05f || wR < 0.01f) {
            return;
        }
        Vector3f dir = new Vector3f(fwd).div(L);
        Vector3f flat = across(dir, refUp);
        Vector3f up = new Vector3f(dir).cross(flat).normalize();

        // The blade: a long crescent whose spine swoops up and edge dips, tapering to a point.
        int n = 18;
        Vector3f[] edge = new Vector3f[n];
        Vector3f[] spine = new Vector3f[n];
        Vector3f[] bellyLow = new Vector3f[n];
        Vector3f[] topT = new Vector3f[n];
        Vector3f[] botT = new Vector3f[n];
        float pulse = 0.85f + 0.15f * (float) Math.sin(t * 0.35f);
        for (int i = 0; i < n; i++) {
            float u = (float) i / (n - 1);
            // The centre line arcs along up, peaking at 0.42 wR near u = 0.56 (0.9u = 0.5) and
            // falling to about 0.13 wR at the tip.
            float cr = 0.42f * (float) Math.sin(Math.PI * u * 0.90f) * wR;
            // Blade height. Past u = 0.86 it is scaled down linearly to 3%; at u = 1 the sine term
            // is zero, so the height is 0.28 * 0.75 * 0.03 wR, about 0.0063 wR.
            float drop = wR * (0.28f + 0.72f * (float) Math.pow(Math.sin(Math.PI * Math.min(1.0f, 0.06f + u * 0.97f)), 0.65))
                    * (1.0f - 0.25f * u);
            if (u > 0.86f) {
                drop *= 1.0f - (u - 0.86f) / 0.14f * 0.97f;
            }
            Vector3f centre = new Vector3f(dir).mul(L * u).add(new Vector3f(up).mul(cr));
            // The spine sits 0.62 of the height above the centre line and the edge 0.38 below.
            // topT holds the midpoints and botT the half-extent vectors that the ribbons take as
            // their side offsets; bellyLow is 55% of that extent.
            spine[i] = new Vector3f(centre).add(new Vector3f(up).mul(drop * 0.62f));
            edge[i] = new Vector3f(centre).sub(new Vector3f(up).mul(drop * 0.38f));
            topT[i] = new Vector3f(spine[i]).add(edge[i]).mul(0.5f);
            botT[i] = new Vector3f(spine[i]).sub(edge[i]).mul(0.5f);
            bellyLow[i] = new Vector3f(botT[i]).mul(0.55f);
        }
        // The blade body.
        g.ribbon(26, topT, botT, 0, 1, -t * 0.03f, -t * 0.03f + 1, Geo.argb(0.95f, 0xff1838));
        // A dark core seam running the blade's length.
        Vector3f[] seamTop = new Vector3f[n];
        for (int i = 0; i < n; i++) {
            // The seam line is moved 30% of the half-extent towards the edge side.
            seamTop[i] = new Vector3f(topT[i]).sub(new Vector3f(botT[i]).mul(0.30f));
        }
        // Offsetting the seam by a tiny amount along flat in both directions gives two dark
        // ribbons, one just off each side of the blade plane.
        Vector3f lift = new Vector3f(flat).mul(wR * 0.012f);
        Vector3f[] seamHi = new Vector3f[n];
        Vector3f[] seamLo = new Vector3f[n];
        for (int i = 0; i < n; i++) {
            seamHi[i] = new Vector3f(seamTop[i]).add(lift);
            seamLo[i] = new Vector3f(seamTop[i]).sub(lift);
        }
        g.ribbon(25, seamHi, bellyLow, 0, 1, 0, 1, Geo.argb(1.0f, 0x12030a));
        g.ribbon(25, seamLo, bellyLow, 0, 1, 0, 1, Geo.argb(1.0f, 0x12030a));
        // Glowing lines: the seam, the spine and a halo around the spine.
        g.crossRibbon(34, seamTop, AwGeo.fill(n, wR * 0.02f), flat, 0, 1, 0, 1,
                Geo.argb(0.9f * pulse, 0xff2a3a));
        g.crossRibbon(34, spine, AwGeo.fill(n, wR * 0.035f), flat, 0, 1, 0, 1, Geo.argb(1.0f, 0xffe8ec));
        g.crossRibbon(34, spine, AwGeo.fill(n, wR * 0.14f), flat, 0, 1, 0, 1, Geo.argb(0.45f * pulse, 0xff2040));
        // Faint glow across the whole blade.
        g.ribbon(34, topT, ShapeGeo.scaleAll(botT, 1.45f), 0, 1, 0, 1, Geo.argb(0.14f * pulse, 0xff1020));

        // A wider sheet of flame around the blade.
        Vector3f[] oB = ShapeGeo.scaleAll(botT, 1.8f);
        float drift = t * 0.12f;
        g.ribbon(18, topT, oB, drift, drift + 1, 0, 1, Geo.argb(0.35f, 0xd01428));
        // Flame wisps trailing from the cutting edge.
        for (int r = 0; r < 4; r++) {
            // Wisps start at edge samples 2, 6, 10 and 14; the bound check stops any index past
            // the last sample.
            int iv = 2 + r * 4;
            if (iv >= n) {
                break;
            }
            int rn = 6;
            Vector3f[] rp = new Vector3f[rn];
            float[] rw = new float[rn];
            for (int i = 0; i < rn; i++) {
                float u = (float) i / (rn - 1);
                float wob = (float) Math.sin(t * 0.3f + r * 1.3f + u * 4.0f) * wR * 0.15f * u;
                // Each wisp hangs down against up by up to 0.55 wR, drifts back 0.08L, and sways
                // along flat more towards its end.
                rp[i] = new Vector3f(edge[iv]).add(new Vector3f(up).mul(-wR * 0.55f * u))
                        .add(new Vector3f(dir).mul(-L * 0.08f * u)).add(new Vector3f(flat).mul(wob));
                rw[i] = wR * 0.07f * (1.0f - u) + 0.001f;
            }
            g.crossRibbon(18, rp, rw, flat, 0, 1, drift + r, drift + r + 1, Geo.argb(0.6f, 0xff2030));
        }
        // Glow at the grip end.
        g.ellipsoid(34, Geo.v(0, 0, 0), wR * 0.18f, wR * 0.18f, wR * 0.18f, 6, 10, 0, 0, 1, 1,
                Geo.argb(0.85f * pulse, 0xff4050));
        g.ellipsoid(34, Geo.v(0, 0, 0), wR * 0.4f, wR * 0.4f, wR * 0.4f, 6, 10, 0, 0, 1, 1,
                Geo.argb(0.2f, 0xff1020));
    }

    /**
     * Nothing is drawn below a minimum scale or rise. Without a mesh, the spire is drawn instead,
     * with a slowly turning yaw of t * 0.01 in place of yaw.
     */
    static void shrine(Geo g, float sc, float yaw, float rise, float t) {
        if (sc < 0.1f || rise < 0.01f) {
            return;
        }
        if (shrine == null) {
            spire(g, sc, t * 0.01f, rise, t);
            return;
        }
        // Ease-out of rise: the mesh starts 1.05 sc below ground and stops sinking when rise = 1.
        // For example, rise 0.5 gives eased = 0.75 and a drop of 0.2625 sc.
        float eased = 1.0f - (1.0f - rise) * (1.0f - rise);
        // Rotation, then translation, then scale; the drop is given in world units since it is
        // already multiplied by sc.
        g.push().rotY(yaw).translate(0, -(1.0f - eased) * sc * 1.05f, 0).scale(sc);
        shrine.emit(g, 37, Geo.argb(1, 0xffffff), 0, 0, true, 1);
        g.pop();
        // Glowing rings on the ground around the shrine.
        float flow = 0.12f + 0.05f * (float) Math.sin(t * 0.08f);
        g.push().translate(0, sc * 0.012f, 0);
        g.annulus(34, sc * 0.15f, sc * 1.4f, 64, 1, 0, Geo.argb(flow * rise, 0xff1020));
        g.annulus(32, sc * 0.90f, sc * 1.0f, 64, 1, t * 0.01f, Geo.argb(0.35f * rise, 0xff2030));
        g.pop();
    }

    /**
     * The column height is sc * rise. The fixed seed gives the same blob layout every frame, as
     * long as each loop pass makes exactly three nextFloat calls in this order.
     */
    static void spire(Geo g, float sc, float yaw, float rise, float t) {
        if (sc < 0.1f || rise < 0.01f) {
            return;
        }
        float hgt = sc * rise;
        Random rnd = new Random(1337L);
        // A ring of blobs around the base.
        for (int i = 0; i < 14; i++) {
            double ang = i * Math.PI * 2.0 / 14 + rnd.nextFloat() * 0.3;
            float rad = sc * (0.10f + rnd.nextFloat() * 0.08f);
            // Blob size is multiplied by min(1, rise * 2), so blobs reach full size at rise 0.5,
            // before the column is complete.
            g.blob(20, Geo.v(Math.cos(ang) * rad, sc * 0.01f, Math.sin(ang) * rad),
                    sc * (0.04f + rnd.nextFloat() * 0.03f) * Math.min(1, rise * 2), 0.35f, i, 6, 9, 1, 0, 1,
                    Geo.argb(1, 0x4a3434));
        }
        g.push().translate(0, sc * 0.02f, 0);
        g.annulus(34, sc * 0.05f, sc * 0.42f, 48, 1, 0, Geo.argb(0.12f, 0xff1020));
        g.pop();
        // The spire body: a tapering column wound around with thin glowing ribbons.
        int n = 18;
        Vector3f[] spineP = new Vector3f[n];
        float[] spineW = new float[n];
        for (int i = 0; i < n; i++) {
            float u = (float) i / (n - 1);
            // The centre line wobbles by up to 0.012 sc in x and z, giving the column a slight
            // bend.
            spineP[i] = Geo.v(Math.sin(u * 5.0f + 1.0f) * sc * 0.012f, u * hgt, Math.cos(u * 4.0f) * sc * 0.012f);
            // Tapers from 0.094 sc at the base to 0.004 sc at the top, with a bulge on samples 1,
            // 4, 7, 10, 13 and 16 (i % 3 == 1).
            spineW[i] = sc * 0.09f * (1.0f - u) * (1.0f - u * 0.15f) + sc * 0.004f
                    + (i % 3 == 1 ? sc * 0.012f * (1.0f - u) : 0.0f);
        }
        // The column, its ribbons and its spikes turn by a fifth of yaw inside this push; the
        // crown and the blades are drawn after the pop and use yaw directly.
        g.push().rotY(yaw * 0.2f);
        g.tube(25, spineP, spineW, 6, 0.1f, 0, Geo.v(1, 0, 0), Geo.argb(1, 0x140507));
        for (int w = 0; w < 6; w++) {
            double phase = w * Math.PI / 3.0 + 0.5235987755982988;
            int sn = 12;
            Vector3f[] sp = new Vector3f[sn];
            float[] sw = new float[sn];
            for (int i = 0; i < sn; i++) {
                // u stops at 0.92, so the ribbons end below the top. Each sample reads the nearest
                // spine point and wraps at 1.03 times its width, just outside the surface.
                float u = (float) i / (sn - 1) * 0.92f;
                int idx = Math.min(n - 1, Math.round(u * (n - 1)));
                float rad = spineW[idx] * 1.03f;
                double ang = phase + Math.sin(u * 17.0f + w) * 0.25f;
                sp[i] = Geo.v(Math.cos(ang) * rad + spineP[idx].x, u * hgt, Math.sin(ang) * rad + spineP[idx].z);
                sw[i] = sc * 0.006f * (1.0f - u * 0.5f);
            }
            g.crossRibbon(34, sp, sw, Geo.v(0, 1, 0), 0, 1, 0, 1,
                    Geo.argb(0.75f + 0.2f * (float) Math.sin(t * 0.15 + w), 0xff2a30));
        }
        // Spikes jutting from the column, each with a glowing tip.
        for (int r = 0; r < 3; r++) {
            // Spike rings sit at u = 0.22, 0.46 and 0.70, with 7, 5 and 3 spikes; their root
            // radius comes from spine samples 4, 8 and 12.
            float u = 0.22f + r * 0.24f;
            int bones = 7 - r * 2;
            float col = spineW[Math.round(u * (n - 1))];
            for (int b = 0; b < bones; b++) {
                double ang = b * Math.PI * 2.0 / bones + r * 0.5f;
                Vector3f out = Geo.v(Math.cos(ang), 0, Math.sin(ang));
                Vector3f root = Geo.v(out.x * col, u * hgt, out.z * col);
                // Each spike bends from the column surface outward and up through mid to its tip
                // at spit, tapering from 0.022 sc to 0.002 sc.
                Vector3f mid = new Vector3f(root).add(new Vector3f(out).mul(sc * 0.12f * (1.0f - r * 0.2f)))
                        .add(0, sc * 0.04f, 0);
                Vector3f spit = new Vector3f(mid).add(new Vector3f(out).mul(sc * 0.05f)).add(0, sc * 0.09f, 0);
                g.tube(25, new Vector3f[]{root, mid, spit},
                        new float[]{sc * 0.022f, sc * 0.012f, sc * 0.002f}, 6, 0.2f, 0, Geo.v(0, 1, 0),
                        Geo.argb(1, 0x1c0709));
                g.ellipsoid(34, spit, sc * 0.012f, sc * 0.012f, sc * 0.012f, 4, 6, 0, 0, 1, 1,
                        Geo.argb(0.8f, 0xff3040));
            }
        }
        g.pop();

        // Crown: a glowing core hovering over the top of the column.
        Vector3f crown = Geo.v(0, hgt * 1.02f, 0);
        g.ellipsoid(26, crown, sc * 0.035f, sc * 0.050f, sc * 0.035f, 8, 12, 0, t * 0.02f, 1, t * 0.02f + 1,
                Geo.argb(1, 0xff2030));
        g.ellipsoid(34, crown, sc * 0.060f, sc * 0.085f, sc * 0.060f, 8, 12, 0, 0, 1, 1,
                Geo.argb(0.22f + 0.08f * (float) Math.sin(t * 0.3), 0xff1020));
        // A ring of cleavers circling the column at mid height.
        for (int c = 0; c < 8; c++) {
            // Eight blades at 45 degree steps, starting from yaw, orbit at 0.32 sc and bob by 0.02
            // sc around 0.55 of the height.
            double ang = yaw + c * Math.PI / 4.0;
            float orbit = sc * 0.32f;
            float cy = hgt * 0.55f + (float) Math.sin(t * 0.08 + c) * sc * 0.02f;
            Vector3f at = Geo.v(Math.cos(ang) * orbit, cy, Math.sin(ang) * orbit);
            Vector3f out = Geo.v(Math.cos(ang), 0, Math.sin(ang));
            Vector3f across = Geo.v(-Math.sin(ang), 0, Math.cos(ang));
            // Points mostly upward and tilts outward. Length is 0.16 sc and grows with rise,
            // reaching full length at rise of about 0.67.
            Vector3f fwd = new Vector3f(out).mul(0.25f).add(0, 1, 0).normalize().mul(sc * 0.16f
                    * Math.min(1, rise * 1.5f));
            // cleaver builds from the origin, so the translation places each blade at its orbit
            // point. Passing the tangent as refUp makes flat follow the orbit direction, and t + c
            // * 7 keeps the blades pulsing out of step.
            g.push().translate(at);
            cleaver(g, fwd, sc * 0.035f, across, t + c * 7);
            g.pop();
        }
    }
}
