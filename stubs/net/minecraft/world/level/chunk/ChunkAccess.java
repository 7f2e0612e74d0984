// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

// a loaded chunk, as ChunkEvent.Load hands it out
public class ChunkAccess {
    private final ChunkPos pos;

    public ChunkAccess(ChunkPos pos) { this.pos = pos; }

    public ChunkPos m_7697_() { return pos; }
}
