package com.evmevex.straja.application.service;

import com.evmevex.straja.application.port.out.PlayerGateway;

/** How a player's standing weighs in a kill: restraint and lawful force. */
public final class ReputationService {
    private final PlayerService players;
    private final CustodyService custody;
    private final WantedService wanted;

    public ReputationService(PlayerService players, CustodyService custody, WantedService wanted) {
        this.players = players;
        this.custody = custody;
        this.wanted = wanted;
    }

    /** Held in cuffs. */
    public boolean isRestrained(PlayerGateway player) {
        return player != null && custody.isCuffed(player);
    }

    /** An on-duty guard killing a wanted player who is not restrained. */
    public boolean isLawfulForceKill(PlayerGateway killer, PlayerGateway victim) {
        return killer != null && victim != null && players.isOnDutyGuard(killer)
                && wanted.isWanted(victim.uuid()) && !isRestrained(victim);
    }
}
