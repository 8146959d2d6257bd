package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.BoloRecord;
import com.evmevex.straja.domain.model.BountyRecord;
import com.evmevex.straja.domain.model.BountyStatus;
import com.evmevex.straja.domain.model.BountyStore;
import com.evmevex.straja.domain.model.Incident;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Automatic marks for player kills. When a player kills another player,
 * Straja records an incident and, unless the killer is already wanted,
 * files a system BOLO for the killer.
 *
 * Every automatic mark is audit-stamped (action {@code auto_mark}).
 *
 * Auto-bounty (opt-in): a player who stays wanted longer than the grace
 * window and has no active bounty gets a system bounty posted by Straja.
 * If a Straja-posted bounty was cancelled during the current wanted
 * lifetime, the target stays suppressed until the wanted status lifts.
 *
 * Grace hours and amount are read from the policies on each sweep.
 */
public class MarkService {
    private static final String AUDIT_ACTION = "auto_mark";
    private static final long SWEEP_INTERVAL_MS = 10_000L;
    private static final double WITNESS_RADIUS = 40.0;
    private static final String SYSTEM_ISSUER = "Straja";

    private final StrajaContext ctx;
    private final AuditService audit;
    private final IncidentService incidents;
    private final BoloService bolos;
    private final BountyService bounties;
    private final WantedService wanted;
    private final ReputationService reputation;
    /** target uuid → when the target was first seen wanted in the current
     *  lifetime (in-memory: a reboot re-arms the grace window). */
    private final Map<String, Long> wantedSince = new LinkedHashMap<>();
    /** targets awaiting the current wanted lifetime's end before any
     *  system bounty may be posted again. */
    private final Set<String> bountySuppressed = new HashSet<>();
    /**
     * Starts at 0, so the first sweep after startup runs immediately.
     */
    private long lastSweep;

    public MarkService(StrajaContext ctx, AuditService audit, IncidentService incidents,
                       BoloService bolos, BountyService bounties, WantedService wanted,
                       ReputationService reputation) {
        this.ctx = ctx;
        this.audit = audit;
        this.incidents = incidents;
        this.bolos = bolos;
        this.bounties = bounties;
        this.wanted = wanted;
        this.reputation = reputation;
    }

    private long now() {
        return ctx.clock().nowMillis();
    }

    private static String uuidOf(PlayerGateway p) {
        return p.uuid() == null ? "" : p.uuid().toString();
    }

    /** The kill hook for a player killing another player. */
    public void recordKill(PlayerGateway killer, PlayerGateway victim) {
        if (!ctx.policies().autoMarkKills || killer == null || victim == null) {
            return;
        }
        // Self-kills are never marked.
        if (killer.uuid() != null && killer.uuid().equals(victim.uuid())) {
            return;
        }
        // Not marked: killing a wanted player who is neither restrained nor
        // under escort, lawful force, and (opt-in) unwitnessed kills.
        if (wanted.isWanted(victim.uuid()) && !reputation.isRestrained(victim)
                && !wanted.isUnderEscort(victim)) {
            return;
        }
        if (reputation.isLawfulForceKill(killer, victim)) {
            return;
        }
        // The witness check applies only when autoMarkWitnessOnly is enabled. Otherwise every
        // qualifying kill is marked.
        if (ctx.policies().autoMarkWitnessOnly && !witnessed(killer, victim)) {
            return;
        }

        Incident incident = incidents.createAutoMark(killer, victim);
        // Killers who are already wanted get no additional BOLO.
        BoloRecord bolo = wanted.isWanted(killer.uuid()) ? null
                : bolos.flagSystem(
                uuidOf(killer), killer.name(), "uciderea lui " + victim.name());

        killer.tellKey("straja.mark.recorded", victim.name());
        audit.record(AUDIT_ACTION, killer.name(), uuidOf(killer), victim.name(),
                uuidOf(victim), "SUCCESS",
                "incident=" + (incident == null ? "" : incident.id)
                        + " bolo=" + (bolo == null ? "suppressed" : bolo.id));
    }

