/*
 * Port for reading and writing the whole manhunt store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.ManhuntStore;

public interface ManhuntRepository {
    ManhuntStore read();

    void write(ManhuntStore store);
}
