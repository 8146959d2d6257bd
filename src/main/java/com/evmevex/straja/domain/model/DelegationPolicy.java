package com.evmevex.straja.domain.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-action delegation configuration: the chosen {@link DelegationMode},
 * an optional timeout duration and the saved standing orders.
 */
public final class DelegationPolicy {
    /**
     * Nothing here checks DelegableAction.allows, so callers do that before choosing a mode.
     */
    public DelegationMode mode = DelegationMode.MANUAL;
    /** Timeout duration in millis; only meaningful for {@link DelegationMode#TIMEOUT}. */
    public long timeoutMillis;
    public String setByUuid = "";
    public String setByName = "";
    public long updatedAt;
    public List<StandingOrder> orders = new ArrayList<>();

    /**
     * Replaces a null list in place, so later reads of orders see the same list.
     */
    public List<StandingOrder> ensureOrders() {
        if (orders == null) orders = new ArrayList<>();
        return orders;
    }

    /** First active order matching the value, or null. */
    public StandingOrder firstMatching(String value, String subjectUuid) {
        // Orders are tried in list order, so an earlier matching order wins. Null and inactive
        // entries are skipped.
        for (StandingOrder order : ensureOrders()) {
            if (order == null || !order.active) continue;
            // An order authored by the subject is never applied to the subject.
            if (subjectUuid != null && subjectUuid.equals(order.authorUuid)) continue;
            if (order.matches(value)) return order;
        }
        return null;
    }

    public boolean hasActiveOrder() {
        for (StandingOrder order : ensureOrders()) {
            if (order != null && order.active) return true;
        }
        return false;
    }
}
