// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/** Named tags; getters give a zero value when the key is absent or of another type. */
public class CompoundTag implements Tag {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag value) {
        if (value == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    public Tag get(String key) { return tags.get(key); }

    public void putString(String key, String value) { put(key, StringTag.valueOf(value)); }

    public void putInt(String key, int value) { put(key, IntTag.valueOf(value)); }

    public void putDouble(String key, double value) { put(key, DoubleTag.valueOf(value)); }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    public int getInt(String key) { return tags.get(key) instanceof NumericTag n ? n.getAsInt() : 0; }

    public double getDouble(String key) { return tags.get(key) instanceof NumericTag n ? n.getAsDouble() : 0.0; }

    /**
     * UUIDs are strings here: hasUUID checks for a parseable string and getUUID parses one, while
     * the game stores a UUID as a four-int array tag.
     */
    public boolean hasUUID(String key) {
        try {
            return tags.get(key) instanceof StringTag s && UUID.fromString(s.getAsString()) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public UUID getUUID(String key) { return UUID.fromString(getString(key)); }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under {@code key}, or an empty list when absent. */
    public ListTag getList(String key, int elementType) {
        // elementType is ignored here; the game returns an empty list when a non-empty list holds
        // another element type.
        return tags.get(key) instanceof ListTag l ? l : new ListTag();
    }

    public boolean contains(String key) { return tags.containsKey(key); }

    public boolean isEmpty() { return tags.isEmpty(); }

    @Override
    public CompoundTag copy() {
        CompoundTag out = new CompoundTag();
        tags.forEach((k, v) -> out.tags.put(k, v.copy()));
        return out;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (!first) out.append(',');
            first = false;
            String k = e.getKey();
            out.append(SIMPLE_KEY.matcher(k).matches() ? k : StringTag.quoteAndEscape(k)).append(':').append(e.getValue());
        }
        return out.append('}').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override public int hashCode() { return tags.hashCode(); }
}
