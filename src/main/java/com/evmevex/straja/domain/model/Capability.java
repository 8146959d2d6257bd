package com.evmevex.straja.domain.model;

/** A power granted beyond rank. */
public enum Capability {
    /** May set delegation policies and standing orders. */
    DELEGATE
}
