// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    public static StringTag valueOf(String value) { return new StringTag(value); }

    /** The value in double quotes with quotes and backslashes escaped. */
    public static String quoteAndEscape(String value) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\');
            out.append(c);
        }
        return out.append('"').toString();
    }

    @Override public Tag copy() { return this; }

    @Override public String getAsString() { return value; }

    @Override public String toString() { return quoteAndEscape(value); }

    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }

    @Override public int hashCode() { return value.hashCode(); }
}
