/*
 * All four operations take the acting player and return void, so callers get no value back.
 */
package com.evmevex.straja.application.port.in;

import com.evmevex.straja.application.port.out.PlayerGateway;

/** Application input port — operator policy override store. */
public interface PolicyConfigUseCase {
    void list(PlayerGateway actor);

    void get(PlayerGateway actor, String key);

    /**
     * The value is passed as a raw string.
     */
    void set(PlayerGateway actor, String key, String value);

    void reset(PlayerGateway actor, String key);
}
