/*
 * Port for reading and writing the whole prison store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.PrisonStore;

public interface PrisonRepository {
    PrisonStore read();

    void write(PrisonStore store);
}
