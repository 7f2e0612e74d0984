package com.dorlelia.client;

import com.dorlelia.GuraFxOptions;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.Field;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Textured particle driven by {@link GuraFxOptions}.
 *
 * With {@code frames > 1} the particle steps through consecutive sprites of its
 * set as a flipbook, cross-dissolving into the next frame; otherwise it shows a
 * single sprite.
 *
 * Shape (low four bits of {@code mode}):
 *  - 0: vanilla camera-facing billboard
 *  - 1: quad in the plane orthogonal to the preset normal, spun by roll
 *  - 3: quad stretched along the motion vector, turned toward the camera
 *  - otherwise: quad stretched along the preset normal, turned toward the camera
 *
 * Colour lerps between two ARGB stops over life; alpha combines a fade-in window
 * with a smoothstep fade-out.
 */
public class GuraParticle extends TextureSheetParticle {

    /** Additive blending (SRC_ALPHA, ONE) without depth writes. */
    public static final ParticleRenderType ADDITIVE = new ParticleRenderType() {
        @Override
        public void m_6505_(BufferBuilder buffer, TextureManager manager) {
            // Additive blending only brightens what is behind, and with depth writes off the
            // particles do not hide each other.
            RenderSystem.setShader(GameRenderer::m_172829_);
            RenderSystem.setShaderTexture(0, TextureAtlas.f_118260_);
            RenderSystem.depthMask(false);
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
        }

        @Override
        public void m_6294_(Tesselator tesselator) {
            tesselator.m_85914_();
            // Blend and depth writes go back to their defaults, so the render types that follow
            // start from the usual state.
            RenderSystem.defaultBlendFunc();
            RenderSystem.depthMask(true);
        }

        @Override
        public String toString() {
            return "DORLELIA_ADDITIVE";
        }
    };

    /**
     * Optional shaders for the flipbook render types; while they are not loaded the
     * vanilla particle shader is used instead.
     */
    public static ShaderInstance softAlpha;
    public static ShaderInstance softAdd;

    /** Reflected AbstractTexture mipmap flag, looked up once. */
    static Field mipField;
    static boolean mipTried;

    static boolean hasMips(AbstractTexture t) {
        if (!mipTried) {
            // Set before the lookup, so a failed lookup is not retried every frame.
            mipTried = true;
            try {
                // Tries f_117952_ first, then a field named mipmap; if both fail mipField stays
                // null and hasMips reports false.
                mipField = ObfuscationReflectionHelper.findField(AbstractTexture.class, "f_117952_");
            } catch (Throwable e) {
                try {
                    mipField = AbstractTexture.class.getDeclaredField("mipmap");
                    mipField.setAccessible(true);
                } catch (Throwable ignored) {
                }
            }
        }
        try {
            return mipField != null && mipField.getBoolean(t);
        } catch (Throwable e) {
            return false;
        }
    }

    /** Turns linear filtering of the particle atlas on, or restores the previous filtering. */
    static void smooth(TextureManager tm, boolean on) {
        try {
            // Any error leaves the atlas filtering unchanged rather than breaking particle
            // rendering.
            AbstractTexture t = tm.m_118506_(TextureAtlas.f_118260_);
            if (on) {
                t.setBlurMipmap(true, hasMips(t));
            } else {
                t.restoreLastBlurMipmap();
            }
        } catch (Throwable ignored) {
        }
    }

    /** Alpha-blended flipbook type with a smoothly filtered atlas. */
    public static final ParticleRenderType SOFT = new ParticleRenderType() {
        @Override
        public void m_6505_(BufferBuilder buffer, TextureManager manager) {
            // Resolved per use so the shader is picked up once it has loaded.
            RenderSystem.setShader(() -> softAlpha != null ? softAlpha : GameRenderer.m_172829_());
            RenderSystem.setShaderTexture(0, TextureAtlas.f_118260_);
            // Must stay paired with smooth(false) in the end step, which restores the previous
            // filtering.
            smooth(manager, true);
            RenderSystem.depthMask(false);
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
        }

        @Override
        public void m_6294_(Tesselator tesselator) {
            tesselator.m_85914_();
            Minecraft mc = Minecraft.m_91087_();
            // The end step receives only the tesselator, so the texture manager is taken from the
            // client.
            smooth(mc.m_91097_(), false);
            RenderSystem.defaultBlendFunc();
            RenderSystem.depthMask(true);
        }

        @Override
        public String toString() {
            return "DORLELIA_SOFT";
        }
    };

