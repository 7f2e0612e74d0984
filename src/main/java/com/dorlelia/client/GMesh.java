package com.dorlelia.client;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A triangle mesh read from a binary stream and emitted into a {@link Geo} via {@link #emit}. */
public final class GMesh {
    final float[] p;   // x,y,z per vertex
    final float[] n;   // x,y,z per vertex
    final float[] uv;  // u,v per vertex
    final int[] col;   // source ARGB per vertex
    final int[] idx;   // 3 * triangles

    GMesh(float[] p, float[] n, float[] uv, int[] col, int[] idx) {
        this.p = p; this.n = n; this.uv = uv; this.col = col; this.idx = idx;
    }

    public static GMesh read(InputStream in) throws IOException {
        DataInputStream d = new DataInputStream(new BufferedInputStream(in));
        // Header is two big-endian ints: vertex count, then triangle count. A negative count fails
        // at allocation, and a short stream fails with EOFException.
        int v = d.readInt(), t = d.readInt();
        float[] p = new float[v * 3], n = new float[v * 3], uv = new float[v * 2];
        int[] col = new int[v], idx = new int[t * 3];
        // Each vertex record is position, normal, uv, then ARGB: nine values, 36 bytes.
        for (int i = 0; i < v; i++) {
            for (int k = 0; k < 3; k++) p[i * 3 + k] = d.readFloat();
            for (int k = 0; k < 3; k++) n[i * 3 + k] = d.readFloat();
            uv[i * 2] = d.readFloat();
            uv[i * 2 + 1] = d.readFloat();
            col[i] = d.readInt();
        }
        for (int i = 0; i < t * 3; i++) idx[i] = d.readInt();
        return new GMesh(p, n, uv, col, idx);
    }

    public int triangles() { return idx.length / 3; }

    /**
     * Emits the mesh into the given phase of {@code g}, tinted by {@code color}; {@code sx}/{@code sy} shift the UVs and
     * {@code modelLOD} is the stride between emitted triangles.
     */
    public void emit(Geo g, int phase, int color, float sx, float sy, boolean glow, int modelLOD) {
        float ca = ((color >>> 24) & 0xFF) / 255f, cr = ((color >> 16) & 0xFF) / 255f,
                cg = ((color >> 8) & 0xFF) / 255f, cb = (color & 0xFF) / 255f;
        int tris = idx.length / 3;
        org.joml.Vector3f[] P = {new org.joml.Vector3f(), new org.joml.Vector3f(), new org.joml.Vector3f()};
        org.joml.Vector3f[] N = {new org.joml.Vector3f(), new org.joml.Vector3f(), new org.joml.Vector3f()};
        float[] U = new float[8];
        // modelLOD must be at least 1, because 0 never advances t. A stride of 2 emits triangles
        // 0, 2, 4 and so on.
        for (int t = 0; t < tris; t += modelLOD) {
            float r = 0, gg = 0, b = 0, a = 0;
            for (int k = 0; k < 3; k++) {
                int v = idx[t * 3 + k];
                P[k].set(p[v * 3], p[v * 3 + 1], p[v * 3 + 2]);
                N[k].set(n[v * 3], n[v * 3 + 1], n[v * 3 + 2]);
                U[k * 2] = uv[v * 2] + sx;
                U[k * 2 + 1] = uv[v * 2 + 1] + sy;
                int c = col[v];
                a += ((c >>> 24) & 0xFF) / 255f;
                r += ((c >> 16) & 0xFF) / 255f;
                gg += ((c >> 8) & 0xFF) / 255f;
                b += (c & 0xFF) / 255f;
            }
            // The fourth corner repeats the third, so a triangle fits the four-corner emit call.
            U[6] = U[4];
            U[7] = U[5]; // quad buffer: a degenerate extra vertex
            // Face color is the mean of the three vertex colors times the tint. Vertex reds 255,
            // 255, 0 with tint red 255 give 170. The min keeps each channel at 255 or below.
            int argb = Geo.argb(a / 3f * ca, (Math.min(255, (int) (r / 3f * cr * 255f)) << 16)
                    | (Math.min(255, (int) (gg / 3f * cg * 255f)) << 8) | Math.min(255, (int) (b / 3f * cb * 255f)));
            // U is cloned so that the next triangle's writes into the shared scratch array cannot
            // change the UVs already handed to g.
            g.emit(phase, P[0], P[1], P[2], P[2], U.clone(), N[0], N[1], N[2], N[2], argb, glow);
        }
    }
}
