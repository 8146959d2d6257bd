/*
 * Port for reading and writing the whole equipment store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.EquipmentStore;

public interface EquipmentRepository {
    EquipmentStore read();

    void write(EquipmentStore store);
}
