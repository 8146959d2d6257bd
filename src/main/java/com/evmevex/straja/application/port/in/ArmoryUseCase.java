package com.evmevex.straja.application.port.in;

import com.evmevex.straja.application.port.out.PlayerGateway;

import java.util.List;

/** The armory shops: regular and reserve offers. */
public interface ArmoryUseCase {

    /** A catalogue offer. */
    record Offer(String key, String itemId, int count, int cost, int minRank, boolean reserve) {
    }

    /**
     * Offers with reserve set are bought through buyReserve, and the rest through buy.
     */
    List<Offer> offers(PlayerGateway player);

    /** Buys a regular offer. */
    boolean buy(PlayerGateway player, String key);

    /** Buys a reserve offer. */
    boolean buyReserve(PlayerGateway player, String key);
}
