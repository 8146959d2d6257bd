// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The one concrete component: literal text or a translation key with arguments. */
public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args == null ? new Object[0] : args.clone();
    }

    @Override public Style getStyle() { return style; }

    @Override public List<Component> getSiblings() { return Collections.unmodifiableList(siblings); }

    @Override public String literalText() { return literal; }

    @Override public String translationKey() { return key; }

    @Override public Object[] translationArgs() { return args.clone(); }

    /**
     * Literal text as is; a translation through {@link Language} (the key itself when missing),
     * with {@code %s}, {@code %d} and {@code %n$s} replaced by the arguments.
     */
    @Override
    public String contentsString() {
        if (key == null) return literal;
        String pattern = Language.getInstance().getOrDefault(key);
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        int last = 0;
        while (m.find()) {
            out.append(pattern, last, m.start());
            last = m.end();
            if ("%".equals(m.group(2))) {
                out.append('%');
                continue;
            }
            // A %d placeholder is filled in here the same way as %s, unlike Minecraft, whose
            // translations accept only %s and %%. Component arguments are also flattened to plain
            // strings with getString, whereas Minecraft keeps their styles.
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index >= 0 && index < args.length) {
                Object a = args[index];
                out.append(a instanceof Component c ? c.getString() : String.valueOf(a));
            } else {
                out.append(m.group());
            }
        }
        out.append(pattern.substring(last));
        return out.toString();
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(String text) { return append(Component.literal(text)); }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(Style s) {
        this.style = s.applyTo(this.style);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> op) {
        this.style = op.apply(this.style);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) this.style = this.style.applyFormat(f);
        return this;
    }

    @Override public String toString() { return getString(); }
}
