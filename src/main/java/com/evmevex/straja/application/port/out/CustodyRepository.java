package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.CustodyStore;

/** Store for custody state. Loader-agnostic. */
public interface CustodyRepository {
    /**
     * Returns all custody state at once; write takes the full store.
     */
    CustodyStore read();

    void write(CustodyStore store);
}
