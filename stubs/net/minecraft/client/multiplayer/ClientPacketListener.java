// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The client's connection: the tab list of players by UUID. */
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
}
