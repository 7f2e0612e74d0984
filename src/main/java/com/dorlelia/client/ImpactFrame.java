/*
 * Draws a short full-screen hit effect as a HUD overlay, driven by static state that start writes
 * and render reads each frame. start records the mode, start time, duration in milliseconds and a
 * seed. render turns elapsed time into progress p from 0 to 1 and may invert the screen in a
 * separate blended draw. It then batches radial lines, an early white wash and, for mode 2, cracks
 * and falling shards into one quad buffer that it uploads once. The line and crack layouts are
 * rebuilt every frame from seeds, so no geometry is stored between frames.
 */
package com.dorlelia.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

import org.joml.Matrix4f;

/** Brief impact frame overlay. Modes 0=white flash + concentration lines, 1=black&white invert, 2=invert + shattering cracks. */
public class ImpactFrame implements IGuiOverlay {

    /**
     * The mode values also act as priorities, because start compares them as numbers.
     */
    public static final int FOCUS = 0, INVERT = 1, SHATTER = 2;

    /**
     * -1 means idle, and render returns at once.
     */
    static int mode = -1;
    /**
     * Milliseconds, never below 1, so the division e / dur in render cannot divide by zero.
     */
    static int dur = 1;
    /**
     * seed is set to the start time, so each start call gets a fresh layout of lines and cracks.
     */
    static long start, seed;

