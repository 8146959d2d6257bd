/*
 * Drives NPC role surfaces and the action router on a fresh test server for each test. Players
 * join and their state is set through the runtime's ports. The tests then read the ordered action
 * ids a role offers, or call performAction and look at the player's last chat line or the stored
 * records. Together they cover the FAQ catalog, the secretary's duty actions, form actions that
 * need a reason, and the publishing and claiming of a trade offer.
 */
package com.evmevex.straja.adapter.in.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evmevex.straja.TestServer;
import com.evmevex.straja.adapter.out.minecraft.MinecraftPlayerGateway;
import com.evmevex.straja.adapter.out.npc.content.NpcContentCatalogLoader;
import com.evmevex.straja.bootstrap.StrajaRuntime;
import com.evmevex.straja.domain.model.GuardState;
import com.evmevex.straja.domain.model.Mission;
import com.evmevex.straja.domain.model.MissionStatus;
import com.evmevex.straja.domain.model.NpcContentProfile;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NpcRolesTest {

    private TestServer server;
    private StrajaRuntime runtime;

    /**
     * The runtime singleton is fetched after the server starts, so each test sees the runtime
     * built for its own server.
     */
    @BeforeEach
    void start() {
        server = TestServer.start();
        runtime = StrajaRuntime.get();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Lists only the content actions of the role's ordered surface, as the action ids the router
     * accepts.
     */
    private static List<String> ids(String roleId, ServerPlayer player) {
        return NpcRoles.orderedSurfaceFor(roleId, player, player.serverLevel()).contentActions().stream()
                .map(NpcPlayerSurface.ChatAction::actionId).toList();
    }

    /**
     * Throws if the player has received nothing, so call it only after an action that answers in
     * chat.
     */
    private static String last(ServerPlayer player) {
        List<String> messages = player.receivedMessages();
        return messages.get(messages.size() - 1);
    }

    @Test
    void catalogLoadsAllEightProfilesAndAnswersFaq() {
        // Comparing two lists checks the order of the loaded profiles as well as the ids.
        assertEquals(NpcContentCatalogLoader.BUNDLED_PROFILES,
                runtime.content().profiles().stream().map(NpcContentProfile::id).toList());
        ServerPlayer ion = server.join("Ion");
        assertTrue(ids("recruiter", ion).contains("faq:root_recruiter"));

        NpcFaqSurface.Context context = NpcRoles.faqContextFor(ion, ion.serverLevel());
        // Opens the jailer's menu on the "detentie" topic; its first action is the answer for the
        // "munca" question.
        NpcPlayerSurface.RoleSurface menu = NpcFaqSurface.menu("jailer", context, "detentie");
        String answerId = menu.actions().get(0).actionId();
        assertEquals("faq:answer_detentie_munca_jailer", answerId);
        // parseTarget takes the id without its "faq:" prefix, so the prefix is cut off first.
        NpcFaqSurface.Target target = NpcFaqSurface.parseTarget(answerId.substring("faq:".length())).orElseThrow();
        assertTrue(NpcFaqSurface.targetAvailable(target, context));
        String answer = NpcFaqSurface.answer("jailer", "detentie", "munca", context);
        assertTrue(answer.startsWith("Muncește"));

        // Routing the same id must put the answer text from NpcFaqSurface.answer into chat.
        NpcRoles.performAction(answerId, ion, ion.serverLevel());
        assertTrue(last(ion).contains(answer));
        // An answer id that names a question the topic lacks gets a notice back instead of an
        // answer.
        NpcRoles.performAction("faq:answer_detentie_nimic_jailer", ion, ion.serverLevel());
        assertTrue(last(ion).contains("Întrebarea nu mai există"));
    }

    @Test
    void secretaryOffersDutyStartOffDutyAndDutyStopOnDuty() {
        ServerPlayer ion = server.join("Ion");
        List<String> civilian = ids("secretary", ion);
        // A player with no saved guard state sees neither duty action.
        assertFalse(civilian.contains("duty-start") || civilian.contains("duty-stop"));

        GuardState guard = new GuardState();
        // Saving a rank-1 guard who is not on duty is enough for the secretary to offer duty-start
        // and nothing else.
        guard.rank = 1;
        runtime.playerQueries().save(ion.getUUID(), guard);
        List<String> offDuty = ids("secretary", ion);
        assertTrue(offDuty.contains("duty-start"));
        assertFalse(offDuty.contains("duty-stop"));

        // After duty-start the choice flips to duty-stop, and the dispatch and manhunt boards
        // appear.
        NpcRoles.performAction("duty-start", ion, ion.serverLevel());
        List<String> onDuty = ids("secretary", ion);
        assertTrue(onDuty.contains("duty-stop"));
        assertFalse(onDuty.contains("duty-start"));
        assertTrue(onDuty.contains("dispatch-board") && onDuty.contains("manhunt-board"));
    }

    @Test
    void routerRefusesUnknownIdsAndAnswersFormsWithTheirFields() {
        ServerPlayer ion = server.join("Ion");
        NpcRoles.performAction("no-such-action", ion, ion.serverLevel());
        // The refusal echoes the unknown id back to the player.
        assertTrue(last(ion).contains("Acțiune necunoscută: no-such-action"));

        // A form action called without text answers with the command line to retry with, ending in
        // a <motiv> placeholder.
        NpcRoles.performAction("parole-file", ion, ion.serverLevel());
        assertTrue(last(ion).contains("/straja act parole-file <motiv>"));
        NpcRoles.performAction("trades-enroll:MINER", ion, ion.serverLevel());
        assertTrue(last(ion).contains("/straja act trades-enroll:MINER <motiv>"));

        // With a reason supplied, the part after the colon is stored as the open join request's
        // profession.
        NpcRoles.performAction("trades-enroll:MINER", "vreau să lucrez", ion, ion.serverLevel());
        assertEquals("MINER", runtime.v2JoinRequests().findOpen(ion.getUUID().toString()).profession);
        NpcRoles.performAction("trades-enroll:ASTRONAUT", "da", ion, ion.serverLevel());
        // An unknown profession is reported to the player by its error code.
        assertTrue(last(ion).contains("JOIN_UNKNOWN_PROFESSION"));
    }

    @Test
    void publishedOfferIsClaimedOnlyByItsProfessional() {
        ServerPlayer ion = server.join("Ion");
        ServerPlayer ana = server.join("Ana");
        MinecraftPlayerGateway gw = new MinecraftPlayerGateway(server.server(), ion.getUUID());
        // Publishing for a player who is not an enrolled professional yields null.
        assertEquals(null, NpcRoles.publishV2Offer(runtime, gw));

        runtime.v2Personnel().enrollProfessional("test", ion.getUUID().toString(), "MINER", "TEST", "t");
        Mission offer = NpcRoles.publishV2Offer(runtime, gw);
        assertEquals(MissionStatus.AVAILABLE, runtime.v2Missions().find(offer.id).v2Status);

        // Ana's claim leaves the offer AVAILABLE; only Ion, the MINER it was published for, can
        // move it to CLAIMED.
        NpcRoles.performAction("v2-mission-claim:" + offer.id, ana, ana.serverLevel());
        assertEquals(MissionStatus.AVAILABLE, runtime.v2Missions().find(offer.id).v2Status);
        NpcRoles.performAction("v2-mission-claim:" + offer.id, ion, ion.serverLevel());
        assertEquals(MissionStatus.CLAIMED, runtime.v2Missions().find(offer.id).v2Status);
    }
}
