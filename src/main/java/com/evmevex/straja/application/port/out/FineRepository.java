/*
 * Port for reading and writing the whole fine store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.FineStore;

public interface FineRepository {
    FineStore read();

    void write(FineStore store);
}
