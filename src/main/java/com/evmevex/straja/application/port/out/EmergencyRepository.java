/*
 * Port for reading and writing the single emergency state as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.EmergencyState;

public interface EmergencyRepository {
    EmergencyState read();

    void write(EmergencyState state);
}
