/*
 * Builds a phoenix procedurally by issuing primitive calls (ellipsoid, limb, tube, ribbon,
 * crossRibbon) on a Geo each time build runs. build places the body, head, crest, tail, legs and
 * back flames itself and hands the wings to wings. wings nests push, translate and rotate calls so
 * each wing segment sits at the end of its parent segment. feather and tongue are shared helpers
 * that each emit one ribbon. Only time and flapPhase animate the result.
 */
package com.dorlelia.client;

import org.joml.Vector3f;

/**
 * The phoenix: a fiery bird with large feathered wings, a fanned tail of long plumes and a
 * flame-crested head. Built procedurally each frame from ellipsoids, limbs, feather ribbons
 * and flame ribbons.
 */
public final class PhoenixGeo {

    /**
     * Private constructor; the class holds only static methods.
     */
    private PhoenixGeo() {
    }

    /**
     * Reference up axis: feather crosses a copy of it to build a feather frame, and it is passed
     * as the orientation vector to tube and crossRibbon.
     */
    static final org.joml.Vector3f UP = new org.joml.Vector3f(0, 1, 0);

    /** One feather: a ribbon along lean that sags and twists toward its tip. */
    static void feather(Geo g, int part, org.joml.Vector3f base, org.joml.Vector3f lean,
                        float length, float spread, float sag, float twist, int color,
                        float fdu, float rdu) {
        org.joml.Vector3f d = new org.joml.Vector3f(lean).normalize();
        // u is perpendicular to both UP and the lean direction; for a vertical lean the cross
        // product vanishes, hence the x-axis fallback below.
        org.joml.Vector3f u = new org.joml.Vector3f(UP).cross(d);
        if (u.lengthSquared() < 1.0e-6) u.set(1, 0, 0);
        u.normalize();
        // v completes an orthonormal frame with d and u, so mixing u and v by cos and sin rotates
        // the width direction about the feather axis.
        org.joml.Vector3f v = new org.joml.Vector3f(d).cross(u).normalize();
        int segs = 4;
        org.joml.Vector3f[] pts = new org.joml.Vector3f[segs + 1];
        org.joml.Vector3f[] ref = new org.joml.Vector3f[segs + 1];
        for (int s = 0; s <= segs; s++) {
            float t = s / (float) segs;
            // The point at fraction t along lean drops by sag*t², so the droop grows
            // quadratically: with sag 0.12, the midpoint drops 0.03 and the tip 0.12.
            pts[s] = new org.joml.Vector3f(d).mul(length * t).add(base)
                    .add(0, -sag * t * t, 0);
            float a = twist * t;
            // The width vector has length spread and turns by twist*t radians, lying along u at
            // the base and fully twisted at the tip.
            ref[s] = new org.joml.Vector3f(u).mul((float) Math.cos(a))
                    .add(new org.joml.Vector3f(v).mul((float) Math.sin(a))).mul(spread);
        }
        g.ribbon(part, pts, ref, 0f, 1f, fdu, rdu, color);
    }

    /** A short flickering tongue of flame. */
    static void tongue(Geo g, org.joml.Vector3f root, float len, float time, int i, float glowFDu) {
        // Flame length swings between 0.4 and 1.1 times len; the i*2.3 phase offset keeps
        // neighbouring tongues out of step.
        float flick = len * (0.75f + 0.35f * (float) Math.sin(time * 0.8 + i * 2.3));
        // Sideways drift of up to 15% of len, applied once at mid height and doubled at the tip.
        float hx = (float) Math.sin(time * 0.45 + i) * 0.15f * len;
        // Three points rising and leaning toward -z, with widths tapering to 0.02; the texture
        // offset i*0.37 keeps tongues from scrolling in unison.
        g.crossRibbon(1, new org.joml.Vector3f[]{
                root,
                new org.joml.Vector3f(root).add(hx, flick * 0.5f, -0.2f * len),
                new org.joml.Vector3f(root).add(hx * 2f, flick, -0.55f * len)
        }, new float[]{0.24f * len, 0.16f * len, 0.02f}, Geo.v(0, 0, 1),
                0f, 1f, glowFDu * 3f + i * 0.37f, glowFDu * 3f + i * 0.37f + 1f, Geo.argb(0.65f, 0xFFFFFF));
    }

    /**
     * Unit vector in the XZ plane: ang 0 points outward along side*x, and ang π/2 points straight
     * back along -z.
     */
    static org.joml.Vector3f dirXZ(int side, double ang) {
        return Geo.v(side * Math.cos(ang), 0, -Math.sin(ang));
    }

