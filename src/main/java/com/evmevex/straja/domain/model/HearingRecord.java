/*
 * Mutable holder for one hearing's state: kind and status default to PAROLE and FILED, plus the
 * prisoner, advocate and decider, stage timestamps, an objection count and a version. String
 * fields start empty rather than null, but objectorUuids has no initial value and starts null.
 */
package com.evmevex.straja.domain.model;

import java.util.List;

/** Persisted parole hearing or judicial sentence review. */
public class HearingRecord {
    public String id = "";
    public String kind = "PAROLE";
    public String prisonerUuid = "";
    public String prisonerName = "";
    public String status = "FILED";
    public String reason = "";
    public long filedAt;
    public long hearingOpenedAt;
    public long objectionUntil;
    public int objections;
    public List<String> objectorUuids;
    public String advocateUuid = "";
    public String advocateName = "";
    public String advocateStatus = "";
    public String decidedByUuid = "";
    public String decidedByName = "";
    public long decidedAt;
    public long refileAfter;
    public long conditionalUntil;
    public int bailAmount;
    public long version;
}
