/*
 * Port that reads the protocol store as one object and takes a whole store to write.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.ProtocolStore;

/** Store for protocols (loader-agnostic). */
public interface ProtocolRepository {
    ProtocolStore read();

    void write(ProtocolStore store);
}
