package com.evmevex.straja.bootstrap;

import com.evmevex.straja.adapter.out.minecraft.MinecraftPlayerGateway;
import com.evmevex.straja.application.port.out.PlayerGateway;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * The host's player events, handed to the services of the running {@link StrajaRuntime}: deaths,
 * block digs, placements and clicks, and logins. Each listener does nothing without a runtime.
 */
public final class StrajaEvents {

    private StrajaEvents() {
    }

    /** Listens on the game bus. */
    public static void register(IEventBus gameBus) {
        gameBus.addListener(LivingDeathEvent.class, StrajaEvents::onDeath);
        gameBus.addListener(PlayerInteractEvent.LeftClickBlock.class, StrajaEvents::onLeftClickBlock);
        gameBus.addListener(BlockEvent.EntityPlaceEvent.class, StrajaEvents::onBlockPlaced);
        gameBus.addListener(PlayerInteractEvent.RightClickBlock.class, StrajaEvents::onRightClickBlock);
        gameBus.addListener(PlayerEvent.PlayerLoggedInEvent.class, StrajaEvents::onLogin);
    }

    /** A player died: their transfer ends; a kill by another player is marked. */
    private static void onDeath(LivingDeathEvent event) {
        StrajaRuntime runtime = StrajaRuntime.get();
        if (runtime == null || !(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }
        String uuid = victim.getStringUUID();
        runtime.transfers().escortDied(uuid);
        runtime.transfers().prisonerDied(uuid);
        Entity cause = event.getSource() == null ? null : event.getSource().getEntity();
        if (cause instanceof ServerPlayer killer) {
            runtime.marks().recordKill(gateway(killer), gateway(victim));
        }
    }

    /** A dig swing: a counted tunnel swing stops the ordinary break. */
    private static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        StrajaRuntime runtime = StrajaRuntime.get();
        if (runtime == null || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        BlockPos pos = event.getPos();
        if (runtime.escapes().onDigSwing(gateway(player), dimension(player), pos.getX(), pos.getY(), pos.getZ())) {
            event.setCanceled(true);
        }
    }

    private static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        StrajaRuntime runtime = StrajaRuntime.get();
        if (runtime == null || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        BlockPos pos = event.getPos();
        runtime.escapes().onBlockPlaced(gateway(player), dimension(player), pos.getX(), pos.getY(), pos.getZ());
    }

    /** A right click on a block inside a job post is the post's; the block's own use is skipped. */
    private static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        StrajaRuntime runtime = StrajaRuntime.get();
        if (runtime == null || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        BlockPos pos = event.getPos();
        if (runtime.jobs().onPostClick(gateway(player), dimension(player),
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /** Outcomes decided while the player was away are told on login. */
    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        StrajaRuntime runtime = StrajaRuntime.get();
        if (runtime == null || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        PlayerGateway gateway = gateway(player);
        runtime.v2JoinRequests().deliverOutcome(gateway);
        runtime.promotions().deliverOutcome(gateway);
    }

    private static PlayerGateway gateway(ServerPlayer player) {
        return new MinecraftPlayerGateway(player.getServer(), player.getUUID());
    }

    private static String dimension(ServerPlayer player) {
        return player.level().dimension().location().toString();
    }
}
