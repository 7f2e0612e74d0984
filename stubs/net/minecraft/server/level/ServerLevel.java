// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.server.level;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;

// a level of a server: it ticks its entities, runs scheduled block ticks, tracks who sees whom,
// and records the particles it sends to the viewers' clients
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    // for each player, the entities it tracks
    private final Map<ServerPlayer, Set<Entity>> tracked = new HashMap<>();
    private LongSet loadedChunks = new LongOpenHashSet();
    private int clearWeatherTime, rainTime;

    private record ScheduledTick(BlockPos pos, Block block, long due) {}

    public record SentParticles(ServerPlayer viewer, ParticleOptions options, boolean force, double x, double y, double z,
                                int count, double dx, double dy, double dz, double speed) {}

    public final List<SentParticles> particles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override public MinecraftServer m_7654_() { return server; }
    @Override public GameRules m_46469_() { return server.m_129900_(); }
    public DimensionDataStorage m_8895_() { return dataStorage; }

    @Override public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof ServerPlayer p) players.add(p);
        return players;
    }

    public Entity m_8791_(UUID id) {
        for (Entity e : entities.values()) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    /**
     * A blank DifficultyInstance for any position; Minecraft computes one from the level's
     * difficulty, day time and how long the chunk was inhabited.
     */
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(); }

    // the world spawn: on the ground at the origin
    public BlockPos m_220360_() { return new BlockPos(0, m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0); }

    public void m_8615_(long time) { dayTime = time; }

    public void m_8606_(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.rainTime = rainTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    public void m_186460_(BlockPos pos, Block block, int delay) { scheduledTicks.add(new ScheduledTick(pos, block, gameTime + delay)); }

    // sent when the viewer is in this level and near enough (512 blocks when forced, else 32), as bytes
    // to the viewer's client: the type's id, the place and spread, then the options written by themselves
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer viewer, T options, boolean force, double x, double y, double z,
                                                      int count, double dx, double dy, double dz, double speed) {
        double range = force ? 512.0 : 32.0;
        if (viewer.m_9236_() != this || viewer.m_20238_(new Vec3(x, y, z)) > range * range) return false;
        // Sends are recorded in particles and the bytes are handed straight to the viewer's client
        // handler; Minecraft sends a packet over the player's connection.
        particles.add(new SentParticles(viewer, options, force, x, y, z, count, dx, dy, dz, speed));
        Minecraft client = NetworkRegistry.clientOf(viewer);
        if (client == null || client.m_91403_() == null) return true;
        ByteBuf wire = Unpooled.buffer();
        FriendlyByteBuf out = new FriendlyByteBuf(wire);
        out.m_130070_(ForgeRegistries.PARTICLE_TYPES.getKey(options.m_6012_()).toString());
        out.writeBoolean(force);
        out.writeDouble(x).writeDouble(y).writeDouble(z);
        out.writeFloat((float) dx).writeFloat((float) dy).writeFloat((float) dz).writeFloat((float) speed);
        out.writeInt(count);
        options.m_7711_(out);
        client.m_91403_().handleParticles(new FriendlyByteBuf(Unpooled.copiedBuffer(wire)));
        return true;
    }

    public void tick() {
        gameTime++;
        dayTime++;
        tickWeather();
        runScheduledTicks();
        for (Entity e : new ArrayList<>(entities.values())) {
            if (!e.m_213877_()) {
                if (e instanceof ServerPlayer p) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
                e.m_8119_();
                if (e instanceof ServerPlayer p) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            }
            if (e.m_213877_()) remove(e);
        }
        updateChunks();
        updateTracking();
    }

    /**
     * Only the times given to m_8606_ count down, and an ended rain time flips rain once for good;
     * Minecraft draws new random durations.
     */
    private void tickWeather() {
        if (clearWeatherTime > 0) {
            clearWeatherTime--;
            raining = thundering = false;
        } else if (rainTime > 0 && --rainTime == 0) {
            raining = !raining;
            thundering = false;
        }
    }

    private void runScheduledTicks() {
        List<ScheduledTick> due = scheduledTicks.stream().filter(t -> t.due <= gameTime).toList();
        scheduledTicks.removeAll(due);
        for (ScheduledTick t : due) {
            BlockState state = m_8055_(t.pos);
            if (state.m_60713_(t.block)) t.block.m_213897_(state, this, t.pos, f_46441_);
        }
    }

    private void remove(Entity e) {
        entities.remove(e.m_19879_());
        tracked.remove(e);
        tracked.forEach((player, seen) -> { if (seen.remove(e)) e.m_6452_(player); });
    }

    // chunks that came into a player's view are announced as loaded
    private void updateChunks() {
        LongSet now = new LongOpenHashSet();
        for (ServerPlayer p : m_6907_()) {
            int pcx = p.m_146903_() >> 4, pcz = p.m_146907_() >> 4;
            for (int cx = pcx - VIEW_DISTANCE; cx <= pcx + VIEW_DISTANCE; cx++)
                for (int cz = pcz - VIEW_DISTANCE; cz <= pcz + VIEW_DISTANCE; cz++) now.add(ChunkPos.m_45589_(cx, cz));
        }
        for (long c : now) if (!loadedChunks.contains(c) && !blockChunks.contains(c)) chunkLoaded(ChunkPos.m_45592_(c), ChunkPos.m_45602_(c));
        loadedChunks = now;
    }

    // a player starts tracking the entities that come within its view distance, and stops for those that leave it
    public void updateTracking() {
        // One square range from VIEW_DISTANCE, ignoring height, serves every entity; Minecraft
        // bounds tracking by a range set per entity type.
        double range = VIEW_DISTANCE * 16;
        for (ServerPlayer p : m_6907_()) {
            Set<Entity> seen = tracked.computeIfAbsent(p, k -> new HashSet<>());
            for (Entity e : entities.values()) {
                if (e == p || e.m_213877_()) continue;
                boolean near = Math.abs(e.m_20185_() - p.m_20185_()) <= range && Math.abs(e.m_20189_() - p.m_20189_()) <= range;
                if (near && seen.add(e)) {
                    e.m_6457_(p);
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, e));
                } else if (!near && seen.remove(e)) {
                    e.m_6452_(p);
                }
            }
        }
    }

    // the players that track the entity
    public List<ServerPlayer> trackers(Entity e) {
        return m_6907_().stream().filter(p -> tracked.getOrDefault(p, Set.of()).contains(e)).toList();
    }
}
