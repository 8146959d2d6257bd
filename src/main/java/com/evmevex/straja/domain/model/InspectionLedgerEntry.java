/*
 * Holds one inspection record in public fields, filled either field by field after the no-argument
 * constructor or by the seven-argument constructor, which leaves detail blank and the snapshot an
 * empty list.
 */
package com.evmevex.straja.domain.model;

import java.util.ArrayList;
import java.util.List;

/** One inspection at a site, with what the subject carried. */
public class InspectionLedgerEntry {
    public String id = "";
    public long at;
    public String site = "";
    public String subjectUuid = "";
    public String subjectName = "";
    /**
     * Direction and outcome have no default, so they stay null after the no-argument constructor
     * until set.
     */
    public CrossingDirection direction;
    public CrossingOutcome outcome;
    public String detail = "";
    public List<SnapshotItem> inventorySnapshot = new ArrayList<>();

    public InspectionLedgerEntry() {
    }

    public InspectionLedgerEntry(String id, long at, String site, String subjectUuid, String subjectName,
                                 CrossingDirection direction, CrossingOutcome outcome) {
        this.id = id;
        this.at = at;
        this.site = site;
        this.subjectUuid = subjectUuid;
        this.subjectName = subjectName;
        this.direction = direction;
        this.outcome = outcome;
    }
}