    public static final ParticleRenderType SOFT_ADD = new ParticleRenderType() {
        @Override
        public void m_6505_(BufferBuilder buffer, TextureManager manager) {
            // Same late shader lookup as SOFT, using softAdd.
            RenderSystem.setShader(() -> softAdd != null ? softAdd : GameRenderer.m_172829_());
            RenderSystem.setShaderTexture(0, TextureAtlas.f_118260_);
            smooth(manager, true);
            RenderSystem.depthMask(false);
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
        }

        @Override
        public void m_6294_(Tesselator tesselator) {
            tesselator.m_85914_();
            Minecraft mc = Minecraft.m_91087_();
            smooth(mc.m_91097_(), false);
            RenderSystem.defaultBlendFunc();
            RenderSystem.depthMask(true);
        }

        @Override
        public String toString() {
            return "DORLELIA_SOFT_ADD";
        }
    };

    final GuraFxOptions options;
    final float baseAlpha;

    // ---- flipbook (frames > 1) ----
    final SpriteSet set;
    final int start;
    /** Second frame being blended toward (smooth playback between grid cells). */
    TextureAtlasSprite next;
    float blend;

    /**
     * Constructor; life is raised to at least 1 so every age-over-life ratio below has a non-zero
     * divisor.
     */
    GuraParticle(ClientLevel level, double x, double y, double z,
            double xd, double yd, double zd, GuraFxOptions options, SpriteSet set) {
        super(level, x, y, z);
        this.options = options;
        this.f_107215_ = xd;
        this.f_107216_ = yd;
        this.f_107217_ = zd;
        this.f_107225_ = Math.max(1, options.life);
        this.f_107226_ = options.gravity;
        this.f_107219_ = false;
        this.f_172258_ = options.drag;

        // Channels come from the packed ARGB int, e.g. 0x80FF4000 gives red 1.0, green 0x40/255 ≈
        // 0.25, blue 0 and alpha 0x80/255 ≈ 0.50.
        this.f_107227_ = ((options.argb >> 16) & 0xFF) / 255F;
        this.f_107228_ = ((options.argb >> 8) & 0xFF) / 255F;
        this.f_107229_ = (options.argb & 0xFF) / 255F;
        // Alpha is kept apart because the render pass rewrites f_107230_ each frame as baseAlpha
        // times the fade.
        this.baseAlpha = ((options.argb >>> 24) & 0xFF) / 255F;
        this.f_107230_ = baseAlpha;

        // Both roll fields start equal, so the first interpolated frame shows no jump.
        this.f_107231_ = this.f_107204_ = options.roll;
        this.f_107663_ = options.size;
        this.set = set;
        // A random start frame is used only for looping playback; one-shot playback always begins
        // at frame 0.
        this.start = (options.frames > 1 && options.fps > 0f)
                ? level.f_46441_.m_188503_(options.frames) : 0;
        // Sets the first sprite now, so the particle has one before its first render.
        frame(0f);
    }

    /** Sprite by absolute sheet-frame index, clamped to the sprite set. */
    TextureAtlasSprite at(int absoluteIndex) {
        // Indices outside 0..SPRITES.length-1 are clamped, so a sprite plus frame offset past the
        // sheet repeats the last sprite.
        int max = GuraFxOptions.SPRITES.length - 1;
        return set.m_5819_(Math.max(0, Math.min(max, absoluteIndex)), max);
    }

