/*
 * Exercises the people services: commissioner selection, personnel authorization and duty, join
 * requests, delegation standing orders, the army and corruption. Each test starts a fresh test
 * server with an operator, Sef, and a plain player, Ion, and goes through the runtime and its NPC
 * role actions. Most tests first make Sef the commissioner, since authorizations, approvals and
 * delegation are checked against that role. Outcomes are checked through service reads and the
 * text each player received.
 */
package com.evmevex.straja.application.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evmevex.straja.TestServer;
import com.evmevex.straja.adapter.in.npc.NpcRoles;
import com.evmevex.straja.adapter.out.minecraft.MinecraftPlayerGateway;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.bootstrap.StrajaRuntime;
import com.evmevex.straja.domain.model.ArmyOperation;
import com.evmevex.straja.domain.model.CareerGrade;
import com.evmevex.straja.domain.model.JoinRequest;
import com.evmevex.straja.domain.model.JoinRequestStatus;
import com.evmevex.straja.example.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Personnel, join requests, commissioner, duty, army, delegation and corruption, through the runtime. */
class PeopleServicesTest {
    private final TestServer ts = TestServer.start();
    private final StrajaRuntime rt = StrajaRuntime.get();
    /**
     * Sef joins as a server operator; Ion does not, which the commissioner and setup checks depend
     * on.
     */
    private final ServerPlayer boss = ts.joinOp("Sef");
    private final ServerPlayer ion = ts.join("Ion");

    @AfterEach
    void stop() {
        ts.stop();
    }

    private PlayerGateway gw(ServerPlayer p) {
        return new MinecraftPlayerGateway(p.getServer(), p.getUUID());
    }

    private String id(ServerPlayer p) {
        return p.getUUID().toString();
    }

    /**
     * True if any message the player received so far contains the text; earlier messages count
     * too.
     */
    private boolean saw(ServerPlayer p, String text) {
        return p.receivedMessages().stream().anyMatch(m -> m.contains(text));
    }

    @Test
    void commissionerSelectedAndReported() throws Exception {
        // The operator picks himself; the choice is expected to land both in the queries and in
        // serverconfig/straja-server.toml under the world directory.
        rt.commissioner().select(gw(boss), gw(boss));
        assertTrue(rt.playerQueries().isCommissioner(gw(boss)));
        assertTrue(Files.readString(ts.worldDir().resolve("serverconfig/straja-server.toml")).contains(id(boss)));
        rt.commissioner().status(gw(boss));
        assertTrue(saw(boss, "uuid salvat în straja-server.toml"));
        // A non-operator selecting himself gets a message mentioning the operator and does not
        // become commissioner.
        rt.commissioner().select(gw(ion), gw(ion));
        assertTrue(saw(ion, "operator"));
        assertFalse(rt.playerQueries().isCommissioner(gw(ion)));
    }

