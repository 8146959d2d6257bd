package com.evmevex.straja.application.port.in;

import com.evmevex.straja.application.port.out.PlayerGateway;

import java.util.List;

/** Player-side audience requests and their reviews. */
public interface AudienceUseCase {

    /** What a viewer can see in the audience menu. */
    record AvailableAction(Action action, String requestId) {}

    /** The audience menu's per-viewer action list. */
    List<AvailableAction> availableActions(PlayerGateway player);

    /** A player submits a request of the given type. */
    boolean request(PlayerGateway player, String type);

    /** A player checks their pending request. */
    void status(PlayerGateway player);

    /** A viewer inspects the pending-review index. */
    void listForReview(PlayerGateway player);

    /** A viewer approves or denies a pending request. */
    boolean resolve(PlayerGateway player, String requestId, String decision, String reason);

    /** Delivers queued audience outcomes to the player. */
    void deliverOutcome(PlayerGateway player);

    /** Actions the audience menu can offer. */
    enum Action {REQUEST, STATUS, REVIEW_LIST, REVIEW}
}
