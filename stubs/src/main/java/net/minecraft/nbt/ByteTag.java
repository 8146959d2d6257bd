// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) {
        this.value = value;
    }

    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    @Override public Number getAsNumber() { return value; }

    @Override public String toString() { return value + "b"; }
}
