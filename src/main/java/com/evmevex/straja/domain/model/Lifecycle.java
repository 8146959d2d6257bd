package com.evmevex.straja.domain.model;

/** Full membership lifecycle. */
public enum Lifecycle {
    /** No relation. */
    CIVIL,
    /** Open invitation awaiting accept/decline. */
    INVITED,
    /** Accepted, but not clocked in. */
    ACTIVE_OFF_DUTY,
    /** Accepted and clocked in. */
    ACTIVE_ON_DUTY,
    /** Temporarily suspended. */
    SUSPENDED,
    /** In the notice period after resigning. */
    RESIGNATION_NOTICE,
    /** Departed under a cooldown before rehiring is possible. */
    RESIGNED_COOLDOWN,
    /** Involuntarily removed. */
    FIRED
}
