package com.evmevex.straja.domain.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** Every promotion application, keyed by application id; read and written whole. */
public class PromotionStore {
    public Map<String, PromotionApplication> applications = new LinkedHashMap<>();

    /** Swaps a null map for an empty one and returns the live map. */
    public Map<String, PromotionApplication> ensureApplications() {
        if (applications == null) applications = new LinkedHashMap<>();
        return applications;
    }
}
