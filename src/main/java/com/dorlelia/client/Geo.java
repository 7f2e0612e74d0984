/*
 * Geometry builder for client-side models that turns parts into quads and hands each one to a Sink
 * together with a layer code, color and double-sided flag. All positions and normals pass through
 * one current matrix m, which the chainable transform calls change and push/pop save and restore,
 * so a part's transforms must be set before its emit calls. Most builders (quad, ribbon,
 * crossRibbon, tube, limb, ellipsoid, blob, annulus, skinBox) produce corner arrays and pass them
 * through emit, which fixes winding, transforms, tints and forwards. tri and triUV write straight
 * to the Sink. The output buffers are fields reused by every call, so calls on one instance must
 * not overlap.
 */
package com.dorlelia.client;

import java.util.ArrayDeque;
import java.util.Random;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-only geometry builder with a transform stack and normal emission.
 * Emits into {@link Sink}: one quad = four transformed corner positions,
 * eight UVs, four normals, a color and a double-sided flag.
 *
 * Usage: build.push().translate().rotY().scale() ... emit(...). Ribbon
 * offsets are added to the path points before the current matrix is
 * applied, so they follow the same transform as the rest of the part.
 */
public final class Geo {

    /**
     * pos and normals hold four corners of x, y, z (12 floats) and uv holds four u, v pairs (8
     * floats). The pos and normal arrays are reused buffers that the next emit, tri or triUV call
     * overwrites, so an implementation that keeps the data must copy it first.
     */
    public interface Sink {
        void quad(int layer, float[] pos, float[] uv, float[] normals, int color, boolean doubleSided);
    }

    // layer codes
    public static final int PHX_FEATHER=0, PHX_FIRE=1, PHX_TAIL=2,
        DRG_SCALES=3, DRG_HORN=4, DRG_MANE=5, DRG_EYE=6, GOLD=7,
        GOLD_AURA=8, HALO=9, FX_SLASH=10,
        FX_WIND=18, FX_BOOM=19,
        SH_ROCK=20, SH_FIRE=21, SH_GOLD=22, SH_ICE=23, SH_SKIN=24,
        SH_SOLID=25, SH_ENERGY=26, FX_BOLT=27, FX_SHOCK=28, FX_BOLT_DARK=29,
        HYD_SCALES=30, SH_POISON=31, FX_RING=32, FX_TOON=33, FX_GLOW=34,
        DRG_WHITE=35, FOX_SKIN=36, SHRINE_SKIN=37, MOON=38, VOID_SKY=39,
        VOID_BAND=40, CRYSTAL=41, SPARKLE=42, PRISM_BAND=43, SLOT_REEL=44,
        COIN=45, CLOVER=46, CARD=47, DICE=48, CHIP=49, RIFT=50, GLASS=51,
        LAYERS=52;
    public final Sink out;
    /**
     * Read by every emitter at call time. pop replaces this reference with the saved copy, so the
     * matrix a caller had before push is restored exactly.
     */
    private Matrix4f m = new Matrix4f();
    private final ArrayDeque<Matrix4f> stack = new ArrayDeque<>();

    public Geo(Sink out) { this.out = out; }

    // ---- rigging / transform stack ------------------------------------
    public Geo push() { stack.push(new Matrix4f(m)); return this; }
    /**
     * ArrayDeque.pop throws NoSuchElementException when there was no matching push, so push and
     * pop must stay balanced.
     */
    public Geo pop() { m = stack.pop(); return this; }
    /**
     * JOML post-multiplies, so the transform called last is applied to vertices first: after
     * translate(0,1,0).rotY(r), points are rotated and then lifted by 1.
     */
    public Geo translate(float x, float y, float z) { m.translate(x, y, z); return this; }
    public Geo translate(Vector3f v) { m.translate(v); return this; }
    public Geo rotX(float r) { m.rotateX(r); return this; }
    public Geo rotY(float r) { m.rotateY(r); return this; }
    public Geo rotZ(float r) { m.rotateZ(r); return this; }
    public Geo scale(float s) { m.scale(s); return this; }
    public Geo scale(float sx, float sy, float sz) { m.scale(sx, sy, sz); return this; }

