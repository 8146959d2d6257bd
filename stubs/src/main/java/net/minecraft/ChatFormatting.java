// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft;

import java.util.regex.Pattern;

/** Legacy text formatting codes ({@code §} + a character). */
public enum ChatFormatting {
    GOLD('6', 0xFFAA00), GRAY('7', 0xAAAAAA), GREEN('a', 0x55FF55), RED('c', 0xFF5555),
    BOLD('l', null), UNDERLINE('n', null), ITALIC('o', null), RESET('r', null);

    public static final char PREFIX_CODE = '\u00a7';
    private static final Pattern STRIP = Pattern.compile("(?i)\u00a7[0-9A-FK-OR]");

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    public boolean isColor() { return color != null; }

    public Integer getColor() { return color; }

    public static String stripFormatting(String text) {
        return text == null ? null : STRIP.matcher(text).replaceAll("");
    }

    @Override public String toString() { return "" + PREFIX_CODE + code; }
}
