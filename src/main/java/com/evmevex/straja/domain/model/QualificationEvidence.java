/*
 * Mutable record of one piece of evidence for an application; score and voidedAt are boxed, so
 * null means absent.
 */
package com.evmevex.straja.domain.model;

public class QualificationEvidence {
    public String evidenceId = "";
    public String applicationId = "";
    public String kind = "";
    public String subjectUuid = "";
    public String createdBy = "";
    public String source = "";
    public String result = "";
    public Double score;
    public String payloadFingerprint = "";
    public long createdAt;
    public Long voidedAt;
}
