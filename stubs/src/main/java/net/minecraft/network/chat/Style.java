// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Immutable text style: colour, bold/italic/underline, click and hover events. */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    private final TextColor color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public TextColor getColor() { return color; }

    public boolean isBold() { return Boolean.TRUE.equals(bold); }

    public boolean isItalic() { return Boolean.TRUE.equals(italic); }

    public boolean isUnderlined() { return Boolean.TRUE.equals(underlined); }

    public ClickEvent getClickEvent() { return clickEvent; }

    public Style withColor(TextColor c) { return new Style(c, bold, italic, underlined, clickEvent, hoverEvent); }

    public Style withColor(int rgb) { return withColor(TextColor.fromRgb(rgb)); }

    /**
     * A null or non-colour format keeps the colour here; Minecraft's version clears it.
     */
    public Style withColor(ChatFormatting f) { return f != null && f.isColor() ? withColor(f.getColor()) : this; }

    public Style withBold(Boolean b) { return new Style(color, b, italic, underlined, clickEvent, hoverEvent); }

    public Style withItalic(Boolean b) { return new Style(color, bold, b, underlined, clickEvent, hoverEvent); }

    public Style withUnderlined(Boolean b) { return new Style(color, bold, italic, b, clickEvent, hoverEvent); }

    public Style withClickEvent(ClickEvent e) { return new Style(color, bold, italic, underlined, e, hoverEvent); }

    public Style withHoverEvent(HoverEvent e) { return new Style(color, bold, italic, underlined, clickEvent, e); }

    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> withUnderlined(true);
            case RESET -> EMPTY;
            default -> withColor(f);
        };
    }

    /** This style with the unset parts taken from {@code parent}. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }
}
