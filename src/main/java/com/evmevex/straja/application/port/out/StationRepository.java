/*
 * Port that reads the station store as one object and takes a whole store.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.StationStore;

/** Store for stations (loader-agnostic). */
public interface StationRepository {
    StationStore read();

    void write(StationStore store);
}