    /** True if a non-participant stands close enough to have plausibly seen. */
    private boolean witnessed(PlayerGateway killer, PlayerGateway victim) {
        for (PlayerGateway p : ctx.server().onlinePlayers()) {
            if (p.uuid() == null || p.uuid().equals(killer.uuid())
                    || p.uuid().equals(victim.uuid())
                    || !p.dimension().equals(killer.dimension())) {
                continue;
            }
            double dx = p.x() - killer.x();
            double dy = p.y() - killer.y();
            double dz = p.z() - killer.z();
            // Compares squared distances to avoid a square root. This is a 40-block sphere around
            // the killer, including height. The victim's position is not used.
            if (dx * dx + dy * dy + dz * dz <= WITNESS_RADIUS * WITNESS_RADIUS) {
                return true;
            }
        }
        return false;
    }

    /** The sweep throttles itself to ~10s; failures are swallowed so a
     *  scan failure can never take down the caller's tick. */
    public void tick() {
        // Only RuntimeException is swallowed. Errors still propagate to the caller.
        try {
            sweep();
        } catch (RuntimeException ignored) {
            // Best-effort: retry on the next tick.
        }
    }

    private void sweep() {
        if (!ctx.policies().autoBountyEnabled) {
            return;
        }
        long now = now();
        if (now - lastSweep < SWEEP_INTERVAL_MS) {
            return;
        }
        // Stamped before any work, so a sweep that throws still waits the full 10 s before the
        // next try.
        lastSweep = now;

        Set<String> wantedSet = wanted.wantedUuids();
        // A lifted target disappears from the wanted set (re-entry re-arms
        // a fresh grace window) and per-lifetime suppressions expire with it.
        wantedSince.keySet().retainAll(wantedSet);
        // Suppressions last only while the target stays in the wanted set.
        bountySuppressed.retainAll(wantedSet);

        // Negative hours clamp to 0, which means no grace. For example, 24 h = 86,400,000 ms.
        long graceMs = Math.max(0, ctx.policies().autoBountyAfterHours) * 3_600_000L;
        // The amount is clamped into [bountyMinAmount, bountyMaxAmount], and the minimum wins if
        // min > max. For example, min 100, max 5000 and auto 10,000 gives 5000.
        int amount = Math.max(ctx.policies().bountyMinAmount,
                Math.min(ctx.policies().autoBountyAmount, ctx.policies().bountyMaxAmount));

        for (String uuid : wantedSet) {
            if (bountySuppressed.contains(uuid)) {
                continue;
            }
            // The first sighting stores now, so with any grace above 0 no bounty is posted on the
            // sweep that first sees the target.
            long since = wantedSince.computeIfAbsent(uuid, k -> now);
            if (now - since < graceMs) {
                continue;
            }
            BountyStore store = ctx.bounties().read();
            if (store.activeFor(uuid) != null) {
                continue; // already has an active bounty
            }
            // Since is in memory, after a reboot only cancellations posted after the restart count
            // toward suppression.
            if (systemBountyCancelled(store, uuid, since)) {
                bountySuppressed.add(uuid); // for this wanted lifetime only
                continue;
            }
            // Once posted, the bounty stays active and activeFor blocks repeats until it ends.
            bounties.postSystem(uuid, nameFor(uuid), amount, "emisa de Straja");
        }
    }

    /** True when any Straja-posted bounty for the target was cancelled and
     *  was posted inside the current wanted lifetime. */
    private static boolean systemBountyCancelled(BountyStore store,
                                                 String uuid, long since) {
        if (store == null || store.records == null) {
            return false;
        }
        for (BountyRecord r : store.records) {
            if (r != null && r.status == BountyStatus.CANCELLED
                    && uuid.equals(r.targetUuid)
                    && SYSTEM_ISSUER.equals(r.postedBy)
                    && r.postedAt >= since) {
                return true;
            }
        }
        return false;
    }

    /** Best display name for a wanted uuid: online player, then an active BOLO, else the uuid. */
    private String nameFor(String uuid) {
        // Falls back to the raw uuid when the target is offline and has no named active BOLO.
        for (PlayerGateway p : ctx.server().onlinePlayers()) {
            if (p.uuid() != null && uuid.equals(p.uuid().toString())) {
                return p.name();
            }
        }
        for (BoloRecord bolo : bolos.active()) {
            if (bolo != null && uuid.equals(bolo.subjectUuid)
                    && bolo.subjectName != null && !bolo.subjectName.isBlank()) {
                return bolo.subjectName;
            }
        }
        return uuid;
    }
}
