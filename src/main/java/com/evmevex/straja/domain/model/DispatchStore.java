/*
 * Keeps the dispatch calls and numbers their ids. find() runs ensureCalls() first, so every lookup
 * also repairs a list that was loaded with missing values.
 */
package com.evmevex.straja.domain.model;

import java.util.ArrayList;
import java.util.List;

public class DispatchStore {
    public int nextId = 1;
    public List<DispatchCall> calls = new ArrayList<>();

    public String nextCallId() {
        // Post-increment: with nextId at 1, this returns "DC-1" and leaves nextId at 2.
        return "DC-" + (nextId++);
    }

    public DispatchCall find(String id) {
        if (id == null) return null;
        // Linear scan in which the first call whose id equals the argument wins and null entries
        // are skipped.
        ensureCalls();
        for (DispatchCall call : calls) {
            if (call != null && id.equals(call.id)) return call;
        }
        return null;
    }

    /** Replaces a missing call list and null call fields with defaults. */
    public void ensureCalls() {
        // Null entries are skipped rather than removed. The defaults match DispatchCall's own
        // field initialisers, and the numeric fields are primitives, so they need none.
        if (calls == null) calls = new ArrayList<>();
        for (DispatchCall call : calls) {
            if (call == null) continue;
            if (call.offeredTo == null) call.offeredTo = new ArrayList<>();
            if (call.declined == null) call.declined = new ArrayList<>();
            if (call.dimension == null) call.dimension = "";
            if (call.status == null) call.status = "OPEN";
            if (call.band == null) call.band = "ENLISTED";
            if (call.severity == null) call.severity = "ROUTINE";
            if (call.sourceType == null) call.sourceType = "";
            if (call.sourceId == null) call.sourceId = "";
            if (call.subjectUuid == null) call.subjectUuid = "";
            if (call.subjectName == null) call.subjectName = "";
            if (call.createdByUuid == null) call.createdByUuid = "";
            if (call.title == null) call.title = "";
            if (call.detail == null) call.detail = "";
            if (call.placeLabel == null) call.placeLabel = "";
            if (call.acceptedByUuid == null) call.acceptedByUuid = "";
            if (call.acceptedByName == null) call.acceptedByName = "";
        }
    }
}
