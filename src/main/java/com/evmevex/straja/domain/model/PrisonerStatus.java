/*
 * Where a prisoner is held or how they left custody; isReleased groups the three exit states.
 */
package com.evmevex.straja.domain.model;

public enum PrisonerStatus {
    IN_CELL,
    IN_CAMP,
    ESCORTED,
    FUGITIVE,
    RELEASED,
    SERVED_LABOR,
    PAROLED;

    /** True for RELEASED, SERVED_LABOR and PAROLED. */
    public boolean isReleased() {
        return this == RELEASED || this == SERVED_LABOR || this == PAROLED;
    }
}
