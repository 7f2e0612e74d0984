// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

// one hit: its damage type, the entity that dealt it directly and the entity behind it
public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public Holder<DamageType> m_269150_() { return type; }
    public Entity m_7639_() { return causingEntity; }
    public Entity m_7640_() { return directEntity; }

    public boolean m_269533_(TagKey<DamageType> tag) {
        return type.m_203543_().map(k -> tag.contains(k.m_135782_())).orElse(false);
    }

    public boolean m_276093_(ResourceKey<DamageType> key) { return type.m_203543_().filter(key::equals).isPresent(); }

    @Override public String toString() { return "DamageSource (" + type.m_203334_().m_269470_() + ")"; }
}
