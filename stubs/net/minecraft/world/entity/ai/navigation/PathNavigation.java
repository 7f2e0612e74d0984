// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Walks the mob straight toward a point: each tick it faces the point and steps speed x its
 *  movement speed attribute (jumping when a block is in the way), until it is within half a block.
 *  No path finding. */
public class PathNavigation {
    private final Mob mob;
    private Vec3 dest;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public boolean m_26519_(double x, double y, double z, double speed) {
        this.dest = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    public boolean m_5624_(Entity e, double speed) { return m_26519_(e.m_20185_(), e.m_20186_(), e.m_20189_(), speed); }

    public void m_26573_() {
        if (dest == null) return;
        dest = null;
        mob.m_6862_(false);
    }

    public boolean m_26571_() { return dest == null; }

    public void m_7638_() {
        if (dest == null) return;
        double dx = dest.f_82479_ - mob.m_20185_(), dz = dest.f_82481_ - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 0.5) { m_26573_(); return; }
        double step = Math.min(dist, speed * mob.m_21133_(Attributes.f_22279_));
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        mob.m_146922_(yaw);
        mob.m_5616_(yaw);
        mob.m_6862_(mob.f_19862_);
        mob.m_20334_(dx / dist * step, mob.m_20184_().f_82480_, dz / dist * step);
    }
}
