/*
 * Lists five appointment kinds as a fixed set of enum constants.
 */
package com.evmevex.straja.domain.model;

public enum AppointmentType {
    COMMISSIONER,
    INSTRUCTOR,
    RECRUITER,
    PATROL_LEAD,
    POSTING
}
