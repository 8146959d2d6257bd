/*
 * Turns a DeskPage into a View of tiles (viewOf), then encodes it through a transport-supplied Buf
 * (write) or decodes it back (read). Both sides use the same field order: session id, seq, title,
 * rows, tile count, then for each tile its slot, item id, name, lore count and lore lines. The
 * MAX_ constants are shared by write and read as string limits and count bounds. A mismatch in
 * order or limits between the two methods would shift every later field. checkClickBounds applies
 * the same slot ceiling to incoming clicks.
 */
package com.evmevex.straja.adapter.in.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * Transport-free wire codec for the Secretariat desk inventory menu.
 *
 * <p>Clicking a button sends {@code desk_click(seq, slot)}.
 */
public final class DeskWire {

    /**
     * Each limit is passed as the maxLength argument to the Buf string calls and, for counts,
     * checked by read before anything is allocated.
     */
    static final int MAX_SESSION_ID = 40;
    static final int MAX_TITLE = 80;
    static final int MAX_ROWS = 6;
    static final int MAX_BUTTONS = 54;
    static final int MAX_ITEM_ID = 80;
    static final int MAX_NAME = 80;
    static final int MAX_LORE_LINES = 6;
    static final int MAX_LORE_LINE = 160;

    private DeskWire() {}

    /** Transport-supplied byte adapter. */
    public interface Buf {
        void writeUtf(String value, int maxLength);
        void writeVarInt(int value);
        String readUtf(int maxLength);
        int readVarInt();
    }

    public record View(
            String sessionId, int seq, String title, int rows, List<Tile> tiles
    ) {
        /**
         * Null strings become empty and tiles become an empty copy, so write never sees a null
         * title or list.
         */
        public View {
            sessionId = sessionId == null ? "" : sessionId;
            title = title == null ? "" : title;
            tiles = tiles == null ? List.of() : List.copyOf(tiles);
        }
    }

    /** Wire-shaped tile payload: slot + itemId + name + lore. */
    public record Tile(int slot, String itemId, String name, List<String> lore) {
        public Tile {
            // A null or blank item id falls back to paper, the same item viewOf uses when a button
            // has no icon.
            itemId = itemId == null || itemId.isBlank() ? "minecraft:paper" : itemId;
            name = name == null ? "" : name;
            lore = lore == null ? List.of() : List.copyOf(lore);
        }
    }

    /**
     * A button with a null icon still yields a tile at its slot, with paper, an empty name and no
     * lore.
     */
    public static View viewOf(String sessionId, int seq, DeskPage page) {
        ArrayList<Tile> out = new ArrayList<>(page.buttons().size());
        for (DeskButton b : page.buttons()) {
            DeskIcon icon = b.icon();
            out.add(new Tile(
                    b.slot(),
                    icon == null ? "minecraft:paper" : icon.itemId(),
                    icon == null ? "" : icon.name(),
                    icon == null ? List.of() : icon.lore()));
        }
        return new View(sessionId, seq, page.title(), page.rows(), out);
    }

    public static void write(Buf buf, View view) {
        if (view.tiles().size() > MAX_BUTTONS) {
            throw new IllegalArgumentException(
                    "desk button count out of bounds: " + view.tiles().size());
        }
        buf.writeUtf(view.sessionId(), MAX_SESSION_ID);
        buf.writeVarInt(view.seq());
        // The title, names and lore lines are cut to their limits and lore to MAX_LORE_LINES, so
        // read always accepts what write produced.
        buf.writeUtf(truncate(view.title(), MAX_TITLE), MAX_TITLE);
        buf.writeVarInt(view.rows());
        buf.writeVarInt(view.tiles().size());
        for (Tile t : view.tiles()) {
            buf.writeVarInt(t.slot());
            buf.writeUtf(t.itemId(), MAX_ITEM_ID);
            buf.writeUtf(truncate(t.name(), MAX_NAME), MAX_NAME);
            // Extra lore is dropped, not rejected: a tile with 8 lore lines writes a count of 6
            // and only the first 6 lines.
            List<String> lore = t.lore().subList(0, Math.min(t.lore().size(), MAX_LORE_LINES));
            buf.writeVarInt(lore.size());
            for (String l : lore) {
                buf.writeUtf(truncate(l, MAX_LORE_LINE), MAX_LORE_LINE);
            }
        }
    }

    public static View read(Buf buf) {
        String sessionId = buf.readUtf(MAX_SESSION_ID);
        int seq = buf.readVarInt();
        String title = buf.readUtf(MAX_TITLE);
        int rows = buf.readVarInt();
        // Rows must lie in 1..6; a value outside that range stops decoding before any tile is
        // read.
        if (rows < 1 || rows > MAX_ROWS) {
            throw new IllegalArgumentException("desk rows out of bounds: " + rows);
        }
        int n = buf.readVarInt();
        // Checking the count first keeps the ArrayList capacity below within 0..54 whatever the
        // wire says.
        if (n < 0 || n > MAX_BUTTONS) {
            throw new IllegalArgumentException("desk button count out of bounds: " + n);
        }
        ArrayList<Tile> tiles = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            int slot = buf.readVarInt();
            String itemId = buf.readUtf(MAX_ITEM_ID);
            String name = buf.readUtf(MAX_NAME);
            int loreLines = buf.readVarInt();
            if (loreLines < 0 || loreLines > MAX_LORE_LINES) {
                throw new IllegalArgumentException(
                        "desk lore lines out of bounds: " + loreLines);
            }
            ArrayList<String> lore = new ArrayList<>(loreLines);
            for (int j = 0; j < loreLines; j++) lore.add(buf.readUtf(MAX_LORE_LINE));
            tiles.add(new Tile(slot, itemId, name, lore));
        }
        return new View(sessionId, seq, title, rows, tiles);
    }

    /**
     * Null passes through unchanged; a 100-character name with max 80 keeps its first 80
     * characters.
     */
    private static String truncate(String s, int max) {
        if (s == null) return s;
        if (s.length() > max) return s.substring(0, max);
        return s;
    }

    /**
     * Slots run 0..53, so slot 54 or any negative seq or slot is rejected.
     */
    static void checkClickBounds(int seq, int slot) {
        if (seq < 0 || slot < 0 || slot >= MAX_BUTTONS) {
            throw new IllegalArgumentException(
                    "desk_click out of bounds: seq=" + seq + " slot=" + slot);
        }
    }
}
