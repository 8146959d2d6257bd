/*
 * Port for reading and writing the whole escape store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.EscapeStore;

public interface EscapeRepository {
    EscapeStore read();

    void write(EscapeStore store);
}
