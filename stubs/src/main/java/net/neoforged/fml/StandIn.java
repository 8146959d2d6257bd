// Stand-in for NeoForge 21.1, not the real code: written from this project's calls, not from the real source.
package net.neoforged.fml;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.neoforged.bus.EventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Stand-in only (the real loader has no such class): the game runs once per process, but tests
 * start it many times in one JVM. {@link #resetAll()} forgets what the previous run left behind:
 * game-bus listeners, payload handlers, menu screens, registered configs and clients. Registry
 * entries stay (the same ids are registered again).
 */
public final class StandIn {
    private StandIn() {}

    public static void resetAll() {
        ((EventBus) NeoForge.EVENT_BUS).standInReset();
        PayloadRegistrar.standInReset();
        MenuScreens.standInReset();
        ModConfig.standInReset();
        Minecraft.standInReset();
    }
}
