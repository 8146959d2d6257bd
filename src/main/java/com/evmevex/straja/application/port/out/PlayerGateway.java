package com.evmevex.straja.application.port.out;

import java.util.List;
import java.util.UUID;

/**
 * A player as the application layer sees it: identity, position, messages and the few inventory
 * operations the services perform.
 */
public interface PlayerGateway {
    /** May be null for a gateway without a resolvable player; callers null-check. */
    UUID uuid();
    String name();
    boolean isOp();
    /** Dimension id, e.g. "minecraft:overworld". */
    String dimension();
    double x();
    double y();
    double z();
    double health();

    /** Plain text; legacy '§' colour codes are honoured. */
    void tell(String text);
    /** A translation key with its arguments. */
    void tellKey(String key, Object... args);
    /** A refusal line (translation key) followed by a remedy hint (translation key). */
    void refuse(String key, String remedyKey, Object... args);
    /** A translated prompt followed by one clickable link per action. */
    void tellAction(String key, List<ActionLink> links, Object... args);
    /** Text above the hotbar. */
    void actionbar(String text);

    /** Null when the player's inventory cannot be reached. */
    InventoryView inventory();
    /** Null when the hand cannot be read. */
    ItemView mainHand();
    /** Null when the head slot cannot be read. */
    ItemView headItem();
    int selectedSlot();
    /**
     * Gives {@code count} of the item with the custom data of {@code snbt}, a whole stack as SNBT
     * (as {@link InventoryView#snbtAt} gives it; null or blank for none).
     */
    void giveStack(String itemId, int count, String snbt);
    void teleport(String dimension, double x, double y, double z);

    /**
     * A clickable prompt: {@code command} is the action id the router receives; the link lapses
     * after {@code ttlMillis}.
     */
    record ActionLink(String label, String command, long ttlMillis) {}

    /** Outcome of copying a held book. */
    record BookCopyResult(boolean ok, String reason) {}
}
