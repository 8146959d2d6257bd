package com.evmevex.straja.domain.model;

/** A request to be promoted to a grade, with its review state. */
public class PromotionApplication {
    public String applicationId = "";
    public String subjectUuid = "";
    /** Null when the requested grade is unknown. */
    public CareerGrade targetGrade;
    /** The player's own words when filed as a petition; blank otherwise. */
    public String petition = "";
    public PromotionStatus status = PromotionStatus.SUBMITTED;
    public long submittedAt;
    public String reviewedBy = "";
    /** Null until a decision. */
    public Long decisionAt;
    public String decisionReason = "";
    public boolean outcomeDelivered;
    /** Raised on every change; a decision must present the version it reviewed. */
    public long version;
}
