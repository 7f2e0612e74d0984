/*
 * Draws animated effect geometry for six technique kinds by issuing calls on the Geo passed in,
 * and hands any other kind to CosmicGeo.draw. The dispatcher reads each kind's parameters from the
 * double array starting at index 3, casts them to float (or int for the shatter seed), and returns
 * true for kinds it handles. Most routines first normalize an axis, falling back to a default when
 * it is near zero, then build a local frame around it. They turn a progress value into eased
 * growth and fade factors, then emit tubes, rings, ribbons, ellipsoids and triangles. Each Random
 * is built from a fixed or derived seed, so layouts are stable from frame to frame and only the
 * time argument animates them. Every push on the Geo is matched by a pop inside the same routine.
 */
package com.dorlelia.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.joml.Vector3f;

/**
 * Geometry for the One Punch Man techniques (kinds 46..54). Per-kind parameters start at index 3.
 */
public final class OnePunchGeo {

    /**
     * Holds only static members; the private constructor keeps the class from being instantiated.
     */
    private OnePunchGeo() {}

    /**
     * The trailing notes give the array slots read from index 3 upward; for example, PUNCHWIND
     * takes length from a[3], radius from a[4], strength from a[5] and the axis from a[6]..a[8].
     */
    public static final int PUNCHWIND = 46;   // length,radius,strength,axis*3
    public static final int FISTS     = 47;   // spread,distance,axis*3,amount
    public static final int CLOUDHOLE = 48;   // size,open
    public static final int SHATTER   = 52;   // size,progress,normal*3,seed,fade
    public static final int CLOCK     = 53;   // size,progress,speed,axis*3
    public static final int SKYSPLIT  = 54;   // length,spacing,progress,axis x,z

    /**
     * The move and t arguments are only forwarded to CosmicGeo.draw; the handled kinds use the
     * array and time alone.
     */
    public static boolean draw(Geo g, int elem, int move, int t, double[] a, float time) {
        switch (elem) {
        case PUNCHWIND -> wind(g, (float) a[3], (float) a[4], (float) a[5],
                Geo.v(a[6], a[7], a[8]), time);
        case FISTS -> fists(g, (float) a[3], (float) a[4], Geo.v(a[5], a[6], a[7]),
                (float) a[8], time);
        case CLOUDHOLE -> cloudHole(g, (float) a[3], (float) a[4], time);
        // The seed slot is truncated to int, so 3.9 and 3.1 both give seed 3 and produce the same
        // crack pattern.
        case SHATTER -> shatter(g, (float) a[3], (float) a[4], Geo.v(a[5], a[6], a[7]),
                (int) a[8], (float) a[9], time);
        case CLOCK -> clock(g, (float) a[3], (float) a[4], (float) a[5],
                Geo.v(a[6], a[7], a[8]), time);
        // Only two slots are read for the axis, and its y component is forced to 0, so the split
        // always lies in a horizontal direction.
        case SKYSPLIT -> skySplit(g, (float) a[3], (float) a[4], (float) a[5],
                Geo.v(a[6], 0, a[7]), time);
        // For unhandled kinds, the delegate's boolean is returned unchanged instead of the true
        // below.
        default -> { return CosmicGeo.draw(g, elem, move, t, a, time); }
        }
        return true;
    }

    // ---- PUNCH WIND: streaming air columns ------------------------------------------------

