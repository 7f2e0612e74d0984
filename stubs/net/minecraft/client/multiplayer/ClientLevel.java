// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The client's copy of a level. It reads the blocks, the time and the entities of the level it
 * mirrors (as if the server had sent them); the client's own entities (its players) are kept here
 * and stand in for the mirrored entity with the same id.
 */
public class ClientLevel extends Level {
    private static final AABB EVERYWHERE =
            new AABB(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
    private final Level source;

    public ClientLevel(Level source) {
        super(source.m_46472_(), true);
        this.source = source;
    }

    @Override
    public Entity m_6815_(int id) {
        Entity own = super.m_6815_(id);
        return own != null ? own : source.m_6815_(id);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return source.m_8055_(pos);
    }

    @Override
    public long m_46467_() {
        return source.m_46467_();
    }

    /** The client's own entities, then the mirrored ones they do not stand in for. */
    public List<Entity> entitiesForRendering() {
        List<Entity> all = new ArrayList<>(entities.values());
        for (Entity e : source.m_45933_(null, EVERYWHERE)) if (!entities.containsKey(e.m_19879_())) all.add(e);
        return all;
    }

    /** Ticks the client's own entities and drops the removed ones. */
    public void tickEntities() {
        for (Entity e : new ArrayList<>(entities.values())) e.m_8119_();
        entities.values().removeIf(Entity::m_213877_);
    }
}
