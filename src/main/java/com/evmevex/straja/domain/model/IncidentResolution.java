package com.evmevex.straja.domain.model;

/** Typed result required to resolve a dispatch incident. */
public enum IncidentResolution {
    RESOLVED_NO_ACTION,
    WARNING_GIVEN,
    FINE_ISSUED,
    ARRESTED,
    REFERRED,
    FALSE_REPORT,
    /**
     * Catch-all for outcomes none of the specific values fit.
     */
    OTHER
}
