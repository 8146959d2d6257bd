package com.evmevex.straja.domain.model;

import java.util.ArrayList;
import java.util.List;

/** The inspection ledger, oldest entry first. */
public class InspectionLedgerStore {
    public List<InspectionLedgerEntry> entries = new ArrayList<>();

    /**
     * Adds the entry, then drops the oldest entries beyond the limit. The new entry is always
     * kept, even with a limit below 1.
     */
    public void append(InspectionLedgerEntry entry, int limit) {
        if (entries == null) entries = new ArrayList<>();
        entries.add(entry);
        int keep = Math.max(1, limit);
        if (entries.size() > keep) entries.subList(0, entries.size() - keep).clear();
    }
}
