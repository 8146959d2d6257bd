package com.evmevex.straja.domain.model;

/**
 * How a decision family is currently handled.
 *
 * <ul>
 * <li>{@link #MANUAL} — the authority resolves each case by hand.</li>
 * <li>{@link #STANDING_ORDER} — saved match rules resolve matching cases.</li>
 * <li>{@link #TIMEOUT} — undecided cases take a default outcome
 *     after a configured duration.</li>
 * <li>{@link #DIGEST} — pending work is gathered into a digest.</li>
 * </ul>
 */
public enum DelegationMode {
    /**
     * DelegatedDecision.mode keeps these names as strings, so renaming a constant leaves earlier
     * records unmatched.
     */
    MANUAL,
    STANDING_ORDER,
    TIMEOUT,
    DIGEST
}
