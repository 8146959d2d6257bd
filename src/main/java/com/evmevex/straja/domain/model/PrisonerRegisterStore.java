package com.evmevex.straja.domain.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** The prisoner register, keyed by detainee uuid. */
public class PrisonerRegisterStore {
    public Map<String, PrisonerRegisterRecord> prisoners = new LinkedHashMap<>();
    /** Epoch ms until which a player stays wanted under the old wanted list, keyed by uuid. */
    public Map<String, Long> legacyWantedUntil = new LinkedHashMap<>();

    /** The detainee's record, or null when none. */
    public PrisonerRegisterRecord prisoner(String uuid) {
        return uuid == null ? null : prisoners().get(uuid);
    }

    public Map<String, PrisonerRegisterRecord> prisoners() {
        if (prisoners == null) prisoners = new LinkedHashMap<>();
        return prisoners;
    }

    public Map<String, Long> legacyWantedUntil() {
        if (legacyWantedUntil == null) legacyWantedUntil = new LinkedHashMap<>();
        return legacyWantedUntil;
    }
}
