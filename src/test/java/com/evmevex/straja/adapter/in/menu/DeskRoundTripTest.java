/*
 * Follows one desk session across the network. Talking to a receptionist NPC opens the desk screen
 * with seq 0, and a click moves it to seq 1 under the same session id. Raw Click payloads change
 * the page only when both the session id and the seq match the page shown.
 */
package com.evmevex.straja.adapter.in.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evmevex.straja.TestServer;
import com.evmevex.straja.adapter.out.client.StrajaDeskScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class DeskRoundTripTest {

    private static DeskWire.View shown(ServerPlayer player) {
        // Reads the view from the screen currently open on the player's client.
        return ((StrajaDeskScreen) Minecraft.standInClientOf(player).screen).getMenu().view();
    }

    /** The slot of the tile called {@code name} on the player's screen. */
    private static int slotOf(ServerPlayer player, String name) {
        return shown(player).tiles().stream().filter(t -> t.name().equals(name)).findFirst().orElseThrow().slot();
    }

    private static void sendClick(ServerPlayer player, String sessionId, int seq, int slot) {
        Minecraft mc = Minecraft.standInClientOf(player);
        // The Click payload is sent from the client side and carries the session id, sequence
        // number and slot that the server checks.
        mc.standInRun(() -> PacketDistributor.sendToServer(new DeskPayloads.Click(sessionId, seq, slot)));
    }

    @Test
    void theDeskOpensOnTheClientAndAClickBringsTheNextPage() throws InterruptedException {
        try (TestServer server = TestServer.start()) {
            ServerPlayer ion = server.join("Ion");
            server.host().spawnNpc("receptionist", "Maria", 2.5, 64, 0.5);
            server.host().talk(ion, server.host().npc("Maria"));

            assertInstanceOf(StrajaDeskScreen.class, server.host().screen(ion));
            DeskWire.View first = shown(ion);
            assertEquals(0, first.seq());
            assertTrue(String.join("\n", server.host().render(ion)).contains("Întrebări frecvente"));

            assertTrue(server.host().clickDesk(ion, slotOf(ion, "Întrebări frecvente")));
            DeskWire.View faq = shown(ion);
            assertEquals(1, faq.seq());
            assertEquals(first.sessionId(), faq.sessionId());
            assertNotEquals(first.tiles(), faq.tiles());

            Thread.sleep(200); // past the redraw grace, so only the ids decide
            // The tile on slot 45 is taken as the back button; the lookup fails the test if the
            // FAQ page has none there.
            int back = faq.tiles().stream().filter(t -> t.slot() == 45).findFirst().orElseThrow().slot();
            // Seq 0 is stale because the page shown is at 1, and the next click names a different
            // session; neither click may change the page.
            sendClick(ion, faq.sessionId(), 0, back);
            sendClick(ion, "another-session", 1, back);
            assertEquals(faq, shown(ion));

            // The matching session and seq 1 are taken: the page moves to seq 2 and shows the root
            // tiles again.
            sendClick(ion, faq.sessionId(), 1, back);
            assertEquals(2, shown(ion).seq());
            assertEquals(first.tiles(), shown(ion).tiles());
        }
    }
}
