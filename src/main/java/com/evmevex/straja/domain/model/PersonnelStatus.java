/*
 * Stages of a person's personnel standing, from civilian through resignation or termination.
 */
package com.evmevex.straja.domain.model;

public enum PersonnelStatus {
    CIVIL,
    APPLICATION_SUBMITTED,
    ADMISSION_IN_PROGRESS,
    AUTHORIZED_ACTIVE,
    SUSPENDED,
    RESIGNATION_NOTICE,
    RESIGNED,
    REENROLLMENT_REQUESTED,
    TERMINATED
}
