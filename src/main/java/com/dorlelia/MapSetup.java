package com.dorlelia;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

/** Saved flags for building or rebuilding the colosseum arena at the world spawn. */
public class MapSetup extends SavedData {

    boolean pending = false;
    boolean rebuild = false;
    boolean autoDone = false;
    int radius = 70;

    static MapSetup get(ServerLevel lv) {
        // Loads the "dorlelia_map" entry, or creates defaults if it is absent.
        return lv.m_8895_().m_164861_(MapSetup::load, MapSetup::new, "dorlelia_map");
    }

    static MapSetup load(CompoundTag tag) {
        MapSetup t = new MapSetup();
        t.pending = tag.m_128471_("build_colosseum");
        t.rebuild = tag.m_128471_("rebuild_colosseum");
        t.autoDone = tag.m_128471_("auto_done");
        // Absent flags read as false. The radius is clamped to 30..150 only when stored; otherwise
        // it stays 70.
        if (tag.m_128441_("radius"))
            t.radius = Math.max(30, Math.min(150, tag.m_128451_("radius")));
        return t;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("build_colosseum", pending);
        tag.m_128379_("rebuild_colosseum", rebuild);
        tag.m_128379_("auto_done", autoDone);
        tag.m_128405_("radius", radius);
        return tag;
    }

    /** Builds or rebuilds the arena at the spawn point when flagged, or once on the named map. */
    static void onJoin(ServerLevel lv) {
        MapSetup t = get(lv);
        BlockPos spawn = lv.m_220360_();
        Vec3 sp = new Vec3(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
        // Flags are cleared and marked dirty before building, so a build is not repeated on the
        // next join.
        if (t.rebuild) { // rebuild the existing arena in place, or build a fresh one
            t.rebuild = false; t.pending = false; t.autoDone = true; t.m_77762_();
            // Arena.rebuild returning false means nothing was rebuilt, so a fresh arena is built
            // instead.
            if (!Arena.rebuild(lv, sp)) Arena.build(lv, null, sp, t.radius);
        } else if (t.pending) {
            t.pending = false; t.autoDone = true; t.m_77762_();
            Arena.build(lv, null, sp, t.radius);
        } else if (!t.autoDone && Arena.Data.get(lv).list.isEmpty()
                && MAP_NAME.equals(lv.m_7654_().m_129910_().m_5462_())) {
            t.autoDone = true; t.m_77762_();
            Arena.build(lv, null, sp, t.radius);
        }
    }

    static final String MAP_NAME = "One Piece Colosseum";
}
