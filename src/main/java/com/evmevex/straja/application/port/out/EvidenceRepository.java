/*
 * Port for reading and writing the whole evidence store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.EvidenceStore;

public interface EvidenceRepository {
    EvidenceStore read();

    void write(EvidenceStore store);
}