    static void wind(Geo g, float L, float radius, float s, Vector3f axisRaw, float time) {
        // A column shorter than 0.5 or a non-positive strength draws nothing at all.
        if (L < 0.5f || s <= 0) return;
        // The axis is copied before it is normalized, so the caller's vector is left unchanged; a
        // near-zero axis falls back to +Z.
        Vector3f a = axisRaw.lengthSquared() < 1e-6f
                ? Geo.v(0, 0, 1) : new Vector3f(axisRaw).normalize();
        Vector3f p1 = AwGeo.perp(a);
        // p2 completes a frame with a and p1; the streaks and burst use p1 and p2 as the cosine
        // and sine directions around the axis.
        Vector3f p2 = new Vector3f(a).cross(p1).normalize();

        // The column reaches its full length once s is at least 1/1.4 (about 0.714); at s = 0.5 it
        // spans 0.7 * L.
        float reach = L * Math.min(1f, s * 1.4f);        // streaming distance
        // Fade stays at 1 up to s = 0.7 and then falls linearly to 0 at s = 1; at s = 0.85 it is
        // 0.5.
        float fade = s < 0.7f ? 1f : Math.max(0f, 1f - (s - 0.7f) / 0.3f);  // fade at the end
        // eJ is the half-width at the fist, with a floor of 0.4; a radius of 10 gives 1.2.
        float eJ = Math.max(0.4f, radius * 0.12f);

        // The path has one sample per 3 units of reach plus 3, clamped to 3..40; a reach of 30
        // gives 13 samples. The minimum of 3 keeps nP - 1 from being zero below.
        int nP = Math.max(3, Math.min(40, (int) (reach / 3f) + 3));
        Vector3f[] path = new Vector3f[nP];
        float[] widthInner = new float[nP];
        float[] widthOuter = new float[nP];
        for (int i = 0; i < nP; i++) {
            float along = reach * (i / (float) (nP - 1));
            path[i] = new Vector3f(a).mul(along);
            // funnel: very slim at the fist and open at the tip
            float cone = eJ + (radius - eJ) * (along / L);
            widthInner[i] = cone;
            widthOuter[i] = cone * 1.25f;
        }
        int wind = 16777215;
        // visible twin air columns (shell + inner core)
        g.tube(18, path, widthInner, 16, 0.05f, -time * 0.12f, p1, Geo.argb(0.45f * fade, wind));
        g.tube(18, path, widthOuter, 16, 0.03f, -time * 0.07f + 0.5f, p1, Geo.argb(0.2f * fade, 0xDCEBFF));

        // multiple air-ring waves along the axis
        int waves = 6;
        for (int w = 0; w < waves; w++) {
            // Rings step back from the tip by max(2, 0.08 * L), so L = 50 spaces them 4 apart; the
            // loop stops at the first ring at or behind the fist, and short columns therefore get
            // fewer than six.
            float dist = reach - w * Math.max(2f, L * 0.08f);
            if (dist <= 0) break;
            // The ring radius uses the same cone formula as the tube widths, so each ring sits on
            // the column's surface at that distance.
            float ringR = eJ + (radius - eJ) * (dist / L);
            g.push().frame(new Vector3f(a).mul(dist), a, p1).rotX((float) Math.PI / 2);
            g.annulus(32, ringR * 0.85f, ringR * 1.15f, 40, 4, time * 0.05f,
                    Geo.argb(0.7f * fade * (1f - w / (float) waves), wind));
            g.pop();
        }

        // streaks: thin strands streaming along the axis
        Random r = new Random(7);
        for (int i = 0; i < 28; i++) {
            // Adding time and taking the remainder mod 1 makes each streak loop from the fist to
            // the tip and start over.
            float offsetAlong = ((r.nextFloat() + time * 0.04f) % 1f) * reach;
            float streak = L * (0.12f + 0.15f * r.nextFloat());
            float cone = eJ + (radius - eJ) * (offsetAlong / L);
            float inner = cone * (0.3f + 0.7f * r.nextFloat());
            double ang = r.nextDouble() * Math.PI * 2;
            Vector3f lat = new Vector3f(p1).mul((float) Math.cos(ang) * inner)
                    .add(new Vector3f(p2).mul((float) Math.sin(ang) * inner));
            Vector3f a2 = new Vector3f(a).mul(offsetAlong).add(lat);
            // The streak length is cut at reach - offsetAlong, so no strand runs past the tip.
            Vector3f b2 = new Vector3f(a2).add(new Vector3f(a).mul(Math.min(streak, reach - offsetAlong)));
            g.crossRibbon(34, new Vector3f[]{a2, b2}, new float[]{0.004f, 0.02f + radius * 0.012f},
                    a, 0, 1, 0, 1, Geo.argb(0.75f * fade, wind));
        }
        // pressure core at the impact point
        Vector3f tip = new Vector3f(a).mul(reach);
        // cr equals the cone half-width at the tip, so the pressure disc matches the column's end.
        float cr = eJ + (radius - eJ) * (reach / L);
        g.push().frame(tip, a, p1).rotX((float) Math.PI / 2);
        g.annulus(34, 0f, cr, 40, 1, 0, Geo.argb(0.18f * fade, 0xF0F6FF));
        g.annulus(34, cr * 0.92f, cr * 1.05f, 40, 1, 0, Geo.argb(0.8f * fade, 16777215));
        g.pop();
        // early burst at the fist: radial streaks plus a glow that fade out
        if (s < 0.35f) {
            // The burst fades linearly over the first 35% of strength; at s = 0.175, dis is 0.5.
            float dis = 1f - s / 0.35f;
            for (int k = 0; k < 8; k++) {
                double ang = k * Math.PI / 4;
                Vector3f dir = new Vector3f(p1).mul((float) Math.cos(ang))
                        .add(new Vector3f(p2).mul((float) Math.sin(ang)));
                // Eight rays sit 45 degrees apart, with even ones 5 * eJ long and odd ones 3 * eJ
                // long, starting at the fist origin.
                g.crossRibbon(34, new Vector3f[]{Geo.v(0, 0, 0), new Vector3f(dir).mul(eJ * (k % 2 == 0 ? 5 : 3))},
                        new float[]{eJ * 0.3f, 0.003f}, a, 0, 1, 0, 1, Geo.argb(dis, 0xffffff));
            }
            g.ellipsoid(34, Geo.v(0, 0, 0), eJ * 1.5f, eJ * 1.5f, eJ * 1.5f, 8, 12,
                    0, 0, 1, 1, Geo.argb(0.5f * dis, 0xffffff));
        }
    }

    // ---- FISTS: field of punches (One-Punch style) ----------------------------------------------

