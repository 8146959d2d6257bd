// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) {
        this.value = value;
    }

    public static LongTag valueOf(long value) { return new LongTag(value); }

    @Override public Number getAsNumber() { return value; }

    @Override public String toString() { return value + "L"; }
}
