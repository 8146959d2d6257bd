/*
 * Port for reading and writing the whole document store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.DocumentStore;

public interface DocumentRepository {
    DocumentStore read();

    void write(DocumentStore store);
}
