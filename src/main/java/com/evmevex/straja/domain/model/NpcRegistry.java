package com.evmevex.straja.domain.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** Registered NPCs keyed by NPC id. */
public class NpcRegistry {
    /** One registered NPC. */
    public static class Record {
        public String role;
    }

    public Map<String, Record> npcs = new LinkedHashMap<>();
}
