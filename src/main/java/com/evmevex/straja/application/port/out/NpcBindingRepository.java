package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.NpcBindingStore;

/** Store for NPC bindings (loader-agnostic). */
public interface NpcBindingRepository {
    /**
     * Returns all bindings as one store; write takes the full store.
     */
    NpcBindingStore read();

    void write(NpcBindingStore store);
}
