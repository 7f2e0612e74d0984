package com.dorlelia;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Composite effects built from MeshFx, Anime and GuraFxOptions sprites.
 */
public final class Gfx {

    private Gfx() {}

    /** Sprite name → index into GuraFxOptions.SPRITES. Unknown names → 0. */
    static final java.util.Map<String, Integer> IDX = new java.util.HashMap<>();

    /** World up, the normal for flat ground decals. */
    static final net.minecraft.world.phys.Vec3 UP = new net.minecraft.world.phys.Vec3(0, 1, 0);

    static {
        // If a name repeats, a later index overwrites an earlier one.
        for (int i = 0; i < GuraFxOptions.SPRITES.length; i++) {
            IDX.put(GuraFxOptions.SPRITES[i], i);
        }
    }

    /**
     * Unknown names fall back to sprite index 0.
     */
    static int id(String sprite) { return IDX.getOrDefault(sprite, 0); }

    static int argb(int rgb, float alpha) {
        // Alpha is clamped to [0, 1] before scaling: 0.5 gives 127 in the top byte, and 1.0 gives
        // 255. rgb is masked to 24 bits so it cannot disturb alpha.
        return ((int) (Math.max(0F, Math.min(1F, alpha)) * 255)) << 24 | (rgb & 0xFFFFFF);
    }

    // ------------------------------------------------------------ transports

    /** Force-sends the sprite to every player within 320 blocks; count 0 makes
     *  {@code dir} the particle's velocity. */
    public static void spawn(ServerLevel level, Vec3 pos, Vec3 dir, GuraFxOptions opts) {
        for (ServerPlayer viewer : level.m_6907_()) {
            // The bound is 320 squared (102400), compared against a squared distance.
            if (viewer.m_20238_(pos) < 320 * 320)
                level.m_8624_(viewer, opts, true, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                        0, dir.f_82479_, dir.f_82480_, dir.f_82481_, 1.0);
        }
    }

    // --- constructors, named by shape -----------------------------------------

    /** A camera-facing sprite. */
    static GuraFxOptions bill(String sprite, int rgb, float alpha, float size, float endSize, int life, float roll,
            float spin, boolean glow) {
        return new GuraFxOptions(id(sprite), argb(rgb, alpha), size, endSize, life, 0, 0F, 1F, 0F, roll, spin, 1F, glow);
    }

    /** A sprite lying in the plane facing {@code normal}. */
    static GuraFxOptions flat(String sprite, int rgb, float alpha, float size, float endSize, int life, Vec3 normal,
            float roll, float spin, boolean glow) {
        return new GuraFxOptions(id(sprite), argb(rgb, alpha), size, endSize, life, 1, (float) normal.f_82479_,
                (float) normal.f_82480_, (float) normal.f_82481_, roll, spin, 1F, glow);
    }

    /** A sprite stretched along {@code dir}. */
    static GuraFxOptions strip(String sprite, int rgb, float alpha, float width, float stretch, int life, Vec3 dir,
            boolean glow) {
        // width is passed for both sizes, so a strip keeps a constant width.
        return new GuraFxOptions(id(sprite), argb(rgb, alpha), width, width, life, 2, (float) dir.f_82479_,
                (float) dir.f_82480_, (float) dir.f_82481_, 0F, 0F, stretch, glow);
    }

    static float rnd(ServerLevel level) {
        return level.f_46441_.m_188501_();
    }

    /** An opaque MeshFx ring from radius {@code r0} to {@code r1}. */
    public static void ring(ServerLevel level, Vec3 c, Vec3 normal, double r0, double r1, int ticks, int rgb) {
        MeshFx.ring(level, c, normal, (float) r0, (float) r1, 0.2F, ticks, argb(rgb, 1F));
    }

    /** A comic burst, plus speed lines when it is larger than 3. */
    public static void flash(ServerLevel level, Vec3 at, double cap, int rgb) {
        Anime.burst(level, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0,
                (float) (cap * 0.55), rgb, level.f_46441_);
        if (cap > 3) MeshFx.speed(level, at, (float) (cap * 0.9), 8, argb(rgb, 1F));
    }

