// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

// data a level keeps across saves; only dirty data is written
public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag m_7176_(CompoundTag tag);

    public void m_77762_() { dirty = true; }
    public void m_77760_(boolean d) { dirty = d; }
    public boolean m_77764_() { return dirty; }
}
