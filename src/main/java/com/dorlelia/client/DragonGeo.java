/*
 * Builds a procedural dragon mesh into a Geo. A caller's path is resampled into a 46-point spine
 * of fixed arc length, and a tube is swept along it using a radius profile. Belly fins, tail fins
 * and optional legs hang off each ring's tangent, up and side vectors. The head is drawn in a
 * local frame pushed at the first spine point, with +Z toward the muzzle, and the lower jaw sits
 * in a nested push rotated by the mouth opening. Variant flags are static fields that the variant
 * entry point sets and resets to defaults in a finally block, so the six-argument build sees
 * defaults unless it is called through that entry point.
 */
package com.dorlelia.client;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

/**
 * A dragon built along a spine: body tube, belly fins, tail fins, legs and a
 * head with an opening jaw, horns, whiskers and a mane.
 */
public final class DragonGeo {

    private DragonGeo() {}

    /**
     * SC is passed as the first argument to most body, leg and head Geo calls; it is 3 unless a
     * variant build is running.
     */
    static int SC = 3;
    static boolean HYDRA = false, LEGLESS = false;

    /** Variant entry point; variant 1 is the hydra, variants 1 and 3 have no legs. */
    public static void build(Geo g, Vector3f[] sp, float sc, float t, float aMouth, Vector3f facing, int v) {
        // Variant 1 gives 30, any variant of 2 or more gives 35, and 0 or a negative value keeps
        // 3.
        SC = v == 1 ? 30 : v >= 2 ? 35 : 3;
        HYDRA = v == 1;
        LEGLESS = v == 1 || v == 3;

        // The finally block restores the defaults even if the build throws, so a later direct call
        // to the six-argument build is not left with hydra or legless settings.
        try { build(g, sp, sc, t, aMouth, facing); }
        finally { SC = 3; HYDRA = false; LEGLESS = false; }
    }

    static final Vector3f UP = new Vector3f(0, 1, 0);
    /**
     * This is the spine arc length before scaling; build multiplies it by sc, so sc = 2 gives a
     * 44-unit body.
     */
    public static final float LENGTH = 22f;

    /** Resample the path into an even arc-length spine of n points. */
    static Vector3f[] resample(Vector3f[] cc, float want, int n) {
        List<Vector3f> pts = new ArrayList<>();
        // Consecutive points closer than 1e-4 are dropped and the rest are copied, so the caller's
        // array is never mutated. cc must hold at least one point, because the next line reads
        // pts.get(0).
        for (Vector3f c : cc) if (pts.isEmpty() || pts.get(pts.size() - 1).distance(c) > 1e-4) pts.add(new Vector3f(c));
        if (pts.size() < 2) pts.add(new Vector3f(pts.get(0)).add(0, 0, -1));
        float total = 0;
        for (int i = 1; i < pts.size(); i++) total += pts.get(i).distance(pts.get(i - 1));
        // A path shorter than the wanted length is extended along its last segment by the
        // shortfall plus 0.01, so the final sample falls inside a segment rather than past the
        // end.
        if (total < want) {
            Vector3f last = pts.get(pts.size() - 2), end = pts.get(pts.size() - 1);
            Vector3f dir = new Vector3f(end).sub(last).normalize();
            pts.add(new Vector3f(dir).mul(want - total + 0.01f).add(end));
        }
        Vector3f[] out = new Vector3f[n];
        // For want = 22 and n = 46, step = 22 / 45 ≈ 0.489, and out[45] targets exactly 22.
        float step = want / (n - 1), acc = 0, target = 0;
        int i = 0;
        out[0] = new Vector3f(pts.get(0));
        for (int k = 1; k < n; k++) {
            target = step * k;
            // acc is the arc length at pts[i]. The walk only moves forward, and i stops at size −
            // 2 so pts[i + 1] always exists; any leftover overshoot is clamped by the min(1, …)
            // below.
            while (i < pts.size() - 2 && acc + pts.get(i).distance(pts.get(i + 1)) < target) {
                acc += pts.get(i).distance(pts.get(i + 1)); i++;
            }
            float seg = pts.get(i).distance(pts.get(i + 1));
            // A zero-length segment yields f = 0 and avoids a division by zero.
            float f = seg < 1e-6 ? 0 : Math.min(1f, (target - acc) / seg);
            out[k] = new Vector3f(pts.get(i)).lerp(pts.get(i + 1), f);
        }
        return out;
    }

