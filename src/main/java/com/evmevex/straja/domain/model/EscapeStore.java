package com.evmevex.straja.domain.model;

import java.util.ArrayList;
import java.util.List;

/** Saved-state root for tunnel records. */
public class EscapeStore {
    public List<TunnelRecord> tunnels = new ArrayList<>();
    /**
     * Private with no accessor, so only nextTunnelId advances it. ensure() raises values below 1
     * back to 1.
     */
    private int nextTunnel = 1;

    public void ensure() {
        if (tunnels == null) {
            tunnels = new ArrayList<>();
        }
        if (nextTunnel < 1) {
            nextTunnel = 1;
        }
    }

    /**
     * Does not call ensure(). Ids start at tun-1.
     */
    public String nextTunnelId() {
        return "tun-" + nextTunnel++;
    }

    /** The tunnel at an exact position, or null. */
    public TunnelRecord at(String dimension, int x, int y, int z) {
        ensure();
        for (TunnelRecord t : tunnels) {
            // Exact block match. A null dimension argument matches no tunnel.
            if (t != null && t.dimension.equals(dimension)
                    && t.x == x && t.y == y && t.z == z) {
                return t;
            }
        }
        return null;
    }

    /** All tunnels in one cell. */
    public List<TunnelRecord> inCell(String cellId) {
        List<TunnelRecord> out = new ArrayList<>();
        if (cellId == null) {
            return out;
        }
        ensure();
        for (TunnelRecord t : tunnels) {
            if (t != null && cellId.equals(t.cellId)) {
                out.add(t);
            }
        }
        return out;
    }

    /**
     * Removes excess tunnel records and reports whether removal occurred.
     * Discovered records go first, oldest discovery first; any remaining excess
     * is removed by oldest last dig.
     */
    public boolean prune(int retentionLimit) {
        ensure();
        // A limit of zero or below turns pruning off instead of removing everything.
        if (retentionLimit <= 0 || tunnels.size() <= retentionLimit) {
            return false;
        }
        // First pass removes only discovered tunnels, oldest discovery first, at most the whole
        // excess. E.g. 12 tunnels, limit 10, one discovered: it goes, and 11 remain.
        boolean removed = tunnels.removeAll(tunnels.stream()
                .filter(t -> t != null && t.discoveredAt > 0L)
                .sorted((a, b) -> Long.compare(a.discoveredAt, b.discoveredAt))
                .limit(tunnels.size() - retentionLimit)
                .toList());
        int excess = tunnels.size() - retentionLimit;
        if (excess > 0) {
            // Second pass ignores discovery and removes by oldest lastDigAt, which is 1 tunnel in
            // that example.
            removed |= tunnels.removeAll(tunnels.stream()
                    .filter(t -> t != null)
                    .sorted((a, b) -> Long.compare(a.lastDigAt, b.lastDigAt))
                    .limit(excess)
                    .toList());
        }
        return removed;
    }
}
