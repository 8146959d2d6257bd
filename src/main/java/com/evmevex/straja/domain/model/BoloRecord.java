package com.evmevex.straja.domain.model;

/** A "be on the lookout" notice for one subject. */
public class BoloRecord {
    public String id = "";
    public String subjectUuid = "";
    public String subjectName = "";
    public String reason = "";
    public BoloStatus status = BoloStatus.ACTIVE;
    public long createdAt;
    /** Links to the debt behind the notice; blank when there is none. */
    public String linkedFineId = "";
    public String linkedArrestTaskId = "";
    public String linkedIncidentId = "";
}
