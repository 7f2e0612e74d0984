/*
 * Writes small meshes in memory through DataOutputStream, so every number in them is big-endian,
 * and checks that GMesh, FoxMesh and SaberMesh read them back field by field. Each test also drops
 * the last byte to make the reader fail with EOFException. The fox and saber tests also give a
 * wrong four-byte magic and expect IOException. The GMesh mesh is emitted into a Geo whose
 * callback records each quad, and the fox clip is sampled at chosen times through pose and mouth.
 */
package com.dorlelia.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The binary mesh readers behind the effect meshes, the custom fox and the Gryphon saber. */
class MeshTest {
    /**
     * Lets a mesh body be written in a lambda that throws IOException, which a plain Consumer
     * cannot declare.
     */
    interface Writer { void write(DataOutputStream o) throws IOException; }

    static byte[] bytes(Writer w) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        w.write(new DataOutputStream(b));
        return b.toByteArray();
    }

    static ByteArrayInputStream in(byte[] b) { return new ByteArrayInputStream(b); }

    /**
     * Drops the final byte, so a reader that needs every written byte reaches end of stream on its
     * last field.
     */
    static ByteArrayInputStream cut(byte[] b) { return in(Arrays.copyOf(b, b.length - 1)); }

    @Test
    void gmeshReadsTrianglesAndEmitsThemTintedEveryLodStep() throws IOException {
        // four vertices, two triangles; vertex reds 255, 255, 0 (and a fourth) with a half-alpha tint
        byte[] mesh = bytes(o -> {
            // Header: vertex count, then triangle count.
            o.writeInt(4);
            o.writeInt(2);
            int[] red = {0xFFFF0000, 0xFFFF0000, 0xFF000000, 0xFF000000};
            for (int v = 0; v < 4; v++) {
                // Each vertex is 3 position floats, 3 normal floats, 2 uv floats and an ARGB int;
                // v & 1 and v >> 1 place the four corners of a unit square at (0,0), (1,0), (0,1)
                // and (1,1).
                o.writeFloat(v & 1); o.writeFloat(v >> 1); o.writeFloat(0);
                o.writeFloat(0); o.writeFloat(0); o.writeFloat(1);
                o.writeFloat(0.25f * v); o.writeFloat(0.5f);
                o.writeInt(red[v]);
            }
            // Three indices per triangle: corners 0, 1, 2, then 1, 3, 2.
            for (int i : new int[] {0, 1, 2, 1, 3, 2}) o.writeInt(i);
        });
        GMesh m = GMesh.read(in(mesh));
        assertEquals(2, m.triangles());
        List<int[]> quads = new ArrayList<>();
        List<float[]> uvs = new ArrayList<>();
        // Records the layer and colour of each emitted quad and keeps its own copy of the uv
        // array.
        Geo g = new Geo((layer, pos, uv, n, color, ds) -> { quads.add(new int[] {layer, color}); uvs.add(uv.clone()); });
        // Layer 19 and a tint whose alpha byte is 0x80 with white rgb; the 0.5 and 0 shift u and
        // v, so the first triangle's u values 0, 0.25 and 0.5 become 0.5, 0.75 and 1; a last
        // argument of 1 lets both triangles through.
        m.emit(g, 19, 0x80FFFFFF, 0.5f, 0f, true, 1);
        assertEquals(2, quads.size());
        assertArrayEquals(new int[] {19, 0x80AA0000}, quads.get(0)); // mean red 170, alpha 1 * 0x80
        assertArrayEquals(new float[] {0.5f, 0.5f, 0.75f, 0.5f, 1f, 0.5f, 1f, 0.5f}, uvs.get(0)); // shifted, last corner repeated
        quads.clear();
        // A tint of -1 is 0xFFFFFFFF, opaque white; with 2 as the last argument only one of the
        // two triangles is emitted.
        m.emit(g, 19, -1, 0, 0, true, 2);
        assertEquals(1, quads.size());
        assertThrows(EOFException.class, () -> GMesh.read(cut(mesh)));
    }

    /**
     * After the magic: vertex, triangle and clip counts, 3 start floats, 3 span floats, 6 floats,
     * unsigned short indices, then per clip a frame count, a length in seconds and a loop byte,
     * and per frame 9 position shorts, 9 normal bytes and 6 floats.
     */
    static byte[] fox(String magic) throws IOException {
        // three vertices, one triangle, one looping clip of two frames: every coordinate at the bottom, then the top of the span
        return bytes(o -> {
            o.writeBytes(magic);
            o.writeInt(3); o.writeInt(1); o.writeInt(1);
            for (int i = 0; i < 3; i++) o.writeFloat(-1);
            for (int i = 0; i < 3; i++) o.writeFloat(2);
            for (int i = 0; i < 6; i++) o.writeFloat(0.1f * i);
            o.writeShort(0); o.writeShort(2); o.writeShort(65535);
            o.writeInt(2); o.writeFloat(1); o.writeByte(1);
            for (int f = 0; f < 2; f++) {
                // Shorts -32768 and 32767 are the two ends of the span, so frame 0 decodes to -1
                // and frame 1 to -1 + 2 = 1; normal bytes 127 and -127 give 1 and -1; the trailing
                // floats equal the frame number.
                for (int i = 0; i < 9; i++) o.writeShort(f == 0 ? -32768 : 32767);
                for (int i = 0; i < 9; i++) o.writeByte(f == 0 ? 127 : -127);
                for (int i = 0; i < 6; i++) o.writeFloat(f);
            }
        });
    }

    @Test
    void foxMeshReadsItsClipAndBlendsLoopingFrames() throws IOException {
        FoxMesh m = FoxMesh.read(in(fox("FOXM")));
        assertEquals(3, m.nv);
        assertEquals(1, m.nt);
        assertArrayEquals(new int[] {0, 2, 65535}, m.idx); // unsigned 16-bit indices
        float[] pos = new float[9], nor = new float[9];
        // a quarter into a looping clip of two frames over 1 s is half way from frame 0 to frame 1, and so is -0.25 s
        for (double t : new double[] {0.25, -0.25}) {
            // pos and nor hold x, y, z per vertex, so index 4 is the y of vertex 1; -0.25 s wraps
            // to 0.75 s, half way from frame 1 back to frame 0, which gives the same midpoint.
            m.pose(0, t, pos, nor);
            assertEquals(0f, pos[4], 1e-4f); // -1 + 2 * 0.5
            assertEquals(0f, nor[4], 1e-4f);
            assertEquals(0.5f, m.mouth(0, t)[5], 1e-4f);
        }
        m.pose(0, 0.5, pos, nor); // the second frame, then the loop blends back to the first
        assertEquals(1f, pos[0], 1e-4f);
        assertThrows(IOException.class, () -> FoxMesh.read(in(fox("FOXX"))));
        assertThrows(EOFException.class, () -> FoxMesh.read(cut(fox("FOXM"))));
    }

    /**
     * After the magic: two ints, then per corner 3 position floats and 3 normal bytes, then an
     * ARGB colour int, a blade flag byte and the three floats read as outY, outBack and outEdge.
     */
    static byte[] saber(String magic, int bladeFlag) throws IOException {
        return bytes(o -> {
            o.writeBytes(magic);
            o.writeInt(1); o.writeInt(1);
            for (int e = 0; e < 3; e++) {
                // Corner e sits at (e, 1, 2), hence pos reads 0,1,2, 1,1,2, 2,1,2; normal bytes
                // 127 and -127 read as 1 and -1.
                o.writeFloat(e); o.writeFloat(1); o.writeFloat(2);
                o.writeByte(127); o.writeByte(-127); o.writeByte(0);
            }
            o.writeInt(0xFF112233);
            o.writeByte(bladeFlag);
            o.writeFloat(3); o.writeFloat(-0.1f); o.writeFloat(0.2f);
        });
    }

    @Test
    void saberMeshReadsTrianglesFlagsAndRibs() throws IOException {
        SaberMesh m = SaberMesh.read(in(saber("GSM1", 1)));
        assertEquals(1, m.n);
        assertArrayEquals(new float[] {0, 1, 2, 1, 1, 2, 2, 1, 2}, m.pos);
        assertArrayEquals(new float[] {1, -1, 0, 1, -1, 0, 1, -1, 0}, m.nor);
        assertEquals(0xFF112233, m.col[0]);
        assertTrue(m.blade[0]);
        assertArrayEquals(new float[] {3, -0.1f, 0.2f}, new float[] {m.outY[0], m.outBack[0], m.outEdge[0]});
        assertFalse(SaberMesh.read(in(saber("GSM1", 2))).blade[0]); // only a flag of exactly 1 is blade
        assertThrows(IOException.class, () -> SaberMesh.read(in(saber("GSM2", 1))));
        assertThrows(EOFException.class, () -> SaberMesh.read(cut(saber("GSM1", 1))));
    }
}
