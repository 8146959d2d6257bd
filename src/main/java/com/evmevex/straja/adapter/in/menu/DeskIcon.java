package com.evmevex.straja.adapter.in.menu;

import java.util.List;

/**
 * What a desk tile shows: an item id (such as {@code minecraft:paper}), a name and lore lines.
 * The lore is never null: a null lore becomes empty, and the list is copied.
 */
public record DeskIcon(String itemId, String name, List<String> lore) {

    public DeskIcon {
        lore = lore == null ? List.of() : List.copyOf(lore);
    }
}
