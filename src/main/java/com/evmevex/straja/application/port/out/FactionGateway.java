package com.evmevex.straja.application.port.out;

/** Cross-loader view/change of a player's team. */
public interface FactionGateway {
    /** The player's current team name. */
    String teamOf(PlayerGateway player);

    /** Move the player to {@code teamName}. */
    void joinTeam(PlayerGateway player, String teamName);

    /** Remove the player from their team. */
    void leaveTeam(PlayerGateway player);

    /** Whether a team by this name exists on the server. */
    boolean teamExists(String teamName);
}
