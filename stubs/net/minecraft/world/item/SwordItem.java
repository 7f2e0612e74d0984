// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;

public class SwordItem extends TieredItem {
    private final float attackDamage;

    public SwordItem(Tier tier, int damage, float speed, Properties p) {
        super(tier, p);
        this.attackDamage = damage + tier.m_6624_();
    }

    public float m_43299_() { return attackDamage; }

    // a hit wears the sword by one
    @Override public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.m_41622_(1, attacker, e -> {});
        return true;
    }
}
