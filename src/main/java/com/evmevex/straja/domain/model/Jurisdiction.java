package com.evmevex.straja.domain.model;

/** Jurisdiction identified by id, with a display name. */
public class Jurisdiction {
    public String id = "";
    public String displayName = "";

    public Jurisdiction() {}

    /**
     * Stores both values as given, including null.
     */
    public Jurisdiction(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }
}
