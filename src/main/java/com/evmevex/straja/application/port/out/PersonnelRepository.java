/*
 * Port for reading and writing the whole personnel store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.PersonnelStore;

public interface PersonnelRepository {
    PersonnelStore read();

    void write(PersonnelStore store);
}