    static void fists(Geo g, float spread, float minDist, Vector3f axisRaw, float reach, float time) {
        // The last argument acts as the amount; at 0.01 or below, nothing is drawn.
        if (reach <= 0.01f) return;
        Vector3f a = axisRaw.lengthSquared() < 1e-6f ? Geo.v(0, 0, 1) : new Vector3f(axisRaw).normalize();
        Vector3f p1 = AwGeo.perp(a);
        Vector3f p2 = new Vector3f(a).cross(p1).normalize();
        // punches: a stream of fists forming the field; more as the technique builds
        int n = (int) (14 + 22 * reach);
        for (int i = 0; i < n; i++) {
            // The seed mixes the fist index with the floor of time * 0.3 + i * 0.37, so a fist
            // keeps its lateral offset for about 3.3 time units and then jumps to new values. The
            // 0.37 stagger keeps all fists from jumping on the same frame.
            Random r = new Random(i * 7919L + (long) ((time * 0.3f + i * 0.37f) / 1f) * 31);
            // u cycles from 0 to 1, moving each fist from 0.2 * minDist out to minDist along the
            // axis; the 0.137 offset spreads the fists along the path.
            float u = (time * 0.33f + i * 0.137f) % 1f;           // travel toward the enemy
            float off1 = (r.nextFloat() - 0.5f) * spread;
            float off2 = (r.nextFloat() - 0.5f) * spread * 0.7f;
            Vector3f pos = new Vector3f(a).mul(minDist * (0.2f + 0.8f * u))
                    .add(new Vector3f(p2).mul(off1)).add(new Vector3f(p1).mul(off2));
            // Fists shrink to half size as they reach the target, for example 0.24 at u = 0.5.
            float fsize = 0.32f * (1f - u * 0.5f);
            g.push().translate(pos);
            ShapeGeo.fist(g, a, fsize, null, 0, 6, time);
            g.pop();
            // motion streak behind the fist
            Vector3f tail = new Vector3f(pos).sub(new Vector3f(a).mul(minDist * 0.25f));
            g.crossRibbon(18, new Vector3f[]{tail, pos}, new float[]{0.02f, fsize * 0.7f},
                    p1, 0, 1, time * 0.1f, time * 0.1f + 1f, Geo.argb(0.5f * (1f - u), 16777215));
        }
        // impact ring at the target
        g.push().frame(new Vector3f(a).mul(minDist), a, p1).rotX((float) Math.PI / 2);
        // The impact ring's opacity follows the amount, and its band spans 0.3 to 0.6 of the
        // spread.
        g.annulus(32, spread * 0.3f, spread * 0.6f, 32, 4, time * 0.1f, Geo.argb(0.5f * reach, 16777215));
        g.pop();
    }

    // ---- CLOUDHOLE: surrounding the target with a circular layer of clouds that opens up ---------


    static void cloudHole(Geo g, float baseR, float open, float time) {
        // A radius below 1 or a non-positive open value draws nothing.
        if (baseR < 1f || open <= 0) return;
        // e eases out quadratically on the clamped open value; open = 0.5 gives e = 0.75.
        float e = 1f - (1f - Math.min(1f, open)) * (1f - Math.min(1f, open));       // hole widening
        float fade = open < 0.75f ? 1f : Math.max(0f, 1f - (open - 0.75f) / 0.25f);
        // The hole grows from 15% to 100% of baseR; at open = 0.5 it is about 0.79 * baseR.
        float hole = baseR * (0.15f + 0.85f * e);                      // opening radius (small -> large)

        // CLOUD RING: many loose puffs around the hole forming a turbulent layer
        Random r = new Random(42);
        // The puff count is 0.55 * baseR clamped to 70..180; baseR = 200 gives 110, and anything
        // below about 127 gives 70.
        int puffs = Math.max(70, Math.min(180, (int) (baseR * 0.55f)));
        for (int i = 0; i < puffs; i++) {
            // Angles are evenly spaced with small Gaussian jitter, and seed 42 keeps the ring
            // identical across frames.
            double ang = Math.PI * 2 * i / puffs + r.nextGaussian() * 0.03;
            float ringR = hole * (1.0f + r.nextFloat() * 0.35f);       // loose layer just outside the hole
            float sz = baseR * (0.05f + 0.05f * r.nextFloat());
            Vector3f c = Geo.v(Math.cos(ang) * ringR, r.nextGaussian() * baseR * 0.015, Math.sin(ang) * ringR);
            // core depends only on puffs, so it is the same for every puff; above 90 puffs, both
            // ellipsoids get smaller count arguments.
            boolean core = puffs > 90;
            // Every third puff uses the alternate color value, and the solid puff layer ignores
            // fade while the glow layer below it fades out.
            g.ellipsoid(25, c, sz * 1.4f, sz * 0.45f, sz, core ? 6 : 8, core ? 8 : 12, 0, 0, 1, 1, Geo.argb(1f, i % 3 == 0 ? 0xE8ECF4 : 0xFFFFFF));
            g.ellipsoid(34, c, sz * 2f, sz * 0.8f, sz * 1.5f, core ? 4 : 6, core ? 7 : 9, 0, 0, 1, 1, Geo.argb(0.25f * fade, 16777215));
        }
        // rings along the edge of the hole
        g.annulus(32, hole * 0.92f, hole * 1.08f, 72, 8f, time * 0.01f, Geo.argb(0.6f * fade, 16777215));
        g.annulus(34, hole, hole * 1.5f, 72, 1, 0, Geo.argb(0.18f * fade, 16777215));
        // The outer thin ring moves outward by up to 30% as e approaches 1.
        g.annulus(34, hole * 1.4f * (1 + 0.3f * e), hole * 1.45f * (1 + 0.3f * e), 72, 1, 0, Geo.argb(0.5f * fade, 16777215));
    }

