/*
 * Checks that a poster spot shows the current bounty as display entities and removes them when the
 * spot goes. An operator adds spot "p1" by command and a system bounty is posted. After 20 ticks
 * exactly two tagged displays must exist near the spot: a player head for the wanted player and a
 * text display. Removing the spot by command must leave none.
 */
package com.evmevex.straja.adapter.out.minecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evmevex.straja.TestServer;
import com.evmevex.straja.bootstrap.StrajaRuntime;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class MinecraftPosterBoardTest {

    /**
     * Finds displays in a 6-block box around the spot whose persistent data tags them with spot id
     * "p1".
     */
    private static List<Display> displays(TestServer server) {
        return server.server().overworld().getEntitiesOfClass(Display.class, AABB.ofSize(new Vec3(0.5, 65.6, 0.5), 6, 6, 6),
                d -> "p1".equals(d.getPersistentData().getString("strajaPoster")));
    }

    @Test
    void aPosterSpotShowsTheBountysFaceAndIsClearedWithTheSpot() {
        try (TestServer server = TestServer.start()) {
            ServerPlayer admin = server.joinOp("Admin");
            ServerPlayer vasile = server.join("Vasile");
            server.host().command(admin, "/straja setup poster add p1");
            StrajaRuntime.get().bounties().postSystem(vasile.getUUID().toString(), "Vasile", 150, "omor");
            // The spot is filled during server ticks, not when the bounty is posted.
            server.tick(20);

            List<Display> shown = displays(server);
            assertEquals(2, shown.size());
            Display.ItemDisplay head = (Display.ItemDisplay) shown.stream()
                    .filter(d -> d instanceof Display.ItemDisplay).findFirst().orElseThrow();
            assertTrue(head.getItemStack().is(Items.PLAYER_HEAD));
            // The head's profile carries the wanted player's name.
            assertEquals("Vasile", head.getItemStack().get(DataComponents.PROFILE).name().orElseThrow());
            String text = shown.stream().filter(d -> d instanceof Display.TextDisplay)
                    .map(d -> ((Display.TextDisplay) d).getText().getString()).findFirst().orElseThrow();
            // The text must hold the heading, the name and the amount as "150 B".
            assertTrue(text.contains("CĂUTAT") && text.contains("Vasile") && text.contains("150 B"), text);

            server.host().command(admin, "/straja setup poster remove p1");
            // The count is taken with no tick in between, so the displays go as soon as the remove
            // command runs.
            assertEquals(0, displays(server).size());
        }
    }
}
