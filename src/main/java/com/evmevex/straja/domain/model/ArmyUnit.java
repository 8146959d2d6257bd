/*
 * Describes one unit as public fields: its identity, station, commander, a member map with long
 * values, a readiness score starting at 50, and operation counters.
 */
package com.evmevex.straja.domain.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class ArmyUnit {
    public String unitId = "";
    public String name = "";
    public String stationId = "hq";
    public String commanderUuid = "";
    public Map<String, Long> members = new LinkedHashMap<>();
    public int readiness = 50;
    public long operationsCompleted;
    public long operationsFailed;
    public int nextAutoKind;
    public long nextAutoAt;
    public long createdAt;
    public long version;

    public Map<String, Long> ensureMembers() {
        if (members == null) members = new LinkedHashMap<>();
        return members;
    }

    /**
     * A null uuid returns false; otherwise a null member map is first replaced with an empty one.
     */
    public boolean isMember(String playerUuid) {
        return playerUuid != null && ensureMembers().containsKey(playerUuid);
    }
}