    // ---- SHATTER: the world breaks into large shards flying outward -------------------------
    //
    // Progression: impact flash and ring -> crack lines -> shards separating and floating.
    // Crack lines are clipped to the growing split radius so none extends beyond it.

    static void shatter(Geo g, float R, float p, Vector3f axisRaw, int seed, float k, float time) {
        // Nothing is drawn for a radius under 0.2, non-positive progress, or a near-zero k.
        if (R < 0.2f || p <= 0 || k <= 0.001f) return;
        Vector3f n = axisRaw.lengthSquared() < 1e-6f ? Geo.v(0, 0, 1)
                : new Vector3f(axisRaw).normalize();                 // break-plane normal
        // A fallback up vector is used when n is nearly vertical, which keeps the cross product
        // below from collapsing to zero length.
        Vector3f up = Math.abs(n.y) > 0.95f ? Geo.v(0, 0, 1) : Geo.v(0, 1, 0);
        Vector3f horiz = new Vector3f(up).cross(n).normalize();      // break-plane horizontal
        Vector3f bUp = new Vector3f(n).cross(horiz).normalize();     // break-plane vertical
        // Each component is the dot product of world (0, -1, 0) with horiz, bUp and n in turn.
        Vector3f flat = Geo.v(-horiz.y, -bUp.y, -n.y);               // world down expressed in the local frame
        Vector3f zAxis = Geo.v(0, 0, 1);                             // local plane normal

        // This push is balanced by the pop at the end of the method, and everything in between is
        // drawn in the breach frame.
        g.push().frame(Geo.v(0, 0, 0), n, up);                       // breach: x-y = breach, +z = normal

        // Breach on the plane: spokes split the region into shards and rings cut them
        // concentrically. The jitter comes from the seed, so each seed has its own pattern.
        Random vr = new Random(seed);
        // There are 11 to 14 base spokes plus one per 12 units of R, capped at 26; R = 24 with
        // nextInt returning 2 gives 15.
        int spokes = Math.min(26, 11 + vr.nextInt(4) + (int) (R / 12));
        int rings = R > 40 ? 6 : 4;                     // more rings on large breaches
        // Each table has rings + 1 radii, so site has one more ring than there are shard bands,
        // and its last radius lies beyond R.
        float[] rad = rings == 4 ? new float[]{0.14f, 0.34f, 0.58f, 0.82f, 1.05f}
                : new float[]{0.08f, 0.2f, 0.34f, 0.5f, 0.66f, 0.84f, 1.05f};
        double step = Math.PI * 2 / spokes;
        Vector3f[][] site = new Vector3f[spokes][rings + 1];
        for (int sp = 0; sp < spokes; sp++) {
            // The spoke angle is jittered by up to 0.2 of a step each way. All vr draws must keep
            // this order for a seed to give the same pattern.
            double ang = (sp + (vr.nextFloat() - 0.5f) * 0.4f) * step;   // jittered spoke
            for (int ri = 0; ri <= rings; ri++) {
                double a = ang + (vr.nextFloat() - 0.5f) * 0.36f * step * (ri == rings ? 1.4f : 1f);
                // Radii vary by 0.86 to 1.14, and the outermost ring is further scaled by 0.8 to
                // 1.25, which gives ragged edge spokes.
                float r0 = R * rad[ri] * (0.86f + vr.nextFloat() * 0.28f)
                        * (ri == rings ? (0.8f + vr.nextFloat() * 0.45f) : 1f);   // long spokes at the edges
                site[sp][ri] = Geo.v(Math.cos(a) * r0, Math.sin(a) * r0, 0);
            }
        }

        // phase timers: impact+cracks, then separation+floating
        float tSep = Math.min(1f, p / 0.22f);
        tSep = 1f - (1f - tSep) * (1f - tSep);                           // easeOutQuad
        float splitR = R * 1.4f * tSep;                                  // clip boundary for the cracks
        // Floating starts at p = 0.22 and completes at p = 1; p = 0.61 gives tFloat = 0.5.
        float tFloat = Math.max(0f, (p - 0.22f) / 0.78f);
        // Fade is full once k reaches 0.625.
        float fade = Math.min(1f, k * 1.6f);

        // 1) impact: bright flash + rays at the start
        if (p < 0.3f) {
            float fl = 1f - p / 0.3f;
            // The flash radius grows from 0.1 * R to 0.22 * R by the time p reaches 0.3, while fl
            // drops to 0.
            float flashR = R * 0.1f * (1 + p * 4);
            g.ellipsoid(34, Geo.v(0, 0, 0), flashR, flashR, flashR * 0.3f, 8, 12, 0, 0, 1, 1, Geo.argb(0.9f * fl, 16777215));
            for (int i = 0; i < 10; i++) {
                // Ten rays are spaced 36 degrees apart, starting at 0.2 rad, and alternate between
                // 0.7 * R and 0.4 * R.
                double ang = i * Math.PI / 5 + 0.2;
                Vector3f end = Geo.v(Math.cos(ang) * R * (i % 2 == 0 ? 0.7f : 0.4f), Math.sin(ang) * R * (i % 2 == 0 ? 0.7f : 0.4f), 0);
                g.crossRibbon(34, new Vector3f[]{Geo.v(0, 0, 0), end},
                        new float[]{R * 0.03f, 0.002f}, zAxis, 0, 1, 0, 1, Geo.argb(fl, 16777215));   // impact rays
            }
        }
        for (int wv = 0; wv < 2; wv++) {                                 // shockwave through the breach
            // Only values of wp strictly between 0 and 1 are drawn, so the first wave shows for p
            // from 0 to about 0.42 and the second for p from 0.125 to about 0.54.
            float wp = p * 2.4f - wv * 0.3f;
            if (wp <= 0 || wp >= 1) continue;
            g.push().rotX((float) Math.PI / 2);
            g.annulus(32, R * 1.7f * wp * 0.92f, R * 1.7f * wp, 56, 6, 0, Geo.argb(0.55f * (1 - wp) * fade, 16777215));
            g.pop();
        }

        // 2) shards: some stay in place until the separation front reaches them, then separate and float.
        for (int sp = 0; sp < spokes; sp++) {
            // The modulus joins the last spoke back to the first, closing the ring of shards.
            int sp2 = (sp + 1) % spokes;
            // ri = -1 is the central triangle at the origin, and each ri from 0 to rings - 1 is
            // the quad between site rings ri and ri + 1.
            for (int ri = -1; ri < rings; ri++) {
                Vector3f[] poly0;                                        // shard outline in place
                if (ri < 0) {                                  // central cell
                    poly0 = new Vector3f[]{Geo.v(0, 0, 0), site[sp][0], site[sp2][0]};
                } else {
                    poly0 = new Vector3f[]{site[sp][ri], site[sp2][ri], site[sp2][ri + 1], site[sp][ri + 1]};
                }
                // separation front: inner shards leave first; some outer ones never leave
                Random sr = new Random(seed * 31L + sp * 131L + ri * 7L);
                // Only the outermost band can be a divot, with a 55% chance each; a divot's power
                // stays 0, so it never leaves.
                boolean divot = (ri == rings - 1) && sr.nextFloat() < (0.55f);
                // frac is the shard's start threshold: inner bands start earlier. With 4 rings,
                // the central cell starts at 0 to 0.08 and band 3 at 0.5 to 0.58.
                float frac = (ri + 1) * (0.5f / rings) + sr.nextFloat() * 0.08f;
                // For example, frac = 0.25 and tFloat = 0.5 give 0.25 / 0.75 = 0.33. The 0.25
                // floor on the divisor keeps late shards from snapping straight to 1.
                float power = divot ? 0f : Math.max(0f, Math.min(1f, (tFloat - frac) / Math.max(0.25f, 1f - frac)));

                Vector3f centroid0 = centroid(poly0);
                // Shards whose centroid is beyond splitR plus 0.1 * R are skipped, hiding the
                // unreached part of the breach.
                if (centroid0.length() > splitR + R * 0.1f) continue;   // completely outside the clip: nothing

                // once the shard moves, fill its original spot (scaled by k)
                if (power > 0.02f) {
                    Vector3f[] spot = new Vector3f[poly0.length];
                    for (int i = 0; i < poly0.length; i++) {
                        // The hole fill is the outline shrunk toward its centroid by k, so it is
                        // drawn even after the shard itself has gone.
                        spot[i] = new Vector3f(poly0[i]).sub(centroid0).mul(k).add(centroid0);
                    }
                    fill(g, 50, spot, R, Geo.argb(1f, 0xFFFFFF));
                }
                if (power >= 1f) continue;                               // fully separated and faded out
                // shard as a rigid body drifting away
                float ease = (float) Math.pow(power, 1.3);
                // A centroid at the origin gives no lateral drift, which avoids normalizing a zero
                // vector.
                Vector3f out = centroid0.lengthSquared() < 1e-6f ? Geo.v(0, 0, 0) : new Vector3f(centroid0).normalize();
                Vector3f off = new Vector3f(zAxis).mul(ease * R * (0.5f + sr.nextFloat() * 0.9f))     // along the normal
                        .add(new Vector3f(out).mul(power * R * (0.2f + 0.3f * sr.nextFloat())))   // lateral drift
                        .add(new Vector3f(flat).mul(power * power * R * 0.6f));                 // super-linear fall
                float rotA = power * (2f + sr.nextFloat() * 5f);
                g.push().translate(new Vector3f(centroid0).add(off))
                        .rotX(rotA * (sr.nextFloat() - 0.5f) * 2).rotY(rotA * (sr.nextFloat() - 0.5f) * 2)
                        .rotZ(rotA * (sr.nextFloat() - 0.5f));
                // Vertices are made relative to the centroid because the translate above already
                // moved the origin to the shard's drifted centre, so the rotations turn the shard
                // about its own centre.
                Vector3f[] poly = new Vector3f[poly0.length];
                for (int i = 0; i < poly0.length; i++) {
                    poly[i] = new Vector3f(poly0[i]).sub(centroid0);
                }
                float fb = (1 - power) * fade;
                // A stationary shard is only faintly drawn (0.12 * tSep), and only when R is at
                // least 1; once moving, it gets 0.85 opacity.
                if (power > 0 || R >= 1) {                           // shard surface
                    fill(g, 51, poly, R, Geo.argb((power > 0 ? 0.85f : 0.12f * tSep) * fb, 16777215));
                }
                // Outlines appear once the shard moves or the floating phase has begun, and moving
                // shards get slightly thicker edges.
                if (power > 0 || tFloat > 0) for (int i = 0; i < poly.length; i++)
                    // shard outline
                    g.crossRibbon(34, new Vector3f[]{poly[i], poly[(i + 1) % poly.length]},
                            new float[]{R * (power > 0 ? 0.006f : 0.004f), R * 0.003f}, zAxis, 0, 1, 0, 1,
                            Geo.argb((power > 0 ? 0.9f : 0.55f) * fb, 16777215));
                // Because && short-circuits, this extra sr draw happens only for moving shards,
                // half of which sparkle at their first vertex.
                if (power > 0 && sr.nextFloat() < 0.5f) {
                    CrystalGeo.sparkle(g, poly[0], R * 0.05f * (0.5f + (float) Math.abs(Math.sin(time * 0.3f + sp + ri))), 0.9f * fb, 16777215);
                }
                g.pop();
            }
        }

        // 3) crack lines inside the breach: vertices inside the clip are kept;
        //    the segment crossing the boundary ends exactly on it.
        float ca = (1 - Math.min(1, tFloat * 1.6f)) * fade;
        if (ca > 0.01f) for (int sp = 0; sp < spokes; sp++) {
            List<Vector3f> ch = new ArrayList<>();
            ch.add(Geo.v(0, 0, 0));
            // The chain walks outward along the spoke and stops at the first site beyond splitR,
            // after adding the crossing point.
            for (int ri = 0; ri <= rings; ri++) {
                Vector3f v1 = site[sp][ri];
                Vector3f prev = ch.get(ch.size() - 1);
                if (v1.length() <= splitR) {
                    ch.add(v1);
                } else {
                    float prevLen = prev.length();
                    // t is the fraction along the last segment measured by distance from the
                    // centre; prevLen 10, v1 length 20 and splitR 15 give t = 0.5.
                    float t = (splitR - prevLen) / Math.max(1e-4f, v1.length() - prevLen);
                    if (t > 0) {
                        ch.add(new Vector3f(prev).lerp(v1, t));
                    }
                    break;
                }
            }
            // At least two points are needed for a ribbon, so a spoke whose first site is already
            // outside the clip draws nothing.
            if (ch.size() > 1) {
                crack(g, ch.toArray(new Vector3f[0]), R, ca, zAxis);
            }
            for (int ri = 0; ri < rings; ri++) {
                Vector3f cross1 = site[sp][ri];
                Vector3f cross2 = site[(sp + 1) % spokes][ri];
                // A ring crack between neighbouring spokes is drawn only when both ends lie inside
                // the clip.
                if (cross1.length() > splitR || cross2.length() > splitR) {
                    continue;
                }
                Vector3f mid = new Vector3f(cross1).add(cross2).mul(0.5f).mul(1.03f);   // micro zig-zag
                crack(g, new Vector3f[]{cross1, mid, cross2}, R, ca * 0.85f, zAxis);
            }
        }
        g.pop();
    }

