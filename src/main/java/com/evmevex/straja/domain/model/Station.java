package com.evmevex.straja.domain.model;

/** A guard station. */
public class Station {
    public boolean enabled = true;
}
