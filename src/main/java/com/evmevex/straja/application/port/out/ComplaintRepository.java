/*
 * Port for reading and writing the whole complaint store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.ComplaintStore;

public interface ComplaintRepository {
    ComplaintStore read();

    void write(ComplaintStore store);
}
