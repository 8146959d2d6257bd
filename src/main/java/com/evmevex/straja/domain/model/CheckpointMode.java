/*
 * The name() values equal the strings AuditResults.DENY and AuditResults.ARREST.
 */
package com.evmevex.straja.domain.model;

public enum CheckpointMode { DENY, ARREST }
