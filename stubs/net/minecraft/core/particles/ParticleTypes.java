// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

// the vanilla particle types the mod names, each registered under its id
public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = register("flame", new SimpleParticleType(false));
    public static final SimpleParticleType f_123745_ = register("soul_fire_flame", new SimpleParticleType(false));
    public static final SimpleParticleType f_123746_ = register("soul", new SimpleParticleType(false));
    public static final SimpleParticleType f_123747_ = register("flash", new SimpleParticleType(false));
    public static final SimpleParticleType f_123748_ = register("happy_villager", new SimpleParticleType(false));
    public static final SimpleParticleType f_123750_ = register("heart", new SimpleParticleType(false));
    public static final SimpleParticleType f_123755_ = register("large_smoke", new SimpleParticleType(false));
    public static final SimpleParticleType f_123756_ = register("lava", new SimpleParticleType(false));
    public static final SimpleParticleType f_123759_ = register("poof", new SimpleParticleType(false));
    public static final SimpleParticleType f_123760_ = register("portal", new SimpleParticleType(false));
    public static final SimpleParticleType f_123762_ = register("smoke", new SimpleParticleType(false));
    public static final SimpleParticleType f_123765_ = register("squid_ink", new SimpleParticleType(false));
    public static final SimpleParticleType f_123766_ = register("sweep_attack", new SimpleParticleType(false));
    public static final SimpleParticleType f_123767_ = register("totem_of_undying", new SimpleParticleType(false));
    public static final SimpleParticleType f_123769_ = register("splash", new SimpleParticleType(false));
    public static final SimpleParticleType f_123771_ = register("witch", new SimpleParticleType(false));
    public static final SimpleParticleType f_123777_ = register("campfire_cosy_smoke", new SimpleParticleType(false));
    public static final SimpleParticleType f_123778_ = register("campfire_signal_smoke", new SimpleParticleType(false));
    public static final SimpleParticleType f_123783_ = register("ash", new SimpleParticleType(false));
    public static final SimpleParticleType f_123787_ = register("falling_obsidian_tear", new SimpleParticleType(false));
    public static final SimpleParticleType f_123789_ = register("reverse_portal", new SimpleParticleType(false));
    public static final SimpleParticleType f_123790_ = register("white_ash", new SimpleParticleType(false));
    public static final SimpleParticleType f_123792_ = register("angry_villager", new SimpleParticleType(false));
    public static final SimpleParticleType f_123796_ = register("cloud", new SimpleParticleType(false));
    public static final SimpleParticleType f_123797_ = register("crit", new SimpleParticleType(false));
    public static final SimpleParticleType f_123798_ = register("damage_indicator", new SimpleParticleType(false));
    public static final SimpleParticleType f_123804_ = register("falling_water", new SimpleParticleType(false));
    public static final SimpleParticleType f_123808_ = register("enchanted_hit", new SimpleParticleType(false));
    public static final SimpleParticleType f_123810_ = register("end_rod", new SimpleParticleType(false));
    public static final SimpleParticleType f_123812_ = register("explosion_emitter", new SimpleParticleType(true));
    public static final SimpleParticleType f_123813_ = register("explosion", new SimpleParticleType(false));
    public static final SimpleParticleType f_175821_ = register("snowflake", new SimpleParticleType(false));
    public static final SimpleParticleType f_175827_ = register("glow", new SimpleParticleType(false));
    public static final SimpleParticleType f_175830_ = register("electric_spark", new SimpleParticleType(false));
    public static final SimpleParticleType f_175834_ = register("small_flame", new SimpleParticleType(false));
    public static final SimpleParticleType f_235902_ = register("sonic_boom", new SimpleParticleType(true));
    public static final ParticleType<BlockParticleOption> f_123794_ = register("block", blockType());
    public static final ParticleType<BlockParticleOption> f_123814_ = register("falling_dust", blockType());
    /**
     * This codec always decodes to the red dust of scale 1, whatever its input, whereas
     * Minecraft's dust codec reads the colour and scale it is given.
     */
    public static final ParticleType<DustParticleOptions> f_123805_ = register("dust", new ParticleType<>(false, null) {
        @Override public Codec<DustParticleOptions> m_7652_() { return Codec.unit(DustParticleOptions.f_123656_); }
    });

    // the stand-in's codecs only know one value each: here the air block
    private static ParticleType<BlockParticleOption> blockType() {
        return new ParticleType<>(false, null) {
            @Override public Codec<BlockParticleOption> m_7652_() { return Codec.unit(new BlockParticleOption(this, Blocks.f_50016_.m_49966_())); }
        };
    }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation(name), type);
        return type;
    }
}
