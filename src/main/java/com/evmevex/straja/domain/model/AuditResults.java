/*
 * Holds upper-case result strings as constants, apart from the lower-case action strings in
 * AuditActions, with a private constructor so that no instance is ever made. Each value equals its
 * field name.
 */
package com.evmevex.straja.domain.model;

/** Canonical audit result identifiers for supported Straja behavior. */
public final class AuditResults {
    public static final String SUCCESS = "SUCCESS";
    public static final String REFUSED = "REFUSED";
    public static final String PENDING = "PENDING";
    public static final String CONFLICT = "CONFLICT";
    public static final String APPROVED = "APPROVED";
    public static final String REJECTED = "REJECTED";
    public static final String OK = "OK";
    /**
     * FAILED and FAIL are different strings, and so are SUCCESS and OK, so an equals check against
     * one never matches the other.
     */
    public static final String FAILED = "FAILED";
    public static final String FAIL = "FAIL";
    public static final String STARTED = "STARTED";
    public static final String ARRESTED = "ARRESTED";
    public static final String RESET = "RESET";
    public static final String REFUNDED = "REFUNDED";
    public static final String ARREST = "ARREST";
    public static final String CREATED = "CREATED";
    /**
     * DENY and ARREST equal the name() of the DENY and ARREST constants in CheckpointMode and
     * CrossingOutcome.
     */
    public static final String DENY = "DENY";
    public static final String DUPLICATED = "DUPLICATED";
    public static final String FLAGGED = "FLAGGED";
    public static final String OVERRIDDEN = "OVERRIDDEN";
    public static final String PARTIAL = "PARTIAL";
    public static final String POLICY = "POLICY";
    public static final String UPDATED = "UPDATED";
    public static final String PERSIST_FAILED = "PERSIST_FAILED";
    public static final String SUCCESS_PENDING_DELIVERY = "SUCCESS_PENDING_DELIVERY";
    public static final String WANTED = "WANTED";
    public static final String ACCEPTED = "ACCEPTED";
    public static final String DISMISSED = "DISMISSED";

    private AuditResults() {
    }
}
