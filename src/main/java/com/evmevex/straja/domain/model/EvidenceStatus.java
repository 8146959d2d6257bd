/*
 * Names the states an evidence item can be in, with no behaviour attached.
 */
package com.evmevex.straja.domain.model;

public enum EvidenceStatus {
    SEIZED,
    IN_GUARD_CUSTODY,
    DEPOSITED,
    RETURNED,
    DESTROYED,
    RELEASED_TO_CASE
}
