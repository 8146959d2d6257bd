// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.nbt;

/** An NBT value; {@link #toString()} gives its SNBT text. */
public interface Tag {
    byte TAG_DOUBLE = 6;

    Tag copy();

    default String getAsString() { return toString(); }
}
