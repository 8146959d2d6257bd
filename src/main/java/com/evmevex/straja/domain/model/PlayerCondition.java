/*
 * A player's physical state, from alive through downed, restrained or dead.
 */
package com.evmevex.straja.domain.model;

public enum PlayerCondition {
    ALIVE,
    DOWNED,
    RESUSCITATING,
    UNCONSCIOUS_CUSTODY,
    CONSCIOUS_RESTRAINED,
    DEAD
}
