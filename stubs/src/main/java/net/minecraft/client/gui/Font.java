// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import java.util.ArrayList;
import java.util.List;

/** Text metrics of a fixed-width font: every character is 6 pixels wide, lines are 9 high. */
public class Font {
    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) { return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH; }

    /** The longest start of {@code text} that fits in {@code maxWidth} pixels. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        if (text.codePointCount(0, text.length()) <= chars) return text;
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** Word-wraps {@code text} into lines of at most {@code maxWidth} pixels ({@code \n} breaks too). */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                while (word.length() > perLine) {
                    if (line.length() > 0) {
                        out.add(FormattedCharSequence.forward(line.toString(), Style.EMPTY));
                        line.setLength(0);
                    }
                    out.add(FormattedCharSequence.forward(word.substring(0, perLine), Style.EMPTY));
                    word = word.substring(perLine);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    out.add(FormattedCharSequence.forward(line.toString(), Style.EMPTY));
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            out.add(FormattedCharSequence.forward(line.toString(), Style.EMPTY));
        }
        return out;
    }
}
