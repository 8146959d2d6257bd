/*
 * Mutable record of one join request and its review; decisionAt is a boxed Long, so it stays null
 * until set, while the other timestamps default to 0.
 */
package com.evmevex.straja.domain.model;

/** Persistent application request with subject UUID and request ID. */
public class JoinRequest {
    public String requestId = "";
    public String subjectUuid = "";
    public String profession = "";
    public String reason = "";
    public JoinRequestStatus status = JoinRequestStatus.PENDING;
    public long submittedAt;
    public String reviewedBy = "";
    public Long decisionAt;
    public String decisionReason = "";
    public boolean outcomeDelivered;
    public long version;
}
