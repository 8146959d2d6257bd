package com.evmevex.straja.domain.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** Labour camps keyed by camp id. Camps are world data written by hand into the store file. */
public class LaborCampStore {
    public Map<String, LaborCampRecord> camps = new LinkedHashMap<>();

    /**
     * The camps, with a missing map replaced, null entries dropped, blank ids taken from the key
     * and null names and dimensions restored to defaults.
     */
    public Map<String, LaborCampRecord> camps() {
        if (camps == null) camps = new LinkedHashMap<>();
        camps.values().removeIf(c -> c == null);
        camps.forEach((key, c) -> {
            if (c.id == null || c.id.isBlank()) c.id = key;
            if (c.name == null) c.name = "";
            if (c.dimension == null) c.dimension = "minecraft:overworld";
        });
        return camps;
    }
}
