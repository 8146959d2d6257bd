package com.evmevex.straja.application.port.in;

import com.evmevex.straja.application.port.out.PlayerGateway;

/** Mobilization, the emergency program and urgency delivery. */
public interface EmergencyUseCase {

    /** General alert — open mobilization. */
    void alert(PlayerGateway player, String message);

    /** Ends a mobilization. */
    void clearUrgency(PlayerGateway player);

    /** Declares an emergency program. */
    void start(PlayerGateway player, Double hours, Integer floorOverride, String note);

    /** Ends the active emergency program. */
    void end(PlayerGateway player);

    /**
     * Returns nothing, so any status report reaches the viewer through the given gateway.
     */
    void status(PlayerGateway player);

    /** Delivers pending urgency to the player. */
    void deliverUrgency(PlayerGateway player);
}