    /**
     * Multiplies in a child frame with its origin at pivot and its local +Z
     * pointing along dir; up picks the roll (falls back to +X if parallel).
     */
    public Geo frame(Vector3f pivot, Vector3f dir, Vector3f up) {
        // The columns of the frame matrix are x, y, z, pivot, so local +Z maps onto dir and the
        // local origin onto pivot.
        Vector3f z = new Vector3f(dir).normalize();
        Vector3f x = new Vector3f(up).cross(z);
        // If up is parallel to dir, their cross product is near zero and world +X is used as the
        // side axis instead.
        if (x.lengthSquared() < 1e-6) x.set(1, 0, 0);
        x.normalize();
        // z × x gives the third axis of a right-handed basis, so the 3x3 part is a pure rotation.
        Vector3f y = new Vector3f(z).cross(x).normalize();
        Matrix4f f = new Matrix4f(x.x, x.y, x.z, 0,
                                  y.x, y.y, y.z, 0,
                                  z.x, z.y, z.z, 0,
                                  pivot.x, pivot.y, pivot.z, 1);
        m.mul(f);
        return this;
    }

    /**
     * Narrows double inputs to float so trigonometric results can be passed straight in.
     */
    public static Vector3f v(double x, double y, double z) {
        return new Vector3f((float)x, (float)y, (float)z);
    }

    // ---- core emitter --------------------------------------------------
    // ARGB tint multiplied into every emitted color; -1 disables it.
    public int tint = -1;

    /**
     * Multiplies each 8-bit channel and divides by 255, with integer division that truncates: 200
     * * 128 / 255 = 100. Alpha uses >>> so the sign bit is not copied into it.
     */
    static int mulColor(int a, int b) {
        return (((a >>> 24) * (b >>> 24) / 255) << 24)
             | ((((a >> 16) & 255) * ((b >> 16) & 255) / 255) << 16)
             | ((((a >> 8) & 255) * ((b >> 8) & 255) / 255) << 8)
             |  (((a) & 255) * ((b) & 255) / 255);
    }

    /**
     * Scratch buffers for emit's transformed corners and normals; they are the arrays handed to
     * the Sink.
     */
    private final float[] tp = new float[12], tn = new float[12];
    // Inverse transpose of the current matrix, used to transform normals.
    private final Matrix4f normalMat = new Matrix4f();

    /**
     * Corners a, b, c, d are taken in order around the quad. na..nd are mesh-space normals, or
     * null in na to use the face normal.
     */
    public void emit(int layer, Vector3f a, Vector3f b, Vector3f c, Vector3f d,
                     float[] uv, Vector3f na, Vector3f nb, Vector3f nc, Vector3f nd,
                     int color, boolean doubleSided) {
        Vector3f[] pos = {a, b, c, d};
        // base normal from winding; null normals fall back to it
        Vector3f base = new Vector3f(b).sub(a).cross(new Vector3f(d).sub(a));
        // If the first edge pair is degenerate (for example a equals b), the diagonals c−a and d−b
        // give the normal instead; if both vanish, the quad is dropped without output.
        if (base.lengthSquared() < 1e-12) base = new Vector3f(c).sub(a).cross(new Vector3f(d).sub(b));
        if (base.lengthSquared() < 1e-12) return;
        base.normalize();
        // Only na is tested: when it is null, nb..nd are ignored, and when it is set, all four are
        // read.
        Vector3f[] nrm = (na == null) ? new Vector3f[]{base, base, base, base}
                                      : new Vector3f[]{na, nb, nc, nd};
        // orientation correction: winding faces the average normal
        Vector3f avg = new Vector3f(nrm[0]).add(nrm[1]).add(nrm[2]).add(nrm[3]);
        // When the given normals point away from the winding normal, the order becomes a, d, c, b,
        // which reverses the winding. The normals and UV pairs are reordered the same way so each
        // corner keeps its data. The new UV array leaves the caller's array untouched.
        boolean flip = avg.dot(base) < 0;
        if (flip) { pos = new Vector3f[]{a, d, c, b}; nrm = new Vector3f[]{nrm[0], nrm[3], nrm[2], nrm[1]};
                    uv = new float[]{uv[0], uv[1], uv[6], uv[7], uv[4], uv[5], uv[2], uv[3]}; }
        Vector3f tmp = new Vector3f();
        // Recomputed on each call because m may have changed. Using the normal matrix keeps
        // normals perpendicular to surfaces under non-uniform scale.
        m.normal(normalMat);
        for (int i = 0; i < 4; i++) {
            m.transformPosition(pos[i], tmp);
            tp[i*3] = tmp.x; tp[i*3+1] = tmp.y; tp[i*3+2] = tmp.z;
            normalMat.transformDirection(nrm[i], tmp);
            // Scale in m changes normal length, so each one is renormalized; a near-zero normal is
            // passed on as it is.
            float len = tmp.length(); if (len > 1e-6) tmp.div(len);
            tn[i*3] = tmp.x; tn[i*3+1] = tmp.y; tn[i*3+2] = tmp.z;
        }
        if (tint != -1) color = mulColor(color, tint);
        out.quad(layer, tp, uv, tn, color, doubleSided);
    }

