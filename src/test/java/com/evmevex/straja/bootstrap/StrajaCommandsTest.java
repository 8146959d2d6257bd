/*
 * Drives the /straja commands as typed by an operator and by a plain player, and checks that each
 * reached its service through the stores it changed and the text sent back. The operator sets the
 * commissioner and adds, lists and removes risk zones, bribe posts, job posts and poster spots.
 * The plain player is refused every setup command and gets a plain reply from the other commands.
 */
package com.evmevex.straja.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evmevex.straja.TestServer;
import com.evmevex.straja.config.StrajaServerConfig;
import com.evmevex.straja.domain.model.SetupData;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class StrajaCommandsTest {

    /** The player's messages since the last call, joined. */
    private static String said(ServerPlayer p, int[] seen) {
        // seen holds one int as a cursor shared across calls; only messages after it are joined,
        // then it moves to the end so each message is returned once.
        List<String> all = p.receivedMessages();
        String out = String.join("\n", all.subList(seen[0], all.size()));
        seen[0] = all.size();
        return out;
    }

    @Test
    void everyCommandReachesItsService() {
        // try-with-resources stops the server even if an assertion fails.
        try (TestServer server = TestServer.start()) {
            ServerPlayer ana = server.joinOp("Ana");
            ServerPlayer ion = server.join("Ion");
            int[] a = {0};
            int[] i = {0};
            StrajaRuntime rt = StrajaRuntime.get();

            server.host().command(ana, "/straja setup commissioner Ion");
            assertEquals(ion.getStringUUID(), rt.context().policies().commissionerUuid);
            // The commissioner set by command is expected both in the policies and in the server
            // config value.
            assertEquals(ion.getStringUUID(), StrajaServerConfig.COMMISSIONER_UUID.get());
            server.host().command(ana, "/straja setup commissioner");
            assertTrue(said(ana, a).contains("uuid salvat în straja-server.toml"));

            // Each entry is the part after setup: a kind, the verb and its arguments, ending with
            // a display name where given.
            for (String kind : List.of("zone add z1 10 Poarta", "bribepost add b1 50 8 Poarta",
                    "jobpost add j1 piatra 5 Cariera", "poster add p1")) {
                server.host().command(ana, "/straja setup " + kind);
            }
            SetupData setup = rt.context().setup().read();
            assertEquals("Poarta", setup.riskZones.get("z1").name);
            assertEquals(50, setup.bribePosts.get("b1").price);
            assertEquals("piatra", setup.jobPosts.get("j1").jobId);
            assertTrue(setup.posterSpots.containsKey("p1"));
            // Discards the replies so far, so the next check sees only the output of the list
            // command.
            said(ana, a);
            server.host().command(ana, "/straja setup zone list");
            assertTrue(said(ana, a).contains("z1 „Poarta” r=10"));
            for (String kind : List.of("zone", "bribepost", "jobpost", "poster")) {
                // kind.charAt(0) + "1" rebuilds the ids z1, b1, j1 and p1 used when adding.
                server.host().command(ana, "/straja setup " + kind + " remove " + kind.charAt(0) + "1");
            }
            setup = rt.context().setup().read();
            assertTrue(setup.riskZones.isEmpty() && setup.bribePosts.isEmpty()
                    && setup.jobPosts.isEmpty() && setup.posterSpots.isEmpty());

            // Ion is not an operator: neither setup command is expected to take effect, and the
            // refusal message is checked.
            server.host().command(ion, "/straja setup zone add z2 10");
            server.host().command(ion, "/straja setup commissioner Ion");
            assertTrue(said(ion, i).contains("Doar un operator al serverului poate folosi comenzile"));
            assertTrue(rt.context().setup().read().riskZones.isEmpty());

            // call-9 was never opened, so accepting it is refused.
            server.host().command(ion, "/straja dispatch accept call-9");
            assertTrue(said(ion, i).contains("Apelul nu mai e deschis."));
            server.host().command(ion, "/straja denunt Nimeni");
            assertTrue(said(ion, i).contains("nu e din personalul Strajei"));
            server.host().command(ion, "/straja act inspect-player");
            // Without a target the act command replies with its usage line; with one, the usage
            // line is absent.
            assertTrue(said(ion, i).contains("Trimite cu: /straja act inspect-player <jucător>"));
            server.host().command(ion, "/straja act inspect-player Nimeni");
            assertFalse(said(ion, i).contains("Trimite cu:"));
            // Ion was never flagged, so surrendering himself is refused.
            server.host().command(ion, "/straja act surrender:self");
            assertTrue(said(ion, i).contains("Nu ești căutat."));
        }
    }
}
