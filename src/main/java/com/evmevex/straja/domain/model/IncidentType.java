/*
 * Seven kinds of source that can raise a dispatch incident.
 */
package com.evmevex.straja.domain.model;

/** Dispatch incident source/type. */
public enum IncidentType {
    CITIZEN_REPORT,
    GUARD_ASSISTANCE,
    JAILER_ASSAULT,
    ESCAPED_PRISONER,
    ARREST_REQUEST,
    DISTURBANCE,
    MANUAL
}
