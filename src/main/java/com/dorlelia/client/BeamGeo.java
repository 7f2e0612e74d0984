/*
 * Builds the geometry for four beam styles, each drawn from the local origin toward a target
 * offset. draw hands every effect id except BEAMX to OnePunchGeo. For BEAMX it reads the target
 * from p starting at index 3 through AwGeo.rel, the width from p[6] and a growth value from p[7],
 * then calls beam. beam builds an orthonormal frame (fwd, u, rt) and a sampled centre line, and
 * passes them to light, heat, fire or soul, which layer tubes, ribbons, rings and sparks through
 * the same Geo. Random details are seeded from the time value, so they repeat frame to frame until
 * the seed changes.
 */
package com.dorlelia.client;

import java.util.Random;

import org.joml.Vector3f;

/** The 4 beam forms along an origin-&gt;target vector. */
public final class BeamGeo {
    /**
     * BEAMX is the one fx id this class draws itself. LIGHT, HEAT and FIRE pick styles in beam;
     * any kind outside 0–2, SOUL included, falls to soul through the default branch.
     */
    public static final int BEAMX = 43, LIGHT = 0, HEAT = 1, FIRE = 2, SOUL = 3;

    private BeamGeo() {}

    /** Dispatch 43 / one-punch fx ids. Returns true if handled. Target relative to entity starts at p[3]. */
    public static boolean draw(Geo g, int fxId, int kind, int owner, double[] p, float age) {
        // Other ids are passed on unchanged, and OnePunchGeo's answer is returned.
        if (fxId != BEAMX)
            return OnePunchGeo.draw(g, fxId, kind, owner, p, age);
        Vector3f tg = AwGeo.rel(p, 3);
        // Argument order matters here: p[7] fills beam's age slot, and this method's age becomes
        // beam's time, which drives all the animation.
        beam(g, tg, (float) p[6], kind, (float) p[7], age);
        return true;
    }

    /** n samples from 0 to tgt */
    static Vector3f[] line(Vector3f tgt, float len, int n) {
        Vector3f[] o = new Vector3f[n];
        for (int i = 0; i < n; i++)
            o[i] = new Vector3f(tgt).mul(len * i / (n - 1));
        return o;
    }

    static void beam(Geo g, Vector3f tgt, float size, int kind, float age, float time) {
        float len = tgt.length();
        // Beams that are too short or too thin draw nothing.
        if (len < 0.1f || size < 0.01f)
            return;
        // The growth value is clamped to 0.05..1 and scales the width, so 0.3 draws the beam at
        // 30% of size, and 1 or more draws it at full size.
        float s = Math.max(0.05f, Math.min(1f, age));
        Vector3f fwd = new Vector3f(tgt).div(len);
        Vector3f u = AwGeo.perp(fwd);
        Vector3f rt = new Vector3f(fwd).cross(u).normalize();
        // One sample per 3 units plus 2, clamped to 2..60: a 30-unit beam gets 12 samples, and a
        // 300-unit beam is capped at 60.
        int segs = Math.max(2, Math.min(60, (int) (len / 3f) + 2));
        // fwd is unit length, so this path runs from the origin to the target itself.
        Vector3f[] path = line(fwd, len, segs);
        switch (kind) {
            case LIGHT  -> light(g, path, fwd, u, rt, len, size * s, time);
            case HEAT   -> heat(g, fwd, u, rt, len, size * s, time);
            case FIRE   -> fire(g, fwd, u, rt, len, size * s, time);
            default     -> soul(g, path, fwd, u, rt, len, size * s, time);
        }
    }

    static void ring(Geo g, Vector3f pos, Vector3f fwd, Vector3f u, float inner, float outer, int tex, int argb) {
        // Aligns a frame to fwd and u at pos and turns it a quarter turn about X before drawing a
        // 32-step annulus. The matching pop restores the caller's transform.
        g.push().frame(pos, fwd, u).rotX((float) (Math.PI / 2));
        g.annulus(tex, inner, outer, 32, 3f, 0f, argb);
        g.pop();
    }

