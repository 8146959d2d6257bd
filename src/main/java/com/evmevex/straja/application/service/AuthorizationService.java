package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.AuthorizationContext;

import java.util.UUID;

/**
 * Decides whether an actor may perform a staff action. Personnel decisions
 * ({@code AUTHORIZE_PERSONNEL}, the one action asked about) belong to the commissioner; with
 * independent approval required, nobody decides on their own behalf.
 */
public final class AuthorizationService {
    private final StrajaContext ctx;
    private final PlayerService players;

    public AuthorizationService(StrajaContext ctx, PlayerService players) {
        this.ctx = ctx;
        this.players = players;
    }

    public boolean allowed(AuthorizationContext context) {
        if (context == null || context.actorUuid.isBlank()) return false;
        if (context.requiresIndependentApproval
                && (context.actorUuid.equalsIgnoreCase(context.subjectUuid)
                || context.actorUuid.equalsIgnoreCase(context.beneficiaryUuid))) {
            return false;
        }
        UUID actor;
        try {
            actor = UUID.fromString(context.actorUuid);
        } catch (IllegalArgumentException notUuid) {
            return false;
        }
        PlayerGateway online = ctx.server().findPlayer(context.actorUuid);
        return players.isCommissioner(online == null ? null : online.name(), actor);
    }
}
