package com.evmevex.straja.domain.model;

/** Authenticity of an identity card. */
public enum IdentityCardAuthenticity {
    /**
     * Tracked apart from IdentityCardStatus; genuineness and business validity are independent.
     */
    AUTHENTIC,
    FORGED
}
