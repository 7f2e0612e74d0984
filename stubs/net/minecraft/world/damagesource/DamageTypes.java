// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

// the vanilla damage type keys the mod and the stand-in use; each joins the vanilla tags it belongs to
public interface DamageTypes {
    ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("damage_type"));

    ResourceKey<DamageType> f_268612_ = key("in_wall");
    ResourceKey<DamageType> f_268613_ = key("cramming");
    ResourceKey<DamageType> f_268724_ = key("fell_out_of_world", DamageTypeTags.f_268738_);
    ResourceKey<DamageType> f_286979_ = key("generic_kill", DamageTypeTags.f_268738_);
    ResourceKey<DamageType> f_268440_ = key("thorns", DamageTypeTags.f_268731_);
    ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    ResourceKey<DamageType> MAGIC = key("magic", DamageTypeTags.f_268731_);
    ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic", DamageTypeTags.f_268731_);
    ResourceKey<DamageType> FREEZE = key("freeze", DamageTypeTags.f_268419_);
    ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt", DamageTypeTags.f_268725_);
    ResourceKey<DamageType> ON_FIRE = key("on_fire", DamageTypeTags.f_268745_);
    ResourceKey<DamageType> FALL = key("fall", DamageTypeTags.f_268549_);
    ResourceKey<DamageType> WITHER = key("wither");
    ResourceKey<DamageType> FALLING_BLOCK = key("falling_block");
    ResourceKey<DamageType> EXPLOSION = key("explosion", DamageTypeTags.f_268415_);
    ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion", DamageTypeTags.f_268415_);

    /**
     * Tag membership is fixed by these calls as each key is made, and a tag holds only the keys
     * listed here; vanilla fills damage type tags from data, with more types than these.
     */
    @SafeVarargs
    private static ResourceKey<DamageType> key(String name, TagKey<DamageType>... tags) {
        ResourceLocation id = new ResourceLocation(name);
        for (TagKey<DamageType> tag : tags) tag.add(id);
        return ResourceKey.m_135785_(REGISTRY, id);
    }
}
