/*
 * Holds mobilisation orders keyed by string in insertion order, plus a schema number and a
 * revision counter.
 */
package com.evmevex.straja.domain.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** Schema-versioned durable mobilisation orders. */
public class MobilizationStore {
    public static final int CURRENT_SCHEMA_VERSION = 1;
    public int schemaVersion = CURRENT_SCHEMA_VERSION;
    public long storeRevision;
    public Map<String, MobilizationOrder> orders = new LinkedHashMap<>();
}
