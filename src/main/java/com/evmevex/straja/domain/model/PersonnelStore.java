package com.evmevex.straja.domain.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** Every personnel record, keyed by player uuid. */
public class PersonnelStore {
    public Map<String, PersonnelRecord> records = new LinkedHashMap<>();

    /** Swaps a null map for an empty one and returns the live map. */
    public Map<String, PersonnelRecord> ensureRecords() {
        if (records == null) records = new LinkedHashMap<>();
        return records;
    }
}
