package com.evmevex.straja.domain.model;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * Decision families that can be delegated, each with a display name,
 * whether standing orders are allowed and the outcome applied on timeout.
 */
public enum DelegableAction {
    /**
     * The boolean gates STANDING_ORDER. The last argument is the timeout outcome, and null there
     * removes TIMEOUT from the allowed modes.
     */
    JOIN_PETITION("Cereri de muncă", true, "APPROVED"),
    PROMOTION_PETITION("Cereri de avansare", true, "APPROVED"),
    AUDIENCE_REQUEST("Cereri de audiență", false, "DISMISSED"),
    REPORT_REVIEW("Rapoarte de activitate", true, "ACCEPTED"),
    COMPLAINT_REVIEW("Dosare de plângere", false, null),
    FINE_APPEAL("Apeluri de amendă", false, null),
    PAROLE_HEARING("Ședințe de eliberare", true, null);

    private final String displayName;
    private final boolean standingOrders;
    /** Default outcome when the pending decision times out; null = no timeout. */
    private final String timeoutOutcome;

    DelegableAction(String displayName, boolean standingOrders, String timeoutOutcome) {
        this.displayName = displayName;
        this.standingOrders = standingOrders;
        this.timeoutOutcome = timeoutOutcome;
    }

    public String displayName() { return displayName; }

    public boolean allowsStandingOrders() { return standingOrders; }

    public String timeoutOutcome() { return timeoutOutcome; }

    /** Whether this family allows the given mode at all. */
    public boolean allows(DelegationMode mode) {
        // A null mode is never allowed. The switch covers every DelegationMode, so adding a mode
        // will not compile until it is handled here.
        if (mode == null) return false;
        return switch (mode) {
            case MANUAL, DIGEST -> true;
            case STANDING_ORDER -> standingOrders;
            case TIMEOUT -> timeoutOutcome != null;
        };
    }

    /** The allowed modes. */
    public Set<DelegationMode> allowedModes() {
        // Must agree with allows(): MANUAL and DIGEST always, the other two by the same flags.
        // Each call returns a new mutable EnumSet.
        EnumSet<DelegationMode> allowed = EnumSet.of(
                DelegationMode.MANUAL, DelegationMode.DIGEST);
        if (standingOrders) allowed.add(DelegationMode.STANDING_ORDER);
        if (timeoutOutcome != null) allowed.add(DelegationMode.TIMEOUT);
        return allowed;
    }

    /**
     * Case-insensitive and ignores surrounding whitespace, e.g. " report_review " gives
     * REPORT_REVIEW. Null or unknown names give null instead of throwing.
     */
    public static DelegableAction of(String name) {
        if (name == null) return null;
        try {
            return DelegableAction.valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
