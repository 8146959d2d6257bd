package com.evmevex.straja.domain.model;

/** One line of the audit trail, mirroring the arguments of AuditService.record. */
public class AuditEntry {
    public long at;
    public String action = "";
    public String actor = "";
    public String actorUuid = "";
    public String target = "";
    public String targetUuid = "";
    public String result = "";
    public String details = "";
}