    /** Start a flash. Higher modes win over lower ones while active. Durations are in ticks. */
    public static void start(int m, int durTicks) {
        long now = System.currentTimeMillis();
        // A request is dropped only while an effect is running and the new mode is lower; for
        // example, start(FOCUS, 10) during a shatter returns, while start(SHATTER, 4) restarts the
        // timer.
        if (mode >= 0 && now - start < dur && m < mode) return;
        // Ticks count as 50 ms each, so start(m, 6) runs for 300 ms; zero or negative ticks become
        // one tick.
        mode = m; start = now; dur = Math.max(1, durTicks) * 50; seed = now;
    }

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int sw, int sh) {
        if (mode < 0) return;
        long e = System.currentTimeMillis() - start;
        // Expiry is detected here, on the first frame past the duration.
        if (e >= dur) { mode = -1; return; }
        // This setting only acts as the reduced flag: it skips the inversion and the white wash
        // and halves the alpha of the lines and cracks.
        boolean reduced = Minecraft.m_91087_().f_91066_.m_231935_().m_231551_().booleanValue();
        float p = (float) e / dur;
        float intensity = reduced ? 0.5F : 1.0F;
        g.m_280262_(); // flush vanilla batched HUD
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.setShader(GameRenderer::m_172811_);
        Matrix4f mat = g.m_280168_().m_85850_().m_252922_();
        float invert = 0f;
        if (!reduced) {
            // INVERT ramps in over the first 8% of p, holds at 1, then fades over the last 30% (at
            // p = 0.85 it is 0.5); SHATTER holds at 1 for 180 ms and reaches 0 at 380 ms (at 280
            // ms it is 0.5).
            if (mode == INVERT) invert = p < 0.08f ? p / 0.08f : (p > 0.7f ? Math.max(0f, (1f - p) / 0.3f) : 1f);
            else if (mode == SHATTER) invert = e < 180 ? 1f : (e < 380 ? 1f - (e - 180) / 200f : 0f);
        }
        // The inversion is drawn on its own because its blend function differs from the one the
        // main batch needs.
        if (invert > 0f) invert(mat, sw, sh, invert);
        RenderSystem.defaultBlendFunc();
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // This white wash appears only in FOCUS mode, starting at alpha 0.5 and falling linearly
        // to 0 at 130 ms; at 65 ms it is 0.25.
        if (mode == FOCUS && !reduced && e < 130)
            rect(b, mat, 0, 0, sw, sh, 1, 1, 1, 0.5f * (1f - e / 130f));
        // Full strength for the first 15% of p, then a linear fall to 0 at p = 1; at p = 0.575 it
        // is 0.5.
        float lines = (p < 0.15f ? 1f : Math.max(0f, (1f - p) / 0.85f)) * intensity;
        if (mode == SHATTER) lines *= 0.6f;
        // The seed steps once every 90 ms, so the lines re-randomize about 11 times a second
        // rather than every frame.
        focus(b, mat, sw, sh, lines * (mode == INVERT ? 0.75f : 0.9f), seed + e / 90);
        if (mode == SHATTER) cracks(b, mat, sw, sh, e, p, intensity);
        BufferUploader.m_231202_(b.m_231175_());
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
    }

    /**
     * The blend gives src·(1−dst) + dst·(1−a); with a = 1 the result is 1 − dst, a full inversion,
     * and with a = 0.5 every pixel becomes 0.5 grey. Destination alpha is kept.
     */
    static void invert(Matrix4f mat, int sw, int sh, float a) {
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.ONE_MINUS_DST_COLOR, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ZERO, GlStateManager.DestFactor.ONE);
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        rect(b, mat, 0, 0, sw, sh, a, a, a, a);
        BufferUploader.m_231202_(b.m_231175_());
    }

    static void rect(BufferBuilder b, Matrix4f m, float x1, float y1, float x2, float y2, float r, float g, float bl, float a) {
        b.m_252986_(m, x1, y2, 0).m_85950_(r, g, bl, a).m_5752_();
        b.m_252986_(m, x2, y2, 0).m_85950_(r, g, bl, a).m_5752_();
        b.m_252986_(m, x2, y1, 0).m_85950_(r, g, bl, a).m_5752_();
        b.m_252986_(m, x1, y1, 0).m_85950_(r, g, bl, a).m_5752_();
    }

    /**
     * Each of the 120 wedges has its tip 24% to 46% of the shorter side from the centre. Its outer
     * corners lie at 0.6 of the diagonal, beyond every screen edge, spanning roughly 2.4 to 20.4
     * pixels.
     */
    static void focus(BufferBuilder b, Matrix4f m, int sw, int sh, float a, long s) {
        if (a <= 0.01f) return;
        Random r = new Random(s);
        float cx = sw / 2f, cy = sh / 2f, rad = (float) Math.hypot(sw, sh) * 0.6f, mn = Math.min(sw, sh);
        for (int i = 0; i < 120; i++) {
            double ang = r.nextDouble() * Math.PI * 2;
            float d = mn * (0.24f + r.nextFloat() * 0.22f), w = (1.2f + r.nextFloat() * r.nextFloat() * 9f) / rad;
            float x0 = cx + (float) Math.cos(ang) * d, y0 = cy + (float) Math.sin(ang) * d;
            float x1 = cx + (float) Math.cos(ang + w) * rad, y1 = cy + (float) Math.sin(ang + w) * rad;
            float x2 = cx + (float) Math.cos(ang - w) * rad, y2 = cy + (float) Math.sin(ang - w) * rad;
            float aa = a * (0.55f + 0.45f * r.nextFloat());
            // The tip is emitted twice so that the quad becomes a triangle; with alpha 0 at the
            // tip, each line fades in toward the edge.
            b.m_252986_(m, x0, y0, 0).m_6122_(0, 0, 0, 0).m_5752_();
            b.m_252986_(m, x0, y0, 0).m_6122_(0, 0, 0, 0).m_5752_();
            b.m_252986_(m, x1, y1, 0).m_85950_(0, 0, 0, aa).m_5752_();
            b.m_252986_(m, x2, y2, 0).m_85950_(0, 0, 0, aa).m_5752_();
        }
    }

    /**
     * Builds 15 rays around a jittered centre, each with 6 points at 4% to 85% of the longer side.
     * The fixed seed rebuilds the same web on every frame.
     */
    static void cracks(BufferBuilder b, Matrix4f m, int sw, int sh, long e, float p, float intensity) {
        Random r = new Random(seed);
        float cx = sw * (0.44f + r.nextFloat() * 0.12f), cy = sh * (0.42f + r.nextFloat() * 0.14f);
        float r0 = Math.max(sw, sh);
        int n = 15, sub = 5;
        float[] rr = { 0.04f, 0.10f, 0.19f, 0.32f, 0.50f, 0.85f };
        float[][] x = new float[n][sub + 1], y = new float[n][sub + 1];
        double step = Math.PI * 2 / n;
        for (int i = 0; i < n; i++) {
            double a = (i + (r.nextFloat() - 0.5f) * 0.4f) * step;
            for (int j = 0; j <= sub; j++) {
                double jit = a + (r.nextFloat() - 0.5f) * 0.36f * step;
                float d = r0 * rr[j] * (0.85f + r.nextFloat() * 0.3f);
                x[i][j] = cx + (float) Math.cos(jit) * d;
                y[i][j] = cy + (float) Math.sin(jit) * d;
            }
        }
        float grow = Math.min(1f, e / 160f), a = (p < 0.6f ? 1f : Math.max(0f, (1f - p) / 0.4f)) * intensity;
        // The reveal radius grows from 0 to 0.9 of the longer side over 160 ms; at 80 ms it is
        // half that.
        float limit = r0 * 0.9f * grow;
        // Shards begin to fall at 260 ms, and their drop scales with fall squared, so they appear
        // to accelerate.
        float fall = Math.max(0f, (e - 260) / 1000f);
        for (int i = 0; i < n; i++) for (int j = 0; j < 3; j++) {
            int k = (i + 1) % n;
            // A per-cell seed keeps each shard's fate fixed across frames; rings 0, 1 and 2 are
            // skipped with chance 0.35, 0.5 and 0.65, and k wraps ray 14 back to ray 0.
            Random fr = new Random(seed + i * 31L + j * 7L);
            if (fr.nextFloat() < 0.35f + j * 0.15f || fall <= 0) continue;
            float dy = fall * fall * sh * (1.2f + fr.nextFloat());
            float dx = (fr.nextFloat() - 0.5f) * fall * sw * 0.2f;
            // A ring 0 cell is a triangle from the centre, which is listed twice; outer cells are
            // quads between consecutive ring points.
            float[] qx = j == 0 ? new float[] { cx, x[i][0], x[k][0], cx } : new float[] { x[i][j-1], x[k][j-1], x[k][j], x[i][j] };
            float[] qy = j == 0 ? new float[] { cy, y[i][0], y[k][0], cy } : new float[] { y[i][j-1], y[k][j-1], y[k][j], y[i][j] };
            // A black quad leaves a hole at the cell's place, and the same shape, moved by dx and
            // dy, is drawn again as a faint white shard.
            quad(b, m, qx, qy, 0, 0, 0, 0, 0.92f * a);
            for (int t = 0; t < 4; t++) { qx[t] += dx; qy[t] += dy; }
            quad(b, m, qx, qy, 0, 1, 1, 1, 0.22f * a);
        }
        for (int i = 0; i < n; i++) {
            int k = (i + 1) % n;
            float px = cx, py = cy;
            for (int j = 0; j <= sub; j++) {
                float pd = (float) Math.hypot(px - cx, py - cy), dd = (float) Math.hypot(x[i][j] - cx, y[i][j] - cy);
                if (pd >= limit) break;
                // The last visible segment is cut to fraction t of its radial span; for example,
                // pd 100, dd 200 and limit 150 give t = 0.5.
                float t = Math.min(1f, (limit - pd) / Math.max(1f, dd - pd));
                float nx = px + (x[i][j] - px) * t, ny = py + (y[i][j] - py) * t;
                // A wide dark strip under a narrow white one gives each crack an outline.
                seg(b, m, px, py, nx, ny, 5f, 0, 0, 0, 0.50f * a);
                seg(b, m, px, py, nx, ny, 2f, 1, 1, 1, 0.95f * a);
                px = x[i][j]; py = y[i][j];
                if (t < 1) break;
            }
            for (int j = 0; j < sub; j++) {
                // A cross link is drawn only once both of its ends lie inside the reveal radius.
                if (Math.hypot(x[i][j] - cx, y[i][j] - cy) > limit || Math.hypot(x[k][j] - cx, y[k][j] - cy) > limit) continue;
                seg(b, m, x[i][j], y[i][j], x[k][j], y[k][j], 4f, 0, 0, 0, 0.45f * a);
                seg(b, m, x[i][j], y[i][j], x[k][j], y[k][j], 1.6f, 1, 1, 1, 0.85f * a);
            }
        }
    }

    static void quad(BufferBuilder b, Matrix4f m, float[] x, float[] y, int unused, float r, float g, float bl, float a) {
        for (int i = 0; i < 4; i++) b.m_252986_(m, x[i], y[i], 0).m_85950_(r, g, bl, a).m_5752_();
    }

    /**
     * Thickens a segment into a quad by moving both ends half the width along the unit normal; a
     * horizontal segment with w = 2 gets corners at y ± 1. Segments of near-zero length are
     * skipped before dividing by len.
     */
    static void seg(BufferBuilder b, Matrix4f m, float x1, float y1, float x2, float y2, float w, float r, float g, float bl, float a) {
        float dx = x2 - x1, dy = y2 - y1, len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len < 0.001f) return;
        float nx = -dy / len * w / 2, ny = dx / len * w / 2;
        b.m_252986_(m, x1 + nx, y1 + ny, 0).m_85950_(r, g, bl, a).m_5752_();
        b.m_252986_(m, x2 + nx, y2 + ny, 0).m_85950_(r, g, bl, a).m_5752_();
        b.m_252986_(m, x2 - nx, y2 - ny, 0).m_85950_(r, g, bl, a).m_5752_();
        b.m_252986_(m, x1 - nx, y1 - ny, 0).m_85950_(r, g, bl, a).m_5752_();
    }
}
