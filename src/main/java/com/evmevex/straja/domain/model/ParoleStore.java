/*
 * Holds the parole hearing docket and the parole conditions keyed by prisoner UUID, and answers
 * lookups by scanning the docket in list order. Statuses are plain strings compared exactly. A
 * hearing counts as open only while its status is FILED or HEARING, and as decided only when it is
 * DENIED, PAROLED or CONDITIONAL. normalize replaces null collections and drops entries the
 * lookups cannot use, such as docket records without an id or parole entries with a null key or
 * value.
 */
package com.evmevex.straja.domain.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParoleStore {
    public List<HearingRecord> docket = new ArrayList<>();
    public Map<String, ParoleCondition> paroles = new LinkedHashMap<>();
    public int nextHearingSeq = 1;
    public long lastTickAt;
    public long version;

    public HearingRecord hearing(String id) {
        if (id == null) return null;
        // The id match ignores case, and the first match in docket order wins.
        for (HearingRecord h : docket)
            if (h != null && id.equalsIgnoreCase(h.id)) return h;
        return null;
    }

    /** Prima audiență încă deschisă (FILED sau HEARING) a deținutului. */
    public HearingRecord pendingFor(String prisonerUuid) {
        if (prisonerUuid == null) return null;
        for (HearingRecord h : docket)
            if (h != null && prisonerUuid.equals(h.prisonerUuid)
                             && ("FILED".equals(h.status) || "HEARING".equals(h.status))) return h;
        return null;
    }

    /**
     * Cea mai recentă decizie pronunțată pentru deținut.
     */
    public HearingRecord lastDecisionFor(String prisonerUuid) {
        HearingRecord found = null;
        for (HearingRecord h : docket)
            if (h != null && prisonerUuid.equals(h.prisonerUuid)
                             && ("DENIED".equals(h.status) || "PAROLED".equals(h.status) || "CONDITIONAL".equals(h.status))
                             && (found == null || h.decidedAt > found.decidedAt)) found = h;
        return found;
    }

    public ParoleCondition parole(String uuid) {
        return uuid == null ? null : paroles.get(uuid);
    }

    /** Repară câmpurile nule și elimină intrările invalide. */
    public void normalize() {
        if (docket == null) docket = new ArrayList<>();
        if (paroles == null) paroles = new LinkedHashMap<>();
        docket.removeIf(h -> h == null || h.id == null || h.id.isBlank());
        paroles.entrySet().removeIf(e -> e.getKey() == null || e.getValue() == null);
        if (nextHearingSeq < 1) nextHearingSeq = 1;
    }

    public static class ParoleCondition {
        public String hearingId = "";
        public long paroleUntil;
        public long checkInBy;
        public String status = "ACTIVE";
        public long closedAt;
    }
}
