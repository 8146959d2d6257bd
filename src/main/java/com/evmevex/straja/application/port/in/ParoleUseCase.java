package com.evmevex.straja.application.port.in;

import com.evmevex.straja.application.port.out.PlayerGateway;

/** Application input port — prison / parole lifecycle. */
public interface ParoleUseCase {
    boolean file(PlayerGateway player, String kind, String detail);

    /**
     * The prisoner asks the online player named {@code advocateName} to advocate at their pending
     * hearing.
     */
    boolean advocate(PlayerGateway prisoner, String advocateName);

    /** One prerequisite row on the parole surface. */
    record Check(String key, boolean ok, String detail) {}

    /**
     * The parole-hearing surface for the player view.
     */
    record ParoleSurface(boolean prisoner, boolean eligible, String pendingId,
                         String pendingKind, String advocateStatus, boolean parolee,
                         String conditionalId, int bailAmount) {
    }
}
