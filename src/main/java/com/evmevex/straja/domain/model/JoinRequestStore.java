/*
 * Holds join requests keyed by string in insertion order, plus a schema number and a revision
 * counter; ensureRequests restores a null map before returning it.
 */
package com.evmevex.straja.domain.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** Schema-versioned join request store. */
public class JoinRequestStore {
    public static final int CURRENT_SCHEMA_VERSION = 1;
    public int schemaVersion = CURRENT_SCHEMA_VERSION;
    public long storeRevision;
    public Map<String, JoinRequest> requests = new LinkedHashMap<>();

    public Map<String, JoinRequest> ensureRequests() {
        if (requests == null) requests = new LinkedHashMap<>();
        return requests;
    }
}
