/*
 * Port for reading and writing the whole join request store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.JoinRequestStore;

public interface JoinRequestRepository {
    JoinRequestStore read();

    void write(JoinRequestStore store);
}
