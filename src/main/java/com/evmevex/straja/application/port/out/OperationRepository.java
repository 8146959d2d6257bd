/*
 * Port that reads the operation store as one object and takes a whole store to write.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.OperationStore;

/** Store for operations (loader-agnostic). */
public interface OperationRepository {
    OperationStore read();

    void write(OperationStore store);
}
