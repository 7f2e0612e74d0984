// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;

/** Walks to the target and hits it when within two blocks, once every 20 ticks. */
public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speed;
    private final boolean followUnseen;
    private int cooldown;

    public MeleeAttackGoal(PathfinderMob mob, double speed, boolean followUnseen) {
        this.mob = mob;
        this.speed = speed;
        this.followUnseen = followUnseen;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private static boolean attackable(LivingEntity t) {
        return t != null && t.m_6084_() && !(t instanceof Player p && (p.m_7500_() || p.m_5833_()));
    }

    @Override public boolean m_8036_() { return attackable(mob.m_5448_()); }

    @Override public boolean m_8045_() {
        return attackable(mob.m_5448_()) && (followUnseen || !mob.m_21573_().m_26571_());
    }

    @Override public void m_8056_() {
        mob.m_21573_().m_5624_(mob.m_5448_(), speed);
        cooldown = 0;
    }

    @Override public void m_8041_() {
        if (mob.m_5448_() instanceof Player p && (p.m_7500_() || p.m_5833_())) mob.m_6710_(null);
        mob.m_21573_().m_26573_();
    }

    @Override public void m_8037_() {
        LivingEntity t = mob.m_5448_();
        if (t == null) return;
        mob.m_7618_(EntityAnchorArgument.Anchor.EYES, t.m_146892_());
        if (followUnseen || mob.m_142582_(t)) mob.m_21573_().m_5624_(t, speed);
        if (cooldown > 0) cooldown--;
        // Reach here is a fixed squared distance of 4.0 (two blocks), unlike Minecraft, where it
        // depends on the mobs' widths.
        if (cooldown <= 0 && mob.m_20280_(t) <= 4.0) {
            cooldown = 20;
            mob.m_6674_(InteractionHand.MAIN_HAND);
            mob.m_7327_(t);
        }
    }
}
