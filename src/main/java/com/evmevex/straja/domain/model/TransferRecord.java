/*
 * Mutable record of one prisoner transfer from an origin to a destination camp, with coordinates,
 * the escorts who took it and timestamps for each stage. Status is a plain string. Only ORDERED
 * and IN_PROGRESS count as live, so isLive and TransferStore treat any other value as finished.
 * Escorts keep list order, and the first one is the lead.
 */
package com.evmevex.straja.domain.model;

import java.util.ArrayList;
import java.util.List;

public class TransferRecord {
    public String id = "";
    public String prisonerUuid = "";
    public String prisonerName = "";
    public String sentenceId = "";
    public String originLabel = "";
    public String originDimension = "minecraft:overworld";
    public double originX;
    public double originY;
    public double originZ;
    public String originStatus = "IN_CELL";
    public String destCampId = "";
    public String destLabel = "";
    public String destDimension = "minecraft:overworld";
    public double destX;
    public double destY;
    public double destZ;
    public String status = "ORDERED";
    public String dispatchCallId = "";
    public String orderedByUuid = "";
    public String orderedByName = "";
    public String orderReason = "";
    public List<Escort> escorts = new ArrayList<>();
    public long orderedAt;
    public long startedAt;
    public long settledAt;
    public long endedAt;
    public String endedReason = "";
    public long escortDeadlineAt;
    public String lastZoneId = "";
    public double routeBlocks;

    public boolean isLive() {
        return "ORDERED".equals(status) || "IN_PROGRESS".equals(status);
    }

    public Escort escort(String uuid) {
        if (uuid == null) return null;
        // The match ignores case and skips null escorts; the first match wins.
        for (Escort e : escorts) if (e != null && uuid.equalsIgnoreCase(e.uuid)) return e;
        return null;
    }

    /** First escort, or null when there is none. */
    public Escort lead() {
        return escorts.isEmpty() ? null : escorts.get(0);
    }

    public static class Escort {
        public String uuid = "";
        public String name = "";
        public long acceptedAt;
        public boolean paid;
    }
}
