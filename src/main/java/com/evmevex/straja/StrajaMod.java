/*
 * Wires the mod into NeoForge from its constructor. On the mod bus it registers the menu, item and
 * entity registries, the NPC attribute set and the desk payload handlers; on a client it also adds
 * the desk screen and the page consumer, then the server config. On the game bus it ties the
 * runtime to the server: the started event builds it, stopping ends it, and each post-tick
 * forwards to it. Commands and player events are hooked last. The registries must be registered
 * before the mod bus posts its registration events.
 */
package com.evmevex.straja;

import com.evmevex.straja.adapter.in.menu.DeskPayloads;
import com.evmevex.straja.adapter.out.client.StrajaDeskScreen;
import com.evmevex.straja.bootstrap.StrajaCommands;
import com.evmevex.straja.bootstrap.StrajaEntities;
import com.evmevex.straja.bootstrap.StrajaEvents;
import com.evmevex.straja.bootstrap.StrajaItems;
import com.evmevex.straja.bootstrap.StrajaMenus;
import com.evmevex.straja.bootstrap.StrajaRuntime;
import com.evmevex.straja.config.StrajaServerConfig;
import com.mojang.logging.LogUtils;

import net.minecraft.world.entity.PathfinderMob;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;

/** The mod's entry point: NeoForge builds it once with the mod bus and the mod's container. */
@Mod(StrajaMod.MOD_ID)
public final class StrajaMod {

    public static final String MOD_ID = "straja";
    public static final Logger LOGGER = LogUtils.getLogger();

    public StrajaMod(IEventBus modBus, ModContainer container) {
        // Registries, payloads and client screens (mod bus).
        StrajaMenus.MENUS.register(modBus);
        StrajaItems.ITEMS.register(modBus);
        StrajaEntities.ENTITIES.register(modBus);
        // The lambda resolves StrajaEntities.NPC only when the event fires, after registration has
        // filled the deferred entry.
        modBus.addListener(EntityAttributeCreationEvent.class,
                e -> e.put(StrajaEntities.NPC.get(), PathfinderMob.createMobAttributes().build()));
        modBus.addListener(RegisterPayloadHandlersEvent.class, DeskPayloads::register);
        // The screen factory and page consumer are attached only on a client distribution, so a
        // dedicated server never touches StrajaDeskScreen.
        if (FMLEnvironment.dist.isClient()) {
            modBus.addListener(RegisterMenuScreensEvent.class, e -> e.register(StrajaMenus.DESK.get(), StrajaDeskScreen::new));
            DeskPayloads.setClientPageConsumer(StrajaDeskScreen::acceptPage);
        }

        // As a SERVER config, its values load when a server starts, before the started event
        // builds the runtime.
        container.registerConfig(ModConfig.Type.SERVER, StrajaServerConfig.SPEC);

        // Game bus: server lifecycle and tick.
        NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class, e -> StrajaRuntime.start(e.getServer()));
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class, e -> StrajaRuntime.stop());
        // The tick is forwarded only while StrajaRuntime.get() returns a runtime.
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
