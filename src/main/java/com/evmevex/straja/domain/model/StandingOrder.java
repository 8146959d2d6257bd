package com.evmevex.straja.domain.model;

public final class StandingOrder {
    public String orderId = "";
    public String authorUuid = "";
    public String authorName = "";
    /**
     * {@code "*"} potrivește orice valoare; altfel se compară fără a ține cont de majuscule.
     */
    public String filter = "*";
    public long createdAt;
    public boolean active = true;

    /**
     * An inactive order matches nothing, even with "*".
     */
    public boolean matches(String value) {
        if (!active) return false;
        if ("*".equals(filter)) return true;
        // A null value compares as the empty string, and only the value is trimmed, not the
        // filter.
        return filter.equalsIgnoreCase(value == null ? "" : value.trim());
    }
}
