// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    public static IntTag valueOf(int value) { return new IntTag(value); }

    @Override public Number getAsNumber() { return value; }

    @Override public String toString() { return value + ""; }
}
