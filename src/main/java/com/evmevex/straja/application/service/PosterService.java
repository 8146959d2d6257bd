/*
 * Cycles active bounties across configured poster spots, one face per spot, and holds a face while
 * players stand nearby. Spot definitions persist in setup data, while per-spot display state lives
 * only in memory and is created on first tick. Administrators add, remove and list spots; tick
 * renders through the board gateway, which defaults to a no-op.
 */
package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.application.port.out.PosterBoardGateway;
import com.evmevex.straja.domain.model.BountyRecord;
import com.evmevex.straja.domain.model.SetupData;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Panouri de căutați: fiecare panou afișează pe rând recompensele active,
 * iar schimbarea feței se amână cât timp sunt privitori în apropiere.
 */
public final class PosterService {

    /**
     * Issuer name for audit records made by the system rather than by a player.
     */
    private static final String SYSTEM_ISSUER = "straja:system";

    private final StrajaContext ctx;
    private final BountyService bounties;
    private final AuditService audit;

    /**
     * Never null: it starts as NONE, and useBoard maps null back to NONE.
     */
    private PosterBoardGateway board = PosterBoardGateway.NONE;

    /** Starea fiecărui panou, după id. */
    private final Map<String, SpotState> states = new HashMap<>();

    public PosterService(StrajaContext ctx, BountyService bounties, AuditService audit) {
        this.ctx = ctx;
        this.bounties = bounties;
        this.audit = audit;
    }

    public void useBoard(PosterBoardGateway gateway) {
        // With the NONE board, tick still advances state but draws nothing.
        this.board = gateway == null ? PosterBoardGateway.NONE : gateway;
    }

    private static final class SpotState {
        /** Poziția în lista recompenselor active. */
        int index = -1;
        /** Recompensa afișată acum. */
        String currentBountyId = "";
        /** Dacă panoul afișează o față. */
        boolean rendered;
        /** Momentul următoarei schimbări. */
        long nextSwapAt;
    }

    /**
     * Synchronized because tick and posterRemove share the states map.
     */
    public synchronized void tick() {
        if (!ctx.policies().posterEnabled) return;

        long now = now();
        SetupData data = ctx.setup().read();
        Map<String, SetupData.PosterSpot> spots = data.posterSpots == null
                ? Map.of() : data.posterSpots;
        if (spots.isEmpty()) return;

        List<BountyRecord> active = bounties.activeBounties();
        double holdR = Math.max(1.0, ctx.policies().posterHoldRadius);
        long cycleMs = Math.max(1, ctx.policies().posterCycleSeconds) * 1000L;

        for (SetupData.PosterSpot spot : spots.values()) {
            if (spot == null || spot.id == null || spot.id.isBlank()) continue;
            // Display state is kept per spot id and created lazily the first time the spot is
            // ticked.
            SpotState st = states.computeIfAbsent(spot.id, k -> new SpotState());

            // Recompensa afișată nu mai e activă: panoul revine la starea goală.
            if (!st.currentBountyId.isEmpty()
                    && active.stream().noneMatch(b -> b != null && st.currentBountyId.equals(b.id))) {
                board.renderIdle(spot.id, spot.dimension, spot.x, spot.y, spot.z);
                st.currentBountyId = "";
                st.rendered = false;
                st.index = -1;
            }

            int watchers = board.watchersNear(spot.dimension, spot.x, spot.y, spot.z, holdR);
            // A watched face pushes its next swap one full cycle past now, so it changes only
            // after the viewers leave and a cycle elapses.
            if (watchers > 0 && st.rendered) {
                // Cineva privește: fața rămâne, schimbarea se amână.
                st.nextSwapAt = now + cycleMs;
                continue;
            }
            // Unrendered spots fall through immediately, so a new or idle spot shows a face on the
            // first tick that has bounties.
            if (st.rendered && now < st.nextSwapAt) continue;

            st.nextSwapAt = now + cycleMs;
            // The deadline is renewed even with no bounties, but it is ignored until a face is
            // shown, because unrendered spots skip the time check.
            if (active.isEmpty()) {
                if (st.rendered) {
                    board.renderIdle(spot.id, spot.dimension, spot.x, spot.y, spot.z);
                    st.rendered = false;
                    st.currentBountyId = "";
                    st.index = -1;
                }
                continue;
            }
            // The index advances and wraps: with 3 active bounties, index 2 becomes 3 and wraps to
            // 0, and the initial -1 becomes 0. Wrapping also covers a list that shrank since the
            // last tick.
            if (++st.index >= active.size() || st.index < 0) st.index = 0;
            BountyRecord bounty = active.get(st.index);
            // A null entry resets the index, so the next swap starts from the first bounty.
            if (bounty == null) { st.index = -1; continue; }
            board.renderFace(spot.id, spot.dimension, spot.x, spot.y, spot.z,
                    bounty.targetUuid, bounty.targetName, bounty.amount);
            st.currentBountyId = bounty.id;
            st.rendered = true;
        }
    }

