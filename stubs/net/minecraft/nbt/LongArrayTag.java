// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.nbt;

public class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) { this.data = data; }

    public long[] m_128851_() { return data; }
    public byte m_7060_() { return TAG_LONG_ARRAY; }
    public Tag m_6426_() { return new LongArrayTag(data.clone()); }
}
