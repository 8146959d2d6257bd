package com.evmevex.straja.domain.model;

/** A fine issued to a player. */
public class Fine {
    /** An appeal against the fine. */
    public static class Appeal {
        public String status = "PENDING";
        public long filedAt;
    }

    public String id = "";
    /**
     * ISSUED, ESCALATED, DELIVERY_FAILED, GRACE_AFTER_SENTENCE, ARREST_PENDING, PAYMENT_REVIEW
     * and APPEAL_PENDING are outstanding; other values are closed.
     */
    public String status = "ISSUED";
    public String targetUuid = "";
    public String law = "";
    public int amount;
    /** Null when the fine was never appealed. */
    public Appeal appeal;
}
