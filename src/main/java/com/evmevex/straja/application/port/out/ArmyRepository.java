package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.ArmyStore;

/** Store for the army state (loader-agnostic). */
public interface ArmyRepository {
    /**
     * Whole army state per call; write passes the complete store, not a change.
     */
    ArmyStore read();

    void write(ArmyStore store);
}
