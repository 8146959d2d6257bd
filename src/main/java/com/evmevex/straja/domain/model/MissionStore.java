package com.evmevex.straja.domain.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Full mission store: live missions, the next id counter and drafts. */
public class MissionStore {
    public int nextId = 1;
    public List<Mission> missions = new ArrayList<>();
    /** Drafts keyed by string. */
    public Map<String, MissionDraft> drafts = new LinkedHashMap<>();

    /** Mission reward budgets keyed by string. */
    public Map<String, Integer> rewardBudgets = new LinkedHashMap<>();

    /**
     * Case-sensitive match; returns null when no mission has the id, including a null id.
     */
    public Mission find(String id) {
        for (Mission m : missions) if (m.id.equals(id)) return m;
        return null;
    }

    /**
     * Ids are decimal strings: the first call returns "1" and leaves nextId at 2.
     */
    public String nextMissionId() {
        return String.valueOf(nextId++);
    }
}
