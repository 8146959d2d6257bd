package com.evmevex.straja.application.port.in;

import com.evmevex.straja.domain.model.NpcBinding;
import com.evmevex.straja.domain.model.NpcContentId;
import com.evmevex.straja.domain.model.NpcSurfaceSnapshot;

import java.util.UUID;

public interface NpcSurfaceActionTokenIssuer {
    String issueToken(UUID playerId, NpcBinding binding, NpcContentId actionId);

    /**
     * Issues a token for the given surface snapshot; by default the snapshot is ignored.
     */
    default String issueToken(UUID playerId, NpcBinding binding, NpcContentId actionId,
                              NpcSurfaceSnapshot surface) {
        // The snapshot is dropped here, so the token depends only on player, binding and action.
        return issueToken(playerId, binding, actionId);
    }
}
