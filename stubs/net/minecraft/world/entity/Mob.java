// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** A living entity with goals, a target and navigation, driven each server tick by its AI step. */
public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    protected int f_21364_;
    private final PathNavigation navigation = new PathNavigation(this);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity target;
    private boolean noAi, persistent;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        if (level != null && !level.f_46443_) m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22268_(Attributes.f_22282_, 0.0);
    }

    protected void m_8099_() {}

    /** Target goals, goals, navigation, then the mob's own step; skipped while it has no AI. */
    @Override protected void m_6140_() {
        if (noAi) return;
        f_21346_.m_25373_();
        f_21345_.m_25373_();
        navigation.m_7638_();
        m_8024_();
    }

    protected void m_8024_() {}

    public LivingEntity m_5448_() { return target; }
    public void m_6710_(LivingEntity t) { this.target = t; }
    public PathNavigation m_21573_() { return navigation; }

    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    public boolean m_21525_() { return noAi; }
    public void m_21530_() { this.persistent = true; }
    public boolean m_6785_(double distSqr) { return true; }

    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  SpawnGroupData data, CompoundTag tag) {
        return data;
    }

    public void m_21409_(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    /** Hurts the target with the attack damage attribute, pushing it by the attack knockback. */
    public boolean m_7327_(Entity t) {
        boolean hit = t.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
        if (hit) m_21335_(t);
        double kb = m_21133_(Attributes.f_22282_);
        if (hit && kb > 0 && t instanceof LivingEntity le) {
            double yaw = Math.toRadians(m_146908_());
            le.m_147240_(kb * 0.5, Math.sin(yaw), -Math.cos(yaw));
        }
        return hit;
    }

    // whether the mob leaves loot when it dies
    protected boolean m_6125_() { return true; }

    /** Drops each equipped stack with its slot's chance (0.085 unless set; above 1 always). */
    @Override protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        if (!m_6125_()) return;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack s = m_6844_(slot);
            float chance = dropChances.getOrDefault(slot, 0.085f);
            if (s.m_41619_() || !(chance > 1f || recentlyHit && m_217043_().m_188501_() < chance + looting * 0.01f)) continue;
            m_19983_(s);
            m_8061_(slot, ItemStack.f_41583_);
        }
    }
}