    /** Body radius along the spine (0 = head, 1 = tail tip): swells behind the head, tapers to the tail. */
    static float radius(float t) {
        // The three pieces meet without jumps: t = 0 gives 0.62, t = 0.05 gives 0.87, t = 0.28
        // gives 1.0, and the tail tip at t = 1 gives 1 − 0.88 = 0.12.
        if (t < 0.05f) return 0.62f + (t / 0.05f) * 0.25f;   // neck
        if (t < 0.28f) return 0.87f + ((t - 0.05f) / 0.23f) * 0.13f;
        return 1f - 0.88f * (float) Math.pow((t - 0.28f) / 0.72f, 1.25);
    }

    public static void build(Geo g, Vector3f[] cc, float sc, float t, float aMouth, Vector3f facing) {
        int N = 46;
        Vector3f[] sp = resample(cc, LENGTH * sc, N);
        float[] rad = new float[N];
        // The sine term adds a ±3% swell that travels down the body as t advances.
        for (int i = 0; i < N; i++) rad[i] = radius(i / (float) (N - 1)) * sc * (1 + 0.03f * (float) Math.sin(t * .2 - i * .4));

        // body tube; returns the up vector of each ring
        Vector3f[] ring = g.tube(SC, sp, rad, 12, 1f / (6f * sc), 0, UP, Geo.argb(1, 0xFFFFFF));

        // ---- belly fins -------------------------------------------------
        Vector3f[] tan = new Vector3f[N], side = new Vector3f[N];
        for (int i = 0; i < N; i++) {
            // The tangent uses central differences, and the index clamps make it one-sided at the
            // first and last rings. The side vector is the tangent crossed with the ring's up
            // vector.
            tan[i] = new Vector3f(sp[Math.min(N - 1, i + 1)]).sub(sp[Math.max(0, i - 1)]).normalize();
            side[i] = new Vector3f(tan[i]).cross(ring[i]).normalize();
        }
        // The fins sit on even rings 2 through 42, which makes 21 fins and leaves the tail tip
        // bare.
        for (int i = 2; i < N - 3; i += 2) {
            float f = i / (float) (N - 1);
            // Width grows toward the head. The 1.4 boost applies only when f < 0.08, which among
            // these rings is only i = 2 (f ≈ 0.044); i = 4 already has f ≈ 0.089.
            float w = sc * (.75f + .6f * (1 - f)) * (f < .08f ? 1.4f : 1f);
            Vector3f chest = new Vector3f(ring[i]).mul(rad[i] * .8f).add(sp[i]);
            float bob = (float) Math.sin(t * .6 + i) * .12f * sc;
            Vector3f center = new Vector3f(tan[i]).mul(-.55f * sc).add(chest);
            Vector3f tip = new Vector3f(tan[i]).mul(.55f * sc).add(chest);
            Vector3f mid = new Vector3f(ring[i]).mul(w).add(chest).add(new Vector3f(tan[i]).mul(.9f * sc)).add(new Vector3f(side[i]).mul(bob));
            // Each fin is a quad from a back point to a front point on the chest, out to a short
            // edge around mid. The bob moves mid sideways only. The hydra gets a green tint.
            g.quad(5, center, tip, new Vector3f(mid).add(new Vector3f(tan[i]).mul(.2f * sc)), new Vector3f(mid).sub(new Vector3f(tan[i]).mul(.2f * sc)), 0, 0, 1, 1, Geo.argb(.8f, HYDRA ? 0x9CFF5A : 0xC8F0FF), true);
        }

        // ---- tail tip fins ----------------------------------------------
        Vector3f tip = sp[N - 1];
        Vector3f tipT = new Vector3f(tan[N - 1]);
        // Three fins fan out sideways with offsets (i − 1)·0.5·sc, i.e. −0.5, 0 and +0.5, and each
        // has its own wobble phase.
        for (int i = 0; i < 3; i++) {
            float wobble = (float) Math.sin(t * .3 + i * 2) * .4f * sc;
            g.crossRibbon(5, new Vector3f[]{
                    new Vector3f(tip).sub(new Vector3f(tipT).mul(.8f * sc)),
                    new Vector3f(tip).add(new Vector3f(tipT).mul(1.2f * sc)).add(new Vector3f(side[N - 1]).mul(wobble + (i - 1) * .5f * sc)),
                    new Vector3f(tip).add(new Vector3f(tipT).mul(3f * sc)).add(new Vector3f(side[N - 1]).mul(wobble * 2 + (i - 1) * .9f * sc)).add(new Vector3f(ring[N - 1]).mul(.4f * sc))},
                    new float[]{.3f * sc, .55f * sc, .25f * sc}, ring[N - 1], 0, 1, 1, 0, Geo.argb(.9f, 0xFFFFFF));
        }

        // ---- stubby limbs -----------------------------------------------
        float[] anchor = new float[]{0.17f, 0.50f};
        // The anchors map to rings round(0.17·45) = 8 and round(0.5·45) = 23; legless variants run
        // the loop zero times.
        for (int k = 0; k < (LEGLESS ? 0 : 2); k++) {
            int i = Math.round(anchor[k] * (N - 1));
            for (int s = -1; s <= 1; s += 2) {
                // The π phase offset for the right side makes opposite legs swing in antiphase.
                float step = (float) Math.sin(t * .25 + k * 1.7 + (s > 0 ? Math.PI : 0)) * .6f * sc;
                // The hip sits at 0.75 of the body radius to the side and 0.35 radius below the
                // spine, so it stays inside the tube surface.
                Vector3f hip = new Vector3f(side[i]).mul(s * rad[i] * .75f).add(new Vector3f(ring[i]).mul(-rad[i] * .35f)).add(sp[i]);
                Vector3f mid = new Vector3f(hip).add(new Vector3f(side[i]).mul(s * .9f * sc)).add(new Vector3f(ring[i]).mul(-.55f * sc)).add(new Vector3f(tan[i]).mul(-step * .5f + .3f * sc));
                Vector3f foot = new Vector3f(mid).add(new Vector3f(ring[i]).mul(-.8f * sc)).add(new Vector3f(tan[i]).mul(step - .5f * sc)).add(new Vector3f(side[i]).mul(s * .2f * sc));
                g.tube(SC, new Vector3f[]{hip, mid, foot}, new float[]{.36f * sc, .24f * sc, .18f * sc}, 8, 1f / (2.5f * sc), 0, ring[i], Geo.argb(1, 0xFFFFFF));
                // There are three claws per foot, spread along the side vector at −0.3, 0 and +0.3
                // sc.
                for (int c = -1; c <= 1; c++) { // white claws
                    Vector3f e = new Vector3f(foot).add(new Vector3f(tan[i]).mul(-.5f * sc)).add(new Vector3f(side[i]).mul(c * .3f * sc)).add(new Vector3f(ring[i]).mul(-.35f * sc));
                    g.limb(4, new Vector3f[]{foot, e}, new float[]{.09f * sc, .005f * sc}, 5, 1f / sc, Geo.argb(1, 0xFFFFFF));
                }
                // membrane flap
                g.crossRibbon(5, new Vector3f[]{mid, new Vector3f(mid).add(new Vector3f(tan[i]).mul(-1.1f * sc)).add(new Vector3f(side[i]).mul(s * .3f * sc))},
                        new float[]{.3f * sc, .12f * sc}, ring[i], 0, 1, 1, 0, Geo.argb(.85f, 0xFFFFFF));
            }
        }

        // ---- head -------------------------------------------------------
        Vector3f fwd = new Vector3f(sp[0]).sub(sp[1]).normalize();
        // A null or near-zero facing is ignored. Otherwise fwd moves 80% of the way toward it and
        // is renormalised, so the head can turn away from the spine's own direction.
        if (facing != null && facing.lengthSquared() > 1e-6)
            fwd.lerp(new Vector3f(facing).normalize(), .8f).normalize(); // turn toward the facing direction
        // The head frame uses spine point 0, the blended forward vector and ring 0's up vector,
        // scaled by 1.3·sc. head works in these local units until pop.
        g.push().frame(sp[0], fwd, ring[0]).scale(sc * 1.3f);
        head(g, t, aMouth);
        g.pop();
    }

