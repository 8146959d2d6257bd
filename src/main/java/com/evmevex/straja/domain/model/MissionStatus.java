package com.evmevex.straja.domain.model;

/** Modern mission lifecycle. LEGACY_FAILED is only a migration tombstone, never ordinary failure. */
public enum MissionStatus {
    DRAFT, AVAILABLE, CLAIMED, IN_PROGRESS, SUBMITTED, VERIFIED, COMPLETED, REJECTED, CANCELLED, EXPIRED,
    /**
     * LEGACY_FAILED stays last, apart from the values a live mission takes.
     */
    REASSIGNED, REPORT_REJECTED, OVERDUE, LEGACY_FAILED
}
