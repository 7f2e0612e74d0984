// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/** Keeps the mob's target while it stays attackable, within follow range and (if it must be
 *  seen) not out of sight for more than 60 ticks; clears it on stop. */
public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;
    protected LivingEntity targetMob;
    private int unseen;

    public TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.mustSee = mustSee;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    protected boolean attackable(LivingEntity t) {
        return t != null && t != mob && t.m_6084_() && !(t instanceof Player p && (p.m_7500_() || p.m_5833_()));
    }

    protected double followDistance() { return mob.m_21133_(Attributes.f_22277_); }

    @Override public boolean m_8045_() {
        LivingEntity t = mob.m_5448_() != null ? mob.m_5448_() : targetMob;
        if (!attackable(t) || mob.m_20280_(t) > followDistance() * followDistance()) return false;
        if (mustSee && !mob.m_142582_(t)) { if (++unseen > 60) return false; }
        else unseen = 0;
        mob.m_6710_(t);
        return true;
    }

    @Override public void m_8056_() { unseen = 0; }

    @Override public void m_8041_() {
        mob.m_6710_(null);
        targetMob = null;
    }
}
