// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A sequence of styled code points, fed to a sink. */
@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            int pos = 0;
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (!sink.accept(pos++, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }
}
