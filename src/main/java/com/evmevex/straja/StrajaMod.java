package com.evmevex.straja;

import com.evmevex.straja.bootstrap.StrajaCommands;
import com.evmevex.straja.bootstrap.StrajaEvents;
import com.evmevex.straja.bootstrap.StrajaRuntime;
import com.evmevex.straja.config.StrajaServerConfig;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/** The mod's entry point: NeoForge builds it once with the mod bus and the mod's container. */
@Mod(StrajaMod.MOD_ID)
public final class StrajaMod {

    public static final String MOD_ID = "straja";
    public static final Logger LOGGER = LogUtils.getLogger();

    public StrajaMod(IEventBus modBus, ModContainer container) {
        // Registries, payloads and client screens (mod bus).
        // (menus, the NPC entity type, DeskPayloads::register and the client screen go here)

        container.registerConfig(ModConfig.Type.SERVER, StrajaServerConfig.SPEC);

        // Game bus: server lifecycle and tick.
        NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class, e -> StrajaRuntime.start(e.getServer()));
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class, e -> StrajaRuntime.stop());
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, e -> {
            StrajaRuntime runtime = StrajaRuntime.get();
            if (runtime != null) {
                runtime.tick();
            }
        });
        // Game bus: the /straja commands and the player events.
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, e -> StrajaCommands.register(e.getDispatcher()));
        StrajaEvents.register(NeoForge.EVENT_BUS);
    }
}
