/*
 * Holds all units and operations, plus a string-to-string member index, each keyed by string in
 * insertion-ordered maps, alongside a schema version and a revision counter. Each ensure method
 * swaps a null map for an empty one and returns that field.
 */
package com.evmevex.straja.domain.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class ArmyStore {
    public static final int CURRENT_SCHEMA_VERSION = 1;

    /**
     * New stores start at the current schema version.
     */
    public int schemaVersion = CURRENT_SCHEMA_VERSION;
    public long storeRevision;
    public Map<String, ArmyUnit> units = new LinkedHashMap<>();
    public Map<String, ArmyOperation> operations = new LinkedHashMap<>();
    public Map<String, String> memberIndex = new LinkedHashMap<>();

    public Map<String, ArmyUnit> ensureUnits() {
        if (units == null) units = new LinkedHashMap<>();
        return units;
    }

    public Map<String, ArmyOperation> ensureOperations() {
        if (operations == null) operations = new LinkedHashMap<>();
        return operations;
    }

    public Map<String, String> ensureMemberIndex() {
        if (memberIndex == null) memberIndex = new LinkedHashMap<>();
        return memberIndex;
    }
}
