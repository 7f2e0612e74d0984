// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public class DamageTypeTags {
    public static final TagKey<DamageType> f_268738_ = create("bypasses_invulnerability");
    public static final TagKey<DamageType> f_268549_ = create("is_fall");
    public static final TagKey<DamageType> f_268581_ = create("is_drowning");
    public static final TagKey<DamageType> f_268745_ = create("is_fire");
    public static final TagKey<DamageType> f_268725_ = create("is_lightning");
    public static final TagKey<DamageType> f_268419_ = create("is_freezing");
    public static final TagKey<DamageType> f_268524_ = create("is_projectile");
    public static final TagKey<DamageType> f_268415_ = create("is_explosion");
    public static final TagKey<DamageType> f_268731_ = create("witch_resistant_to");

    /**
     * Tags here have no registry and start empty; Minecraft fills damage type tags from data
     * packs.
     */
    private static TagKey<DamageType> create(String name) { return new TagKey<>(new ResourceLocation(name)); }
}
