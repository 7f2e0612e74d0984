// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static final List<SimpleChannel> CHANNELS = new ArrayList<>();
    // the stand-in has no sockets: each connected player is linked to the client that plays it
    private static final Map<ServerPlayer, Minecraft> CLIENTS = new HashMap<>();

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        SimpleChannel channel = new SimpleChannel(name, networkProtocolVersion, clientAcceptedVersions, serverAcceptedVersions);
        CHANNELS.add(channel);
        return channel;
    }

    // links the player to its client when every channel passes the version check both ways
    public static boolean connect(ServerPlayer player, Minecraft client) {
        for (SimpleChannel c : CHANNELS) if (!c.acceptsPeer()) return false;
        // a client plays one player at a time: an earlier link of this client is dropped
        CLIENTS.values().removeIf(c -> c == client);
        CLIENTS.put(player, client);
        return true;
    }

    public static Minecraft clientOf(ServerPlayer player) { return CLIENTS.get(player); }

    public static ServerPlayer playerOf(Minecraft client) {
        for (Map.Entry<ServerPlayer, Minecraft> e : CLIENTS.entrySet()) if (e.getValue() == client) return e.getKey();
        return null;
    }
}
