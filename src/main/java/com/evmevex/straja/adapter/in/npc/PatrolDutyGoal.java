package com.evmevex.straja.adapter.in.npc;

import com.evmevex.straja.bootstrap.StrajaRuntime;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Drives a {@code patrulier} NPC's patrol loop via the runtime's patrol
 * service. Only active for NPCs whose role is {@code patrulier}.
 */
final class PatrolDutyGoal extends Goal {
    private final StrajaNpcEntity npc;
    /**
     * Starts at 0, so the first tick runs the patrol at once.
     */
    private int cooldown;

    PatrolDutyGoal(StrajaNpcEntity npc) {
        this.npc = npc;
    }

    @Override
    public boolean canUse() {
        return "patrulier".equals(npc.getRoleId());
    }

    @Override
    public boolean canContinueToUse() {
        // The goal stops as soon as the NPC's role is no longer patrulier.
        return canUse();
    }

    /** Leaving patrol duty drops the chase and guard state and the path being walked. */
    @Override
    public void stop() {
        StrajaRuntime runtime = StrajaRuntime.get();
        if (runtime != null) runtime.patrols().release(npc.getStringUUID());
        npc.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Ticking every game tick keeps the five-tick countdown in real game ticks.
        return true;
    }

    @Override
    public void tick() {
        // Throttle the patrol tick to every 5 ticks.
        if (--cooldown > 0) return;
        // Reset before the runtime and level checks, so a missing runtime is retried five ticks
        // later, not every tick.
        cooldown = 5;
        StrajaRuntime runtime = StrajaRuntime.get();
        if (runtime == null) return;
        // Only the server side drives patrols.
        if (!(npc.level() instanceof ServerLevel level)) return;
        runtime.patrols().tick(new PatrolOfficerFacade(npc, level));
    }
}
