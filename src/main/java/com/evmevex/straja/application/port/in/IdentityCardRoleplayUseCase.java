package com.evmevex.straja.application.port.in;

import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.ForgeryTier;

/** Application input port — identity-card custody lifecycle. */
public interface IdentityCardRoleplayUseCase {
    boolean request(PlayerGateway player);

    boolean issue(PlayerGateway actor, PlayerGateway target);

    /** Forge a card for the target on the actor's behalf. */
    boolean forge(PlayerGateway actor, PlayerGateway target);

    /** Forge at a given forgery tier; defaults to the two-argument forge above. */
    default boolean forge(PlayerGateway actor, PlayerGateway target, ForgeryTier tier) {
        return forge(actor, target);
    }

    void read(PlayerGateway viewer, String cardId);

    /** Item-aware reading — defaults to a plain {@link #read(PlayerGateway, String)}. */
    default void read(PlayerGateway viewer, String cardId,
            String itemHolderUuid, String itemAuthenticity) {
        // Without an override the holder UUID and authenticity are ignored and the card reads as a
        // plain lookup by id.
        read(viewer, cardId);
    }

    void list(PlayerGateway player);

    boolean revoke(PlayerGateway actor, String cardId, String reason);
}
