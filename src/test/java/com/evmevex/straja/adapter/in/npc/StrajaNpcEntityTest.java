/*
 * Spawns a patrol NPC near a player who has just killed another, and checks over ten ticks that it
 * closes in by more than one block. It then switches the entity to a non-patrol role. After two
 * ticks to settle, it checks that navigation has finished and the X position no longer changes.
 */
package com.evmevex.straja.adapter.in.npc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evmevex.straja.TestServer;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class StrajaNpcEntityTest {

    @Test
    void aPatrolOfficerChasesAWantedKillerAndStopsWhenTakenOffDuty() {
        try (TestServer server = TestServer.start()) {
            ServerPlayer killer = server.join("Vasile");
            ServerPlayer victim = server.join("Ion");
            // The kill is what makes Vasile a target for the patrol role.
            server.host().kill(killer, victim);
            StrajaNpcEntity officer = server.host().spawnNpc("patrulier", "Gheorghe", 8.5, 64, 0.5);
            double before = officer.distanceTo(killer);

            server.tick(10);
            assertTrue(officer.distanceTo(killer) < before - 1, "the officer closes in");

            // Two ticks are allowed for the role change to take effect before the position is
            // sampled.
            officer.setRoleId("receptionist");
            server.tick(2);
            double at = officer.getX();
            server.tick(10);
            assertTrue(officer.getNavigation().isDone() && officer.getX() == at, "off duty, it stops");
        }
    }
}
