/*
 * Input port answering wanted and escort status checks and whether a guard's damage or targeting
 * should be blocked.
 */
package com.evmevex.straja.application.port.in;

import com.evmevex.straja.application.port.out.PlayerGateway;

import java.util.UUID;

public interface WantedRoleplayUseCase {
    boolean isWanted(UUID playerId);
    boolean isUnderEscort(PlayerGateway player);
    boolean guardDamageBlocked(UUID guardId, String damageSource, PlayerGateway target);
    boolean unarmedGuardTargetBlocked(UUID guardId);
}
