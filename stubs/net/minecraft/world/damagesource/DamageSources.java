// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

// the damage sources of a level, one holder per damage type
public class DamageSources {
    private final Map<ResourceKey<DamageType>, Holder<DamageType>> types = new HashMap<>();

    private DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        // Each death-message id here is the key's path (in_wall gives "in_wall"); vanilla reads it
        // from the damage type data, where it may differ, such as inWall.
        Holder<DamageType> type = types.computeIfAbsent(key, k -> new Holder.Reference<>(k, new DamageType(k.m_135782_().m_135815_())));
        return new DamageSource(type, direct, causing);
    }

    public DamageSource m_269075_(Player player) { return source(DamageTypes.PLAYER_ATTACK, player, player); }
    public DamageSource m_269333_(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob, mob); }
    public DamageSource m_269104_(Entity direct, Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }
    public DamageSource m_269374_(Entity entity) { return source(DamageTypes.f_268440_, entity, entity); }
    public DamageSource m_269425_() { return source(DamageTypes.MAGIC, null, null); }
    public DamageSource m_269109_() { return source(DamageTypes.FREEZE, null, null); }
    public DamageSource m_269548_() { return source(DamageTypes.LIGHTNING_BOLT, null, null); }
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE, null, null); }
    public DamageSource fall() { return source(DamageTypes.FALL, null, null); }
    public DamageSource inWall() { return source(DamageTypes.f_268612_, null, null); }
    public DamageSource fellOutOfWorld() { return source(DamageTypes.f_268724_, null, null); }
    public DamageSource wither() { return source(DamageTypes.WITHER, null, null); }
    /**
     * Vanilla puts the block in both entity slots; this stub leaves the causing entity null.
     */
    public DamageSource fallingBlock(Entity block) { return source(DamageTypes.FALLING_BLOCK, block, null); }

    // a blast set off by the direct entity, on behalf of the causing one
    public DamageSource explosion(Entity direct, Entity causing) {
        return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }
}
