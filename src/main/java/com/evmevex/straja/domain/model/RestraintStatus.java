/*
 * What holds a player, if anything: nothing, rope or cuffs.
 */
package com.evmevex.straja.domain.model;

public enum RestraintStatus {
    NONE,
    ROPE_BOUND,
    CUFFED
}
