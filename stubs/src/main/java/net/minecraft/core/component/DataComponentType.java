// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.core.component;

import net.minecraft.nbt.Tag;

import java.util.function.Function;

/** A typed item component; the stand-in carries how to write it to and read it from NBT. */
public final class DataComponentType<T> {
    private final String id;
    private final Function<T, Tag> toTag;
    private final Function<Tag, T> fromTag;

    public DataComponentType(String id, Function<T, Tag> toTag, Function<Tag, T> fromTag) {
        this.id = id;
        this.toTag = toTag;
        this.fromTag = fromTag;
    }

    public String id() { return id; }

    public Tag write(Object value) {
        @SuppressWarnings("unchecked") T v = (T) value;
        return toTag.apply(v);
    }

    public T read(Tag tag) { return fromTag.apply(tag); }

    @Override public String toString() { return id; }
}
