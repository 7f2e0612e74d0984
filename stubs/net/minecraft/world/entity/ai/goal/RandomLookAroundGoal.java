// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.world.entity.Mob;

/** Now and then looks in a random direction for one to two seconds. */
public class RandomLookAroundGoal extends Goal {
    private final Mob mob;
    private double relX, relZ;
    private int lookTime;

    public RandomLookAroundGoal(Mob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override public boolean m_8036_() { return mob.m_217043_().m_188501_() < 0.02f; }
    @Override public boolean m_8045_() { return lookTime >= 0; }

    @Override public void m_8056_() {
        double a = Math.PI * 2 * mob.m_217043_().m_188500_();
        relX = Math.cos(a);
        relZ = Math.sin(a);
        lookTime = 20 + mob.m_217043_().m_188503_(20);
    }

    @Override public void m_8037_() {
        lookTime--;
        mob.m_7618_(EntityAnchorArgument.Anchor.EYES, mob.m_146892_().m_82520_(relX, 0, relZ));
    }
}
