package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.NpcRegistry;

/** Store for the NPC registry (loader-agnostic). */
public interface NpcRepository {
    /**
     * The registry is read and written whole; write's parameter is the registry.
     */
    NpcRegistry read();

    void write(NpcRegistry store);
}
