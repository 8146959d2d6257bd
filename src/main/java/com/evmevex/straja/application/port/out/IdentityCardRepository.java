/*
 * Port for reading and writing the whole identity card store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.IdentityCardStore;

public interface IdentityCardRepository {
    IdentityCardStore read();

    void write(IdentityCardStore store);
}