    /** Pick sprite + blend factor for the current age. With fps > 0 the flipbook loops
     *  from a random start frame; with fps = 0 it plays once over the particle's life. */
    void frame(float partial) {
        if (options.frames <= 1) {
            if (this.f_108321_ == null) {
                m_108337_(at(options.sprite));
            }
            this.next = null;
            return;
        }
        float pos;
        if (options.fps > 0f) {
            // Looping example: frames 8, fps 0.5, start 6, f_107224_ 5 gives pos 8.5, so frame 0
            // blends halfway into frame 1.
            pos = start + (f_107224_ + partial) * options.fps;
        } else {
            // One-shot example: frames 5, life 20, f_107224_ 10 gives pos 2.0, so frame 2 with
            // blend 0; pos stops at frames - 1 at the end.
            pos = Math.min(1f, (f_107224_ + partial) / (float) f_107225_) * (options.frames - 1);
        }
        int i0 = (int) Math.floor(pos);
        blend = pos - i0;
        int a = options.fps > 0f ? Math.floorMod(i0, options.frames) : Math.min(options.frames - 1, i0);
        int b = options.fps > 0f ? Math.floorMod(i0 + 1, options.frames) : Math.min(options.frames - 1, i0 + 1);
        m_108337_(at(options.sprite + a));
        // On the last one-shot frame a equals b, so there is nothing to dissolve into.
        this.next = (b != a) ? at(options.sprite + b) : null;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // Spin and colour drift over age.
        this.f_107204_ = this.f_107231_;
        // The previous roll is saved before spinning, so the quad can interpolate between the two
        // by the partial tick.
        this.f_107231_ += options.spin;

        // Only the RGB channels drift; the alpha of argb2 is never read, since alpha comes from
        // the fade.
        if (options.argb2 != options.argb) {
            float t = Math.min(1f, (float) f_107224_ / (float) f_107225_);
            int a = options.argb, b = options.argb2;
            this.f_107227_ = Mth.m_14179_(t, ((a >> 16) & 0xFF) / 255F, ((b >> 16) & 0xFF) / 255F);
            this.f_107228_ = Mth.m_14179_(t, ((a >> 8) & 0xFF) / 255F, ((b >> 8) & 0xFF) / 255F);
            this.f_107229_ = Mth.m_14179_(t, (a & 0xFF) / 255F, (b & 0xFF) / 255F);
        }
    }

    /** Size lerps from size to endSize over life. */
    @Override
    public float m_5902_(float partial) {
        float t = Math.min(1f, (f_107224_ + partial) / (float) f_107225_);
        return Mth.m_14179_(t, options.size, options.endSize);
    }

    /** Linear fade-in over fadeIn ticks, smoothstep fade-out after the fadeOut fraction of life. */
    float fade(float partial) {
        float t = (f_107224_ + partial) / (float) f_107225_;
        float fi = options.fadeIn <= 0 ? 1f : Math.min(1f, (f_107224_ + partial) / (float) options.fadeIn);
        // The fade-out start is clamped to 0.05..0.999, so 1 - fo never reaches zero in the
        // division below.
        float fo = Math.max(0.05f, Math.min(0.999f, options.fadeOut));
        float out = t > fo ? 1f - (t - fo) / (1f - fo) : 1f;
        // Smoothstep of the remaining fraction, e.g. fadeOut 0.5 at t 0.75 gives out 0.5 and
        // factor 0.5; fadeIn 4 at tick 2 halves it again.
        float f = fi * (out * out * (3f - 2f * out));
        return Math.max(0f, f);
    }

    /** Additive particles and mode flag 0x10 render full-bright. */
    @Override
    public int m_6355_(float partial) {
        // 0x00F000F0 is the packed light used for full brightness, both here and in HakiClient.
        return (options.additive || (options.mode & 0x10) != 0) ? 0x00F000F0 : super.m_6355_(partial);
    }

    @Override
    public ParticleRenderType m_7556_() {
        // Flipbooks use the SOFT types, which filter the atlas and may use their own shaders.
        if (options.frames > 1) {
            return options.additive ? SOFT_ADD : SOFT;
        }
        return options.additive ? ADDITIVE : ParticleRenderType.f_107431_;
    }

    /** Never culled. */
    @Override
    public boolean shouldCull() {
        return false;
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partial) {
        float fade = baseAlpha * fade(partial);
        if (options.frames > 1) {
            frame(partial);
            // Cross-dissolve: draw the current frame, then the next one weighted by blend.
            boolean bleed = next != null && blend > 0.04f;
            // With blend 0.5 the current frame gets 0.75 of the fade and the next frame 0.5.
            f_107230_ = bleed ? fade * (1f - blend * blend) : fade;
            draw(buffer, camera, partial);
            if (bleed) {
                TextureAtlasSprite prev = this.f_108321_;
                m_108337_(next);
                this.f_107230_ = fade * blend;
                draw(buffer, camera, partial);
                // The current frame is put back so it stays the particle's sprite outside this
                // method.
                m_108337_(prev);
            }
        } else {
            f_107230_ = fade;
            draw(buffer, camera, partial);
        }
    }

