package com.evmevex.straja.domain.model;

import java.util.ArrayList;
import java.util.List;

/** All incidents with the next id counter. */
public class IncidentStore {
    public int nextId = 1;
    public List<Incident> incidents = new ArrayList<>();

    /** Returns the current counter, then advances it: the first id is "INC-1". */
    public String nextIncidentId() {
        return "INC-" + nextId++;
    }

    /** The incident with this id, or null. Null text fields are restored to blanks. */
    public Incident find(String id) {
        if (id == null || incidents == null) return null;
        for (Incident i : incidents) {
            if (i == null || !id.equals(i.id)) continue;
            if (i.leadGuardUuid == null) i.leadGuardUuid = "";
            if (i.leadGuardName == null) i.leadGuardName = "";
            if (i.linkedFineId == null) i.linkedFineId = "";
            return i;
        }
        return null;
    }
}
