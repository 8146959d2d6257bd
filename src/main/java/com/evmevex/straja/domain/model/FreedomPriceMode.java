package com.evmevex.straja.domain.model;

/** How the price of freedom is determined. */
public enum FreedomPriceMode {
    /** A fixed amount. */
    FLAT,
    /** A multiple of the fines. */
    FINES_MULTIPLIER
}
