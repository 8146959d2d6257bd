package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.Mission;
import com.evmevex.straja.domain.model.MissionStore;

/** Store for missions (loader-agnostic). */
public interface MissionRepository {
    /**
     * Returns all missions as one store; write takes it back whole.
     */
    MissionStore read();

    void write(MissionStore store);

    /** The saved mission with this id, or null. */
    default Mission find(String id) {
        return read().find(id);
    }
}
