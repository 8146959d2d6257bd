package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.SetupData;

/** Store for setup data (loader-agnostic). */
public interface SetupRepository {
    /**
     * Setup data is read and written as one object.
     */
    SetupData read();

    void write(SetupData store);
}
