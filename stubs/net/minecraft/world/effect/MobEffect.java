// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffect {
    private final MobEffectCategory category;

    protected MobEffect(MobEffectCategory category) { this.category = category; }

    public MobEffectCategory m_19483_() { return category; }
    public boolean m_19486_() { return category == MobEffectCategory.BENEFICIAL; }

    // "effect.<namespace>.<path>" from the effect's registry key, translated
    public Component m_19482_() {
        ResourceLocation key = ForgeRegistries.MOB_EFFECTS.getKey(this);
        return Component.m_237115_("effect." + key.m_135827_() + "." + key.m_135815_());
    }
}
