/*
 * Port for reading and writing the whole reputation store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.ReputationStore;

public interface ReputationRepository {
    ReputationStore read();

    void write(ReputationStore store);
}