    static void light(Geo g, Vector3f[] path, Vector3f fwd, Vector3f u, Vector3f rt, float len, float size, float t) {
        int segs = path.length;
        // pure white core
        g.tube(34, path, AwGeo.fill(segs, size * 0.22f), 10, 0.05f, 0f, u, Geo.argb(1f, 0xFFFFFF));
        // The halo layers widen to 0.55 and then 1.25 of size while their alpha drops to 0.5 and
        // then 0.12.
        g.tube(34, path, AwGeo.fill(segs, size * 0.55f), 12, 0.05f, 0f, u, Geo.argb(0.5f, 0xFFF2A0));

        g.tube(34, path, AwGeo.fill(segs, size * 1.25f), 12, 0.05f, 0f, u, Geo.argb(0.12f, 0xFFE060));

        // White light travelling rings
        float step = Math.max(3f, size * 4f);
        // Ring spacing is at least 3 units. Starting at (t*2.2) mod step slides the rings toward
        // the target and wraps them: with step 3 at t=10, rings sit at 1, 4, 7 and so on.
        for (float d = (t * 2.2f) % step; d < len; d += step) {
            float k = d / len;
            // k is the fraction of the beam length, so the outer radius grows from size to
            // 1.3*size and alpha fades from 0.55 to 0.275 toward the target.
            ring(g, new Vector3f(fwd).mul(d), fwd, u, size * 0.7f, size * (1f + 0.3f * k), 34,
                    Geo.argb(0.55f * (1 - k * 0.5f), 0xFFF6C8));
        }
        // radiating spokes
        for (int i = 0; i < 6; i++) {
            // Six spokes 60 degrees apart in the u/rt plane, turning slowly as t grows.
            double a = i * Math.PI / 3 + t * 0.02;
            Vector3f R = new Vector3f(u).mul((float) Math.cos(a)).add(new Vector3f(rt).mul((float) Math.sin(a)));
            float longSp = (i % 2 == 0) ? 4.5f : 2.5f;  // alternating long + short
            g.crossRibbon(34, new Vector3f[]{Geo.v(0, 0, 0), new Vector3f(R).mul(size * longSp)},
                    new float[]{size * 0.18f, 0.003f}, fwd, 0, 1, 0, 1, Geo.argb(0.85f, 0xFFFAE0));
        }
        // nucleus at origin
        g.ellipsoid(34, Geo.v(0, 0, 0), size * 1.1f, size * 1.1f, size * 1.1f, 8, 12, 0, 0, 1, 1, Geo.argb(0.22f, 0xFFF4B0));
        // The last path sample is the target point, where the tip glow and the impact sparks
        // gather.
        Vector3f tip = path[segs - 1];
        g.ellipsoid(34, tip, size * 0.9f, size * 0.9f, size * 0.9f, 8, 12, 0, 0, 1, 1, Geo.argb(0.5f, 0xFFFFFF));
        g.ellipsoid(34, tip, size * 1.7f, size * 1.7f, size * 1.7f, 8, 12, 0, 0, 1, 1, Geo.argb(0.14f, 0xFFF0A0));
        // random impact sparks at target
        Random rnd = new Random((long) (t * 0.5f));
        for (int i = 0; i < 8; i++) {
            // Normalised Gaussian triples give directions evenly spread over the sphere. Each
            // spark reaches 2 to 5 times size from the tip.
            Vector3f sp = Geo.v(rnd.nextGaussian(), rnd.nextGaussian(), rnd.nextGaussian()).normalize()
                    .mul(size * (2f + rnd.nextFloat() * 3f));
            g.crossRibbon(34, new Vector3f[]{new Vector3f(tip), new Vector3f(tip).add(sp)},
                    new float[]{size * 0.1f, 0.002f}, fwd, 0, 1, 0, 1, Geo.argb(0.8f, 0xFFF0A0));
        }
        // travelling sparks
        for (int i = 0; i < Math.min(24, (int) (len / 4f)); i++)
            CrystalGeo.sparkle(g, new Vector3f(fwd).mul(len * rnd.nextFloat())
                            .add(new Vector3f(u).mul((float) rnd.nextGaussian() * size))
                            .add(new Vector3f(rt).mul((float) rnd.nextGaussian() * size)),
                    size * (0.3f + 0.5f * rnd.nextFloat()), 0.9f, 0xFFF6C0);
    }

