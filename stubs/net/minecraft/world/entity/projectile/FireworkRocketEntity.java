// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A rocket that speeds upward for a lifetime set by its Flight and then bursts (goes away). */
public class FireworkRocketEntity extends Projectile {
    private int life, lifetime;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
        m_20242_(true);
    }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20451_, level);
        m_6034_(x, y, z);
        int flight = 1 + stack.m_41777_().m_41784_().m_128469_("Fireworks").m_128445_("Flight");
        lifetime = 10 * flight + f_19796_.m_188503_(6) + f_19796_.m_188503_(7);
        m_20334_(f_19796_.m_188583_() * 0.001, 0.05, f_19796_.m_188583_() * 0.001);
    }

    @Override protected void m_8097_() {}

    @Override public void m_8119_() {
        m_20334_(m_20184_().f_82479_ * 1.15, m_20184_().f_82480_ + 0.04, m_20184_().f_82481_ * 1.15);
        super.m_8119_();
        if (++life > lifetime && !m_9236_().f_46443_) m_146870_();
    }
}
