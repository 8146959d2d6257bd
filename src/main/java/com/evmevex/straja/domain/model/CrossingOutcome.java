/*
 * DENY and ARREST share names with CheckpointMode, which has no PASS or WARN.
 */
package com.evmevex.straja.domain.model;

public enum CrossingOutcome { PASS, DENY, WARN, ARREST }
