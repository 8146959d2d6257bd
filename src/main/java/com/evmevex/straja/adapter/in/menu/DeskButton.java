package com.evmevex.straja.adapter.in.menu;

/**
 * One desk tile: its slot, its icon and the action a click runs ({@code null} for a tile that is
 * only shown).
 */
public record DeskButton(int slot, DeskIcon icon, String actionId) {

    /** A content button without a slot yet; {@link DeskLayout#grid} assigns it one. */
    public DeskButton(DeskIcon icon, String actionId) {
        this(0, icon, actionId);
    }
}
