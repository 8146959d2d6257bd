/*
 * Port for reading and writing the whole transfer store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.TransferStore;

public interface TransferRepository {
    TransferStore read();

    void write(TransferStore store);
}
