// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.nbt;

public class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    public int[] m_128648_() { return data; }
    public byte m_7060_() { return TAG_INT_ARRAY; }
    public Tag m_6426_() { return new IntArrayTag(data.clone()); }
}
