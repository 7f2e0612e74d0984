// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraftforge.registries.ForgeRegistries;

/** The client's connection: the tab list of players by UUID, and the particles the server sends. */
public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new HashMap<>();

    /** Adds a player to the tab list; skinModel as in PlayerInfo. */
    public PlayerInfo addPlayer(UUID id, String skinModel) {
        PlayerInfo info = new PlayerInfo(id, skinModel);
        players.put(id, info);
        return info;
    }

    public PlayerInfo m_104949_(UUID id) {
        return players.get(id);
    }

    /**
     * The bytes of particles sent by the server, read in the order ServerLevel wrote them; the options
     * are read by their type's deserializer. A count of 0 makes one particle moving by the spread times
     * the speed; otherwise count particles scattered by the spread, each with a random speed.
     */
    public void handleParticles(FriendlyByteBuf in) {
        Minecraft mc = Minecraft.m_91087_();
        ParticleType<?> type = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation(in.m_130277_()));
        in.readBoolean(); // force: the stand-in's client draws at any distance
        double x = in.readDouble(), y = in.readDouble(), z = in.readDouble();
        float dx = in.readFloat(), dy = in.readFloat(), dz = in.readFloat(), speed = in.readFloat();
        int count = in.readInt();
        ParticleOptions options = read(type, in);
        if (options == null || mc.f_91073_ == null) return;
        if (count == 0) {
            mc.f_91061_.m_107370_(options, x, y, z, dx * speed, dy * speed, dz * speed);
            return;
        }
        RandomSource r = mc.f_91073_.f_46441_;
        for (int i = 0; i < count; i++)
            mc.f_91061_.m_107370_(options, x + r.m_188583_() * dx, y + r.m_188583_() * dy, z + r.m_188583_() * dz,
                    r.m_188583_() * speed, r.m_188583_() * speed, r.m_188583_() * speed);
    }

    // null when the stand-in keeps no network form for the type (no client provider builds it either)
    private static <T extends ParticleOptions> T read(ParticleType<T> type, FriendlyByteBuf in) {
        return type == null || type.getDeserializer() == null ? null : type.getDeserializer().m_6507_(type, in);
    }
}
