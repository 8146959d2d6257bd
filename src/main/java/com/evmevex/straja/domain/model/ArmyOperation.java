/*
 * Holds one operation's mutable state as public fields: a kind, a lifecycle status, start and end
 * times, and insertion-ordered sets of signups and participants. The ensure methods give callers a
 * usable set even when a field has been set to null.
 */
package com.evmevex.straja.domain.model;

import java.util.LinkedHashSet;
import java.util.Set;

public class ArmyOperation {

    public enum Kind {
        INSTRUCTIE(2, "Instrucție"),
        PATRULA(3, "Patrulare"),
        EXERCITIU(4, "Exercițiu");

        public final int rewardBlocks;
        public final String label;

        Kind(int rewardBlocks, String label) {
            this.rewardBlocks = rewardBlocks;
            this.label = label;
        }

        /**
         * Compares constant names ignoring case and surrounding whitespace. A null argument is
         * treated as empty, so null and unknown names both return null; for example, " patrula "
         * gives PATRULA.
         */
        public static Kind byName(String v) {
            for (Kind k : values()) {
                if (k.name().equalsIgnoreCase(v == null ? "" : v.trim())) {
                    return k;
                }
            }
            return null;
        }
    }

    public enum Status {
        SCHEDULED,
        ACTIVE,
        COMPLETED,
        FAILED,
        CANCELLED
    }

    public String operationId = "";
    public String unitId = "";
    public Kind kind = Kind.INSTRUCTIE;
    public Status status = Status.SCHEDULED;
    public long scheduledStart;
    public long scheduledEnd;
    public String scheduledBy = "";
    public Set<String> signups = new LinkedHashSet<>();
    public Set<String> participants = new LinkedHashSet<>();
    public int awardedBlocks;
    public String resultNote = "";
    public long createdAt;
    public long completedAt;
    public long version;

    /**
     * Replaces a null set with an empty one and returns the field itself rather than a copy, so
     * additions land on this operation.
     */
    public Set<String> ensureSignups() {
        if (signups == null) signups = new LinkedHashSet<>();
        return signups;
    }

    public Set<String> ensureParticipants() {
        if (participants == null) participants = new LinkedHashSet<>();
        return participants;
    }
}
