/*
 * Events that can trigger recovery, such as logout, restart or death.
 */
package com.evmevex.straja.domain.model;

public enum RecoveryEvent {
    LOGOUT,
    RESTART,
    DEATH,
    DIMENSION_CHANGE,
    MISSING_DESTINATION
}
