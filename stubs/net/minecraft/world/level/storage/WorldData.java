// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.level.storage;

public interface WorldData {
    String m_5462_();
}
