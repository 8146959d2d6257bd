/*
 * Port for reading and writing the whole settlement store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.SettlementStore;

public interface SettlementRepository {
    SettlementStore read();

    void write(SettlementStore store);
}
