package com.evmevex.straja.domain.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** Identity card store with the next card number counter. */
public class IdentityCardStore {
    public int nextCardNumber = 1;
    public Map<String, IdentityCard> cards = new LinkedHashMap<>();

    /**
     * Replaces a null map with an empty insertion-ordered one, so callers can always add cards.
     */
    public Map<String, IdentityCard> ensureCards() {
        if (cards == null) cards = new LinkedHashMap<>();
        return cards;
    }
}