    // ---- triangle emitter: a triangle is sent as a quad whose fourth
    // corner repeats the third one.
    private final float[] rp = new float[12], rn = new float[12];
    private final Vector3f rt = new Vector3f();
    /**
     * UVs (0,1), (1,1), (1,0) for the three corners, with the third repeated for the fourth.
     */
    private static final float[] TRI_UV = {0,1, 1,1, 1,0, 1,0};

    /** one triangle from mesh-space positions + normals, through the stack. */
    public void tri(int layer, float[] p, float[] nv, int base, int color, boolean doubleSided) {
        // base is a float index into p and nv, and nine floats are read from it. No winding check
        // or degenerate test is made here, and normals are used as given.
        m.normal(normalMat);
        for (int c = 0; c < 4; c++) {
            // c = 0, 1, 2, 3 gives k = 0, 3, 6, 6.
            int k = Math.min(c, 2) * 3;            // corner 3 collapses onto corner 2
            m.transformPosition(p[base + k], p[base + k + 1], p[base + k + 2], rt);
            rp[c*3] = rt.x; rp[c*3+1] = rt.y; rp[c*3+2] = rt.z;
            normalMat.transformDirection(nv[base + k], nv[base + k + 1], nv[base + k + 2], rt);
            float len = rt.length(); if (len > 1e-6) rt.div(len);
            rn[c*3] = rt.x; rn[c*3+1] = rt.y; rn[c*3+2] = rt.z;
        }
        if (tint != -1) color = mulColor(color, tint);
        out.quad(layer, rp, TRI_UV, rn, color, doubleSided);
    }

    private final float[] ruv = new float[8];

    /**
     * one triangle with its own UVs, read from the start of p, nv and uv;
     * the fourth corner repeats the third.
     */
    public void triUV(int layer, float[] p, float[] nv, float[] uv, int color, boolean doubleSided) {
        m.normal(normalMat);
        for (int c = 0; c < 4; c++) {
            int k = Math.min(c, 2) * 3;
            m.transformPosition(p[k], p[k + 1], p[k + 2], rt);
            rp[c*3] = rt.x; rp[c*3+1] = rt.y; rp[c*3+2] = rt.z;
            normalMat.transformDirection(nv[k], nv[k + 1], nv[k + 2], rt);
            float len = rt.length(); if (len > 1e-6) rt.div(len);
            rn[c*3] = rt.x; rn[c*3+1] = rt.y; rn[c*3+2] = rt.z;
            // Same collapse for UVs: u = 0, 2, 4, 4.
            int u = Math.min(c, 2) * 2;
            ruv[c*2] = uv[u]; ruv[c*2+1] = uv[u+1];
        }
        if (tint != -1) color = mulColor(color, tint);
        out.quad(layer, rp, ruv, rn, color, doubleSided);
    }

    /** Flat quad mapped onto the UV rectangle (u0,v0)-(u1,v1). */
    public void quad(int layer, Vector3f a, Vector3f b, Vector3f c, Vector3f d,
                     float u0, float v0, float u1, float v1, int color, boolean ds) {
        // a gets (u0,v1), b (u1,v1), c (u1,v0), d (u0,v0), so the a–b edge lies on row v1. The
        // face normal comes from winding.
        emit(layer, a, b, c, d, new float[]{u0,v1, u1,v1, u1,v0, u0,v0},
             null, null, null, null, color, ds);
    }

