// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// a blast: explode() hurts and pushes what is in range and picks the blocks it can break,
// finalizeExplosion() breaks them (unless the interaction keeps blocks) and sets fires
public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();
    private final Map<Player, Vec3> hitPlayers = new HashMap<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    public void m_46061_() {
        level.explosions.add(this);
        Vec3 center = new Vec3(x, y, z);
        int r = (int) Math.ceil(radius);
        // every block within the radius breaks, but for liquids and unbreakable ones
        for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
            BlockPos pos = BlockPos.m_274561_(x + dx, y + dy, z + dz);
            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_() && state.m_60819_().m_76178_() && state.m_60800_(level, pos) >= 0
                    && Vec3.m_82512_(pos).m_82554_(center) <= radius) toBlow.add(pos);
        }
        // what stands within twice the radius is hurt and pushed, both falling off linearly with the distance
        double reach = radius * 2.0;
        for (Entity e : level.m_45933_(source, new AABB(center, center).m_82400_(reach + 1))) {
            double dist = Math.sqrt(e.m_20238_(center)) / reach;
            if (dist > 1.0) continue;
            double impact = 1.0 - dist;
            e.m_6469_(level.m_269111_().explosion(this.source, this.source), (float) (impact * 7.0 * reach));
            Vec3 push = e.m_20182_().m_82546_(center).m_82541_().m_82490_(impact);
            e.m_20256_(e.m_20184_().m_82549_(push));
            if (e instanceof Player p) hitPlayers.put(p, push);
        }
    }

    public void m_46075_(boolean spawnParticles) {
        if (blockInteraction != BlockInteraction.KEEP)
            for (BlockPos pos : toBlow) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        if (!fire) return;
        for (BlockPos pos : toBlow)
            if (level.f_46441_.m_188503_(3) == 0 && level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP))
                level.m_46597_(pos, BaseFireBlock.m_49245_(level, pos));
    }

    public Map<Player, Vec3> m_46078_() { return hitPlayers; }

    public enum BlockInteraction {
        KEEP, DESTROY, DESTROY_WITH_DECAY;
    }
}
