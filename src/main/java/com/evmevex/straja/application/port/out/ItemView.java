package com.evmevex.straja.application.port.out;

/** A read-only look at one item stack. */
public interface ItemView {
    /** Item id, e.g. "minecraft:iron_ingot"; "minecraft:air" when empty. */
    String id();
    int count();
    boolean isEmpty();
    /** The stack's custom data as SNBT, or null when it has none. */
    String customData();
}
