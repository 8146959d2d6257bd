/*
 * Checks that DeskWire moves a desk view across a byte buffer intact and enforces its size limits
 * in both directions. Each write goes through an adapter onto a FriendlyByteBuf, and the bytes are
 * copied into a second buffer for DeskWire.read. Headers and tiles built by hand let the tests
 * reach read's row, button-count and lore-line checks directly. One test confirms that write
 * validates the whole view before putting any byte on the buffer. The last checks the separate
 * click-bounds guard.
 */
package com.evmevex.straja.adapter.in.menu;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

class DeskWireTest {

    /** DeskWire's byte adapter over a buffer, as the menu and the payload codec build it. */
    private static DeskWire.Buf over(FriendlyByteBuf buf) {
        // Each method forwards to the FriendlyByteBuf method of the same name, so the length
        // limits DeskWire passes in reach the buffer's own checks.
        return new DeskWire.Buf() {
            @Override public void writeUtf(String value, int max) { buf.writeUtf(value, max); }
            @Override public void writeVarInt(int value) { buf.writeVarInt(value); }
            @Override public String readUtf(int max) { return buf.readUtf(max); }
            @Override public int readVarInt() { return buf.readVarInt(); }
        };
    }

    /**
     * Writes into one buffer, then reads from a new buffer built from its bytes, so the read side
     * sees only what was written.
     */
    private static DeskWire.View readBack(Consumer<DeskWire.Buf> writer) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        writer.accept(over(buf));
        return DeskWire.read(over(new FriendlyByteBuf(buf.toByteArray())));
    }

    @Test
    void aLaidOutPageSurvivesTheWire() {
        DeskPage page = DeskLayout.grid("Secretariat",
                new DeskIcon("minecraft:book", "Secretariat", List.of("Alege o acțiune.")),
                List.of(new DeskButton(new DeskIcon("minecraft:clock", "Intră în tură", List.of("Începe tura.")), "duty-start")),
                0, true);
        // The view is built from the laid-out page, so the round trip also covers what viewOf
        // derives from the layout.
        DeskWire.View sent = DeskWire.viewOf("session-1", 3, page);

        DeskWire.View received = readBack(buf -> DeskWire.write(buf, sent));

        // Whole-view equality covers every header field and every tile, not just the first one.
        assertEquals(sent, received);
        // The page's only button ends up as tile 0, carrying its icon's item id, name and lore.
        assertEquals(new DeskWire.Tile(0, "minecraft:clock", "Intră în tură", List.of("Începe tura.")), received.tiles().get(0));
    }

    /** Writes a view header by hand, then the given tiles part. */
    private static Consumer<DeskWire.Buf> raw(int rows, int count, Consumer<DeskWire.Buf> tiles) {
        return buf -> {
            buf.writeUtf("s", DeskWire.MAX_SESSION_ID);
            buf.writeVarInt(0);
            buf.writeUtf("t", DeskWire.MAX_TITLE);
            buf.writeVarInt(rows);
            buf.writeVarInt(count);
            tiles.accept(buf);
        };
    }

    @Test
    void readRefusesRowsOutsideOneToSix() {
        // Rows 0 and 7 fall on either side of the accepted range, and 6 is its upper edge, which
        // must still read.
        assertThrows(IllegalArgumentException.class, () -> readBack(raw(0, 0, b -> { })));
        assertThrows(IllegalArgumentException.class, () -> readBack(raw(7, 0, b -> { })));
        assertDoesNotThrow(() -> readBack(raw(6, 0, b -> { })));
    }

    @Test
    void readRefusesMoreButtonsThanAChestHolds() {
        // No tile bytes follow either count, so the IllegalArgumentException has to come from the
        // count check itself rather than from reading tiles that are absent.
        assertThrows(IllegalArgumentException.class, () -> readBack(raw(6, DeskWire.MAX_BUTTONS + 1, b -> { })));
        assertThrows(IllegalArgumentException.class, () -> readBack(raw(6, -1, b -> { })));
    }

    @Test
    void readRefusesATileWithSevenLoreLines() {
        // The tile is laid out as slot, item id, name, lore count, then lore lines. The count and
        // the number of lines written agree, so only the lore-line limit can refuse it.
        assertThrows(IllegalArgumentException.class, () -> readBack(raw(6, 1, b -> {
            b.writeVarInt(0);
            b.writeUtf("minecraft:paper", DeskWire.MAX_ITEM_ID);
            b.writeUtf("n", DeskWire.MAX_NAME);
            b.writeVarInt(DeskWire.MAX_LORE_LINES + 1);
            for (int i = 0; i <= DeskWire.MAX_LORE_LINES; i++) {
                b.writeUtf("l", DeskWire.MAX_LORE_LINE);
            }
        })));
    }

    @Test
    void writeRefusesTooManyTilesBeforeWritingAnything() {
        List<DeskWire.Tile> tiles = new java.util.ArrayList<>();
        // The loop runs from 0 to MAX_BUTTONS inclusive, making one tile more than the limit.
        for (int i = 0; i <= DeskWire.MAX_BUTTONS; i++) {
            tiles.add(new DeskWire.Tile(i, null, "x", null));
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        assertThrows(IllegalArgumentException.class,
                () -> DeskWire.write(over(buf), new DeskWire.View("s", 0, "t", 6, tiles)));
        // The buffer is still empty, so the limit is checked before the header is written.
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void clickBoundsRefuseNegativeSeqAndSlotsOutsideTheChest() {
        // Seq must be zero or more, and slot must lie in 0..MAX_BUTTONS-1. MAX_BUTTONS itself is
        // the first slot refused.
        assertThrows(IllegalArgumentException.class, () -> DeskWire.checkClickBounds(-1, 0));
        assertThrows(IllegalArgumentException.class, () -> DeskWire.checkClickBounds(0, -1));
        assertThrows(IllegalArgumentException.class, () -> DeskWire.checkClickBounds(0, DeskWire.MAX_BUTTONS));
        assertDoesNotThrow(() -> DeskWire.checkClickBounds(0, DeskWire.MAX_BUTTONS - 1));
    }
}
