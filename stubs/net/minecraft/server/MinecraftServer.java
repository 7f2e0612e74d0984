// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

// a server without a network: its levels (an overworld), its players, its commands and its ticks
public class MinecraftServer {
    private final String levelName;
    private final GameRules gameRules = new GameRules();
    private final Commands commands = new Commands();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    // the operators and their permission levels
    private final Map<UUID, Integer> ops = new HashMap<>();
    private int tickCount;

    // starts the server: the overworld exists and the commands are registered
    public MinecraftServer(String levelName) {
        this.levelName = levelName;
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_()));
    }

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
    public GameRules m_129900_() { return gameRules; }
    public Commands m_129892_() { return commands; }
    public WorldData m_129910_() { return () -> levelName; }
    public List<ServerPlayer> players() { return players; }

    // the player joins the overworld
    public void login(ServerPlayer player) {
        players.add(player);
        m_129783_().m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        m_129783_().updateTracking();
    }

    public void op(ServerPlayer player, int permissionLevel) { ops.put(player.m_20148_(), permissionLevel); }

    // a command line typed by the player, with the player's operator level; gives the command's result (0 when it failed)
    public int execute(ServerPlayer player, String command) {
        return commands.m_230957_(player.m_20203_().m_81325_(ops.getOrDefault(player.m_20148_(), 0)), command);
    }

    public void tick() {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(this, TickEvent.Phase.START));
        for (ServerLevel level : levels.values()) level.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(this, TickEvent.Phase.END));
    }

    // announces the stop, then saves every level's data
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
        for (ServerLevel level : levels.values()) level.m_8895_().m_78151_();
    }
}
