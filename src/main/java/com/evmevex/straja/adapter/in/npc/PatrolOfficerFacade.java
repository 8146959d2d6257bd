package com.evmevex.straja.adapter.in.npc;

import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.application.service.PatrolService;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Thin Minecraft adapter that lets {@link PatrolService} drive a real
 * {@link StrajaNpcEntity}: it moves the NPC toward a target player through
 * the entity's own pathfinding navigation, strikes it at melee range, and
 * walks it back to the patrol post.
 */
public final class PatrolOfficerFacade implements PatrolService.Officer {

    /** Speed (multiplier) when closing on a suspect — a touch faster than a stroll. */
    private static final double ENGAGE_SPEED = 1.15;
    /** Speed when walking back to the post. */
    private static final double RETURN_SPEED = 1.00;

    private final StrajaNpcEntity npc;
    private final ServerLevel level;

    public PatrolOfficerFacade(StrajaNpcEntity npc, ServerLevel level) {
        this.npc = npc;
        this.level = level;
    }

    /** Resolves a {@link PlayerGateway} back to the {@link ServerPlayer} in this level, or null. */
    private ServerPlayer resolve(PlayerGateway target) {
        // A null target or uuid resolves to null, making every command below a no-op.
        if (target == null || target.uuid() == null) return null;
        Object entity = level.getEntity(target.uuid());
        // Looks up this level only, so a player in another dimension, or a uuid of a non-player
        // entity, resolves to null.
        return (entity instanceof ServerPlayer sp) ? sp : null;
    }

    // ── Seer ─────────────────────────────────────────────────────────────

    @Override public String entityUuid() { return npc.getStringUUID(); }
    /**
     * The dimension's resource-location string, such as "minecraft:overworld".
     */
    @Override public String dimension() { return level.dimension().location().toString(); }
    @Override public double x() { return npc.getX(); }
    @Override public double y() { return npc.getY(); }
    @Override public double z() { return npc.getZ(); }
    @Override public double postX() { return npc.postX(); }
    @Override public double postY() { return npc.postY(); }
    @Override public double postZ() { return npc.postZ(); }

    @Override
    public double distanceTo(PlayerGateway target) {
        ServerPlayer sp = resolve(target);
        // An unresolved target reports Double.MAX_VALUE, so any range check sees it as out of
        // reach.
        return sp == null ? Double.MAX_VALUE : npc.distanceTo(sp);
    }

    // ── Commands ─────────────────────────────────────────────────────────

    @Override
    public void moveTo(PlayerGateway target) {
        ServerPlayer sp = resolve(target);
        // Paths to the player's position at call time; later calls are needed to follow a moving
        // target.
        if (sp != null) npc.getNavigation().moveTo(sp, ENGAGE_SPEED);
    }

    @Override
    public void moveToPost() {
        npc.getNavigation().moveTo(npc.postX(), npc.postY(), npc.postZ(), RETURN_SPEED);
    }

    @Override
    public void melee(PlayerGateway target) {
        ServerPlayer sp = resolve(target);
        // No range check here; the strike happens at any distance once the target resolves.
        if (sp != null) npc.doHurtTarget(sp);
    }

    @Override
    public void stopMoving() {
        // Clears the current path only; a later moveTo or moveToPost starts a new one.
        npc.getNavigation().stop();
    }
}
