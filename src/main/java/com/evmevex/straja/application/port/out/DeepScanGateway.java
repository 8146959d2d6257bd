package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.SeizedStack;
import com.evmevex.straja.domain.model.SnapshotItem;

import java.util.List;
import java.util.UUID;

/**
 * Bridge for {@code deep_scan}: resolves items carried by the target player that a plain
 * inventory snapshot does not reach.
 *
 * <p>The seize methods default to a no-op so an implementation that only supports scanning
 * needs to implement nothing else.
 */
public interface DeepScanGateway {
    /** Scan the player and return the recovered items. */
    List<SnapshotItem> deepScan(UUID playerUuid);

    /**
     * Seize every supported nested stack on the player. Default: empty list.
     */
    default List<SeizedStack> seizeAll(UUID playerUuid) {
        // Immutable empty list, so callers see nothing seized and must not add to it.
        return List.of();
    }

    /**
     * Seize the stack at the given {@code slotPath} as reported by {@link #deepScan(UUID)}, or
     * {@code null} when the path doesn't resolve. Default: {@code null}.
     */
    default SeizedStack seizeAt(UUID playerUuid, String slotPath) {
        // Null means the path did not resolve, so callers must null-check even on scan-only
        // gateways.
        return null;
    }
}
