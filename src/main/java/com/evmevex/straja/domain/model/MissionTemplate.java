/*
 * Mutable mission pattern settings; the defaults are rank 1, one hour, risk 1, one paid
 * participant and a 60-minute deadline.
 */
package com.evmevex.straja.domain.model;

/** Automatic mission pattern. */
public class MissionTemplate {
    public String id = "";
    public String name = "";
    public int minRank = 1;
    public double estimatedHours = 1;
    public double risk = 1;
    public int maxPaidParticipants = 1;
    public int deadlineMinutes = 60;
    public String objective = "";
    public boolean supersedesPatrol;
    public boolean enabled = true;
    public long createdAt;
    public long updatedAt;
}
