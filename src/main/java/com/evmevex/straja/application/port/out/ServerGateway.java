package com.evmevex.straja.application.port.out;

import java.util.List;

/** The running server as the services see it. */
public interface ServerGateway {
    /** Every player online now; never null entries. */
    List<PlayerGateway> onlinePlayers();

    /** The online player with this uuid (string form), or null. */
    PlayerGateway findPlayer(String uuid);
}
