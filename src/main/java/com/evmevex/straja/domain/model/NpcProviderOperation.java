package com.evmevex.straja.domain.model;

/** Classes of provider mutation. */
public enum NpcProviderOperation {
    /**
     * Mutation kinds only; read operations are not represented.
     */
    BIND,
    UNBIND,
    PUBLISH
}
