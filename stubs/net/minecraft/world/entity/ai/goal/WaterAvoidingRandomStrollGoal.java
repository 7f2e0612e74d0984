// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** A random stroll that, on land, only picks spots without water. */
public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speed) { super(mob, speed); }

    @Override protected Vec3 pickPosition() {
        for (int i = 0; i < 10; i++) {
            Vec3 p = super.pickPosition();
            if (mob.m_20069_() || mob.m_9236_().m_6425_(BlockPos.m_274446_(p)).m_76178_()) return p;
        }
        return null;
    }
}
