/*
 * Choices of what recovery keeps, clears, releases or wakes.
 */
package com.evmevex.straja.domain.model;

public enum RecoveryBehavior {
    RETAIN,
    CLEAR_ALL,
    RELEASE_TRANSPORT,
    RELEASE_RESTRAINTS,
    WAKE
}
