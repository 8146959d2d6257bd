package com.evmevex.straja.adapter.out.theme;

import java.util.Map;

/** The desk's look: the item shown as each role's header icon. */
public final class GuiTheme {

    private static final Map<String, String> ROLE_ICONS = Map.ofEntries(
            Map.entry("straja:receptionist", "straja:identity_card"),
            Map.entry("straja:secretary", "straja:order_book"),
            Map.entry("straja:trainer", "straja:training_manual"),
            Map.entry("straja:recruiter", "straja:training_manual"),
            Map.entry("straja:jailer", "straja:cuff_key"),
            Map.entry("straja:inspector", "minecraft:spyglass"),
            Map.entry("straja:archivist", "straja:archive_folder"),
            Map.entry("straja:armorer", "straja:baton"),
            Map.entry("straja:commander", "straja:seal_stamp"),
            Map.entry("straja:patrulier", "straja:patrol_wand"));

    private GuiTheme() {
    }

    /** The icon item id for a role key such as {@code "straja:jailer"}, or null when it has none. */
    public static String roleIconItemId(String roleKey) {
        return roleKey == null ? null : ROLE_ICONS.get(roleKey);
    }
}
