package com.evmevex.straja.application.port.in;

import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.DelegableAction;
import com.evmevex.straja.domain.model.DelegationMode;

import java.util.List;

/**
 * The viewer-facing surface of standing-order delegation: the digest and
 * menu, the in-menu mutations and the timeout tick.
 */
public interface DelegationUseCase {

    /** One reviewable item on the digest. */
    record DigestEntry(DelegableAction action, String requestId, String subjectName, String summary,
            String reviewActionId, long submittedAt) {
    }

    /** One policy row — action plus mode, timeout and its orders. */
    record PolicyView(DelegableAction action, DelegationMode mode, long timeoutMillis, List<OrderView> orders) {
    }

    /**
     * One standing order under a policy. The orderId is what revokeOrder takes, and active marks
     * whether the order is in force.
     */
    record OrderView(String orderId, String authorName, String filter, boolean active) {
    }

    /** One issuable filter option for an action. */
    record OrderOption(String action, String filter, String label) {
    }

    /** Everything the console's delegation window needs. */
    record SurfaceView(List<DigestEntry> digest, List<PolicyView> policies, List<OrderOption> orderOptions) {

        /**
         * List.of gives immutable lists, so callers cannot add to this view, and it renders as a
         * window with no rows.
         */
        public static SurfaceView empty() {
            return new SurfaceView(List.of(), List.of(), List.of());
        }
    }

    /** Digest entries, policies with orders and the order options. */
    SurfaceView surface(PlayerGateway player);

    /** Cycles one action's mode. */
    void cycleMode(PlayerGateway player, String actionId);

    /** Cycles one action's timeout. */
    void cycleTimeout(PlayerGateway player, String actionId);

    /** Issues a standing order for an action and filter. */
    void issueOrder(PlayerGateway player, String actionId, String filter);

    /**
     * Identifies the order by the orderId shown in OrderView.
     */
    void revokeOrder(PlayerGateway player, String orderId);

    /** The per-tick timeout sweep. */
    void tick();
}