    /**
     * Returns the vertex average; the division needs a non-empty array, and the callers here pass
     * three or four points.
     */
    static Vector3f centroid(Vector3f[] poly) {
        Vector3f c = Geo.v(0, 0, 0);
        for (Vector3f v : poly) {
            c.add(v);
        }
        return c.div(poly.length);
    }

    /** Fan-triangulates a convex shard outline (poly[0] as hub) with planar UVs. */
    static void fill(Geo g, int layer, Vector3f[] poly, float R, int rgba) {
        // All three vertices share a +Z normal, and UVs map x and y from -R..R into 0..1.
        float[] nrm = {0, 0, 1, 0, 0, 1, 0, 0, 1};
        // The fan makes poly.length - 2 triangles, all sharing poly[0].
        for (int i = 1; i + 1 < poly.length; i++) {
            Vector3f pa = poly[0], pb = poly[i], pc = poly[i + 1];
            g.triUV(layer, new float[]{pa.x, pa.y, pa.z, pb.x, pb.y, pb.z, pc.x, pc.y, pc.z}, nrm,
                    new float[]{pa.x / (2 * R) + .5f, pa.y / (2 * R) + .5f, pb.x / (2 * R) + .5f,
                            pb.y / (2 * R) + .5f, pc.x / (2 * R) + .5f, pc.y / (2 * R) + .5f}, rgba, true);
        }
    }

