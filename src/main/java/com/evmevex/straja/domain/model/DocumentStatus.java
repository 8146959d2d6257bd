package com.evmevex.straja.domain.model;

/** Lifecycle states of a document. */
public enum DocumentStatus {
    /**
     * REDEEMED is declared after VOID, so ordinal() does not give a lifecycle sequence.
     */
    DRAFT,
    ISSUED,
    ACTIVE,
    PARTIALLY_REDEEMED,
    SUPERSEDED,
    EXPIRED,
    REVOKED,
    VOID,
    REDEEMED
}
