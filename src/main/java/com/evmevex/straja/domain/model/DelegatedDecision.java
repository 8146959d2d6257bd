package com.evmevex.straja.domain.model;

/**
 * A record of one delegated decision: what was decided, in which mode,
 * on whose authority and when.
 */
public final class DelegatedDecision {
    /**
     * Key in DelegationStore.decisions. Recording another decision with the same id replaces this
     * one.
     */
    public String decisionId = "";
    /** {@link DelegableAction} name. */
    public String action = "";
    /** Id of the decided object. */
    public String requestId = "";
    public String subjectUuid = "";
    /** Outcome word, e.g. APPROVED. */
    public String outcome = "";
    /** {@link DelegationMode} name that produced this decision. */
    public String mode = "";
    /** Standing-order id, if one applied. */
    public String orderId = "";
    /** The officer on whose behalf it was decided. */
    public String authorityUuid = "";
    public String authorityName = "";
    public long decidedAt;
    /** Whether the outcome was presumed rather than explicitly decided. */
    public boolean presumed;
}
