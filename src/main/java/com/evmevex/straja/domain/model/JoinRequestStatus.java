package com.evmevex.straja.domain.model;

/** Lifecycle of a join request. */
public enum JoinRequestStatus {
    /**
     * PENDING is the initial status JoinRequest assigns.
     */
    PENDING,
    APPROVED,
    REJECTED,
    WITHDRAWN
}
