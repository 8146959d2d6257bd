package com.evmevex.straja.domain.model;

/** Business validity of an identity card. */
public enum IdentityCardStatus {
    /**
     * Validity only; whether the card is genuine is IdentityCardAuthenticity.
     */
    VALID,
    REVOKED
}