    @Test
    void authorizedGuardGoesOnDuty() {
        rt.commissioner().select(gw(boss), gw(boss));
        // The last argument is the authorizing actor; Ion authorizing himself is refused with
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> rt.v2Personnel()
                .authorize(id(ion), "Ion", CareerGrade.AGENT, null, null, "", id(ion)));
        assertFalse(rt.playerQueries().startDuty(gw(ion)));
        rt.v2Personnel().authorize(id(ion), "Ion", CareerGrade.AGENT, null, null, "", id(boss));
        assertEquals("[Agent]", rt.playerQueries().rankPrefixFor(gw(ion)));
        assertTrue(rt.playerQueries().startDuty(gw(ion)));
        assertTrue(rt.playerQueries().isOnDutyGuard(gw(ion)));
        // A second start while already on duty returns false.
        assertFalse(rt.playerQueries().startDuty(gw(ion)));
        assertTrue(rt.playerQueries().stopDuty(gw(ion)));
        assertFalse(rt.playerQueries().isOnDutyGuard(gw(ion)));
    }

    @Test
    void joinRequestApprovedAndDeliveredOnce() {
        rt.commissioner().select(gw(boss), gw(boss));
        // An unknown job name is refused with IllegalArgumentException before any request exists.
        assertThrows(IllegalArgumentException.class, () -> rt.v2JoinRequests().submit(id(ion), "astronaut", ""));
        JoinRequest r = rt.v2JoinRequests().submit(id(ion), "miner", "vreau de lucru");
        assertThrows(IllegalStateException.class, () -> rt.v2JoinRequests().approve(id(ion), r.requestId, r.version));
        // Approval checks both the actor and the request version: a version one ahead of the
        // current one is refused.
        assertThrows(IllegalStateException.class, () -> rt.v2JoinRequests().approve(id(boss), r.requestId, r.version + 1));
        rt.v2JoinRequests().approve(id(boss), r.requestId, r.version);
        assertEquals(CareerGrade.ZILIER, rt.v2Personnel().find(id(ion)).careerGrade);
        int before = ion.receivedMessages().size();
        rt.v2JoinRequests().deliverOutcome(gw(ion));
        // Delivering twice adds one message only, so the outcome is marked delivered after the
        // first.
        rt.v2JoinRequests().deliverOutcome(gw(ion));
        assertEquals(before + 1, ion.receivedMessages().size());
        assertTrue(saw(ion, "aprobată"));
    }

    @Test
    void standingOrderDecidesJoinRequestOnTick() {
        rt.commissioner().select(gw(boss), gw(boss));
        // Ion is not the commissioner, so the mode change is refused with a message naming the
        // commissioner.
        rt.delegation().cycleMode(gw(ion), "JOIN_PETITION");
        assertTrue(saw(ion, "comisarul"));
        rt.delegation().issueOrder(gw(boss), "JOIN_PETITION", "*");
        assertTrue(saw(boss, "ordin permanent"));
        rt.delegation().cycleMode(gw(boss), "JOIN_PETITION");
        // After the mode cycle, cycling the timeout is expected to report 48h.
        rt.delegation().cycleTimeout(gw(boss), "JOIN_PETITION");
        assertTrue(saw(boss, "48h"));
        rt.delegation().issueOrder(gw(boss), "JOIN_PETITION", "MINER");
        JoinRequest r = rt.v2JoinRequests().submit(id(ion), "miner", "");
        // The standing order for MINER decides the request on a server tick, with no one approving
        // it.
        ts.tick(20);
        assertEquals(JoinRequestStatus.APPROVED, rt.v2JoinRequests().find(r.requestId).status);
        assertTrue(saw(ion, "Zilier"));
    }

    @Test
    void theDelegationLedgerIsTheCommissionersTile() {
        rt.commissioner().select(gw(boss), gw(boss));
        rt.delegation().cycleMode(gw(boss), "JOIN_PETITION");
        rt.delegation().issueOrder(gw(boss), "JOIN_PETITION", "MINER");
        JoinRequest r = rt.v2JoinRequests().submit(id(ion), "miner", "");
        ts.tick(20);
        // The ledger action is expected among the secretary's content actions for the commissioner
        // once an order has decided a request.
        assertTrue(NpcRoles.orderedSurfaceFor("secretary", boss, boss.serverLevel()).contentActions().stream()
                .anyMatch(a -> a.actionId().equals("delegation-ledger")));
        NpcRoles.performAction("delegation-ledger", boss, boss.serverLevel());
        // Each ledger line shows the kind, the request id, the status and who decided it.
        assertTrue(saw(boss, "Cereri de muncă · " + r.requestId + " — APPROVED (de Sef)"));
        NpcRoles.performAction("delegation-ledger", ion, ion.serverLevel());
        assertTrue(saw(ion, "Doar comisarul configurează delegarea."));
    }

    @Test
    void aReviewedJoinRequestIsToldToTheOnlineApplicantAtOnce() {
        rt.commissioner().select(gw(boss), gw(boss));
        JoinRequest r = rt.v2JoinRequests().submit(id(ion), "miner", "");
        // The first word of the text selects rejection and the rest, nu acum, is the reason shown
        // to Ion, who is online and told at once.
        NpcRoles.performAction("join-review:" + r.requestId, "resping nu acum", boss, boss.serverLevel());
        assertTrue(saw(ion, "a fost respinsă: nu acum"));
    }

    @Test
    void armyOperationRunsToItsResult() throws Exception {
        rt.commissioner().select(gw(boss), gw(boss));
        // Enlisting needs personnel authorization, so Ion is refused first.
        assertThrows(IllegalStateException.class, () -> rt.army().enlist(id(ion)));
        rt.v2Personnel().authorize(id(ion), "Ion", CareerGrade.LOCOTENENT, null, null, "", id(boss));
        String unit = rt.army().enlist(id(ion)).unitId;
        rt.army().schedule(id(ion), unit, ArmyOperation.Kind.PATRULA, 0, 30_000);
        // A second identical schedule for the same unit is refused.
        assertThrows(IllegalStateException.class, () -> rt.army().schedule(id(ion), unit, ArmyOperation.Kind.PATRULA, 0, 30_000));
        rt.army().signup(id(ion));
        ts.tick(20);
        String op = rt.army().report(id(ion)).operationId;
        // The first server is stopped so its saved army.json can be edited before a second host
        // loads the same world.
        ts.stop();
        Path army = ts.worldDir().resolve("data/straja/army.json");
        // Every scheduledEnd value becomes 1, so the operation is past its end when the new host
        // loads it.
        Files.writeString(army, Files.readString(army).replaceAll("\"scheduledEnd\": \\d+", "\"scheduledEnd\": 1"));
        ExampleHost host = ExampleHost.start(ts.worldDir());
        try {
            host.tick(20);
            // The runtime is fetched again because the new host has started its own.
            ArmyOperation done = StrajaRuntime.get().army().findOperation(op);
            assertEquals(ArmyOperation.Status.COMPLETED, done.status);
            // A completed patrol is expected to award exactly the reward blocks of its kind.
            assertEquals(ArmyOperation.Kind.PATRULA.rewardBlocks, done.awardedBlocks);
        } finally {
            host.stop();
        }
    }

    @Test
    void witnessedBribeMarksGuardAndDenuntCoolsDown() {
        // A witnessed 50-block bribe from Ion to Sef is expected to raise a warrant against Ion in
        // the audit log.
        rt.corruption().recordBribe(gw(ion), gw(boss), 50, true);
        assertTrue(rt.context().audit().entries().stream()
                .anyMatch(e -> e.details.startsWith("kind=warrant") && id(ion).equals(e.targetUuid)));
        assertTrue(rt.corruption().denunt(gw(boss), "Ion"));
        // A second denunciation of the same person right away is refused with a cooldown message.
        assertFalse(rt.corruption().denunt(gw(boss), "Ion"));
        assertTrue(saw(boss, "denunțat recent"));
        // Sef denouncing himself is also refused.
        assertFalse(rt.corruption().denunt(gw(boss), "Sef"));
    }
}
