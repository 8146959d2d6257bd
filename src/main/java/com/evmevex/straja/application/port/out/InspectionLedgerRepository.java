package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.InspectionLedgerStore;

/** Store for the inspection ledger (loader-agnostic). */
public interface InspectionLedgerRepository {
    /**
     * Returns the whole ledger; write takes the whole ledger back.
     */
    InspectionLedgerStore read();

    void write(InspectionLedgerStore store);
}