    /** A toon explosion: rounded balloon + comic burst. */
    public static void explosion(ServerLevel level, Vec3 at, double scale) {
        MeshFx.toon(level, at, (float) (scale * 0.6), 30, 0);
        Anime.burst(level, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0,
                (float) (scale * 0.4), 0xFFF0C0, level.f_46441_);
    }

    /** Ground dust bloom: a ring of animated smoke puffs drifting outward. */
    public static void dust(ServerLevel level, Vec3 at, double reach) {
        // 5 puffs plus one per 3 blocks of reach, capped at 14: reach 10 gives 8, and reach 27 or
        // more gives 14.
        int puffs = (int) Math.min(14, 5 + reach / 3);
        for (int i = 0; i < puffs; i++) {
            double angle = (2 * Math.PI * i) / puffs;
            Vec3 out = new Vec3(Math.cos(angle), 0, Math.sin(angle));
            // Every third puff, starting with the first, uses fb_exs; the others use fb_cloud.
            String sprite = i % 3 == 0 ? "fb_exs" : "fb_cloud";
            // Puffs start at 0.4 of reach out from the center and half a block up.
            Vec3 spot = at.m_82549_(out.m_82490_(reach * 0.4)).m_82520_(0, 0.5, 0);
            // Each puff drifts outward at 0.02 of reach per tick and rises slightly.
            spawn(level, spot, out.m_82490_(reach * 0.02).m_82520_(0, 0.03, 0),
                    new GuraFxOptions(GuraFxOptions.fbStart(sprite),
                            argb(0xD8C6A8, 0.92F), argb(0x9A8A72, 0.8F),
                            (float) (reach * 0.3 + 1.3), (float) (reach * 0.7 + 3.2),
                            80 + level.f_46441_.m_188503_(40), 0, 0, 1, 0, rnd(level) * 6.28F, 0.006F, 1, false, -0.006F, 0.95F)
                            .anim(GuraFxOptions.fbFrames(sprite), sprite.equals("fb_exs") ? 0 : 0.25F, 4, 0.5F));
        }
    }

    /** The full slam: shock + flash + two rings + toon blast + scorch + dust. */
    public static void impact(ServerLevel level, Vec3 c, double reach) {
        MeshFx.shock(level, c, (float) (reach * 0.2), (float) (reach * 1.7), 16, 0xE6FFFFFF);
        // The flash size is capped at 40; reach 10 gives 10, which is above 3, so speed lines are
        // added.
        flash(level, c.m_82520_(0, 1, 0), Math.min(40, reach * 0.8 + 2), 0xFFF2D0);
        ring(level, c.m_82520_(0, 0.4, 0), UP, reach * 0.3, reach * 1.8, 12, 0xFFFFFF);
        ring(level, c.m_82520_(0, 0.6, 0), UP, reach * 0.2, reach * 1.2, 18, 0xFFC070);
        // A quick cartoon balloon and a scorch disc on the ground.
        MeshFx.toon(level, c, (float) Math.min(18, reach * 0.6 + 1.5), 34, 6);
        // The scorch decal sits 0.08 above the center so it stays over the ground, and it lasts
        // 400 ticks.
        spawn(level, c.m_82520_(0, 0.08, 0), Vec3.f_82478_,
                flat("scorch_02", 0x202020, 0.85F, (float) (reach * 1.1), (float) (reach * 1.15), 400, UP, rnd(level) * 6.28F, 0, false));
        dust(level, c, reach);
    }

    public static void shockRing(ServerLevel level, Vec3 c, double r0, double r1, int count) {
        // The shock gets at least 8 and the ring at least 4, even when count is small or zero.
        MeshFx.shock(level, c, (float) r0, (float) r1, Math.max(8, count + 6), 0xF0EAF6FF);
        MeshFx.ring(level, c.m_82520_(0, 1, 0), UP, (float) r0, (float) r1, 0.12F, Math.max(4, count), 0xFFFFFFFF);
    }

