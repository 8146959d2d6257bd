package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.NpcActionResult;
import com.evmevex.straja.domain.model.NpcBinding;
import com.evmevex.straja.domain.model.NpcSurfaceSnapshot;

import java.util.UUID;

/**
 * Bridge to an NPC-bound desk surface: reads a snapshot of it and submits commands to it.
 */
public interface DeskSurfaceBridge {
    /** A read-only snapshot of the bound surface. */
    NpcSurfaceSnapshot resolve(UUID playerUuid, NpcBinding binding);

    /** Steer the bound surface with a command; returns its structured outcome. */
    NpcActionResult submit(UUID playerUuid, NpcBinding binding, String command);
}
