/*
 * Port for reading and writing the whole delegation store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.DelegationStore;

public interface DelegationRepository {
    DelegationStore read();

    void write(DelegationStore store);
}
