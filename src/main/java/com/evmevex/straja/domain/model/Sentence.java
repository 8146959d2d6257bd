package com.evmevex.straja.domain.model;

/** One prison sentence. Active while its status is ACTIVE or WAITING_CELL (no free cell yet). */
public class Sentence {
    public static final String ACTIVE = "ACTIVE";
    public static final String WAITING_CELL = "WAITING_CELL";

    public String id = "";
    public String targetUuid = "";
    public String targetName = "";
    /** Blank while no cell is assigned. */
    public String cellId = "";
    /** ACTIVE, WAITING_CELL, or an end state such as RELEASED. */
    public String status = ACTIVE;
    public String reason = "";
    public int sentenceDays;
    /** Active (online, in custody) time still to serve. */
    public long remainingActiveMs;
    public long startedAt;

    public boolean isActive() {
        return ACTIVE.equals(status) || WAITING_CELL.equals(status);
    }
}
