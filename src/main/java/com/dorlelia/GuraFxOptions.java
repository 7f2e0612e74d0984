/*
 * Describes one configurable particle: a sprite index into a flat atlas list, start and end
 * colours, sizes, lifetime, orientation, motion and animation, all held in final fields. The
 * static tables build that atlas order, BASE names first and then every frame of each fb_*
 * composite, and index, fbStart and fbFrames look sprites up in it. The three constructors chain
 * down to the full one, filling in defaults. Over the network the options travel field by field,
 * so m_7711_ and the buffer reader must keep the same order; the string reader and the codec only
 * ever yield DEFAULT.
 */
package com.dorlelia;

import com.mojang.brigadier.StringReader;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;

public class GuraFxOptions implements ParticleOptions {

    // Sprites de base de l'atlas : cercle/onde, lumière/flash, magie, flammes/étincelles, fumée/poussière,
    // étoiles/traînées, hits (boom, flash, bsmoke, wpuff, a_*) ; les composites fb_* suivent plus bas.
    public static final String[] BASE = {
        "circle_01","circle_02","circle_03","circle_05",
        "light_01","light_03","flare_01",
        "magic_01","magic_02","magic_03","magic_05",
        "flame_05","flame_06","muzzle_02","muzzle_04","fire_01","fire_02","scorch_01","scorch_02","scorch_03",
        "slash_01","slash_03","slash_04",
        "twirl_01","twirl_02","twirl_03",
        "scratch_01",
        "smoke_04","smoke_07","smoke_08","smoke_09","smoke_10",
        "spark_01","spark_02","spark_05","spark_06","spark_07",
        "star_06","star_08","star_09",
        "trace_01","trace_05",
        "dirt_02","dirt_03",
        "boom_00","boom_01","boom_02","boom_03","boom_04","boom_05","boom_06","boom_07","boom_08",
        "flash_00","flash_02","flash_04","flash_06","flash_08",
        "bsmoke_00","bsmoke_04","bsmoke_08","bsmoke_12","bsmoke_16","bsmoke_20","bsmoke_24",
        "wpuff_00","wpuff_04","wpuff_08","wpuff_12","wpuff_16","wpuff_20","wpuff_24",
        "a_puff_0","a_puff_1","a_puff_2","a_flame_0","a_flame_1","a_flame_2","a_bflame_0","a_bflame_1","a_bflame_2","a_gflame_0","a_gflame_1","a_gflame_2",
        "a_spark","a_line","a_bolt","a_star","a_burst_0","a_burst_1","a_mote","a_ring","a_crystal","a_snow","a_drop","a_rock_0","a_rock_1","a_rock_2",
        "a_lava_0","a_lava_1","a_smoke_0","a_smoke_1","a_smoke_2"
    };
    // Composites fb_* et leur nombre d'images ; chaque image est nommée <base>_NN (deux chiffres, à partir de 00).
    public static final String[] FB = {"fb_ex1","fb_ex2","fb_exs","fb_fire","fb_orb","fb_cloud","fb_wisp","fb_disc"};
    /**
     * Parallel to FB: FB_FRAMES[i] is the frame count of FB[i], so both arrays must keep the same
     * length and order.
     */
    public static final int[] FB_FRAMES = {25,25,25,32,32,32,32,32};
    // Ordre de l'atlas : BASE d'abord, puis les images des fb_*.
    public static final String[] SPRITES = sprites();
    static String[] sprites() {
        List<String> l = new ArrayList<>(Arrays.asList(BASE));
        // Example: fb_ex1 adds fb_ex1_00 through fb_ex1_24, which is 25 names, then fb_ex2_00
        // follows. In total the list holds BASE.length + 235 entries (three composites of 25 plus
        // five of 32).
        for (int i = 0; i < FB.length; i++) for (int k = 0; k < FB_FRAMES[i]; k++) l.add(String.format("%s_%02d", FB[i], k));
        return l.toArray(new String[0]);
    }
    static Map<String,Integer> idx;
    // Index d'un sprite par nom (0 si inconnu).
    public static int index(String name) {
        // The map is built from SPRITES on the first call. Unknown names fall back to 0, which is
        // circle_01, so a misspelled name shows that sprite instead of failing.
        if (idx == null) { Map<String,Integer> m = new HashMap<>(); for (int i = 0; i < SPRITES.length; i++) m.put(SPRITES[i], i); idx = m; }
        return idx.getOrDefault(name, 0);
    }
    // Index du premier frame d'un composite fb_* dans SPRITES.
    public static int fbStart(String base) {
        int s = BASE.length;
        // Walks FB adding up the earlier frame counts: fbStart("fb_ex2") is BASE.length + 25 and
        // fbStart("fb_fire") is BASE.length + 75. An unknown base returns 0.
        for (int i = 0; i < FB.length; i++) { if (FB[i].equals(base)) return s; s += FB_FRAMES[i]; }
        return 0;
    }
    /**
     * Unknown names give 1, so callers treat them as a single fixed frame.
     */
    public static int fbFrames(String base) { for (int i = 0; i < FB.length; i++) if (FB[i].equals(base)) return FB_FRAMES[i]; return 1; }

    public final int sprite;          // index d'atlas (0..N-1)

    public final int argb, argb2;     // argb2 = couleur de fin ; = argb par défaut
    public final int life;

    /**
     * Sent as a single byte on the network, so only values from -128 to 127 arrive unchanged.
     */
    public final int mode;
    public final float nx, ny, nz;    // normale du billboard
    public final float roll;          // rad (z)
    public final float spin;          // rad/tick
    public final float stretch;       // 1 = carré · >1 = traînée
    public final boolean additive;
    public final float gravity;       // accélération verticale par tick
    public final float drag;          // friction par tick
    public final float size;          // taille de départ (blocs)
    public final float endSize;       // taille de fin
    public final int frames;          // 1 = sprite fixe ; >1 = séquence animée
    public final float fps;           // vitesse d'animation
    public final int fadeIn;          // ticks de fondu à l'apparition (0 = dur)
    public final float fadeOut;       // fondu en disparaissant