    /** Declară un panou la poziția administratorului. */
    public boolean posterAdd(PlayerGateway admin, String id) {
        if (admin == null || id == null || id.isBlank()) return false;
        SetupData data = ctx.setup().read();
        // A missing spot map is created here and persisted by the write below.
        if (data.posterSpots == null) data.posterSpots = new LinkedHashMap<>();
        if (data.posterSpots.containsKey(id)) {
            admin.refuse("straja.zone.exists", "straja.remedy.fix_retry", id);
            return false;
        }
        SetupData.PosterSpot spot = new SetupData.PosterSpot();
        spot.id = id;
        // Panoul se așază la înălțimea ochilor administratorului.
        spot.dimension = admin.dimension();
        spot.x = admin.x();
        // Lifted 1.6 above the admin's feet so the poster sits at eye height.
        spot.y = admin.y() + 1.6;
        spot.z = admin.z();
        data.posterSpots.put(id, spot);
        ctx.setup().write(data);
        admin.tell("Panou de căutați " + id + " declarat — fața ciclează singură.");
        audit.record("camp_spawn", admin.name(), uuidOf(admin), id, "", "SUCCESS",
                "poster_spot");
        return true;
    }

    public boolean posterRemove(PlayerGateway admin, String id) {
        if (admin == null) return false;
        SetupData data = ctx.setup().read();
        states.remove(id);
        // The spot is removed from the loaded data before writing, and nothing is written when the
        // id is unknown.
        SetupData.PosterSpot spot = data.posterSpots == null ? null : data.posterSpots.remove(id);
        if (spot == null) {
            admin.refuse("straja.zone.unknown", "straja.remedy.fix_retry", id);
            return false;
        }
        ctx.setup().write(data);
        states.remove(id);
        // The board is asked to remove the displayed poster using the stored spot position.
        board.remove(id, spot.dimension, spot.x, spot.y, spot.z);
        admin.tell("Panoul de căutați " + id + " eliminat.");
        return true;
    }

    public void posterList(PlayerGateway admin) {
        if (admin == null) return;
        SetupData data = ctx.setup().read();
        if (data.posterSpots == null || data.posterSpots.isEmpty()) {
            admin.tellKey("straja.poster.list_empty");
            return;
        }
        for (SetupData.PosterSpot spot : data.posterSpots.values()) {
            // Coordinates are truncated to whole numbers for display.
            admin.tell(" - " + spot.id + " @ " + spot.dimension + " "
                    + (int) spot.x + "," + (int) spot.y + "," + (int) spot.z);
        }
    }

    private long now() {
        return ctx.clock().nowMillis();
    }

    private static String uuidOf(PlayerGateway p) {
        return p == null || p.uuid() == null ? "" : p.uuid().toString();
    }
}
