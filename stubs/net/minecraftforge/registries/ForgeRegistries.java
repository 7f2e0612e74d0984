// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class ForgeRegistries {
    // every registry, in the order the loader fires their RegisterEvents
    static final List<ForgeRegistry<?>> ALL = new ArrayList<>();

    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = make("mob_effect", MobEffects.class, null);
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = make("particle_type", ParticleTypes.class, null);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make("entity_type", EntityType.class, null);
    // a missing item id gives air, as in the game
    public static final IForgeRegistry<Item> ITEMS = make("item", Items.class, new ResourceLocation("air"));
    // creative tabs are a vanilla registry, reached through Registries.f_279569_
    static final IForgeRegistry<CreativeModeTab> CREATIVE_MODE_TABS = make("creative_mode_tab", null, null);

    private static <V> ForgeRegistry<V> make(String name, Class<?> vanilla, ResourceLocation defaultKey) {
        ForgeRegistry<V> r = new ForgeRegistry<>(new ResourceLocation(name), vanilla, defaultKey);
        ALL.add(r);
        return r;
    }

    @SuppressWarnings("unchecked")
    static <V> IForgeRegistry<V> byKey(ResourceKey<?> key) {
        for (ForgeRegistry<?> r : ALL) if (r.name().equals(key.m_135782_())) return (IForgeRegistry<V>) r;
        throw new IllegalArgumentException("No registry " + key.m_135782_());
    }
}
