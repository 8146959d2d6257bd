/*
 * Three incident priority levels, declared from ROUTINE up to URGENT.
 */
package com.evmevex.straja.domain.model;

/** Incident priority. */
public enum IncidentPriority {
    ROUTINE,
    IMPORTANT,
    URGENT
}
