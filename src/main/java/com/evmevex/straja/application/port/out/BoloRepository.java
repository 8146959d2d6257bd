/*
 * Port for reading and writing the whole bolo store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.BoloStore;

public interface BoloRepository {
    BoloStore read();

    void write(BoloStore store);
}
