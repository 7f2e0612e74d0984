// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffects {
    public static final MobEffect f_19596_ = of("speed", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19597_ = of("slowness", MobEffectCategory.HARMFUL);
    public static final MobEffect f_19599_ = of("mining_fatigue", MobEffectCategory.HARMFUL);
    public static final MobEffect f_19600_ = of("strength", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19603_ = of("jump_boost", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19604_ = of("nausea", MobEffectCategory.HARMFUL);
    public static final MobEffect f_19605_ = of("regeneration", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19606_ = of("resistance", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19607_ = of("fire_resistance", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19609_ = of("invisibility", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19610_ = of("blindness", MobEffectCategory.HARMFUL);
    public static final MobEffect f_19611_ = of("night_vision", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19612_ = of("hunger", MobEffectCategory.HARMFUL);
    public static final MobEffect f_19613_ = of("weakness", MobEffectCategory.HARMFUL);
    public static final MobEffect f_19614_ = of("poison", MobEffectCategory.HARMFUL);
    public static final MobEffect f_19615_ = of("wither", MobEffectCategory.HARMFUL);
    public static final MobEffect f_19617_ = of("absorption", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19619_ = of("glowing", MobEffectCategory.NEUTRAL);
    public static final MobEffect f_19620_ = of("levitation", MobEffectCategory.HARMFUL);
    public static final MobEffect f_19621_ = of("luck", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_19590_ = of("unluck", MobEffectCategory.HARMFUL);
    public static final MobEffect f_19591_ = of("slow_falling", MobEffectCategory.BENEFICIAL);
    public static final MobEffect f_216964_ = of("darkness", MobEffectCategory.HARMFUL);

    /**
     * Each effect here carries only its category and is registered with Forge when the class
     * loads; vanilla effects also have a color and may add attribute modifiers, such as speed's
     * movement bonus, which this stub omits.
     */
    private static MobEffect of(String name, MobEffectCategory category) {
        MobEffect e = new MobEffect(category);
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation(name), e);
        return e;
    }
}
