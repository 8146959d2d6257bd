package com.evmevex.straja.domain.model;

/** How much a civilian works. */
public enum EmploymentMode {
    /**
     * Exactly two modes, so a switch over them handles both.
     */
    PART_TIME,
    FULL_TIME
}