    static void heat(Geo g, Vector3f fwd, Vector3f u, Vector3f rt, float len, float size, float t) {
        // Sampling is finer here than beam's path (1.5 per unit, clamped to 8..120), which keeps
        // the helix curves smooth.
        int segs = Math.max(8, Math.min(120, (int) (len * 1.5f)));
        for (int s = 0; s < 5; s++) {
            Vector3f[] P = new Vector3f[segs];
            float[] W = new float[segs];
            for (int i = 0; i < segs; i++) {
                float k = len * (i / (float) (segs - 1));
                double sw = k * 0.9 - t * 0.6 + s * 1.2566;  // 2π/5
                // The strand radius wobbles along the beam between 0.27 and 0.43 of size.
                float A = size * (0.35f + 0.08f * (float) Math.sin(k * 0.4 + s));
                // sw rises with distance and falls with t, so each strand appears to twist along
                // the beam over time.
                P[i] = new Vector3f(fwd).mul(k)
                        .add(new Vector3f(u).mul((float) Math.cos(sw) * A))
                        .add(new Vector3f(rt).mul((float) Math.sin(sw) * A));
                W[i] = size * 0.09f;
            }
            // Even strands are pale and odd strands orange. Each strand also gets a wide,
            // low-alpha ribbon beneath it.
            g.crossRibbon(34, P, W, fwd, 0, 1, 0, 1, Geo.argb(1f, (s % 2 == 0) ? 0xFFF0C8 : 0xFF9A50));
            g.crossRibbon(34, P, AwGeo.fill(segs, size * 0.25f), fwd, 0, 1, 0, 1, Geo.argb(0.3f, 0xFF3A1A));
        }
        // Uses the same sample-count rule as beam, so this core matches the paths of the other
        // forms.
        Vector3f[] core = line(fwd, len, Math.max(2, Math.min(60, (int) (len / 3f) + 2)));
        g.tube(18, core, AwGeo.fill(core.length, size * 0.95f), 12, 0.08f, -t * 0.04f, u, Geo.argb(0.3f, 0xFF6A30));
        g.tube(34, core, AwGeo.fill(core.length, size * 1.3f), 10, 0.05f, 0f, u, Geo.argb(0.1f, 0xFF3010));
        // travelling embers
        Random rnd = new Random((long) (t * 0.7f));
        for (int i = 0; i < Math.min(30, (int) (len / 3f)); i++) {
            Vector3f pp = new Vector3f(fwd).mul(len * rnd.nextFloat())
                    .add(new Vector3f(u).mul((float) rnd.nextGaussian() * size * 0.5f))
                    .add(new Vector3f(rt).mul((float) rnd.nextGaussian() * size * 0.5f));
            Vector3f d = Geo.v(rnd.nextGaussian(), rnd.nextGaussian(), rnd.nextGaussian()).normalize().mul(size * 0.6f);
            g.crossRibbon(34, new Vector3f[]{pp, new Vector3f(pp).add(d)}, new float[]{size * 0.04f, 0.002f},
                    fwd, 0, 1, 0, 1, Geo.argb(0.9f, 0xFFD080));
        }
    }

    static void fire(Geo g, Vector3f fwd, Vector3f u, Vector3f rt, float len, float size, float t) {
        // One sample per 2.5 units plus 2, clamped to 4..48.
        int segs = Math.max(4, Math.min(48, (int) (len / 2.5f) + 2));
        Vector3f[] P = new Vector3f[segs];
        float[] Wc = new float[segs], Wm = new float[segs], Wo = new float[segs];
        for (int i = 0; i < segs; i++) {
            float k = i / (float) (segs - 1);
            // flick pulses every width by up to ±12%, in a wave that runs along the beam.
            float flick = 1f + 0.12f * (float) Math.sin(t * 0.9f + k * 14f);
            P[i] = new Vector3f(fwd).mul(len * k)
                    .add(new Vector3f(u).mul(size * 0.15f * (float) Math.sin(t * 0.5f + k * 9f)))
                    .add(new Vector3f(rt).mul(size * 0.15f * (float) Math.cos(t * 0.6f + k * 7f)));
            // f grows with sqrt(k) from 0.45 at the origin to 1.2 at the target, so the flame
            // opens quickly near the source and widens slowly after that.
            float f = 0.45f + 0.75f * (float) Math.sqrt(k);
            Wc[i] = size * 0.35f * f * flick;
            Wm[i] = size * 0.75f * f * flick;
            Wo[i] = size * 1.15f * f * flick;
        }
        g.tube(34, P, Wc, 10, 0.05f, 0f, u, Geo.argb(1f, 0xFFF4C0));
        g.tube(21, P, Wm, 14, 0.12f, -t * 0.08f, u, Geo.argb(0.95f, 0xFFFFFF));
        g.tube(21, P, Wo, 14, 0.07f, -t * 0.05f + 0.5f, u, Geo.argb(0.5f, 0xFF8A40));
        float[] Wout = new float[segs];
        // The outermost glow is a quarter wider than the orange layer at every sample.
        for (int i = 0; i < segs; i++) Wout[i] = Wo[i] * 1.25f;
        g.tube(34, P, Wout, 12, 0.05f, 0f, u, Geo.argb(0.12f, 0xFF5010));
        // flame flares
        Random rnd = new Random((long) (t / 2f));
        for (int i = 0; i < Math.min(18, (int) (len / 4f) + 3); i++) {
            float k = rnd.nextFloat();
            // R follows the same sqrt width profile as f, so each flare starts just outside the
            // flame at its position k.
            float R = size * (0.45f + 0.75f * (float) Math.sqrt(k));
            double a = rnd.nextDouble() * Math.PI * 2;
            Vector3f ra = new Vector3f(u).mul((float) Math.cos(a)).add(new Vector3f(rt).mul((float) Math.sin(a)));
            Vector3f p0 = new Vector3f(fwd).mul(len * k).add(new Vector3f(ra).mul(R * 0.9f));
            Vector3f p1 = new Vector3f(p0).add(new Vector3f(ra).mul(R * 0.7f)).add(new Vector3f(fwd).mul(R * 0.8f));
            // The third point is also lifted by 0.4*R along fixed Y, whatever the beam direction,
            // so the flares curl upward.
            Vector3f p2 = new Vector3f(p1).add(new Vector3f(ra).mul(R * 0.4f)).add(new Vector3f(fwd).mul(R * 0.9f)).add(0, R * 0.4f, 0);
            g.crossRibbon(21, new Vector3f[]{p0, p1, p2},
                    new float[]{R * 0.35f, R * 0.22f, 0.01f}, fwd, 0, 1,
                    t * 0.05f + i * 0.3f, t * 0.05f + i * 0.3f + 1, Geo.argb(0.9f, 0xFFFFFF));
        }
    }

