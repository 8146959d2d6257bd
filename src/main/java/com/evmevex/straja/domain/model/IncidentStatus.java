package com.evmevex.straja.domain.model;

/** Dispatch incident lifecycle state. Terminal states are RESOLVED, CANCELLED and EXPIRED. */
public enum IncidentStatus {
    /**
     * OPEN and ASSIGNED are the only non-terminal states.
     */
    OPEN,
    ASSIGNED,
    RESOLVED,
    CANCELLED,
    EXPIRED
}
