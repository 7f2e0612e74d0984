// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** About once in 120 ticks walks to a random spot up to 10 blocks away. */
public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speed;
    private Vec3 wanted;

    public RandomStrollGoal(PathfinderMob mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override public boolean m_8036_() {
        if (mob.m_217043_().m_188503_(120) != 0) return false;
        wanted = pickPosition();
        return wanted != null;
    }

    protected Vec3 pickPosition() {
        RandomSource r = mob.m_217043_();
        return mob.m_20182_().m_82520_(r.m_188503_(21) - 10, 0, r.m_188503_(21) - 10);
    }

    @Override public boolean m_8045_() { return !mob.m_21573_().m_26571_(); }
    @Override public void m_8056_() { mob.m_21573_().m_26519_(wanted.f_82479_, wanted.f_82480_, wanted.f_82481_, speed); }
    @Override public void m_8041_() { mob.m_21573_().m_26573_(); }
}
