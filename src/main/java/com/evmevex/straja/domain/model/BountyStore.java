package com.evmevex.straja.domain.model;

import java.util.ArrayList;
import java.util.List;

/** All bounties with the next id counter. */
public class BountyStore {
    public int nextId = 1;
    public List<BountyRecord> records = new ArrayList<>();

    /** Returns the current counter, then advances it: the first id is "BT-1". */
    public String nextBountyId() {
        return "BT-" + nextId++;
    }

    /** The target's active bounty, or null. */
    public BountyRecord activeFor(String targetUuid) {
        if (targetUuid == null || records == null) return null;
        for (BountyRecord r : records)
            if (r != null && r.status == BountyStatus.ACTIVE && targetUuid.equals(r.targetUuid)) return r;
        return null;
    }
}
