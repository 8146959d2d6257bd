// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.nbt;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads SNBT text: compounds, lists, quoted or bare strings, numbers with b/s/L/f/d suffixes. */
public final class TagParser {
    private final StringReader reader;

    private TagParser(StringReader reader) {
        this.reader = reader;
    }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(new StringReader(text));
        CompoundTag tag = parser.readStruct();
        parser.reader.skipWhitespace();
        if (parser.reader.canRead()) {
            throw new CommandSyntaxException("Unexpected trailing data at position " + parser.reader.getCursor());
        }
        return tag;
    }

    private CompoundTag readStruct() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            reader.skipWhitespace();
            String key = reader.readString();
            if (key.isEmpty()) throw new CommandSyntaxException("Expected key at position " + reader.getCursor());
            expect(':');
            tag.put(key, readValue());
            if (!separator()) break;
        }
        expect('}');
        return tag;
    }

    private Tag readValue() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) throw new CommandSyntaxException("Expected value");
        char c = reader.peek();
        if (c == '{') return readStruct();
        if (c == '[') return readList();
        if (c == '"' || c == '\'') return StringTag.valueOf(reader.readQuotedString());
        String word = reader.readUnquotedString();
        if (word.isEmpty()) throw new CommandSyntaxException("Expected value at position " + reader.getCursor());
        return typed(word);
    }

    private ListTag readList() throws CommandSyntaxException {
        expect('[');
        reader.skipWhitespace();
        // typed arrays such as [I;1,2] are read as plain lists
        if (reader.canRead(2) && "BIL".indexOf(reader.peek()) >= 0 && reader.getString().charAt(reader.getCursor() + 1) == ';') {
            reader.skip();
            reader.skip();
        }
        ListTag list = new ListTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            // Values of different types can share a list here; the game rejects a list that mixes
            // element types.
            list.add(readValue());
            if (!separator()) break;
        }
        expect(']');
        return list;
    }

    private static Tag typed(String word) {
        try {
            char last = Character.toLowerCase(word.charAt(word.length() - 1));
            String digits = word.substring(0, word.length() - 1);
            // A suffixed word becomes a number whenever Java's parse method accepts the rest, so
            // Infinityd gives a double; the game matches fixed digit patterns first and keeps such
            // a word as a string.
            switch (last) {
                case 'b': return ByteTag.valueOf(Byte.parseByte(digits));
                // A short suffix gives an IntTag here, and further down a float suffix gives a
                // DoubleTag; the game makes a ShortTag and a FloatTag.
                case 's': return IntTag.valueOf(Short.parseShort(digits));
                case 'l': return LongTag.valueOf(Long.parseLong(digits));
                case 'f': return DoubleTag.valueOf(Float.parseFloat(digits));
                case 'd': return DoubleTag.valueOf(Double.parseDouble(digits));
                default: break;
            }
            if (word.matches("[-+]?\\d+")) return IntTag.valueOf(Integer.parseInt(word));
            if (word.matches("[-+]?(\\d+\\.\\d*|\\.\\d+|\\d+)([eE][-+]?\\d+)?")) return DoubleTag.valueOf(Double.parseDouble(word));
        } catch (NumberFormatException ignored) {
            // not a number: a bare string
        }
        if (word.equals("true")) return ByteTag.valueOf((byte) 1);
        if (word.equals("false")) return ByteTag.valueOf((byte) 0);
        return StringTag.valueOf(word);
    }

    private boolean separator() {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead() || reader.peek() != c) {
            throw new CommandSyntaxException("Expected '" + c + "' at position " + reader.getCursor());
        }
        reader.skip();
    }
}
