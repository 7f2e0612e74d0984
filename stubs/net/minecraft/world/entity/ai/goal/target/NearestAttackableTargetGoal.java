// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Once in interval ticks targets the nearest attackable entity of the class within follow range
 *  that passes the predicate (and is in sight when it must be seen). */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private final Class<T> type;
    private final int interval;
    private final Predicate<LivingEntity> filter;

    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee) {
        this(mob, type, 10, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> type, int interval, boolean mustSee, boolean mustReach,
                                       Predicate<LivingEntity> filter) {
        super(mob, mustSee);
        this.type = type;
        this.interval = interval;
        this.filter = filter;
    }

    @Override public boolean m_8036_() {
        if (interval > 0 && mob.m_217043_().m_188503_(interval) != 0) return false;
        targetMob = null;
        double r = followDistance(), best = r * r;
        for (T e : mob.m_9236_().m_45976_(type, mob.m_20191_().m_82377_(r, 4.0, r))) {
            double d = mob.m_20280_(e);
            if (d > best || !attackable(e) || filter != null && !filter.test(e) || mustSee && !mob.m_142582_(e)) continue;
            best = d;
            targetMob = e;
        }
        return targetMob != null;
    }

    @Override public void m_8056_() {
        mob.m_6710_(targetMob);
        super.m_8056_();
    }
}
