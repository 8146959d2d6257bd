package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.ItemSpec;

import java.util.List;

/** A player's inventory, slot by slot. */
public interface InventoryView {
    boolean contains(String itemId);
    /** Total count of the item across all slots. */
    int countOf(String itemId);
    int slots();
    /** The stack in the slot, or null for an empty or invalid slot. */
    ItemView stackAt(int slot);
    /** Removes up to {@code count} from the slot and returns what was removed (count 0 if nothing); never null. */
    ItemView extract(int slot, int count);
    /** Whether every stack would fit at once. */
    boolean canReceive(List<ItemSpec> stacks);
    /** The slot's whole stack as SNBT (id, count, components), or null for an empty slot. */
    String snbtAt(int slot);
}