    // ---- head: muzzle, jaw, fire maw, ears, horns, whiskers, mane ------

    static void head(Geo g, float t, float aMouth) {
        // R is opaque white, and T is the texture-repeat argument shared by the muzzle and jaw
        // tubes.
        int R = Geo.argb(1, 0xFFFFFF);
        float T = 0.2f;

        // head, ears and cheeks
        g.ellipsoid(SC, Geo.v(0, .12, .35), .85f, .72f, 1.05f, 8, 12, 0, 0, 1, 1, R);
        // The s = −1 and +1 pass mirrors each ear and cheek across the X = 0 plane.
        for (int s = -1; s <= 1; s += 2) {
            g.ellipsoid(SC, Geo.v(s * .42, .55, 1), .3f, .2f, .55f, 5, 8, 0, 0, 1, .5f, R); // ear
            g.ellipsoid(SC, Geo.v(s * .55, -.05, .6), .35f, .45f, .5f, 5, 8, 0, 0, 1, .5f, R); // cheek
        }
        // muzzle + nose
        g.tube(SC, new Vector3f[]{Geo.v(0, .12, 1), Geo.v(0, .06, 2), Geo.v(0, .02, 2.95)},
                new float[]{.62f, .52f, .44f}, 10, T, 0, UP, R);
        g.ellipsoid(SC, Geo.v(0, .08, 3.05), .5f, .38f, .36f, 6, 10, 0, 0, 1, .5f, R);
        for (int s = -1; s <= 1; s += 2) g.ellipsoid(SC, Geo.v(s * .26, .38, 3), .16f, .12f, .16f, 4, 6, 0, 0, 1, .5f, R); // nostrils

        // ---- fangs along the upper jaw (the front pair longer) ---------
        for (int s = -1; s <= 1; s += 2) {
            for (int k = 0; k < 4; k++) {
                // The four fangs per side run from z = 1.4 to 2.75; the frontmost (k = 0) hangs
                // 0.55 and the rest hang 0.3.
                float x = 1.4f + k * .45f, h = k == 0 ? .55f : .3f;
                g.limb(4, new Vector3f[]{Geo.v(s * .4, -.2, x), Geo.v(s * .38, -.2 - h, x + .05)},
                        new float[]{.09f, .004f}, 5, 1f, R);
            }
        }
        // The jaw angle is a 0.12 rest opening plus 0.55 per unit of aMouth plus a ±0.04 breathing
        // sway; aMouth = 1 gives about 0.67.
        float mouth = .12f + aMouth * .55f + (float) Math.sin(t * .15) * .04f;
        // Translating before rotating puts the hinge at (0, −0.25, 0.55). Everything up to the
        // matching pop, including the teeth and beard, moves with the jaw.
        g.push().translate(0, -.25f, .55f).rotX(mouth);
        g.tube(SC, new Vector3f[]{Geo.v(0, -.1, 0), Geo.v(0, -.22, 1.2), Geo.v(0, -.26, 2.3)},
                new float[]{.55f, .42f, .3f}, 10, T, .5f, UP, R); // lower jaw
        g.ellipsoid(SC, Geo.v(0, -.26, 2.3), .3f, .27f, .3f, 5, 8, 0, .3f, 1, .7f, R); // chin
        // lower teeth
        for (int s = -1; s <= 1; s += 2) {
            for (int k = 0; k < 3; k++) {
                g.limb(4, new Vector3f[]{Geo.v(s * .3, .05, .9 + k * .5), Geo.v(s * .28, .32, .95 + k * .5)},
                        new float[]{.07f, .004f}, 5, 1f, R);
            }
        }
        // beard hanging from the jaw
        for (int s = -1; s <= 1; s++) {
            // This loop runs s = −1, 0, 1, giving three beard strands including a centre one,
            // unlike the mirrored pairs elsewhere.
            float sway = (float) Math.sin(t * .2 + s) * .2f;
            g.crossRibbon(5, new Vector3f[]{Geo.v(s * .2, -.35, 1 + s * .1), Geo.v(s * .3 + sway, -1, .6), Geo.v(s * .35 + sway * 2, -1.6, -.1)},
                    new float[]{.16f, .22f, .08f}, Geo.v(0, 0, 1), 0, 1, 1, 0, Geo.argb(.9f, 0xFFFFFF));
        }
        // The maw and eyes that follow are drawn after this pop, so they stay fixed in the head
        // frame. The maw appears only above aMouth 0.05, and its alpha reaches 1 at aMouth ≈ 0.67.
        g.pop();
        // fire maw inside
        if (aMouth > .05f)
            g.ellipsoid(5, Geo.v(0, -.35, 1.4), .4f, .25f, 1, 5, 8, .45f, .45f, .55f, .55f, Geo.argb(Math.min(1, aMouth * 1.5f), 0xFF8A20));
        // eyes
        for (int s = -1; s <= 1; s += 2) g.ellipsoid(6, Geo.v(s * .58, .42, 1.25), .17f, .13f, .22f, 5, 8, 0, 0, 1, 1, R);

        // the hydra gets two hanging ribbons instead of horns, whiskers and mane
        if (HYDRA) {
            // The hydra ribbons scroll their texture range with t, and the return below skips the
            // whiskers and mane.
            for (int s = -1; s <= 1; s += 2)
                g.crossRibbon(31, new Vector3f[]{Geo.v(s * .3, -.4, 2.4), Geo.v(s * .32, -1.2, 2.3), Geo.v(s * .3, -1.8 - (float) Math.sin(t * .3 + s) * .3, 2.2)},
                        new float[]{.12f, .09f, .02f}, Geo.v(0, 0, 1), 0, 1, t * 0.05f, t * 0.05f + 1f, Geo.argb(.9f, 0xFFFFFF));
            return;
        } else {
            for (int s = -1; s <= 1; s += 2) {
                // Negative z runs back over the neck, so each main horn rises and sweeps backward;
                // cc[1] and cc[2] also serve as roots for the branch horns.
                Vector3f[] cc = {Geo.v(s * .35, .65, .4), Geo.v(s * .55, 1.3, -.25), Geo.v(s * .72, 1.75, -1.2), Geo.v(s * .68, 1.95, -2.2)};
                g.limb(4, cc, new float[]{.17f, .14f, .1f, .02f}, 7, .5f, R);
                // a branch of smaller horns
                g.limb(4, new Vector3f[]{cc[1], Geo.v(s * 1.05, 1.95, -.45), Geo.v(s * 1.2, 2.25, -.85)}, new float[]{.1f, .06f, .01f}, 6, .5f, R);
                g.limb(4, new Vector3f[]{cc[2], Geo.v(s * 1.15, 2.3, -1.35)}, new float[]{.08f, .01f}, 6, .5f, R);
            }
        }

        // long whiskers
        for (int s = -1; s <= 1; s += 2) {
            // Eleven points run from the snout (z = 2.6) back to z = −2.9 while spreading to x =
            // ±1.85. The wave amplitude scales with f, so the root stays still and the tip whips.
            // The radius tapers from 0.085 to 0.015.
            int K = 11;
            Vector3f[] w = new Vector3f[K];
            float[] wr = new float[K];
            for (int k = 0; k < K; k++) {
                float f = k / (float) (K - 1);
                w[k] = Geo.v(s * (.45 + 1.4 * f), -.05 + (float) Math.sin(t * .25 - k * .7) * .5f * f - .4 * f, 2.6 - 5.5 * f);
                wr[k] = .07f * (1 - f) + .015f;
            }
            g.limb(4, w, wr, 5, .3f, Geo.argb(1, 0xFFF4D8));
        }
        // mane — wisps fanned over the back of the head
        for (int i = 0; i < 11; i++) {
            // Starting at −π/4 and stepping 0.15π, the eleven wisps end at 5π/4, covering a 270°
            // arc across the top and sides.
            double a = -0.7853981633974483 + i * 0.47123889803846897; // arc over the top
            float x = (float) Math.cos(a) * .75f, y = (float) Math.sin(a) * .65f + .1f;
            float w = (float) Math.sin(t * .3 + i * .8) * .3f;
            // out is the wisp's radial direction in the XY plane; the ribbon pushes along it so
            // each wisp flares away from the head as it trails back.
            Vector3f out = Geo.v(x, y, 0).normalize();
            g.crossRibbon(5, new Vector3f[]{
                    Geo.v(x, y, .2), Geo.v(x + out.x * .5 + w, y + out.y * .4, -.7),
                    Geo.v(x + out.x * .9 + w * 2, y + out.y * .6 - .2, -1.8), Geo.v(x + out.x * 1.1 + w * 3, y + out.y * .5 - .5, -2.8)},
                    new float[]{.25f, .4f, .35f, .10f}, Geo.v(0, 0, 1), 0, 1, 1, 0, Geo.argb(.8f, 0xD8F6FF));
        }
    }


