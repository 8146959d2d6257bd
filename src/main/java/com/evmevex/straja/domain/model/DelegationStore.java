package com.evmevex.straja.domain.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Saved-state root for delegation policies and a bounded decision history.
 */
public final class DelegationStore {
    /** Cap on retained {@link DelegatedDecision} records per action. */
    public static final int DECISION_CAP = 128;
    public static final int CURRENT_SCHEMA_VERSION = 1;

    public Map<String, DelegationPolicy> policies;
    /** Bounded decision history keyed by decision id, in insertion order. */
    public LinkedHashMap<String, DelegatedDecision> decisions;
    public long storeRevision;

    public Map<String, DelegationPolicy> ensurePolicies() {
        if (policies == null) policies = new LinkedHashMap<>();
        return policies;
    }

    public LinkedHashMap<String, DelegatedDecision> ensureDecisions() {
        if (decisions == null) decisions = new LinkedHashMap<>();
        return decisions;
    }

    public DelegationPolicy policy(DelegableAction action) {
        if (action == null) return null;
        return ensurePolicies().get(action.name());
    }

    /** Records a decision, evicting the oldest entries of its action past {@link #DECISION_CAP}. */
    public DelegatedDecision record(DelegatedDecision decision) {
        LinkedHashMap<String, DelegatedDecision> map = ensureDecisions();
        // The decision and its action must be non-null. An existing id keeps its original
        // insertion position.
        map.put(decision.decisionId, decision);
        // Collects this action's ids in insertion order, oldest first, so removing from the front
        // evicts the oldest.
        ArrayList<String> keys = new ArrayList<>();
        for (Map.Entry<String, DelegatedDecision> entry : map.entrySet()) {
            if (entry.getValue() != null && decision.action.equals(entry.getValue().action)) {
                keys.add(entry.getKey());
            }
        }
        // Only this action's entries are evicted, e.g. at 129 entries for one action, its single
        // oldest is removed.
        while (keys.size() > DECISION_CAP) {
            map.remove(keys.remove(0));
        }
        // Rises on every record, even when nothing was evicted.
        storeRevision++;
        return decision;
    }
}