    /**
     * Each crack is two ribbons: a wide light edge on layer 34 and a narrow dark core on layer 33
     * drawn over the same points.
     */
    static void crack(Geo g, Vector3f[] pts, float R, float ca, Vector3f n) {
        float[] wOut = new float[pts.length], wIn = new float[pts.length];
        for (int i = 0; i < pts.length; i++) {
            wOut[i] = R * 0.016f;
            wIn[i] = R * 0.004f;                // dark core + bright border
        }
        g.crossRibbon(34, pts, wOut, n, 0, 1, 0, 1, Geo.argb(0.75f * ca, 0xFFFFFF));
        g.crossRibbon(33, pts, wIn, n, 0, 1, 0, 1, Geo.argb(0.9f * ca, 0x0A0A12));   // dark interior = depth
    }

    // ---- CLOCK: a clock face pinning the target ---------------------------------------------

    static void clock(Geo g, float R, float p, float speedMul, Vector3f axisRaw, float time) {
        // A radius below 0.2 or non-positive progress draws nothing.
        if (R < 0.2f || p <= 0) return;
        // Opacity ramps up over the first 12% and down after 80%; p = 0.06 and p = 0.9 both give
        // 0.5.
        float a = Math.min(1f, p / 0.12f) * (p < 0.8f ? 1f : Math.max(0f, 1f - (p - 0.8f) / 0.2f));
        // Unlike the other kinds, a missing axis defaults to +Y here.
        Vector3f n = axisRaw.lengthSquared() < 1e-6f ? Geo.v(0, 1, 0) : new Vector3f(axisRaw).normalize();
        Vector3f up = Math.abs(n.y) > 0.95f ? Geo.v(0, 0, 1) : Geo.v(0, 1, 0);
        Vector3f face = Geo.v(0, 0, 1);  // dial face normal in the local frame
        g.push().frame(Geo.v(0, 0, 0), n, up);
        // The three hands and the rings rotate at different multiples of this angle.
        float ang = -speedMul * time;                                 // hand rotation angle
        // dial rings
        g.push().rotX((float) Math.PI / 2);
        g.annulus(51, 0, R * 0.96f, 64, 1, 0, Geo.argb(0.12f * a, 16777215));     // dial face
        g.annulus(32, R * 0.96f, R * 1.04f, 64, 8, ang * 0.01f, Geo.argb(0.9f * a, 16777215)); // dashed rim
        g.annulus(32, R * 0.6f, R * 0.64f, 48, 6, -ang * 0.02f, Geo.argb(0.6f * a, 15267071));
        g.annulus(32, R * 0.2f, R * 0.22f, 32, 3, ang * 0.03f, Geo.argb(0.6f * a, 15267071));
        // glow outside the rim and rings moving outward from it
        g.annulus(34, R * 1.04f, R * 1.3f, 64, 1, 0, Geo.argb(0.12f * a, 14544639));
        for (int rg = 0; rg < 3; rg++) {
            // Three rings are spread a third of a cycle apart and repeat as the time term wraps
            // mod 1.
            float bp = (time * 0.02f + rg / 3f) % 1f;
            g.annulus(32, R * (1.06f + bp * 0.9f), R * (1.09f + bp * 0.9f), 64, 8, 0, Geo.argb(0.45f * (1 - bp) * a, 16777215));
        }
        g.pop();
        // 60 minute marks around the dial, every fifth one major
        for (int h = 0; h < 60; h++) {
            // Marks sit 6 degrees apart, and the whole ring drifts slowly with the hand angle.
            double ha = (h * Math.PI / 30) + ang * 0.004;
            boolean major = h % 5 == 0;
            float inner = R * (major ? 0.76f : 0.87f), outer = R * 0.93f, w = R * (major ? 0.02f : 0.006f);
            g.crossRibbon(34, new Vector3f[]{Geo.v(Math.cos(ha) * inner, Math.sin(ha) * inner, 0),
                            Geo.v(Math.cos(ha) * outer, Math.sin(ha) * outer, 0)},
                    new float[]{w, w}, face, 0, 1, 0, 1, Geo.argb((major ? 0.95f : 0.6f) * a, 16777215));
        }
        // hands: hour / minute / second
        hand(g, R * 0.45f, R * 0.035f, ang * 0.01f, a);
        hand(g, R * 0.74f, R * 0.022f, ang * 0.12f, a);
        hand(g, R * 0.90f, R * 0.008f, ang * 1.2f, a);
        g.ellipsoid(34, Geo.v(0, 0, 0), R * 0.05f, R * 0.05f, R * 0.02f, 6, 10,
                0, 0, 1, 1, Geo.argb(0.9f * a, 16777215));
        g.pop();
    }

