/*
 * Port that reads the incident store as one object and takes a whole store to write.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.IncidentStore;

/** Store for incidents (loader-agnostic). */
public interface IncidentRepository {
    IncidentStore read();

    void write(IncidentStore store);
}
