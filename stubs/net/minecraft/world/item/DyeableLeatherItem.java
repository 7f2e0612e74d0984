// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

public interface DyeableLeatherItem {
    // the colour is kept as display.color in the stack's tag
    default void m_41115_(ItemStack stack, int color) {
        CompoundTag display = stack.m_41784_().m_128469_("display");
        display.m_128405_("color", color);
        stack.m_41784_().m_128365_("display", display);
    }
}
