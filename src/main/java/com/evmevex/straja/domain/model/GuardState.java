package com.evmevex.straja.domain.model;

/** One player's guard standing, persisted per uuid. A new instance is a civilian off duty. */
public class GuardState {
    /** A {@link Rank} level; 0 means not a guard. */
    public int rank;
    /** On duty at the secretary's desk. */
    public boolean duty;
    /** Epoch ms until which the player holds a dispatch response credit; null for none. */
    public Long responseCreditUntil;
}
