// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Keeps the mob swimming up while it is in water. */
public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.JUMP));
    }

    @Override public boolean m_8036_() { return mob.m_20069_(); }

    @Override public void m_8037_() {
        Vec3 v = mob.m_20184_();
        if (mob.m_217043_().m_188501_() < 0.8f) mob.m_20334_(v.f_82479_, v.f_82480_ + 0.04, v.f_82481_);
    }
}