    void draw(VertexConsumer buffer, Camera camera, float partial) {
        int shape = options.mode & 0xF;
        if (shape == 0) {
            super.m_5744_(buffer, camera, partial);
            return;
        }

        Vector3f n;
        float stretch = options.stretch;
        if (shape == 3) {
            // Velocity-aligned: plane contains the last tick's motion.
            n = new Vector3f(
                    (float) (f_107212_ - f_107209_),
                    (float) (f_107213_ - f_107210_),
                    (float) (f_107214_ - f_107211_));
            // The length is measured before any fallback, so a still particle gets its stretch
            // from the velocity instead.
            float len = n.length();
            if (len < 1e-4f) {
                // Not moving this tick: fall back to the velocity.
                n = new Vector3f((float) f_107215_, (float) f_107216_, (float) f_107217_);
            }
            // Stretch grows with speed.
            stretch = 1f + options.stretch * Math.max(len, n.length());
        } else {
            n = new Vector3f(options.nx, options.ny, options.nz);
        }

        Vec3 cam = camera.m_90583_();
        // Vertices are written relative to the camera, from the position interpolated by the
        // partial tick.
        float x = (float) (Mth.m_14139_(partial, f_107209_, f_107212_) - cam.f_82479_);
        float y = (float) (Mth.m_14139_(partial, f_107210_, f_107213_) - cam.f_82480_);
        float z = (float) (Mth.m_14139_(partial, f_107211_, f_107214_) - cam.f_82481_);
        Vector3f center = new Vector3f(x, y, z);
        float sc = this.m_5902_(partial);

        // Normalizing a zero vector would give NaN corners, so +Y is used instead.
        if (n.lengthSquared() < 1e-6) {
            n.set(0f, 1f, 0f);
        }
        n.normalize();

        Vector3f[] v = new Vector3f[4];
        if (shape == 1) {
            // Rotate the local z-normal quad onto the preset normal, then spin in-plane.
            Quaternionf q = new Quaternionf().rotationTo(new Vector3f(0f, 0f, 1f), n)
                    .rotateZ(Mth.m_14179_(partial, f_107204_, f_107231_));
            float[] s = {-1, -1, 1, 1};
            float[] t = {-1, 1, 1, -1};
            for (int i = 0; i < 4; i++) {
                // The corners span ±sc, so the quad is 2·sc wide; their order matches the UV
                // arrays below.
                v[i] = new Vector3f(s[i] * sc, t[i] * sc, 0f);
                q.transform(v[i]);
                v[i].add(center);
            }
        } else {
            // Crossing the normal with the direction to the camera gives a side axis that keeps
            // the quad containing n while facing the viewer.
            Vector3f b1 = new Vector3f(n).cross(new Vector3f(center).negate());
            // When the normal points straight at the camera the cross product vanishes, so the X
            // axis stands in.
            if (b1.lengthSquared() < 1e-6) {
                b1.set(1f, 0f, 0f);
            }
            b1.normalize().mul(sc);
            // Half-extents are sc·stretch along the normal and sc across it.
            Vector3f b0 = new Vector3f(n).mul(sc * stretch);
            // Corners: −b0−b1, +b0−b1, +b0+b1, −b0+b1.
            v[0] = new Vector3f(center).sub(b0).sub(b1);
            v[1] = new Vector3f(center).add(b0).sub(b1);
            v[2] = new Vector3f(center).add(b0).add(b1);
            v[3] = new Vector3f(center).sub(b0).add(b1);
        }

        float u0 = this.m_5952_(), u1 = this.m_5970_();
        float vv0 = this.m_5950_(), vv1 = this.m_5951_();
        float[] uu = {u0, u0, u1, u1};
        float[] vs = {vv0, vv1, vv1, vv0};

        int light = this.m_6355_(partial);
        // Both windings, so the quad is visible from either side.
        for (int i = 0; i < 4; i++) {
            buffer.m_5483_(v[i].x, v[i].y, v[i].z).m_7421_(uu[i], vs[i])
                    .m_85950_(f_107227_, f_107228_, f_107229_, f_107230_)
                    .m_85969_(light).m_5752_();
        }
        for (int i = 3; i >= 0; i--) {
            buffer.m_5483_(v[i].x, v[i].y, v[i].z).m_7421_(uu[i], vs[i])
                    .m_85950_(f_107227_, f_107228_, f_107229_, f_107230_)
                    .m_85969_(light).m_5752_();
        }
    }

    /**
     * The sprite set is captured once per registration; the incoming type must be a GuraFxOptions.
     */
    public static ParticleEngine.SpriteParticleRegistration<GuraFxOptions> provider() {
        return set -> (type, level, x, y, z, xd, yd, zd) ->
                new GuraParticle(level, x, y, z, xd, yd, zd, type, set);
    }
}
