package com.evmevex.straja.domain.model;

import java.util.List;

/** The resolved state of a bound NPC surface for one player. */
public record NpcSurfaceSnapshot(String title, List<NpcSurfaceAction> actions) {
}
