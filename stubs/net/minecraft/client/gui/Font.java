// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** Text measuring with the default font's advance widths: 6 pixels for most glyphs, less for the narrow ones. */
public class Font {
    public final int f_92710_ = 9;

    public int m_92895_(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) w += advance(text.charAt(i));
        return w;
    }

    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    static int advance(char c) {
        return switch (c) {
            case '!', '\'', ',', '.', ':', ';', 'i', '|' -> 2;
            case '`', 'l' -> 3;
            case ' ', 'I', 't', '[', ']' -> 4;
            case '"', '(', ')', '*', '<', '>', 'f', 'k', '{', '}' -> 5;
            default -> 6;
        };
    }
}
