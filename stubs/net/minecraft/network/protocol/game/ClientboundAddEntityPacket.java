// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

// the spawn packet of an entity: what a client needs to create it
public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    public final int id;
    public final UUID uuid;
    public final EntityType<?> type;
    public final double x, y, z;

    public ClientboundAddEntityPacket(Entity e) {
        this.id = e.m_19879_();
        this.uuid = e.m_20148_();
        this.type = e.m_6095_();
        this.x = e.m_20185_();
        this.y = e.m_20186_();
        this.z = e.m_20189_();
    }
}
