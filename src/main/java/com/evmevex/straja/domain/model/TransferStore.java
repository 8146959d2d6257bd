/*
 * Keeps all transfers in one list, with a counter that issues ids of the form TR-n, and finds
 * records by id or by prisoner. ensure repairs the list, the records' escort lists, their statuses
 * and the counter. nextId advances the counter. pruneTerminal removes finished records from the
 * front of the list and leaves every live one in place.
 */
package com.evmevex.straja.domain.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransferStore {
    public List<TransferRecord> transfers = new ArrayList<>();
    public int nextNumber = 1;

    /** Repairs null lists, drops records without an id and defaults blank statuses. */
    public void ensure() {
        if (transfers == null) transfers = new ArrayList<>();
        transfers.removeIf(r -> r == null || r.id == null || r.id.isBlank());
        for (TransferRecord r : transfers) {
            if (r.escorts == null) r.escorts = new ArrayList<>();
            if (r.status == null || r.status.isBlank()) r.status = "ORDERED";
        }
        if (nextNumber < 1) nextNumber = 1;
    }

    public String nextId() {
        // The post-increment returns the current number and then advances it, so with nextNumber 3
        // this yields TR-3 and leaves 4.
        return "TR-" + nextNumber++;
    }

    public TransferRecord find(String id) {
        if (id == null) return null;
        // The id match here is case-sensitive, unlike the prisoner match in activeFor.
        for (TransferRecord r : transfers) if (r != null && id.equals(r.id)) return r;
        return null;
    }

    /** The prisoner's live transfer, if any. */
    public TransferRecord activeFor(String prisonerUuid) {
        if (prisonerUuid == null || prisonerUuid.isBlank()) return null;
        for (TransferRecord r : transfers)
            if (r != null && r.isLive() && prisonerUuid.equalsIgnoreCase(r.prisonerUuid)) return r;
        return null;
    }

    /** Drops terminal records beyond the retention count, from the front of the list. */
    public boolean pruneTerminal(int maxTerminal) {
        int terminal = 0;
        for (TransferRecord r : transfers) if (r != null && !r.isLive()) terminal++;
        // At least one terminal record is always retained. Example: with 5 terminal records and
        // maxTerminal 0, excess is 5 - 1 = 4 and one record stays.
        int excess = terminal - Math.max(1, maxTerminal);
        if (excess <= 0) return false;
        Iterator<TransferRecord> it = transfers.iterator();
        while (it.hasNext() && excess > 0) {
            TransferRecord r = it.next();
            if (r != null && !r.isLive()) { it.remove(); excess--; }
        }
        // Returns true only when at least one record was removed.
        return true;
    }
}
