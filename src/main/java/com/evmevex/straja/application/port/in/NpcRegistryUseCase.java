/*
 * Input port to look up an NPC's registration by id and to adopt an NPC for a player.
 */
package com.evmevex.straja.application.port.in;

public interface NpcRegistryUseCase {
    Registration registration(String npcId);
    void adopt(String npcId, String playerUuid);

    record Registration(String role, String skin, String displayName, String stationId, String expertise) {
        Registration(String role, String skin, String displayName, String stationId) {
            // The four-field form leaves expertise empty.
            this(role, skin, displayName, stationId, "");
        }
    }
}