    static void soul(Geo g, Vector3f[] path, Vector3f fwd, Vector3f u, Vector3f rt, float len, float size, float t) {
        int segs = path.length;
        g.tube(34, path, AwGeo.fill(segs, size * 0.4f), 10, 0.05f, 0f, u, Geo.argb(1f, 0xFFF8E0));
        g.tube(21, path, AwGeo.fill(segs, size * 0.8f), 14, 0.1f, -t * 0.1f, u, Geo.argb(0.95f, 0xFFFFFF));
        g.tube(26, path, AwGeo.fill(segs, size * 1.05f), 14, 0.06f, t * 0.04f, u, Geo.argb(0.45f, 0xFF5AA0));
        g.tube(34, path, AwGeo.fill(segs, size * 1.5f), 12, 0.05f, 0f, u, Geo.argb(0.12f, 0xFF70B0));
        // helix ribbons
        Random rnd = new Random((long) (t / 3f));
        // One helix ribbon per 8 units plus 2, at most 10. Their positions re-roll every three
        // time units.
        for (int i = 0; i < Math.min(10, (int) (len / 8f) + 2); i++) {
            float k0 = len * rnd.nextFloat();
            float sp = size * (2f + rnd.nextFloat() * 3f);
            double a = rnd.nextDouble() * Math.PI * 2;
            Vector3f ra = new Vector3f(u).mul((float) Math.cos(a)).add(new Vector3f(rt).mul((float) Math.sin(a)));
            Vector3f[] P = new Vector3f[9];
            float[] W = new float[9];
            for (int q = 0; q < 9; q++) {
                float tt = q / 8f;
                // Each ribbon spans sp along the beam, centred on k0, and arcs outward from
                // 0.9*size by up to 0.6*sp at its middle. With sp = 2*size, the apex sits 2.1*size
                // from the axis.
                P[q] = new Vector3f(fwd).mul(k0 + sp * (tt - 0.5f))
                        .add(new Vector3f(ra).mul(size * 0.9f + sp * 0.6f * (float) Math.sin(Math.PI * tt)));
                // Width peaks at 0.1*size in the middle of the ribbon and tapers to 0.005 at both
                // ends.
                W[q] = 0.1f * size * (float) Math.sin(Math.PI * tt) + 0.005f;
            }
            g.crossRibbon(34, P, W, ra, 0, 1, 0, 1, Geo.argb(0.85f, (i % 2 == 0) ? 0xFFC860 : 0xFF70B0));
        }
        // Rings every max(4, 3*size) units drift with t at 1.5 per unit and wrap, like the light
        // rings.
        float step = Math.max(4f, size * 3f);
        for (float d = (t * 1.5f) % step; d < len; d += step)
            ring(g, new Vector3f(fwd).mul(d), fwd, u, size * 1.1f, size * 1.35f, 32, Geo.argb(0.5f, 0xFFB0D0));
    }
}
