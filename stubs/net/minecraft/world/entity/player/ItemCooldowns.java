// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;

/** Ticks left per item; an item is on cooldown while it has ticks left. */
public class ItemCooldowns {
    private final Map<Item, Integer> left = new HashMap<>();

    public void m_41524_(Item item, int ticks) { left.put(item, ticks); }
    public boolean m_41519_(Item item) { return left.getOrDefault(item, 0) > 0; }

    public void m_41518_() { left.replaceAll((i, t) -> t - 1); left.values().removeIf(t -> t <= 0); }
}
