/*
 * Checks DeskLayout's page building without a server. Grid pages clamp an out-of-range page index
 * to the nearest real page and put paging, back and info controls on fixed slots. Confirm pages
 * put the subject, yes and no buttons on theirs.
 */
package com.evmevex.straja.adapter.in.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DeskLayoutTest {

    /**
     * Builds n buttons with action ids act-0 to act-(n-1), so an id shows the button's index in
     * the input list.
     */
    private static List<DeskButton> items(int n) {
        List<DeskButton> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            out.add(new DeskButton(new DeskIcon("minecraft:paper", "Item " + i, null), "act-" + i));
        }
        return out;
    }

    private static final DeskIcon HEADER = new DeskIcon("minecraft:book", "Birou", List.of("Alege."));

    @Test
    void pageBeyondTheEndShowsTheLastPage() {
        // Nine items make two pages with item 8 alone on the second, so a page holds eight.
        // Requested page 5 clamps to the last page, which has prev but no next.
        DeskPage page = DeskLayout.grid("Birou", HEADER, items(9), 5, false);

        assertEquals("Birou — 2/2", page.title());
        assertEquals("act-8", page.buttonAt(0).actionId());
        assertNull(page.buttonAt(1));
        assertEquals("desk:prev", page.buttonAt(DeskLayout.PREV_SLOT).actionId());
        assertNull(page.buttonAt(DeskLayout.NEXT_SLOT));
    }

    @Test
    void negativePageShowsTheFirstPageWithItsControls() {
        // Seventeen items at eight a page make three pages, and -3 clamps to the first. The first
        // page has next but no prev, and with the flag true it shows a back button.
        DeskPage page = DeskLayout.grid("Birou", HEADER, items(17), -3, true);

        assertEquals("Birou — 1/3", page.title());
        for (int slot = 0; slot < DeskLayout.CONTENT_SLOTS; slot++) {
            assertEquals("act-" + slot, page.buttonAt(slot).actionId());
        }
        assertNull(page.buttonAt(DeskLayout.PREV_SLOT));
        assertEquals("desk:next", page.buttonAt(DeskLayout.NEXT_SLOT).actionId());
        assertEquals("desk:back", page.buttonAt(DeskLayout.BACK_SLOT).actionId());
        DeskButton info = page.buttonAt(DeskLayout.INFO_SLOT);
        assertEquals("desk:info", info.actionId());
        // The info button's last lore line states the page position.
        assertEquals("Pagina 1 din 3.", info.icon().lore().get(info.icon().lore().size() - 1));
    }

    @Test
    void confirmPagePutsSubjectYesAndNoOnTheirSlots() {
        DeskPage page = DeskLayout.confirm("Confirmă", HEADER, false);

        assertEquals("desk:info", page.buttonAt(DeskLayout.DETAIL_SLOT).actionId());
        assertEquals("desk:yes", page.buttonAt(DeskLayout.YES_SLOT).actionId());
        assertEquals("desk:no", page.buttonAt(DeskLayout.NO_SLOT).actionId());
        // A confirm page built with the flag false has no back button.
        assertNull(page.buttonAt(DeskLayout.BACK_SLOT));
        assertNotNull(page.buttonAt(DeskLayout.DETAIL_SLOT).icon());
    }
}