    // ---- demo -------------------------------------------------------------
    /** Demo spine: a wavy path along -Z. */
    public static Vector3f[] demoSpine(float t, float sc) {
        // Points are spaced 0.4·sc apart along −Z, for a total of 31.6·sc, which is longer than
        // the 22·sc spine, so resample uses only the front part. The min(1, d / 6sc) ramp keeps
        // the first 6·sc of the path near the axis before the waves reach full amplitude.
        int n = 80;
        Vector3f[] s = new Vector3f[n];
        for (int i = 0; i < n; i++) {
            float d = i * 0.4f * sc;
            s[i] = Geo.v(Math.sin(d * .22 + t * .05) * 3 * sc * Math.min(1f, d / (6 * sc)),
                    Math.sin(d * .15) * 1.8 * sc * Math.min(1f, d / (6 * sc)), -d);
        }
        return s;
    }

    /**
     * A statue at the origin built from skin boxes, with a halo and a
     * mandorla behind it.
     */
    public static void demoStatue(Geo g, float t) {
        // The frame flips X and Y with a −0.05875 scale and turns π about Y, so the box
        // coordinates below, given with Y downward, end up upright at height 1.41.
        g.push().translate(0, 1.41f, 0).rotY(3.1415927f).scale(-.05875f, -.05875f, .05875f);
        int w = Geo.argb(1, 0xFFFFFF);
        g.skinBox(7, -4, -8, -4, 8, 8, 8, 0, 0, 0, w);   // head
        g.skinBox(7, -4, -8, -4, 8, 8, 8, 32, 0, .5f, w); // hat
        g.skinBox(7, -4, 0, -2, 8, 12, 4, 16, 16, 0, w); // torso
        g.skinBox(7, -8, 0, -2, 4, 12, 4, 40, 16, 0, w); // arms
        g.skinBox(7, 4, 0, -2, 4, 12, 4, 32, 48, 0, w);
        g.skinBox(7, -4, 12, -2, 4, 12, 4, 0, 16, 0, w); // legs
        g.skinBox(7, 0, 12, -2, 4, 12, 4, 16, 48, 0, w);
        g.pop();
        // The same transform is pushed again so the two overlay boxes on layer 8 line up exactly
        // with the torso and head.
        g.push().translate(0, 1.41f, 0).rotY(3.1415927f).scale(-.05875f, -.05875f, .05875f);
        g.skinBox(8, -4, 0, -2, 8, 12, 4, 0, 0, 1, w);   // overlay torso
        g.skinBox(8, -4, -8, -4, 8, 8, 8, 0, 0, 1, w);   // overlay head
        g.pop();

        // The halo sits above and behind the statue's head, and the mandorla is placed lower and
        // further back.
        g.push().translate(0, 1.72f, -.32f);
        BuddhaGeo.halo(g, t, .75f);
        g.pop();
        // mandorla behind
        g.push().translate(0, 1, -.45f);
        BuddhaGeo.mandorla(g, t, 1.5f);
        g.pop();
    }
}
