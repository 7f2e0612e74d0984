package com.dorlelia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-level ice zones: every chunk inside a zone gets frozen, up to 3 chunks per tick.
 *
 * Zones and the frozen-chunk set are saved with the level; the pending work queue is
 * transient and refilled as chunks inside a zone load.
 */
public class IceZones extends SavedData {
    static final String NAME = "dorlelia_ice_zones";
    /** {centerX, centerZ, radius} in blocks. */
    final List<int[]> zones = new ArrayList<>();
    /** Chunks already frozen; never redone. */
    final it.unimi.dsi.fastutil.longs.LongOpenHashSet frozen = new it.unimi.dsi.fastutil.longs.LongOpenHashSet();
    /** Transient work queue, refilled as chunks load. */
    final transient java.util.ArrayDeque<Long> queue = new java.util.ArrayDeque<>();
    /**
     * Mirrors the contents of queue so offer() never enqueues the same chunk twice.
     */
    final transient it.unimi.dsi.fastutil.longs.LongOpenHashSet queued = new it.unimi.dsi.fastutil.longs.LongOpenHashSet();

    /**
     * Weak keys let an unloaded level be collected along with its zones; get() returns one
     * instance per level.
     */
    private static final java.util.Map<ServerLevel, IceZones> CACHE = new java.util.WeakHashMap<>();

    public static IceZones get(ServerLevel sl) {
        return CACHE.computeIfAbsent(sl, lvl -> lvl.m_8895_().m_164861_(
            IceZones::load, IceZones::new, NAME));
    }

    /**
     * Element type 11 is the NBT int-array tag, matching the IntArrayTag entries written on save.
     */
    public static IceZones load(CompoundTag nbt) {
        IceZones z = new IceZones();
        net.minecraft.nbt.ListTag zs = nbt.m_128437_("zones", 11);
        for (int i = 0; i < zs.size(); i++) z.zones.add(zs.m_128767_(i));
        for (long l : nbt.m_128467_("frozen")) z.frozen.add(l);
        return z;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag nbt) {
        net.minecraft.nbt.ListTag zs = new net.minecraft.nbt.ListTag();
        for (int[] z : zones) zs.add(new net.minecraft.nbt.IntArrayTag(z));
        nbt.m_128365_("zones", zs);
        nbt.m_128365_("frozen", new net.minecraft.nbt.LongArrayTag(frozen.toLongArray()));
        return nbt;
    }

    /**
     * Tests the chunk's centre block against each circle. For example, chunk (2,0) has centre
     * x=40, so a zone at (0,0) with radius 40 gives 1600 <= 1600, which counts as inside.
     */
    boolean inside(int cx, int cz) {
        for (int[] z : zones) {
            double dx = cx * 16 + 8 - z[0], dz = cz * 16 + 8 - z[1];
            if (dx * dx + dz * dz <= (double) z[2] * z[2]) return true;
        }
        return false;
    }

    public boolean active() { return !zones.isEmpty(); }

    void offer(long pos) { if (!frozen.contains(pos) && queued.add(pos)) queue.add(pos); }

    /**
     * Only chunks loaded now are queued, within at most 48 chunks (768 blocks). For example,
     * radius 100 searches 7 chunks out. Chunks further out are picked up by onChunkLoad, which uses
     * the full radius.
     */
    public void addZone(ServerLevel sl, int x, int z, int radius) {
        zones.add(new int[]{x, z, radius});
        m_77762_();
        int ccx = x >> 4, ccz = z >> 4, cr = Math.min((radius >> 4) + 1, 48);
        List<long[]> all = new ArrayList<>();
        for (int dx = -cr; dx <= cr; dx++) for (int dz = -cr; dz <= cr; dz++)
            if (dx * dx + dz * dz <= 48 * 48 && inside(ccx + dx, ccz + dz) && sl.m_7232_(ccx + dx, ccz + dz))
                all.add(new long[]{net.minecraft.world.level.ChunkPos.m_45589_(ccx + dx, ccz + dz), dx * dx + dz * dz});
        // Nearest to the centre first.
        all.sort(java.util.Comparator.comparingLong(e -> e[1]));
        for (long[] e : all) offer(e[0]);
    }

    /**
     * The frozen set is kept, so re-adding a zone over the same ground never refreezes it.
     */
    public void clear() { zones.clear(); queue.clear(); queued.clear(); m_77762_(); }

    /** A chunk loaded inside a zone — queue it (no-op if already frozen). */
    public void onChunkLoad(int cx, int cz) {
        if (active() && inside(cx, cz)) offer(net.minecraft.world.level.ChunkPos.m_45589_(cx, cz));
    }

    public void tick(ServerLevel sl) {
        if (!active()) return;
        // -------- drain: up to 3 pending chunks per tick --------
        for (int done = 0; done < 3 && !queue.isEmpty(); ) {
            long pos = queue.poll();
            queued.remove(pos);
            int cx = net.minecraft.world.level.ChunkPos.m_45592_(pos), cz = net.minecraft.world.level.ChunkPos.m_45602_(pos);
            // Skipped chunks do not count toward the three. An unloaded chunk has already been
            // removed from queued, so its next load can requeue it.
            if (!sl.m_7232_(cx, cz) || frozen.contains(pos)) continue;   // unloaded (requeued on load) / done
            freezeChunk(sl, cx, cz);
            frozen.add(pos);
            m_77762_();
            done++;
        }
        // -------- ambient particles for players inside a zone --------
        if (sl.m_46467_() % 5 == 0) for (ServerPlayer p : sl.m_6907_()) {
            if (!inside(p.m_146903_() >> 4, p.m_146907_() >> 4)) continue;
            Anime.sendTo(sl, p, ParticleTypes.f_175821_, p.m_20185_(), p.m_20186_() + 6, p.m_20189_(), 60, 14, 5, 14, 0.04);
            Anime.sendTo(sl, p, IceTasks.FROST, p.m_20185_(), p.m_20186_() + 3, p.m_20189_(), 10, 12, 3, 12, 0);
        }
    }

    /**
     * The entity box spans the level's full build height. Players are exempt only when their
     * first-slot fruit is "ice".
     */
    void freezeChunk(ServerLevel sl, int cx, int cz) {
        net.minecraft.util.RandomSource r = sl.f_46441_;
        for (int dx = 0; dx < 16; dx++) for (int dz = 0; dz < 16; dz++)
            IceTasks.freezeColumn(sl, cx * 16 + dx, cz * 16 + dz, Integer.MIN_VALUE, r.m_188501_() < 0.4f, r);
        // Living entities in the chunk get frozen, except players with the ice fruit.
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
            cx * 16, sl.m_141937_(), cz * 16, cx * 16 + 16, sl.m_151558_(), cz * 16 + 16);
        for (var e : sl.m_6249_((Entity) null, box,
                en -> en instanceof net.minecraft.world.entity.LivingEntity
                    && (!(en instanceof net.minecraft.world.entity.player.Player pl)
                    || !"ice".equals(DorleLia.fruit(pl)))))
            IceTasks.freeze(sl, null, e, 6, 12);
    }
}
