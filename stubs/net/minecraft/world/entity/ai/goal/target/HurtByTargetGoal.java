// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.PathfinderMob;

/** Targets whoever last hurt the mob, once per new hit. */
public class HurtByTargetGoal extends TargetGoal {
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob) { super(mob, true); }

    @Override public boolean m_8036_() {
        return mob.m_21213_() != timestamp && attackable(mob.m_21188_());
    }

    @Override public void m_8056_() {
        targetMob = mob.m_21188_();
        mob.m_6710_(targetMob);
        timestamp = mob.m_21213_();
        super.m_8056_();
    }
}
