/*
 * Two restraint modes: ESCORT or HARD.
 */
package com.evmevex.straja.domain.model;

public enum RestraintMode {
    ESCORT, HARD
}
