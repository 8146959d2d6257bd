/*
 * Stages of a promotion application, from submission to a final outcome.
 */
package com.evmevex.straja.domain.model;

public enum PromotionStatus {
    SUBMITTED,
    EVIDENCE_IN_PROGRESS,
    READY_FOR_APPROVAL,
    APPROVED,
    REJECTED,
    WITHDRAWN
}
