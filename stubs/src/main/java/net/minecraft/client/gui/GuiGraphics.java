// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws on screen. The stand-in draws no pixels: it records each text and item drawn, at its
 * screen position, in {@link #drawn()}; fills and outlines leave no record.
 */
public class GuiGraphics {
    /** One thing drawn: text, or an item as {@code [item id]}. */
    public record Drawn(int x, int y, String text) {
    }

    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();

    public PoseStack pose() { return pose; }

    public List<Drawn> drawn() { return Collections.unmodifiableList(drawn); }

    private void record(int x, int y, String text) {
        drawn.add(new Drawn(x + (int) pose.offsetX(), y + (int) pose.offsetY(), text));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) record(x, y, "[" + BuiltInRegistries.ITEM.getKey(stack.getItem()) + "]");
    }

    public void renderFakeItem(ItemStack stack, int x, int y) { renderItem(stack, x, y); }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        record(x, y, text);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        StringBuilder out = new StringBuilder();
        text.accept((pos, style, cp) -> {
            out.appendCodePoint(cp);
            return true;
        });
        return drawString(font, out.toString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }
}
