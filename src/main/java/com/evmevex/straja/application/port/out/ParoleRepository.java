package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.ParoleStore;

/** Store for parole state (loader-agnostic). */
public interface ParoleRepository {
    /**
     * Returns all parole state at once; write takes the full store.
     */
    ParoleStore read();

    void write(ParoleStore store);
}
