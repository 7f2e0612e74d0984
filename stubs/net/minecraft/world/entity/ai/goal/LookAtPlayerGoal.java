// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Now and then looks at the target, or else the nearest entity of the class within the distance. */
public class LookAtPlayerGoal extends Goal {
    protected final Mob mob;
    private final Class<? extends LivingEntity> type;
    private final float distance;
    private LivingEntity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> type, float distance) {
        this.mob = mob;
        this.type = type;
        this.distance = distance;
        m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override public boolean m_8036_() {
        if (mob.m_217043_().m_188501_() >= 0.02f) return false;
        lookAt = mob.m_5448_();
        if (lookAt != null) return true;
        double best = distance * distance;
        for (LivingEntity e : mob.m_9236_().m_45976_(type, mob.m_20191_().m_82377_(distance, 3.0, distance))) {
            double d = mob.m_20280_(e);
            if (e != mob && d <= best) { best = d; lookAt = e; }
        }
        return lookAt != null;
    }

    @Override public boolean m_8045_() {
        return lookAt.m_6084_() && mob.m_20280_(lookAt) <= distance * distance && lookTime > 0;
    }

    @Override public void m_8056_() { lookTime = 40 + mob.m_217043_().m_188503_(40); }
    @Override public void m_8041_() { lookAt = null; }

    @Override public void m_8037_() {
        mob.m_7618_(EntityAnchorArgument.Anchor.EYES, lookAt.m_146892_());
        lookTime--;
    }
}