    /** A lightning strike: MeshFx bolt from the sky + a flash where it lands. */
    public static void bolt(ServerLevel level, Vec3 at, double height, int rgb) {
        // The bolt starts up to 3 blocks off horizontally and height blocks above the landing
        // point.
        MeshFx.bolt(level, at.m_82520_((rnd(level) - 0.5) * 6, height, (rnd(level) - 0.5) * 6),
                at, (float) Math.max(0.3, height / 90), 8, argb(rgb, 1F));
        flash(level, at.m_82520_(0, 0.5, 0), 4, rgb);
    }

    /** A magic circle on the ground: three stacked flat decals, the inner two
     *  spinning in opposite directions, the outer one still. */
    public static void magicCircle(ServerLevel level, Vec3 c, double reach, int rgb, int life) {
        // The decals are stacked 0.04 apart so they do not share a plane; the two inner ones spin
        // in opposite directions.
        spawn(level, c.m_82520_(0, 0.12, 0), Vec3.f_82478_, flat("magic_02", rgb, 1F, (float) (reach * 0.3), (float) reach, life, UP, 0F, 0.02F, true));
        spawn(level, c.m_82520_(0, 0.16, 0), Vec3.f_82478_, flat("magic_03", rgb, 0.9F, (float) (reach * 0.2), (float) (reach * 0.7), life, UP, 0, -0.035F, true));
        spawn(level, c.m_82520_(0, 0.2, 0), Vec3.f_82478_, flat("circle_03", rgb, 0.8F, (float) (reach * 0.3), (float) (reach * 1.05), life, UP, 0F, 0, true));
    }

    /** A cast: a star in front of the caster and a halo at their feet; a finish
     *  adds a shock wave, magic circle, flash and a beam of light. */
    public static void cast(ServerLevel level, LivingEntity caster, int rgb, boolean finish) {
        // Everything is tinted with the caster's color; the star fades from white to it.
        rgb &= 0xFFFFFF;
        Vec3 c = caster.m_20182_();
        spawn(level, caster.m_146892_().m_82549_(caster.m_20154_().m_82490_(1.2))
                        .m_82520_(0, -0.4, 0), Vec3.f_82478_,
                new GuraFxOptions(id("a_star"), argb(0xFFFFFF, 1F), argb(rgb, 1F),
                        0.5F, 1.6F, 7, 0, 0, 1, 0, rnd(level) * 6.28F, 0.12F, 1, true, 0, 1));
        ring(level, c.m_82520_(0, 0.15, 0), UP, 0.5, 3.5, 10, rgb);
        // Without finish, only the star and the halo are shown.
        if (!finish) return;
        MeshFx.shock(level, c, 1F, 14F, 18, argb(rgb, 0.9F));
        magicCircle(level, c, 9, rgb, 70);
        flash(level, c.m_82520_(0, 1, 0), 6, rgb);
        MeshFx.beam(level, 0, c, c.m_82520_(0, 40, 0), 1.6F, 26, argb(rgb, 1F), 0);
    }

    /** A slash at a random, mostly upright angle, plus speed lines. */
    public static void slash(ServerLevel level, Vec3 c, double length, int rgb) {
        // A random horizontal tangent; when it is nearly zero length (squared below 1e-4), the x
        // axis is used instead.
        Vec3 tangent = new Vec3(rnd(level) - 0.5, 0, rnd(level) - 0.5);
        MeshFx.slash(level, c,
                new Vec3((rnd(level) - 0.5) * 1.4, 1, (rnd(level) - 0.5) * 1.4).m_82541_(),
                tangent.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : tangent.m_82541_(),
                (float) (length * 0.6), MeshFx.variant(rgb), 10);
        MeshFx.speed(level, c, (float) length * 0.9F, 6, argb(rgb, 1F));
    }

    /** A small hit spark: comic burst plus speed lines. */
    public static void hit(ServerLevel level, Vec3 c, int rgb) {
        Anime.burst(level, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0, 0, 0, 0.7F, rgb, level.f_46441_);
        MeshFx.speed(level, c, 1.6F, 6, argb(rgb, 1F));
    }
}
