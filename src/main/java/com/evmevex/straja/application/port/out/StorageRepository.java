/*
 * Port for reading and writing the whole storage watch store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.StorageWatchStore;

public interface StorageRepository {
    StorageWatchStore read();

    void write(StorageWatchStore store);
}