    /**
     * Both wings, each as three jointed segments (arm, primary, tip) carrying rows of feathers
     * and flame tongues. The segments rotate with the flap phase, each lagging the previous one.
     */
    public static void wings(Geo g, float time, float flapPhase, float ph, int col) {
        // side is -1 then +1, mirroring every x offset and rotation for the two wings.
        for (int side = -1; side <= 1; side += 2) {
            // The arm stroke spans -0.5 to 0.74 rad; the mid and tip strokes lag by 0.75 and 1.5
            // rad, so the beat ripples outward.
            float stroke = 0.12f + (float) Math.sin(flapPhase) * 0.62f;
            float midStroke = (float) Math.sin(flapPhase - 0.75) * 0.32f;
            float tipStroke = (float) Math.sin(flapPhase - 1.5) * 0.3f;
            // Splay is 0.24 at flapPhase 0 and 0.1 at π.
            float splay = 0.1f + 0.14f * (1 + (float) Math.cos(flapPhase)) * 0.5f;

            // First of three nested transforms; each later one translates to the end of the
            // previous limb, and the three pops at the end must match them.
            g.push().translate(side * 0.45f, 0.28f, 0.35f).rotZ(side * stroke).rotY(side * splay);

            // Inner arm bone.
            g.limb(1, new org.joml.Vector3f[]{Geo.v(0, 0, 0), Geo.v(side * 1.6, 0, -0.1)},
                    new float[]{0.24f, 0.17f}, 8, 0.5f, col);

            // Inner feathers with short coverts above them.
            for (int i = 0; i < 6; i++) {
                float along = 0.20f + i * 0.27f;
                // Main feathers start straight back at i=0 and tilt 0.08 rad further outward per
                // step.
                feather(g, 0, Geo.v(side * along, -0.02, -0.02), dirXZ(side, Math.PI / 2 - 0.08 * i),
                        1.45f + i * 0.06f, 0.36f, 0.12f, 0.1f * side,
                        Geo.argb(0.9f, 0xFFFFFF), 1f, 0f);
                // Coverts are shorter, sit higher and forward, and pass 0.45 instead of 0 as the
                // last argument.
                feather(g, 0, Geo.v(side * (along + 0.1), 0.07, 0.12), dirXZ(side, Math.PI / 2 - 0.1 - 0.06 * i),
                        0.8f, 0.3f, 0.03f, 0f, Geo.argb(0.9f, 0xFFFFFF), 1f, 0.45f);
            }
            // Flame licks along the arm.
            for (int i = 0; i < 3; i++) tongue(g, Geo.v(side * (0.3 + i * 0.5), 0.12, 0),
                    0.8f, time, i + (side > 0 ? 7 : 0), ph);
            // Joint to the primary segment.
            g.ellipsoid(1, Geo.v(side * 1.6, 0, -0.1), 0.20f, 0.2f, 0.2f, 5, 8, 0f, ph, 1f, ph + 1f, col);

            // Primary wing: arm spur then feather tips.
            g.push().translate(side * 1.6f, 0, -0.1f).rotZ(side * midStroke).rotY(side * splay * 0.9f);
            // The limb end (side*1.75, 0, 0.05) matches the joint ellipsoid and the tip segment's
            // translate below.
            g.limb(1, new org.joml.Vector3f[]{Geo.v(0, 0, 0), Geo.v(side * 1.75, 0, 0.05)},
                    new float[]{0.17f, 0.13f}, 8, 0.5f, col);
            for (int i = 0; i < 7; i++) {
                float along = 0.05f + i * 0.26f;
                float len = 1.75f + i * 0.08f;
                feather(g, 0, Geo.v(side * along, -0.02, 0), dirXZ(side, Math.PI / 2 - 0.25 - 0.06 * i),
                        len, 0.38f, 0.16f, 0.15f * side,
                        Geo.argb(0.9f, 0xFFFFFF), 1f, 0f);
                feather(g, 0, Geo.v(side * (along + 0.1), 0.07, 0.12), dirXZ(side, Math.PI / 2 - 0.3 - 0.06 * i),
                        0.85f, 0.3f, 0.03f, 0f, Geo.argb(0.9f, 0xFFFFFF), 1f, 0.45f);
            }
            // Tongue indices 3..5 follow the arm's 0..2, and the right wing adds 7, so every
            // tongue gets its own flicker phase.
            for (int i = 0; i < 3; i++) tongue(g, Geo.v(side * (0.2 + i * 0.55), 0.10, 0),
                    0.65f, time, i + 3 + (side > 0 ? 7 : 0), ph);
            g.ellipsoid(1, Geo.v(side * 1.75, 0, 0.05), 0.15f, 0.15f, 0.15f, 5, 8, 0f, ph, 1f, ph + 1f, col);

            // Wing tip: a short arm spur and a fan of long curved feathers.
            g.push().translate(side * 1.75f, 0, 0.05f).rotZ(side * tipStroke).rotY(side * splay * 0.7f);
            g.limb(1, new org.joml.Vector3f[]{Geo.v(0, 0, 0), Geo.v(side * 1.0, 0, -0.08)},
                    new float[]{0.13f, 0.07f}, 8, 0.5f, col);
            // a steps through 0..1 in eighths across the nine tip feathers.
            int n = 9;
            for (int i = 0; i < n; i++) {
                float a = i / (float) (n - 1);
                float along = 0.05f + a * 0.90f;
                // The angle runs from 1.2 rad (mostly backward) to 0.12 rad (nearly outward),
                // fanning the tip.
                double down = 1.2 - a * 1.08;
                // Length peaks at 2.95 where a=0.625 and ends at about 2.64 when a=1.
                float len = 2.2f + 0.75f * (float) Math.sin(a * Math.PI * 0.8);
                // The base lowers 0.01 per feather, stacking the fan slightly.
                feather(g, 0, Geo.v(side * along, -0.01 * i, -0.02), dirXZ(side, down), len,
                        0.42f, 0.20f + 0.15f * a, 0.25f * side,
                        Geo.argb(0.9f, 0xFFFFFF), 1f, 0f);
            }
            // Pops the tip, primary and arm transforms in reverse order of their pushes.
            g.pop();
            g.pop();
            g.pop();
        }
    }

