package com.evmevex.straja.domain.model;

import java.util.ArrayList;
import java.util.List;

/** A manhunt over one or more runners. */
public class ManhuntRecord {
    /** One runner in the hunt. */
    public static class Runner {
        public String uuid = "";
        public String name = "";
        public boolean wasPrisoner;
    }

    public String id = "";
    /**
     * Status is a free string; ManhuntStore treats exactly "ACTIVE" as a running hunt.
     */
    public String status = "ACTIVE";
    public List<Runner> runners = new ArrayList<>();
    public String originLabel = "";
    /** Dimension id the hunt is bound to. */
    public String dimension = "minecraft:overworld";

    /** Linked dispatch call id. */
    public String dispatchCallId = "";
    public long startedAt;
    public long lastHintAt;
    public long coolAt;
    public String endedReason = "";

    /**
     * True when uuid exactly matches a runner, compared case-sensitively; null entries are
     * skipped.
     */
    public boolean runner(String uuid) {
        for (Runner r : runners) if (r != null && r.uuid.equals(uuid)) return true;
        return false;
    }
}
