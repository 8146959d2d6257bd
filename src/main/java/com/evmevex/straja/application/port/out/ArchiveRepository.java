/*
 * Port for reading and writing the whole archive store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.ArchiveStore;

public interface ArchiveRepository {
    ArchiveStore read();

    void write(ArchiveStore store);
}
