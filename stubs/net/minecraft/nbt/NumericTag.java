// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.nbt;

// one number of a given tag type (byte, int, long, float or double); immutable
public class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    public byte m_7060_() { return id; }
    public Tag m_6426_() { return this; }

    // floating values round down, as Minecraft's numeric tags do
    int asInt() { return value instanceof Double || value instanceof Float ? (int) Math.floor(value.doubleValue()) : value.intValue(); }
    byte asByte() { return (byte) asInt(); }
    long asLong() { return value instanceof Double || value instanceof Float ? (long) Math.floor(value.doubleValue()) : value.longValue(); }
    float asFloat() { return value.floatValue(); }
    double asDouble() { return value.doubleValue(); }
}