    /** The full phoenix; time drives the flames, flapPhase the wing beat and head bob. */
    public static void build(Geo g, float time, float flapPhase) {
        // fire and hot differ only in the first argument to Geo.argb; hot is used for the outer
        // glow.
        int fire = Geo.argb(0.82f, 0xFFFFFF);
        int hot = Geo.argb(0.28f, 0xFFFFFF);

        // Body: chest and rump.
        g.ellipsoid(1, Geo.v(0, 0, -0.1), 0.55f, 0.5f, 1.15f, 8, 14, 0f, time * 0.04f, 1f, time * 0.04f + 1f, fire);
        // Both body ellipsoids scroll their texture by time*0.04, the same rate that is later
        // passed to wings as ph.
        g.ellipsoid(1, Geo.v(0, 0.05, 0.5), 0.64f, 0.6f, 0.72f, 8, 14, 0f, time * 0.04f, 1f, time * 0.04f + 1f, fire);
        // Outer glow, scrolling the other way.
        g.ellipsoid(1, Geo.v(0, 0.02, 0.1), 0.8f, 0.72f, 1.45f, 8, 14, 0f, -time * 0.04f, 1f, 1f - time * 0.04f, hot);

        // Neck and head.
        float lift = (float) Math.sin(flapPhase) * 0.05f;
        // The neck's last point and the head both rise by lift, so the head bobs with the wing
        // beat.
        g.tube(1, new org.joml.Vector3f[]{
                Geo.v(0, 0.2, 0.85), Geo.v(0, 0.55, 1.3), Geo.v(0, 0.86 + lift, 1.62)},
                new float[]{0.44f, 0.34f, 0.27f}, 10, 0.6f, time * 0.04f, UP, fire);
        g.ellipsoid(1, Geo.v(0, 0.98 + lift, 1.80), 0.34f, 0.34f, 0.46f, 7, 12,
                0f, time * 0.04f, 1f, time * 0.04f + 1f, fire);
        // Beak: a tapering limb.
        g.limb(4, new org.joml.Vector3f[]{Geo.v(0, 0.95 + lift, 2.12), Geo.v(0, 0.86 + lift, 2.45),
                Geo.v(0, 0.70 + lift, 2.64)}, new float[]{0.13f, 0.07f, 0.006f}, 6, 0.6f,
                Geo.argb(1f, 0xFFFFFF));
        // Eyes.
        for (int s = -1; s <= 1; s += 2)
            g.ellipsoid(6, Geo.v(s * 0.20, 1.06 + lift, 1.98), 0.075f, 0.06f, 0.09f, 4, 6,
                    0f, 0f, 1f, 1f, Geo.argb(1f, 0xFFFFFF));
        // Crest: three long flame plumes sweeping up and back.
        for (int c = -1; c <= 1; c++) {
            // Each plume has its own sway phase; the sway is doubled and then tripled up the
            // plume, so the tips swing most.
            float sway = (float) Math.sin(time * 0.22 + c * 1.3) * 0.12f;
            org.joml.Vector3f crown = Geo.v(c * 0.10, 1.20 + lift, 1.72);
            // Widths peak mid-plume, and the texture coordinates run 1 to 0.
            g.crossRibbon(0, new org.joml.Vector3f[]{
                    crown,
                    Geo.v(c * 0.16 + sway, 1.65 + lift, 1.35),
                    Geo.v(c * 0.24 + sway * 2f, 1.95 + lift, 0.75),
                    Geo.v(c * 0.30 + sway * 3f, 2.05 + lift, 0.05)},
                    new float[]{0.12f, 0.26f, 0.28f, 0.20f}, UP, 0f, 1f, 1f, 0f,
                    Geo.argb(0.95f, 0xFFFFFF));
        }

        // Wings: see {@link #wings}.
        wings(g, time, flapPhase, time * 0.04f, fire);

        // Tail: seven long swaying plumes fanning behind, the middle ones longest.
        org.joml.Vector3f pivot = Geo.v(0, -0.02, -1.15);   // tail root
        // k-3 yields -3..3, centring the fan.
        for (int k = 0; k < 7; k++) {
            float f = (k - 3);                 // -3..3
            // The bonus length gives plume lengths of 8.4, 7.4, 6.5 and 6.0 from the centre
            // outward.
            float center = Math.abs(f) == 0 ? 2.4f : Math.abs(f) == 1 ? 1.4f
                    : Math.abs(f) == 2 ? 0.5f : 0f;
            float length = 6.0f + center;
            // Yaw fans the plumes across ±0.39 rad.
            double yaw = f * 0.13;
            int segs = 9;
            org.joml.Vector3f[] pts = new org.joml.Vector3f[segs + 1];
            float[] widths = new float[segs + 1];
            for (int s = 0; s <= segs; s++) {
                float t = s / (float) segs;
                float along = length * t;
                // Travelling waves along the plume; multiplying by t pins the root and lets the
                // amplitude reach 0.7 sideways and 0.5 vertically at the tip.
                float sx = (float) Math.sin(time * 0.16 - along * 0.55 + k * 0.9) * 0.7f * t;
                float sy = (float) Math.sin(time * 0.11 - along * 0.4 + k * 0.4) * 0.5f * t;
                // The tip of the 8.4-long middle plume drops about 1.0.
                double sag = -0.12 * along;
                // Yaw rotates the backward -z direction, and the result is offset from the tail
                // root.
                pts[s] = Geo.v(Math.sin(yaw) * along + sx, sag + sy, -Math.cos(yaw) * along)
                        .add(pivot);
                // Plumes widen from 0.30 at the root to 0.44 at the tip.
                widths[s] = 0.30f + 0.14f * t;
            }
            g.crossRibbon(2, pts, widths, UP, 0f, 1f, 1f, 0f, Geo.argb(0.92f, 0xFFFFFF));
        }
        // Upper tail coverts: a cluster of feathers fanning over the plume roots.
        for (int k = -2; k <= 2; k++)
            feather(g, 0, Geo.v(k * 0.10, 0.05, -0.85), Geo.v(k * 0.25, -0.05, -1.0), 1.5f,
                    0.34f, 0.10f, 0f, Geo.argb(0.9f, 0xFFFFFF), 1f, 0f);

        // Legs: long bird legs ending in three claws.
        for (int side = -1; side <= 1; side += 2) {
            // Hip, knee and foot points.
            g.limb(4, new org.joml.Vector3f[]{
                    Geo.v(side * 0.25, -0.35, -0.1), Geo.v(side * 0.28, -0.7, -0.55),
                    Geo.v(side * 0.30, -0.78, -0.95)},
                    new float[]{0.10f, 0.07f, 0.05f}, 6, 0.8f, Geo.argb(1f, 0xFFFFFF));
            // Three claws fan out from the foot, offset by ±0.12 in x.
            for (int t = -1; t <= 1; t++) {
                g.limb(4, new org.joml.Vector3f[]{Geo.v(side * 0.30, -0.78, -0.95),
                                Geo.v(side * 0.30 + t * 0.12, -0.92, -1.15)},
                        new float[]{0.04f, 0.004f}, 4, 0.8f, Geo.argb(1f, 0xFFFFFF));
            }
        }

        // Flames rising along the back.
        for (int i = 0; i < 5; i++) {
            // Flame roots step back along the spine, from z 0.70 to -0.82.
            float rise = 0.70f - i * 0.38f;
            // Flame height swings between 0.35 and 1.05.
            float wave = 0.7f + 0.35f * (float) Math.sin(time * 0.9 + i * 2.1);
            float wob = (float) Math.sin(time * 0.5 + i) * 0.15f;
            // Built like tongue, but with the texture scrolling three times the body rate.
            g.crossRibbon(1, new org.joml.Vector3f[]{
                    Geo.v(0, 0.35, rise),
                    Geo.v(wob, 0.35 + wave * 0.5f, rise - 0.25f),
                    Geo.v(wob * 2f, 0.35 + wave, rise - 0.6f)
            }, new float[]{0.30f, 0.20f, 0.02f}, Geo.v(0, 0, 1), 0f, 1f,
                    time * 0.04f * 3f, time * 0.04f * 3f + 1f, Geo.argb(0.7f, 0xFFFFFF));
        }
    }

}
