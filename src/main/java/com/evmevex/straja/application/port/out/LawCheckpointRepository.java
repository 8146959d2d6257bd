/*
 * Port for reading and writing the whole law checkpoint store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.LawCheckpointStore;

public interface LawCheckpointRepository {
    LawCheckpointStore read();

    void write(LawCheckpointStore store);
}
