// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

// Minecraft's packet buffer over a Netty ByteBuf: varints (7 bits a byte, low bits first), strings as
// a varint byte length and UTF-8, and Netty's big-endian primitives
public class FriendlyByteBuf {
    private static final int MAX_STRING = 32767;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) {
            source.writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        source.writeByte(v);
        return this;
    }

    public int m_130242_() {
        int v = 0;
        for (int i = 0; ; i++) {
            if (i == 5) throw new IllegalStateException("VarInt too big");
            byte b = source.readByte();
            v |= (b & 0x7F) << 7 * i;
            if ((b & 0x80) == 0) return v;
        }
    }

    public FriendlyByteBuf m_130070_(String s) {
        if (s.length() > MAX_STRING) throw new IllegalStateException("String too big (" + s.length() + " > " + MAX_STRING + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /**
     * Only the byte length is checked, and the failure is an IllegalStateException. Minecraft
     * throws a DecoderException and also rejects a decoded string longer than 32767 characters,
     * which up to 98301 one-byte characters would pass here.
     */
    public String m_130277_() {
        int len = m_130242_();
        if (len < 0 || len > MAX_STRING * 3) throw new IllegalStateException("Bad string length " + len);
        String s = source.toString(source.readerIndex(), len, StandardCharsets.UTF_8);
        source.skipBytes(len);
        return s;
    }

    public FriendlyByteBuf m_130089_(int[] a) {
        m_130130_(a.length);
        for (int v : a) m_130130_(v);
        return this;
    }

    /**
     * The array size read from the buffer is not checked against the readable bytes, as
     * Minecraft's reader checks it.
     */
    public int[] m_130100_() {
        int[] a = new int[m_130242_()];
        for (int i = 0; i < a.length; i++) a[i] = m_130242_();
        return a;
    }

    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    public FriendlyByteBuf writeByte(int v) { source.writeByte(v); return this; }
    public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }
    public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }
    public FriendlyByteBuf writeDouble(double v) { source.writeDouble(v); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public byte readByte() { return source.readByte(); }
    public int readInt() { return source.readInt(); }
    public float readFloat() { return source.readFloat(); }
    public double readDouble() { return source.readDouble(); }
}
