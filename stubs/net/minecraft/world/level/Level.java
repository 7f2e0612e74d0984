// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.ints.IntAVLTreeSet;
import it.unimi.dsi.fastutil.ints.IntSortedSet;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.ChunkEvent;

// a world: its entities, its blocks (air where none was set), time, weather, and what it played
public abstract class Level {
    public static final ResourceKey<Level> f_46428_ =
            ResourceKey.m_135785_(ResourceKey.<Level>m_135788_(new ResourceLocation("dimension")), new ResourceLocation("overworld"));
    // chunks this close to a player (in chunks, each way) are loaded
    public static final int VIEW_DISTANCE = 10;

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final DamageSources damageSources = new DamageSources();
    private final GameRules gameRules = new GameRules();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Long2ObjectMap<BlockState> blocks = new Long2ObjectOpenHashMap<>();
    // the heights of the blocks set in each x/z column
    private final Long2ObjectMap<IntSortedSet> columns = new Long2ObjectOpenHashMap<>();
    // chunks a block was set in
    protected final LongSet blockChunks = new LongOpenHashSet();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining, thundering;

    public record PlayedSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                              float volume, float pitch) {}

    // what was played and blown up here, in order
    public final List<PlayedSound> sounds = new ArrayList<>();
    public final List<Explosion> explosions = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }
    /**
     * Always null in this stub, even for a server-side level, while Minecraft's server level
     * returns its server.
     */
    public MinecraftServer m_7654_() { return null; }
    public GameRules m_46469_() { return gameRules; }
    public DamageSources m_269111_() { return damageSources; }

    public long m_46467_() { return gameTime; }

    /**
     * The build limits are fixed for every dimension here, while Minecraft takes them from the
     * level's dimension type.
     */
    public int m_141937_() { return -64; }
    public int m_151558_() { return 320; }

    // ---- entities
    public boolean m_7967_(Entity e) {
        if (e.m_213877_() || entities.containsKey(e.m_19879_())) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this, false))) return false;
        entities.put(e.m_19879_(), e);
        return true;
    }

    public Entity m_6815_(int id) { return entities.get(id); }

    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p) players.add(p);
        return players;
    }

    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public List<Entity> m_45933_(Entity except, AABB box) { return m_6249_(except, box, e -> true); }

    // the entities (not removed, not except) whose box meets the given box
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values())
            if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : m_45933_(null, box)) if (type.isInstance(e) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    // ---- blocks
    public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(pos.m_121878_());
        // Every unset position, including one outside the build height, gives the same default
        // state here, while Minecraft gives void air outside the build height.
        return s != null ? s : Blocks.f_50016_.m_49966_();
    }

    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    // neighbours are not updated, so the flags change nothing here
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        int y = pos.m_123342_();
        if (y < m_141937_() || y >= m_151558_() || m_8055_(pos) == state) return false;
        long column = column(pos.m_123341_(), pos.m_123343_());
        if (state.m_60795_()) {
            blocks.remove(pos.m_121878_());
            IntSortedSet ys = columns.get(column);
            if (ys != null) ys.remove(y);
        } else {
            blocks.put(pos.m_121878_(), state);
            columns.computeIfAbsent(column, c -> new IntAVLTreeSet()).add(y);
        }
        int cx = pos.m_123341_() >> 4, cz = pos.m_123343_() >> 4;
        boolean wasLoaded = m_7232_(cx, cz);
        blockChunks.add(ChunkPos.m_45589_(cx, cz));
        if (!wasLoaded) chunkLoaded(cx, cz);
        return true;
    }

    private static long column(int x, int z) { return (long) x << 32 | z & 0xFFFFFFFFL; }

    // one above the highest block in the column that the heightmap counts, or the bottom of the world
    public int m_6924_(Heightmap.Types type, int x, int z) {
        IntSortedSet ys = columns.get(column(x, z));
        if (ys != null) {
            int[] heights = ys.toIntArray();
            for (int i = heights.length - 1; i >= 0; i--)
                if (counts(type, m_8055_(new BlockPos(x, heights[i], z)))) return heights[i] + 1;
        }
        return m_141937_();
    }

    private static boolean counts(Heightmap.Types type, BlockState s) {
        boolean blocksMotion = s.m_60734_().properties().collides();
        return switch (type) {
            case WORLD_SURFACE, WORLD_SURFACE_WG -> !s.m_60795_();
            case OCEAN_FLOOR, OCEAN_FLOOR_WG -> blocksMotion;
            case MOTION_BLOCKING -> blocksMotion || !s.m_60819_().m_76178_();
            case MOTION_BLOCKING_NO_LEAVES -> (blocksMotion || !s.m_60819_().m_76178_()) && !s.m_204336_(BlockTags.f_13035_);
        };
    }

    // nothing that hides the sky lies above the position
    public boolean m_45527_(BlockPos pos) {
        IntSortedSet ys = columns.get(column(pos.m_123341_(), pos.m_123343_()));
        if (ys == null) return true;
        for (int y : ys.tailSet(pos.m_123342_() + 1)) {
            BlockPos p = new BlockPos(pos.m_123341_(), y, pos.m_123343_());
            if (m_8055_(p).m_60804_(this, p)) return false;
        }
        return true;
    }

    // ---- chunks: loaded while a block was set in them or a player is near
    public boolean m_7232_(int cx, int cz) {
        // Minecraft asks its chunk source whether a chunk is loaded, but here only the two tests
        // below decide it, so a far chunk where no block was set counts as unloaded.
        if (blockChunks.contains(ChunkPos.m_45589_(cx, cz))) return true;
        for (Player p : m_6907_())
            if (Math.abs((p.m_146903_() >> 4) - cx) <= VIEW_DISTANCE && Math.abs((p.m_146907_() >> 4) - cz) <= VIEW_DISTANCE) return true;
        return false;
    }

    public boolean m_46805_(BlockPos pos) { return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    protected void chunkLoaded(int cx, int cz) {
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(this, new ChunkAccess(new ChunkPos(cx, cz))));
    }

    // ---- the ray: steps through the blocks from the start to the end, and misses at the end point
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        Vec3 d = to.m_82546_(from);
        int x = Mth.m_14107_(from.f_82479_), y = Mth.m_14107_(from.f_82480_), z = Mth.m_14107_(from.f_82481_);
        int sx = (int) Math.signum(d.f_82479_), sy = (int) Math.signum(d.f_82480_), sz = (int) Math.signum(d.f_82481_);
        double tx = boundary(from.f_82479_, x, d.f_82479_), ty = boundary(from.f_82480_, y, d.f_82480_), tz = boundary(from.f_82481_, z, d.f_82481_);
        double stepX = sx == 0 ? Double.MAX_VALUE : Math.abs(1 / d.f_82479_);
        double stepY = sy == 0 ? Double.MAX_VALUE : Math.abs(1 / d.f_82480_);
        double stepZ = sz == 0 ? Double.MAX_VALUE : Math.abs(1 / d.f_82481_);
        Direction face = nearest(d.m_82490_(-1));
        double t = 0;
        while (t <= 1) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = m_8055_(pos);
            // Any non-empty shape stops the ray, and the hit point is where the ray enters the
            // cell, not where it meets the shape as in Minecraft.
            if (!ctx.m_45694_(state, this, pos).m_83281_() || !ctx.m_45698_(state.m_60819_(), this, pos).m_83281_())
                return new BlockHitResult(from.m_82549_(d.m_82490_(t)), face, pos);
            if (tx <= ty && tx <= tz) {
                t = tx;
                tx += stepX;
                x += sx;
                face = sx > 0 ? Direction.WEST : Direction.EAST;
            } else if (ty <= tz) {
                t = ty;
                ty += stepY;
                y += sy;
                face = sy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tz;
                tz += stepZ;
                z += sz;
                face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        // The miss takes its face from the ray's own direction, while Minecraft's miss takes it
        // from the start minus the end, which is the opposite way.
        return BlockHitResult.m_82426_(to, nearest(d), BlockPos.m_274446_(to));
    }

    // the fraction of the ray at which it first leaves the block at cell along one axis
    private static double boundary(double start, int cell, double delta) {
        if (delta > 0) return (cell + 1 - start) / delta;
        if (delta < 0) return (cell - start) / delta;
        return Double.MAX_VALUE;
    }

    private static Direction nearest(Vec3 v) {
        Direction best = Direction.NORTH;
        double bestDot = -Double.MAX_VALUE;
        for (Direction dir : Direction.values()) {
            double dot = v.f_82479_ * dir.m_122429_() + v.f_82480_ * dir.m_122430_() + v.f_82481_ * dir.m_122431_();
            if (dot > bestDot) {
                bestDot = dot;
                best = dir;
            }
        }
        return best;
    }

    // ---- sounds are recorded, not played
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(except, x, y, z, sound, source, volume, pitch));
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT, BLOW;
    }
}
