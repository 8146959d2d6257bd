/*
 * Pure arithmetic for mission escrow amounts.
 */
package com.evmevex.straja.domain.model;

/** Pure escrow budget formula: ceil(hourly wage × hours × risk) per paid participant. */
public final class MissionBudget {
    private MissionBudget() {
    }

    public static int perParticipant(int hourlyWageBronze, double estimatedHours, double risk) {
        if (hourlyWageBronze <= 0 || estimatedHours <= 0 || risk <= 0) return 0;
        // Rounds up, e.g. wage 10, 1.5 hours and risk 1.25 give 18.75, which becomes 19; any
        // non-positive input gives 0.
        return (int) Math.ceil(hourlyWageBronze * estimatedHours * risk);
    }

    public static int teamBudget(int perParticipant, int maxPaidParticipants) {
        // A negative participant count is treated as zero.
        return perParticipant * Math.max(0, maxPaidParticipants);
    }
}
