/*
 * Exercises the Minecraft-backed PlayerGateway and currency provider on a live test server. The
 * first test sends an action message, pulls the run-command link out of the chat component and
 * executes it. It then checks the refusal text put together from translation keys. The second test
 * withdraws and deposits copper ingots and checks the resulting inventory counts, plus an
 * inventory capacity query.
 */
package com.evmevex.straja.adapter.out.minecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evmevex.straja.TestServer;
import com.evmevex.straja.application.port.out.CurrencyProvider;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.ItemSpec;
import com.evmevex.straja.domain.model.StrajaPolicies;

import java.util.List;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class MinecraftGatewayTest {

    private static String last(ServerPlayer p) {
        return p.receivedMessages().get(p.receivedMessages().size() - 1);
    }

    /** The command a chat line's link runs, or null. */
    private static String linkCommand(Component line) {
        for (Component part : line.getSiblings()) {
            ClickEvent click = part.getStyle().getClickEvent();
            if (click != null && click.getAction() == ClickEvent.Action.RUN_COMMAND) {
                return click.getValue();
            }
        }
        return null;
    }

    @Test
    void anActionLinkRunsItsActionAndTheServiceRefusesInRomanian() {
        try (TestServer server = TestServer.start()) {
            ServerPlayer ion = server.join("Ion");
            PlayerGateway gw = new MinecraftPlayerGateway(server.server(), ion.getUUID());
            gw.tellAction("straja.surrender.offer",
                    List.of(new PlayerGateway.ActionLink("Predă-te", "surrender:self", 60_000)));
            Component offer = ion.receivedComponents().get(ion.receivedComponents().size() - 1);
            // The message text begins with the translation of the key passed to tellAction.
            assertTrue(offer.getString().startsWith(Language.getInstance().getOrDefault("straja.surrender.offer")));
            String command = linkCommand(offer);
            assertEquals("/straja act surrender:self", command);

            server.host().command(ion, command); // the click: the router hands it to SurrenderService

            // Ion is not wanted, so the surrender is refused. The reply is the prefix, the
            // not-wanted text and the fix-and-retry remedy, joined by single spaces.
            assertEquals("[Straja] " + Language.getInstance().getOrDefault("straja.surrender.not_wanted") + " "
                    + Language.getInstance().getOrDefault("straja.remedy.fix_retry"), last(ion));
        }
    }

    @Test
    void coinsAreTakenWholeOrNotAtAllAndEachDepositPays() {
        try (TestServer server = TestServer.start()) {
            ServerPlayer ion = server.join("Ion");
            ion.getInventory().add(new ItemStack(Items.COPPER_INGOT, 30));
            PlayerGateway gw = new MinecraftPlayerGateway(server.server(), ion.getUUID());
            CurrencyProvider coins = new MinecraftCurrencyProvider(server.server(), new StrajaPolicies());

            // Asking for 50 with only 30 held fails and takes nothing, as the following count of
            // 30 shows.
            assertEquals(new CurrencyProvider.Withdrawal(false, 0), coins.withdraw(gw, 50));
            assertEquals(30, gw.inventory().countOf("minecraft:copper_ingot"));
            // A withdrawal that fits takes the full 20, leaving 10 ingots.
            assertEquals(new CurrencyProvider.Withdrawal(true, 20), coins.withdraw(gw, 20));
            assertTrue(coins.deposit(gw, 100, "bribe:p:g").ok());
            assertTrue(coins.deposit(gw, 100, "bribe:p:g").ok()); // a second bribe from the same prisoner pays too
            // 10 left after the withdrawal plus two deposits of 100 gives 210.
            assertEquals(210, gw.inventory().countOf("minecraft:copper_ingot"));
            // 64 × 36 stone is 36 full stacks, which cannot fit while copper already takes up
            // inventory slots.
            assertFalse(gw.inventory().canReceive(List.of(new ItemSpec("minecraft:stone", 64 * 36, null, null))));
        }
    }
}
