// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags. */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override public Tag get(int index) { return list.get(index); }

    @Override public Tag set(int index, Tag tag) { return list.set(index, tag); }

    /**
     * Any tag is accepted, so types can mix; the game's ListTag rejects a tag unlike the list's
     * element type.
     */
    @Override public void add(int index, Tag tag) { list.add(index, tag); }

    @Override public Tag remove(int index) { return list.remove(index); }

    @Override public int size() { return list.size(); }

    public double getDouble(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof NumericTag n ? n.getAsDouble() : 0.0;
    }

    @Override
    public ListTag copy() {
        ListTag out = new ListTag();
        for (Tag t : list) out.add(t.copy());
        return out;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) out.append(',');
            out.append(list.get(i));
        }
        return out.append(']').toString();
    }
}
