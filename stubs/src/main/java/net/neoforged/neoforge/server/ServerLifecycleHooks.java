// Stand-in for NeoForge 21.1, not the real code: written from this project's calls, not from the real source.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/** The loader's part of the server's start and stop. */
public final class ServerLifecycleHooks {
    private ServerLifecycleHooks() {}

    /** Loads every server config from {@code <world>/serverconfig/<file>}. */
    public static void handleServerAboutToStart(MinecraftServer server) {
        for (ModConfig config : ModConfig.standInRegistered()) {
            if (config.getType() == ModConfig.Type.SERVER && config.getSpec() instanceof ModConfigSpec spec) {
                spec.standInLoad(server.getWorldPath(LevelResource.ROOT).resolve("serverconfig").resolve(config.getFileName()));
            }
        }
    }

    public static void handleServerStarted(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    public static void handleServerStopping(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    /** Unloads the server configs. */
    public static void handleServerStopped(MinecraftServer server) {
        for (ModConfig config : ModConfig.standInRegistered()) {
            if (config.getType() == ModConfig.Type.SERVER && config.getSpec() instanceof ModConfigSpec spec) spec.standInUnload();
        }
    }
}
