/*
 * Port for reading and writing the whole dispatch store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.DispatchStore;

public interface DispatchRepository {
    DispatchStore read();

    void write(DispatchStore store);
}