    // ---- the workhorse: half-width ribbon ------------------------------
    /** offs are per-vertex half-width vectors; the strip spans vs[i] ± offs[i]. */
    public void ribbon(int layer, Vector3f[] vs, Vector3f[] offs,
                       float u0, float u1, float v0, float v1, int color) {
        // n path points give n−1 quads, so fewer than two emit nothing; offs needs at least n
        // entries. v is spread by index, not distance: n=3, v0=0, v1=1 gives rows 0, 0.5, 1. The
        // vs−offs side maps to u0.
        int n = vs.length;
        for (int i = 0; i < n - 1; i++) {
            float va = v0 + (v1 - v0) * i / (n - 1);
            float vb = v0 + (v1 - v0) * (i + 1) / (n - 1);
            Vector3f a = new Vector3f(vs[i]).sub(offs[i]);
            Vector3f b = new Vector3f(vs[i]).add(offs[i]);
            Vector3f c = new Vector3f(vs[i + 1]).add(offs[i + 1]);
            Vector3f d = new Vector3f(vs[i + 1]).sub(offs[i + 1]);
            emit(layer, a, b, c, d, new float[]{u0,va, u1,va, u1,vb, u0,vb},
                 null, null, null, null, color, true);
        }
    }

    /**
     * crossRibbon — two ribbons crossed at 90° along the path. `up` orients
     * the first ribbon; `widths` is the half-extent per vertex.
     */
    public void crossRibbon(int layer, Vector3f[] spine, float[] widths, Vector3f up,
                            float u0, float u1, float v0, float v1, int color) {
        int n = spine.length;
        Vector3f[] sideA = new Vector3f[n];
        Vector3f[] sideB = new Vector3f[n];
        for (int i = 0; i < n; i++) {
            // Central difference of the neighbours, one-sided at the two ends; coincident
            // neighbours fall back to +Z.
            Vector3f tan = new Vector3f(spine[Math.min(n - 1, i + 1)])
                .sub(spine[Math.max(0, i - 1)]);
            if (tan.lengthSquared() < 1e-9) tan.set(0, 0, 1);
            tan.normalize();
            Vector3f s = new Vector3f(up).cross(tan);
            // If up is parallel to the tangent, +X replaces it.
            if (s.lengthSquared() < 1e-6) s = new Vector3f(1, 0, 0).cross(tan);
            s.normalize();
            // s2 is perpendicular to both tangent and s, so the second ribbon stands at 90° to the
            // first. mul then scales s and s2 in place.
            Vector3f s2 = new Vector3f(tan).cross(s).normalize();
            sideA[i] = s.mul(widths[i]);
            sideB[i] = s2.mul(widths[i]);
        }
        ribbon(layer, spine, sideA, u0, u1, v0, v1, color);
        ribbon(layer, spine, sideB, u0, u1, v0, v1, color);
    }