    /**
     * The hand extends 15% of its length behind the centre and tapers to a quarter of its width at
     * the tip.
     */
    static void hand(Geo g, float len, float w, float ang, float a) {
        Vector3f tip = Geo.v(Math.cos(ang) * len, Math.sin(ang) * len, 0);
        Vector3f back = Geo.v(-Math.cos(ang) * len * 0.15, -Math.sin(ang) * len * 0.15, 0);
        g.crossRibbon(34, new Vector3f[]{back, tip}, new float[]{w, w * 0.25f},
                Geo.v(0, 0, 1), 0, 1, 0, 1, Geo.argb(0.95f * a, 16777215));
    }

    // ---- SKYSPLIT: clouds parting in two walls along an axis ------------------------------------

    static void skySplit(Geo g, float L, float spacing, float p, Vector3f axisRaw, float time) {
        // Lengths under 1 or non-positive progress draw nothing.
        if (L < 1 || p <= 0) return;
        Vector3f n = axisRaw.lengthSquared() < 1e-6f ? Geo.v(0, 0, 1) : new Vector3f(axisRaw).normalize();
        // horizontal perpendicular to the axis
        Vector3f p1 = Geo.v(-n.z, 0, n.x);
        // Easing completes at p of about 0.556; p = 0.25 gives 0.45 before easing and about 0.70
        // after.
        float t = 1f - (1f - Math.min(1f, p * 1.8f)) * (1f - Math.min(1f, p * 1.8f));        // eased progress
        float fade = p < 0.75f ? 1f : Math.max(0f, 1f - (p - 0.75f) / 0.25f);
        // Sizes use the square root of fade so the clouds shrink more slowly than the glow dims.
        float sfade = (float) Math.sqrt(fade);
        // About three clouds per spacing along the length, clamped to 24..90; L = 100 and spacing
        // 5 give 60.
        int count = Math.max(24, Math.min(90, (int) (L / spacing * 3)));
        Random r = new Random(11);
        for (int i = 0; i < count; i++) {
            float u = i / (float) (count - 1);
            // Samples run from slightly behind the origin (-0.06 * L) to L.
            float along = -L * 0.06f + L * 1.06f * u;
            // Later samples open later: the far end (u = 1) only starts once t passes about 0.26.
            float burstP = Math.min(1f, t * 1.35f - u * 0.35f);
            for (int k = -1; k <= 1; k += 2) {
                float jitter = (r.nextFloat() - 0.5f) * spacing * 0.3f;
                float size = spacing * (0.16f + 0.14f * r.nextFloat()) * sfade;
                float dy = (float) r.nextGaussian() * spacing * 0.03f;   // vertical jitter
                // The three random draws come before this skip, so the sequence, and every later
                // cloud and streak, stays fixed whether or not a cloud is drawn.
                if (burstP <= 0 || size < 0.3f) continue;
                // k picks the side; each wall moves from 0.12 to 1.0 of spacing away from the axis
                // as burstP grows.
                float off = k * (spacing * (0.12f + 0.88f * burstP) + jitter);
                Vector3f c = new Vector3f(n).mul(along).add(new Vector3f(p1).mul(off))
                        .add(0, dy, 0);
                g.ellipsoid(25, c, size * 1.5f, size * 0.4f, size, 6, 9, 0, 0, 1, 1,
                        Geo.argb(1f, i % 3 == 0 ? 0xE8ECF4 : 16777215));
                g.ellipsoid(34, c, size * 2f, size * 0.7f, size * 1.6f, 5, 7, 0, 0, 1, 1,
                        Geo.argb(0.22f * fade, 16777215));
            }
        }
        // main glow line along the split
        Vector3f A = new Vector3f(n).mul(-L * 0.05f);
        // The glow line reaches its full length L once t is about 0.83.
        Vector3f B = new Vector3f(n).mul(L * Math.min(1f, t * 1.2f));
        g.crossRibbon(34, new Vector3f[]{A, B}, new float[]{spacing * 0.3f * t, spacing * 0.05f * t},
                Geo.v(0, 1, 0), 0, 1, 0, 1, Geo.argb(0.3f * fade, 16777215));
        // streaks moving along the split
        for (int i = 0; i < 16; i++) {
            // These draws continue the same Random, so streak positions depend on the cloud count
            // before them.
            float u = ((r.nextFloat() + time * 0.01f) % 1f) * L;
            Vector3f pA = new Vector3f(n).mul(u).add(new Vector3f(p1).mul((r.nextFloat() - 0.5f) * spacing * t));
            float segL = L * 0.1f;
            Vector3f pB = new Vector3f(pA).add(new Vector3f(n).mul(segL));
            g.crossRibbon(18, new Vector3f[]{pA, pB}, new float[]{0.5f, spacing * 0.03f},
                    Geo.v(0, 1, 0), 0, 1, 0, 1, Geo.argb(0.5f * fade, 16777215));
        }
    }
}
