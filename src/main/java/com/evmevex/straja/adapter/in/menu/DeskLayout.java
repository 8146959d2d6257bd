package com.evmevex.straja.adapter.in.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure layout math for the chest desk: turns a flat list of content buttons into a
 * concrete {@link DeskPage}, paginating over an eight-slot content window. No Minecraft
 * state.
 */
public final class DeskLayout {

    /** Chest rows (9 slots each). 6 rows = 54 slots. */
    public static final int ROWS = 6;
    /** Content slots available on each page. */
    public static final int CONTENT_SLOTS = 8;
    /** Stable control slots. */
    public static final int BACK_SLOT = 45;
    /**
     * 45 and 48–51 all lie in the bottom row (slots 45–53 of a 6-row chest); 21 and 23 sit in row
     * 3, on either side of slot 22.
     */
    public static final int PREV_SLOT = 48;
    public static final int INFO_SLOT = 49;
    public static final int NEXT_SLOT = 50;
    public static final int DETAIL_SLOT = 51;
    public static final int YES_SLOT = 21;
    public static final int NO_SLOT = 23;
    /** Lore wrap width. */
    static final int LORE_WRAP = 35;

    private DeskLayout() {}

    /** How many pages {@code items} content buttons need; always at least one. */
    public static int pageCount(int items) {
        // Ceiling division: 0 items gives 1 page, 8 gives 1, 9 gives 2. The minimum of 1 keeps
        // grid's pages - 1 from going negative.
        return Math.max(1, (items + CONTENT_SLOTS - 1) / CONTENT_SLOTS);
    }

    /**
     * Lay {@code items} out as page {@code page} of a paginated choice list.
     *
     * <p>Each page shows up to eight items in slots 0–7. Previous/next buttons sit on
     * stable slots, with the header and current page in the info slot. {@code page} is
     * clamped into range, so a stale entry can never lay out an empty window.
     */
    public static DeskPage grid(String title, DeskIcon header, List<DeskButton> items, int page, boolean hasBack) {
        List<DeskButton> content = items == null ? List.of() : items;
        title = title == null ? "" : title;
        int pages = pageCount(content.size());
        // Clamps into [0, pages - 1]. For example, with 9 items (2 pages), page 5 becomes page 1,
        // which shows item 8 alone in slot 0.
        int current = Math.min(Math.max(page, 0), pages - 1);

        ArrayList<DeskButton> placed = new ArrayList<>();
        int start = current * CONTENT_SLOTS;
        for (int i = start; i < Math.min(start + CONTENT_SLOTS, content.size()); i++) {
            DeskButton item = content.get(i);
            // Slots are renumbered from the page start, so item 10 on page 1 (start 8) lands in
            // slot 2.
            placed.add(new DeskButton(i - start, item.icon(), item.actionId()));
        }
        if (hasBack) {
            placed.add(backButton("Revii la pagina anterioară."));
        }
        if (current > 0) {
            // current is 0-based, so it already equals the previous page's 1-based number; on
            // current 1 the label reads "« Pagina 1/2".
            placed.add(new DeskButton(PREV_SLOT,
                    new DeskIcon("minecraft:spectral_arrow", "« Pagina " + (current) + "/" + pages,
                            List.of("Pagina anterioară.")),
                    "desk:prev"));
        }
        placed.add(new DeskButton(INFO_SLOT, withPage(header, current, pages), "desk:info"));
        if (current < pages - 1) {
            // current + 2 is the next page in 1-based numbering.
            placed.add(new DeskButton(NEXT_SLOT,
                    new DeskIcon("minecraft:spectral_arrow", "Pagina " + (current + 2) + "/" + pages + " »",
                            List.of("Pagina următoare.")),
                    "desk:next"));
        }
        // A page suffix only when there is more than one page, e.g. "Title — 2/3".
        String pageTitle = pages > 1 ? title + " — " + (current + 1) + "/" + pages : title;
        return new DeskPage(pageTitle, ROWS, placed);
    }

    /**
     * A confirmation page: the subject on a fixed slot, a "yes" button, a "no" button,
     * and optionally a back button.
     */
    public static DeskPage confirm(String title, DeskIcon subject, boolean hasBack) {
        ArrayList<DeskButton> buttons = new ArrayList<>();
        buttons.add(new DeskButton(DETAIL_SLOT, subject, "desk:info"));
        buttons.add(new DeskButton(YES_SLOT,
                new DeskIcon("minecraft:lime_dye", "DA", List.of("Execută acțiunea.")), "desk:yes"));
        buttons.add(new DeskButton(NO_SLOT,
                new DeskIcon("minecraft:red_dye", "NU", List.of("Revii fără să execuți.")), "desk:no"));
        if (hasBack) {
            buttons.add(backButton("Revii la pagina anterioară."));
        }
        return new DeskPage(title, ROWS, buttons);
    }

    /** A read-only information page with its body on a fixed slot and an optional back button. */
    public static DeskPage info(String title, DeskIcon body, boolean hasBack) {
        ArrayList<DeskButton> buttons = new ArrayList<>();
        buttons.add(new DeskButton(DETAIL_SLOT, body, "desk:info"));
        if (hasBack) buttons.add(backButton("Revii la pagina anterioară."));
        return new DeskPage(title, ROWS, buttons);
    }

    private static DeskButton backButton(String lore) {
        return new DeskButton(BACK_SLOT,
                new DeskIcon("minecraft:arrow", "« Înapoi", List.of(lore)), "desk:back");
    }

    private static DeskIcon withPage(DeskIcon header, int page, int pages) {
        // On a single page the header is returned as is, even if null. Otherwise its lore is
        // copied, so the header's own list is left untouched.
        if (header == null || pages <= 1) return header;
        ArrayList<String> lore = new ArrayList<>(header.lore());
        lore.add("Pagina " + (page + 1) + " din " + pages + ".");
        return new DeskIcon(header.itemId(), header.name(), lore);
    }

    /**
     * Greedy word-wrap a label into lore lines of at most {@code width} characters.
     * Words longer than the width are split into width-sized pieces.
     */
    public static List<String> wrapLore(String text, int width) {
        // width < 1 must return early, because with width 0 the split loop below would never
        // shorten the word.
        if (text == null || text.isBlank() || width < 1) return List.of();
        ArrayList<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            // Overlong words are cut into width-sized lines after flushing the current line, so
            // order is kept. With width 4, "abcdefghij" gives "abcd", "efgh", and "ij" carries on.
            while (word.length() > width) {
                if (line.length() > 0) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                lines.add(word.substring(0, width));
                word = word.substring(width);
            }
            // The + 1 counts the joining space.
            if (line.length() > 0 && line.length() + 1 + word.length() > width) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        if (line.length() > 0) lines.add(line.toString());
        return List.copyOf(lines);
    }
}