    /**
     * tube — parallel-transport swept tube: each ring's normal is the
     * previous one projected off the path tangent, so the tube doesn't
     * twist. rad is the radius per path point; returns the ring normals.
     */
    public Vector3f[] tube(int layer, Vector3f[] path, float[] rad, int sides,
                           float uPer, float vOff, Vector3f seed, int color) {
        int n = path.length;
        // A path of fewer than two points emits nothing and returns an empty array.
        if (n < 2) return new Vector3f[0];
        Vector3f[] T = new Vector3f[n];
        Vector3f[] N = new Vector3f[n];
        Vector3f[] B = new Vector3f[n];
        for (int i = 0; i < n; i++) {
            Vector3f t = new Vector3f(path[Math.min(n - 1, i + 1)])
                .sub(path[Math.max(0, i - 1)]);
            // Repeated points give no tangent, so the previous tangent is reused, or +Z at the
            // start.
            if (t.lengthSquared() < 1e-10) t = i > 0 ? new Vector3f(T[i - 1]) : new Vector3f(0, 0, 1);
            T[i] = t.normalize();
            Vector3f prev = i == 0 ? new Vector3f(seed) : new Vector3f(N[i - 1]);
            // Removes from the previous ring normal its part along the new tangent, so each ring
            // turns only as much as the path bends.
            Vector3f nn = prev.sub(new Vector3f(T[i]).mul(prev.dot(T[i])));
            // If that leaves almost nothing, +X minus its tangent component is used.
            if (nn.lengthSquared() < 1e-6)
                nn = new Vector3f(1, 0, 0).sub(new Vector3f(T[i]).mul(T[i].x));
            N[i] = nn.normalize();
            B[i] = new Vector3f(T[i]).cross(N[i]).normalize();
        }
        float[] dist = new float[n];
        // Cumulative arc length, so v grows with distance: points 2 apart with uPer 0.5 give v =
        // vOff, vOff+1, vOff+2.
        for (int i = 1; i < n; i++) dist[i] = dist[i-1] + path[i].distance(path[i-1]);
        // sides+1 columns: the column at angle 2π repeats column 0's position, so u can reach 1 at
        // the seam.
        Vector3f[][] P = new Vector3f[n][sides + 1];
        Vector3f[][] P_N = new Vector3f[n][sides + 1];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j <= sides; j++) {
                double ang = 2 * Math.PI * j / sides;
                Vector3f d = new Vector3f(N[i]).mul((float)Math.cos(ang))
                    .add(new Vector3f(B[i]).mul((float)Math.sin(ang)));
                P_N[i][j] = d;
                P[i][j] = new Vector3f(d).mul(rad[i]).add(path[i]);
            }
        }
        for (int i = 0; i < n - 1; i++) {
            float vA = vOff + dist[i] * uPer, vB = vOff + dist[i+1] * uPer;
            for (int j = 0; j < sides; j++) {
                float uA = (float)j / sides, uB = (float)(j+1) / sides;
                // u runs around the tube circumference, v along its length
                emit(layer, P[i][j], P[i][j+1], P[i+1][j+1], P[i+1][j],
                     new float[]{uA,vA, uB,vA, uB,vB, uA,vB},
                     P_N[i][j], P_N[i][j+1], P_N[i+1][j+1], P_N[i+1][j], color, false);
            }
        }
        // Ring normals are in mesh space; m is not applied to them.
        return N;
    }

    /** limb — tube along a limb path, seeded with +Y as the ring normal. */
    public void limb(int layer, Vector3f[] path, float[] rad, int sides,
                     float vScale, int color) {
        // vScale becomes the v-per-length factor and v starts at 0.
        tube(layer, path, rad, sides, vScale, 0, new Vector3f(0, 1, 0), color);
    }

    // ---- blob builders -------------------------------------------------
    public void ellipsoid(int layer, Vector3f c, float rx, float ry, float rz,
                          int rings, int segs, float u0, float v0, float u1, float v1, int color) {
        // Single-sided unless the rim form is called with true.
        ellipsoid(layer, c, rx, ry, rz, rings, segs, u0, v0, u1, v1, color, false);
    }

    public void ellipsoid(int layer, Vector3f c, float rx, float ry, float rz,
                          int rings, int segs, float u0, float v0, float u1, float v1, int color,
                          boolean rim) {
        // segs+1 columns give the UV seam its own copy of column 0's position; every point in row
        // 0 is the +Y pole and every point in the last row is the −Y pole.
        Vector3f[][] P = new Vector3f[rings + 1][segs + 1];
        Vector3f[][] NSM = new Vector3f[rings + 1][segs + 1];
        for (int i = 0; i <= rings; i++) {
            double phi = Math.PI * i / rings;
            for (int j = 0; j <= segs; j++) {
                double th = 2 * Math.PI * j / segs;
                float ux = (float)(Math.sin(phi) * Math.sin(th));
                float uy = (float)Math.cos(phi);
                float uz = (float)(Math.sin(phi) * Math.cos(th));
                P[i][j] = new Vector3f(c.x + ux * rx, c.y + uy * ry, c.z + uz * rz);
                // For a point c + (ux·rx, uy·ry, uz·rz), the surface gradient is (ux/rx, uy/ry,
                // uz/rz), which stays correct when the radii differ.
                NSM[i][j] = new Vector3f(ux / rx, uy / ry, uz / rz).normalize();
            }
        }
        for (int i = 0; i < rings; i++) {
            for (int j = 0; j < segs; j++) {
                float uA = u0 + (u1 - u0) * j / segs, uB = u0 + (u1 - u0) * (j+1) / segs;
                float vA = v0 + (v1 - v0) * i / rings, vB = v0 + (v1 - v0) * (i+1) / rings;
                // Quads touching a pole have two equal corners; emit's first cross product still
                // handles them as triangles.
                emit(layer, P[i+1][j], P[i+1][j+1], P[i][j+1], P[i][j],
                     new float[]{uA,vB, uB,vB, uB,vA, uA,vA},
                     NSM[i+1][j], NSM[i+1][j+1], NSM[i][j+1], NSM[i][j], color, rim);
            }
        }
    }

    /** blob — sphere with smooth seed-driven surface noise. */
    public void blob(int layer, Vector3f c, float base, float noise, int seed,
                     int rings, int segs, float uScale, float vOff, float vScale, int color) {
        // The same seed always rebuilds the same shape.
        Random r = new Random(seed);
        // Six modes, each a direction with parts in [−1,1) and a phase in [0, 6.28).
        float[][] modes = new float[6][4];
        for (float[] mo : modes) { mo[0] = r.nextFloat()*2-1; mo[1] = r.nextFloat()*2-1;
            mo[2] = r.nextFloat()*2-1; mo[3] = r.nextFloat() * 6.28f; }
        Vector3f[][] P = new Vector3f[rings + 1][segs + 1];
        for (int i = 0; i <= rings; i++) {
            double phi = Math.PI * i / rings;
            for (int j = 0; j <= segs; j++) {
                // j % segs makes the last column use exactly the first column's angle, so both
                // give identical radii and the seam closes.
                double th = 2 * Math.PI * (j % segs) / segs;
                float ux = (float)(Math.sin(phi) * Math.sin(th));
                float uy = (float)Math.cos(phi);
                float uz = (float)(Math.sin(phi) * Math.cos(th));
                float n = 0;
                for (int m2 = 0; m2 < modes.length; m2++) {
                    // Mode m2 has frequency 2.5 + 1.3·m2 and weight 1/(1 + 0.5·m2): mode 0 is 2.5
                    // at weight 1, mode 5 is 9 at about 0.29.
                    n += (float)Math.sin((ux * modes[m2][0] + uy * modes[m2][1] + uz * modes[m2][2])
                        * (2.5 + m2 * 1.3) + modes[m2][3]) / (1f + m2 * 0.5f);
                }
                // The weights add up to about 3.19, so the radius stays within base·(1 ±
                // 1.43·noise).
                float rad = base * (1f + noise * n * 0.45f);
                P[i][j] = new Vector3f(c.x + ux * rad, c.y + uy * rad, c.z + uz * rad);
            }
        }
        for (int i = 0; i < rings; i++) {
            for (int j = 0; j < segs; j++) {
                Vector3f a = P[i+1][j], b = P[i+1][j+1], cd = P[i][j+1], d = P[i][j];
                // Quad centre relative to the blob centre, used as the outward direction.
                Vector3f cen = new Vector3f(a).add(b).add(cd).add(d).mul(0.25f).sub(c);
                Vector3f n0 = new Vector3f(b).sub(a).cross(new Vector3f(d).sub(a));
                if (n0.lengthSquared() < 1e-12) n0 = new Vector3f(cd).sub(a).cross(new Vector3f(d).sub(b));
                if (n0.lengthSquared() < 1e-12) continue;
                n0.normalize();
                // Faces point outward whichever way the corners wind.
                if (n0.dot(cen) < 0) n0.negate();
                // blend the face normal with the radial direction
                Vector3f nm = new Vector3f(n0).add(new Vector3f(cen).normalize()).normalize();
                // uScale spans u once around; vScale spans v from pole to pole, starting at vOff.
                float uA = uScale * j / segs, uB = uScale * (j+1) / segs;
                float vA = vOff + vScale * i / rings, vB = vOff + vScale * (i+1) / rings;
                emit(layer, a, b, cd, d, new float[]{uA,vB, uB,vB, uB,vA, uA,vA},
                     nm, nm, nm, nm, color, false);
            }
        }
    }

    // ---- annuli --------------------------------------------------------
    /** annulus on the XZ plane at y=0, u runs around. */
    public void annulus(int layer, float rInner, float rOuter, int segs,
                        float uScale, float uOff, int color) {
        for (int j = 0; j < segs; j++) {
            double t0 = 2 * Math.PI * j / segs, t1 = 2 * Math.PI * (j + 1) / segs;
            // Ring points lie on the XZ plane. Inner corners get v=1 and outer corners v=0.
            Vector3f a = v(Math.cos(t0) * rInner, 0, Math.sin(t0) * rInner);
            Vector3f b = v(Math.cos(t1) * rInner, 0, Math.sin(t1) * rInner);
            Vector3f cd = v(Math.cos(t1) * rOuter, 0, Math.sin(t1) * rOuter);
            Vector3f d = v(Math.cos(t0) * rOuter, 0, Math.sin(t0) * rOuter);
            float uA = uOff + uScale * j / segs, uB = uOff + uScale * (j+1) / segs;
            emit(layer, a, b, cd, d, new float[]{uA,1, uB,1, uB,0, uA,0},
                 null, null, null, null, color, true);
        }
    }

    // ---- skin box (cube UV layout on a 64x64 texture) ------------------
    public void skinBox(int layer, float x, float y, float z, float w, float h, float d,
                        int tu, int tv, float grow, int color) {
        // grow enlarges the box on every side without changing its UV rectangles.
        float x0 = x - grow, y0 = y - grow, z0 = z - grow;
        float x1 = x + w + grow, y1 = y + h + grow, z1 = z + d + grow;
        // UVs are pixel positions divided by a 64-pixel texture size.
        float T = 64f;
        // corners
        Vector3f nbl = v(x0,y0,z0), nbr = v(x1,y0,z0), ntr = v(x1,y1,z0), ntl = v(x0,y1,z0);
        // The first four corners lie on z0 and these four on z1. For tu=tv=0 and w=h=d=8, the −z
        // face spans u 8–16 and v 8–16 pixels, +z spans u 24–32, −x u 0–8 and +x u 16–24. The −y
        // face takes u 8–16 and +y u 16–24, both on v 0–8.
        Vector3f fbl = v(x0,y0,z1), fbr = v(x1,y0,z1), ftr = v(x1,y1,z1), ftl = v(x0,y1,z1);
        // -z side
        face(layer, ntl, ntr, nbr, nbl,
             (tu+d)/T, (tv+d)/T, (tu+d+w)/T, (tv+d+h)/T, color);
        // +z side
        face(layer, ftr, ftl, fbl, fbr,
             (tu+2*d+w)/T, (tv+d)/T, (tu+2*d+2*w)/T, (tv+d+h)/T, color);
        // -x side
        face(layer, ftl, ntl, nbl, fbl,
             tu/T, (tv+d)/T, (tu+d)/T, (tv+d+h)/T, color);
        // +x side
        face(layer, ntr, ftr, fbr, nbr,
             (tu+d+w)/T, (tv+d)/T, (tu+2*d+w)/T, (tv+d+h)/T, color);
        // -y side
        face(layer, nbl, nbr, fbr, fbl,
             (tu+d)/T, tv/T, (tu+d+w)/T, (tv+d)/T, color);
        // +y side
        face(layer, ftl, ftr, ntr, ntl,
             (tu+d+w)/T, tv/T, (tu+d+2*w)/T, (tv+d)/T, color);
    }

    /**
     * Same UV mapping as quad, but always single-sided.
     */
    private void face(int layer, Vector3f a, Vector3f b, Vector3f c, Vector3f d,
                      float u0, float v0, float u1, float v1, int color) {
        emit(layer, a, b, c, d, new float[]{u0,v1, u1,v1, u1,v0, u0,v0},
             null, null, null, null, color, false);
    }

    public static int argb(float a, int rgb) {
        // Alpha is clamped to [0,1] and truncated: 0.5 gives 127. It replaces rgb's top byte.
        return ((int)(Math.max(0, Math.min(1, a)) * 255) << 24) | (rgb & 0xFFFFFF);
    }
}
