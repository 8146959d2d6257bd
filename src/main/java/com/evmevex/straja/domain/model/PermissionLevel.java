package com.evmevex.straja.domain.model;

/** What a player may order, lowest first; declaration order is the ordering. */
public enum PermissionLevel {
    NONE,
    GUARD,
    LIEUTENANT,
    COMMISSIONER;

    public boolean atLeast(PermissionLevel other) {
        return compareTo(other) >= 0;
    }
}
