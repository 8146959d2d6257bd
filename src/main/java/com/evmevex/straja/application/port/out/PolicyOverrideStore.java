package com.evmevex.straja.application.port.out;

import java.util.Map;

/**
 * Persistence port for policy overrides: a flat {@code <policy-key>=<value>} string map.
 */
public interface PolicyOverrideStore {

    /** The stored {@code key → value} overrides. */
    Map<String, String> read();

    /** Overwrite the stored overrides with {@code overrides}. Returns whether it succeeded. */
    boolean write(Map<String, String> overrides);

    /** Human-readable description of where the overrides are stored. */
    String describe();
}
