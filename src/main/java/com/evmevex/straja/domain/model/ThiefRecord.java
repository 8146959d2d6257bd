package com.evmevex.straja.domain.model;

/**
 * A player's theft debt; {@code owed} never goes below zero and {@code repBackup} is nullable.
 */
public record ThiefRecord(long owed, Integer repBackup, long flaggedAtMs) {
    public ThiefRecord {
        // A negative debt passed to the constructor becomes 0.
        if (owed < 0L) owed = 0L;
    }

    public ThiefRecord addOwed(long delta) {
        // A zero or negative delta leaves the record unchanged.
        if (delta <= 0L) return this;
        return new ThiefRecord(owed + delta, repBackup, flaggedAtMs);
    }

    public ThiefRecord reducedBy(long coins) {
        if (coins <= 0L) return this;
        // The result is floored at zero. For example, owed 5 reduced by 8 gives 0.
        return new ThiefRecord(Math.max(0L, owed - coins), repBackup, flaggedAtMs);
    }

    public ThiefRecord withRepBackup(Integer rep) {
        return new ThiefRecord(owed, rep, flaggedAtMs);
    }
}