    /** Constructeur court : argb2 = argb, sans gravité, drag 0.97. */
    public GuraFxOptions(int sprite, int argb, float size, float endSize, int life, int mode, float nx, float ny, float nz, float roll, float spin, float stretch, boolean additive) {
        this(sprite, argb, argb, size, endSize, life, mode, nx, ny, nz, roll, spin, stretch, additive, 0f, 0.97f);
    }
    /** Avec gravité + drag ; animation par défaut (1 image). */
    public GuraFxOptions(int sprite, int argb, int argb2, float size, float endSize, int life, int mode, float nx, float ny, float nz, float roll, float spin, float stretch, boolean additive, float gravity, float drag) {
        // The defaults used here are one frame, fps 0, two ticks of fade-in and a fadeOut of 0.62.
        this(sprite, argb, argb2, size, endSize, life, mode, nx, ny, nz, roll, spin, stretch, additive, gravity, drag, 1, 0f, 2, 0.62f);
    }
    /** Constructeur complet — séquence animée + fondus. */
    public GuraFxOptions(int sprite, int argb, int argb2, float size, float endSize, int life, int mode, float nx, float ny, float nz, float roll, float spin, float stretch, boolean additive, float gravity, float drag, int frames, float fps, int fadeIn, float fadeOut) {
        // frames is clamped to at least 1 and fadeIn to at least 0, so passing 0 frames yields a
        // static sprite; every other value is stored as given.
        this.frames = Math.max(1, frames); this.fps = fps; this.fadeIn = Math.max(0, fadeIn); this.fadeOut = fadeOut;
        this.sprite = sprite; this.argb = argb; this.argb2 = argb2; this.size = size; this.endSize = endSize; this.life = life;
        this.mode = mode; this.nx = nx; this.ny = ny; this.nz = nz; this.roll = roll; this.spin = spin;
        this.stretch = stretch; this.additive = additive; this.gravity = gravity; this.drag = drag;
    }
    /** Copie avec les paramètres d'animation donnés. */
    public GuraFxOptions anim(int frames, float fps, int fadeIn, float fadeOut) {
        // Returns a new instance and leaves the receiver unchanged, since every field is final.
        return new GuraFxOptions(sprite, argb, argb2, size, endSize, life, mode, nx, ny, nz, roll, spin, stretch, additive, gravity, drag, frames, fps, fadeIn, fadeOut);
    }

    /**
     * White, size 1 to 1, life 20 ticks, upward normal, stretch 1, additive; text parsing and the
     * codec both produce this instance.
     */
    static final GuraFxOptions DEFAULT = new GuraFxOptions(0, 0xFFFFFFFF, 1.0f, 1.0f, 20, 0, 0f, 1f, 0f, 0f, 0f, 1.0f, true);

    public static final Deserializer<GuraFxOptions> DESERIALIZER = new Deserializer<>() {
        // Command text is not parsed: whatever follows in the reader, the result is DEFAULT.
        public GuraFxOptions m_5739_(ParticleType<GuraFxOptions> type, StringReader r) { return DEFAULT; }
        public GuraFxOptions m_6507_(ParticleType<GuraFxOptions> type, FriendlyByteBuf b) {
            // Reads must mirror m_7711_ exactly: varints for sprite, life, frames and fadeIn, a
            // byte for mode, a boolean for additive, ints for the two colours and floats for the
            // rest. Any mismatch shifts every later field.
            return new GuraFxOptions(b.m_130242_(), b.readInt(), b.readInt(), b.readFloat(), b.readFloat(), b.m_130242_(),
                b.readByte(), b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(), b.readBoolean(), b.readFloat(), b.readFloat(),
                b.m_130242_(), b.readFloat(), b.m_130242_(), b.readFloat());
        }
    };
    /**
     * Codec.unit always decodes to DEFAULT and encodes no data, so options passed through the
     * codec lose every field.
     */
    public static final Codec<GuraFxOptions> CODEC = Codec.unit(DEFAULT);

    public static ParticleType<GuraFxOptions> makeType() {
        // The anonymous subclass only supplies CODEC; the deserializer handles both buffers and
        // command text.
        return new ParticleType<>(true, DESERIALIZER) { public Codec<GuraFxOptions> m_7652_() { return CODEC; } };
    }

    /**
     * Resolved through DorleLia.FX on each call, so it must not run before that entry is
     * registered.
     */
    public ParticleType<?> m_6012_() { return DorleLia.FX.get(); }
    public void m_7711_(FriendlyByteBuf b) {
        b.m_130130_(sprite); b.writeInt(argb); b.writeInt(argb2); b.writeFloat(size); b.writeFloat(endSize); b.m_130130_(life);
        b.writeByte(mode); b.writeFloat(nx); b.writeFloat(ny); b.writeFloat(nz); b.writeFloat(roll); b.writeFloat(spin); b.writeFloat(stretch); b.writeBoolean(additive); b.writeFloat(gravity); b.writeFloat(drag);
        b.m_130130_(frames); b.writeFloat(fps); b.m_130130_(fadeIn); b.writeFloat(fadeOut);
    }
    /**
     * The sprite index is clamped into 0..SPRITES.length-1, so an out-of-range value prints the
     * first or last name instead of throwing.
     */
    public String m_5942_() { return "dorlelia:fx " + SPRITES[Math.max(0, Math.min(SPRITES.length - 1, sprite))]; }
}
