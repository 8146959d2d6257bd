/*
 * Lists four states an artifact can be in.
 */
package com.evmevex.straja.domain.model;

public enum ArtifactStatus {
    PENDING,
    ACTIVE,
    REVOKED,
    FORGED
}
