// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A rocket that rises for 10 ticks per Flight and then bursts (goes away). */
public class FireworkRocketEntity extends Projectile {
    private int life, lifetime;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
        m_20242_(true);
    }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20451_, level);
        m_6034_(x, y, z);
        lifetime = 10 * stack.m_41784_().m_128469_("Fireworks").m_128445_("Flight");
        m_20334_(0, 0.5, 0);
    }

    @Override protected void m_8097_() {}

    @Override public void m_8119_() {
        super.m_8119_();
        if (++life > lifetime && !m_9236_().f_46443_) m_146870_();
    }
}
