/*
 * Port reading and writing one guard state per player UUID, plus a set of known ids.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.GuardState;

import java.util.Set;
import java.util.UUID;

public interface PlayerStateRepository {
    GuardState read(UUID playerUuid);
    void write(UUID playerUuid, GuardState state);
    Set<UUID> knownIds();
}
