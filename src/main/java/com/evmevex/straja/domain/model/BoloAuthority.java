package com.evmevex.straja.domain.model;

/** Authority attached to a BOLO. */
public enum BoloAuthority { INFORMATION_ONLY, BRING_FOR_QUESTIONING, ARREST_AUTHORIZED }
