// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) { return list.set(i, t); }
    @Override public void add(int i, Tag t) { list.add(i, t); }
    @Override public Tag remove(int i) { return list.remove(i); }

    // the type of the elements, 0 while empty
    public byte m_129367_() { return list.isEmpty() ? 0 : list.get(0).m_7060_(); }

    public String m_128778_(int i) { return i >= 0 && i < size() && get(i) instanceof StringTag s ? s.m_7916_() : ""; }
    public int[] m_128767_(int i) { return i >= 0 && i < size() && get(i) instanceof IntArrayTag a ? a.m_128648_() : new int[0]; }

    public byte m_7060_() { return TAG_LIST; }

    public Tag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.m_6426_());
        return copy;
    }
}
