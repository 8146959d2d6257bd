package com.evmevex.straja.domain.model;

/** Phases of an NPC rebinding. */
public enum NpcRebindPhase {
    /**
     * Phase names mirror NpcProviderOperation, plus RESTORE and UNASSIGN.
     */
    UNBIND,
    BIND,
    PUBLISH,
    RESTORE,
    UNASSIGN
}
