package com.dorlelia.client;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An animated fox mesh: one welded triangle mesh whose clips store per-frame
 * vertex data, compressed as shorts normalized to lo + span, byte normals and
 * six expression channels per frame.
 */
public final class FoxMesh {
    /**
     * nv counts vertices, nt triangles; uv holds nv*2 floats and idx nt*3 indices.
     */
    public final int nv, nt;
    final float[] lo = new float[3], span = new float[3];
    final float[] uv;
    final int[] idx;
    final Anim[] anims;

    /**
     * One clip: every frame has nv*3 entries in pos and nor and six in mouth, as read() allocates
     * them.
     */
    static final class Anim {
        float dur;
        boolean loop;
        short[][] pos; // per frame, per vertex xyz, LINEARLY normalized to lo+span
        byte[][] nor; // per frame, per vertex xyz, -127..127
        float[][] mouth; // per frame: 6 expression channels
    }

    private FoxMesh(int nv, int nt, int clips) {
        this.nv = nv;
        this.nt = nt;
        uv = new float[nv * 2];
        idx = new int[nt * 3];
        anims = new Anim[clips];
    }

    /**
     * Fields are big-endian and must be read in this order: "FOXM", the vertex, triangle and clip
     * counts, lo, span, uv, 16-bit unsigned indices, then each clip's frame count, duration, loop
     * byte and frames.
     */
    public static FoxMesh read(InputStream in) throws IOException {
        DataInputStream d = new DataInputStream(new BufferedInputStream(in, 65536));
        byte[] magic = new byte[4];
        d.readFully(magic);
        if (magic[0] != 'F' || magic[1] != 'O' || magic[2] != 'X' || magic[3] != 'M')
            throw new IOException("not a fox mesh");
        int nv = d.readInt(), nt = d.readInt(), clips = d.readInt();
        FoxMesh m = new FoxMesh(nv, nt, clips);
        for (int i = 0; i < 3; i++) m.lo[i] = d.readFloat();
        for (int i = 0; i < 3; i++) m.span[i] = d.readFloat();
        for (int i = 0; i < nv * 2; i++) m.uv[i] = d.readFloat();
        for (int i = 0; i < nt * 3; i++) m.idx[i] = d.readUnsignedShort();
        for (int c = 0; c < clips; c++) {
            Anim a = new Anim();
            int frames = d.readInt();
            a.dur = d.readFloat();
            // Only a byte of exactly 1 makes the clip loop.
            a.loop = d.readUnsignedByte() == 1;
            a.pos = new short[frames][nv * 3];
            a.nor = new byte[frames][nv * 3];
            a.mouth = new float[frames][6];
            for (int f = 0; f < frames; f++) {
                for (int i = 0; i < nv * 3; i++) a.pos[f][i] = d.readShort();
                d.readFully(a.nor[f]);
                for (int i = 0; i < 6; i++) a.mouth[f][i] = d.readFloat();
            }
            m.anims[c] = a;
        }
        return m;
    }

    /** Frame interpolation for `t` seconds into a clip: returns {a, b}, writes the blend fraction to outFrac[0]. */
    private int[] frames(Anim a, double t, float[] outFrac) {
        int n = a.pos.length;
        double pos;
        if (a.loop) {
            // The double modulo keeps negative t inside [0, dur): with dur 2, t -0.5 gives 1.5.
            double rt = ((t % a.dur) + a.dur) % a.dur;
            // A looping clip spreads n frames over dur, so the last frame blends back into frame
            // 0. Example: n 10, dur 2, t 2.5 gives pos 2.5, half way from frame 2 to 3, but 9
            // without loop.
            pos = rt / a.dur * n;
        } else pos = Math.max(0, Math.min(1, t / a.dur)) * (n - 1);
        // % n folds a pos of exactly n from rounding back to frame 0.
        int f0 = (int) Math.floor(pos) % n;
        int f1 = a.loop ? (f0 + 1) % n : Math.min(n - 1, f0 + 1);
        outFrac[0] = (float)(pos - Math.floor(pos));
        return new int[]{f0, f1};
    }

    /** The animated pose at `t` for clip `ai` (index into anims). */
    void pose(int ai, double t, float[] pos, float[] nor) {
        // Out-of-range clip indices clamp to the first or last clip. pos and nor must hold nv*3
        // floats.
        Anim a = anims[Math.max(0, Math.min(anims.length - 1, ai))];
        float[] fr = new float[1];
        int[] fi = frames(a, t, fr);
        short[] p0 = a.pos[fi[0]], p1 = a.pos[fi[1]];
        byte[] n0 = a.nor[fi[0]], n1 = a.nor[fi[1]];
        float w = fr[0];
        for (int i = 0; i < nv * 3; i++) {
            int a_ = i % 3;
            // Maps -32768..32767 onto 0..1; a stored 0 gives about 0.50001.
            float u0 = (p0[i] + 32768) / 65535f, u1 = (p1[i] + 32768) / 65535f;
            pos[i] = lo[a_] + span[a_] * (u0 + (u1 - u0) * w);
            // Lerped per component and scaled by 1/127, without renormalizing.
            nor[i] = (n0[i] + (n1[i] - n0[i]) * w) / 127f;
        }
    }

    /** The interpolated expression channels at `t`. */
    float[] mouth(int ai, double t) {
        Anim a = anims[Math.max(0, Math.min(anims.length - 1, ai))];
        float[] fr = new float[1];
        int[] fi = frames(a, t, fr);
        float[] o = new float[6];
        for (int i = 0; i < 6; i++) o[i] = a.mouth[fi[0]][i] + (a.mouth[fi[1]][i] - a.mouth[fi[0]][i]) * fr[0];
        return o;
    }
}
