package com.evmevex.straja.domain.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** Players held on a chain. */
public class CustodyStore {
    /** Holder uuid keyed by the bound player's uuid. */
    public Map<String, String> bound = new LinkedHashMap<>();
}
