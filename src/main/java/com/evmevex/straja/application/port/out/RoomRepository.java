/*
 * Port for reading and writing the whole room store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.RoomStore;

public interface RoomRepository {
    RoomStore read();

    void write(RoomStore store);
}
