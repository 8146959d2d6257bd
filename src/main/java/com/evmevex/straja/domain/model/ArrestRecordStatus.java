/*
 * Lists three lifecycle states for an arrest record.
 */
package com.evmevex.straja.domain.model;

public enum ArrestRecordStatus {
    STARTED,
    FINALIZED,
    CANCELLED
}
