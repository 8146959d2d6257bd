/*
 * Port for reading and writing the whole labor camp store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.LaborCampStore;

public interface LaborCampRepository {
    LaborCampStore read();

    void write(LaborCampStore store);
}
