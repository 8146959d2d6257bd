package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.ArrestRecordStore;

/** Store for arrest records (loader-agnostic). */
public interface ArrestRecordRepository {
    /**
     * All arrest records come back as one store; write sends one store.
     */
    ArrestRecordStore read();

    void write(ArrestRecordStore store);
}
