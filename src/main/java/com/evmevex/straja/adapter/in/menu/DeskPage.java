package com.evmevex.straja.adapter.in.menu;

import java.util.List;

/**
 * A fully-laid-out desk page: a title, a chest height, and the descriptors to draw.
 * Pure data — building the {@link net.minecraft.world.item.ItemStack}s is the menu's job.
 */
public record DeskPage(String title, int rows, List<DeskButton> buttons) {

    public DeskPage {
        title = title == null ? "" : title;
        // Copied so a page cannot change after construction; null becomes empty, and List.copyOf
        // rejects null buttons.
        buttons = buttons == null ? List.of() : List.copyOf(buttons);
    }

    /** The descriptor occupying {@code slot}, or null if that slot is empty. */
    public DeskButton buttonAt(int slot) {
        // If two buttons share a slot, the first one in the list wins.
        for (DeskButton b : buttons) {
            if (b.slot() == slot) return b;
        }
        return null;
    }
}
