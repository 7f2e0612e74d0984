// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

// a kind of entity: its id, factory, category and size
public class EntityType<T extends Entity> {
    public static final EntityType<IronGolem> f_20460_ = vanilla("iron_golem", IronGolem::new, MobCategory.MISC, 1.4F, 2.7F);
    public static final EntityType<Zombie> f_20501_ = vanilla("zombie", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    // players are not made by the type: the server creates them on login
    public static final EntityType<Player> f_20532_ = vanilla("player", (t, l) -> null, MobCategory.MISC, 0.6F, 1.8F);
    public static final EntityType<ItemEntity> f_20461_ = vanilla("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<FallingBlockEntity> f_20450_ = vanilla("falling_block", FallingBlockEntity::new, MobCategory.MISC, 0.98F, 0.98F);
    public static final EntityType<FireworkRocketEntity> f_20451_ = vanilla("firework_rocket", FireworkRocketEntity::new, MobCategory.MISC, 0.25F, 0.25F);

    private final ResourceLocation id;
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final boolean canSerialize;
    private final int trackingRange;

    private EntityType(ResourceLocation id, Builder<T> b) {
        this.id = id;
        this.factory = b.factory;
        this.category = b.category;
        this.dimensions = b.dimensions;
        this.fireImmune = b.fireImmune;
        this.canSerialize = b.serialize;
        this.trackingRange = b.trackingRange;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<? extends T> f, MobCategory c, float w, float h) {
        EntityType<T> type = Builder.m_20704_((EntityFactory<T>) f, c).m_20699_(w, h).m_20712_(name);
        ForgeRegistries.ENTITY_TYPES.register(type.id, type);
        return type;
    }

    public T m_20615_(Level level) { return factory.m_20721_(this, level); }

    // creates the entity standing on the block, lets a mob finish its spawn, and adds it to the level
    public T m_262496_(ServerLevel level, BlockPos pos, MobSpawnType reason) {
        T e = m_20615_(level);
        if (e == null) return null;
        // The yaw is random times 360, in 0..360; vanilla wraps it into -180..180 first.
        e.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        if (e instanceof Mob mob) {
            mob.f_20885_ = mob.f_20883_ = mob.m_146908_();
            // After finishing the spawn vanilla also plays the mob's ambient sound, which this
            // stub skips.
            mob.m_6518_(level, level.m_6436_(pos), reason, null, null);
        }
        level.m_7967_(e);
        return e;
    }

    public String m_20675_() { return "entity." + id.m_135827_() + "." + id.m_135815_(); }
    public Component m_20676_() { return Component.m_237115_(m_20675_()); }
    public EntityDimensions m_20680_() { return dimensions; }
    public boolean m_20672_() { return fireImmune; }
    public boolean m_20584_() { return canSerialize; }
    public boolean m_204039_(TagKey<EntityType<?>> tag) { return tag.contains(id); }

    @Override public String toString() { return id.toString(); }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = new EntityDimensions(0.6F, 1.8F);
        private boolean fireImmune;
        private boolean serialize = true;
        private int trackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            dimensions = new EntityDimensions(width, height);
            return this;
        }

        public Builder<T> m_20702_(int chunks) {
            trackingRange = chunks;
            return this;
        }

        /**
         * The interval is never copied into the built type, and nothing reads the stored tracking
         * range; vanilla exposes both for network tracking.
         */
        public Builder<T> m_20717_(int ticks) {
            updateInterval = ticks;
            return this;
        }

        public Builder<T> m_20698_() {
            serialize = false;
            return this;
        }

        public Builder<T> m_20719_() {
            fireImmune = true;
            return this;
        }

        public EntityType<T> m_20712_(String id) { return new EntityType<>(new ResourceLocation(id), this); }
    }
}
