// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft;

import java.util.regex.Pattern;

public enum ChatFormatting {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY, DARK_GRAY, BLUE, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE, OBFUSCATED, BOLD, STRIKETHROUGH, UNDERLINE, ITALIC, RESET;

    private static final Pattern CODES = Pattern.compile("(?i)\u00a7[0-9A-FK-OR]");

    // the text without its section-sign formatting codes
    public static String m_126649_(String s) { return s == null ? null : CODES.matcher(s).replaceAll(""); }
}
