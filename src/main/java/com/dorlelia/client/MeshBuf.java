package com.dorlelia.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Per-layer quad buffer for a frame's geometry, flushed to VertexConsumers
 *  in the given pass layout. */
final class MeshBuf implements Geo.Sink {

    /** One draw pass: quads of the given {@code layer} via {@code type}, with
     *  per-pass brightness {@code mul}. {@code additive} marks light-like
     *  passes whose alpha scales brightness too; {@code culls} adds a reverse
     *  copy of double-sided quads. */
    record Pass(int layer, RenderType type, float mul, boolean culls, boolean additive) {
        static Pass glow(int layer, RenderType type, float mul) { return new Pass(layer, type, mul, true, true); }
        static Pass plain(int layer, RenderType type) { return new Pass(layer, type, 1f, false, false); }
    }

    // per quad: 12 position, 8 uv, 12 normal, packed argb, double-sided flag
    private final float[][] data = new float[52][];
    private final int[] count = new int[52];

    MeshBuf() {
        // Room for 64 quads per layer to start.
        for (int i = 0; i < data.length; i++) data[i] = new float[Q * 64];
    }

    @Override
    public void quad(int layer, float[] pos, float[] uv, float[] normal, int argb, boolean bothSides) {
        int o = count[layer] * Q;
        // Doubles the layer's array when the next quad would not fit.
        if (o + Q > data[layer].length) data[layer] = Arrays.copyOf(data[layer], data[layer].length * 2);
        float[] d = data[layer];
        System.arraycopy(pos, 0, d, o, 12);
        System.arraycopy(uv, 0, d, o + 12, 8);
        System.arraycopy(normal, 0, d, o + 20, 12);
        // Colour bits are stored in a float slot and read back with floatToRawIntBits in flush.
        d[o + 32] = Float.intBitsToFloat(argb);
        d[o + 33] = bothSides ? 1f : 0f;
        count[layer]++;
    }

    Geo geo() {
        // Only counts reset. Arrays keep their capacity across frames, and the old data is
        // overwritten.
        Arrays.fill(count, 0);
        return new Geo(this);
    }

    /** Emit all passes into the buffer source. Every quad gets a forward copy;
     *  culling passes add a reversed copy with flipped normals for quads
     *  flagged {@code bothSides}. */
    void flush(PoseStack pose, MultiBufferSource buffers, int packedLight, Pass[] passes) {
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();

        for (Pass p : passes) {
            int cnt = count[p.layer];
            // Empty layers never request a buffer.
            if (cnt == 0) continue;
            float[] d = data[p.layer];
            VertexConsumer vc = buffers.m_6299_(p.type);
            // Pass brightness is capped at 1.
            float mul = Math.min(1f, p.mul);

            for (int q = 0; q < cnt; q++) {
                int o = q * Q;
                int argb = Float.floatToRawIntBits(d[o + 32]);
                float alpha = ((argb >>> 24) & 0xFF) / 255f;
                // In additive passes alpha also dims rgb. Example: mul 1, alpha 0.5, red 255 gives
                // r = 0.5.
                float brightness = p.additive ? mul * alpha : mul;
                float r = ((argb >> 16) & 0xFF) / 255f * brightness;
                float g = ((argb >> 8) & 0xFF) / 255f * brightness;
                float b = (argb & 0xFF) / 255f * brightness;
                for (int i = 0; i < 4; i++) vert(vc, m, n, d, o, i, r, g, b, alpha, packedLight, 1f);
                // Only culling passes (glow) add the back copy, and only for quads flagged
                // double-sided.
                if (p.culls && d[o + 33] > 0f) {
                    // reverse winding and flipped normal so the back face shows too
                    for (int i = 3; i >= 0; i--) vert(vc, m, n, d, o, i, r, g, b, alpha, packedLight, -1f);
                }
            }
        }
    }

    private static void vert(VertexConsumer vc, Matrix4f m, Matrix3f n, float[] d, int o, int i,
                             float r, float g, float b, float a, int light, float normalSign) {
        // Offsets: position at i·3, uv at 12 + i·2, normal at 20 + i·3.
        vc.m_252986_(m, d[o + i * 3], d[o + i * 3 + 1], d[o + i * 3 + 2])
                .m_85950_(r, g, b, a)
                .m_7421_(d[o + 12 + i * 2], d[o + 13 + i * 2])
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(n, normalSign * d[o + 20 + i * 3], normalSign * d[o + 21 + i * 3], normalSign * d[o + 22 + i * 3])
                .m_5752_();
    }

    /** Floats stored per quad. */
    static final int Q = 34;
}
