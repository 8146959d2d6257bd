package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.DispatchCall;
import com.evmevex.straja.domain.model.DispatchStore;
import com.evmevex.straja.domain.model.GuardState;
import com.evmevex.straja.domain.model.Incident;
import com.evmevex.straja.domain.model.Rank;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The on-duty call board. A raised DispatchCall is pushed to eligible on-duty
 * guards online on this server, who may accept or decline it; an unclaimed
 * call broadens to everyone on duty once, and a call nobody takes expires,
 * audited and flagged to the commissioners. The subject of a call never gets
 * a callout about themselves.
 */
public final class DispatchService {

    // Call source types.
    public static final String SOURCE_INCIDENT = "INCIDENT";
    public static final String SOURCE_BOLO = "BOLO";
    public static final String SOURCE_BOUNTY = "BOUNTY";
    public static final String SOURCE_OFFENSE = "OFFENSE";
    public static final String SOURCE_MANHUNT = "MANHUNT";
    public static final String SOURCE_TRANSFER = "TRANSFER";
    public static final String SOURCE_ESCAPE = "ESCAPE";
    public static final String SOURCE_PATROL = "PATROL";

    private final StrajaContext ctx;
    private final PlayerService players;
    private final AuditService audit;
    private IncidentService incidents;
    private TransferService transfers;

    public DispatchService(StrajaContext ctx, PlayerService players, AuditService audit) {
        this.ctx = ctx;
        this.players = players;
        this.audit = audit;
    }

    public void useIncidents(IncidentService incidents) {
        this.incidents = incidents;
    }

    public void useTransfers(TransferService transfers) {
        this.transfers = transfers;
    }

    private DispatchStore store() {
        DispatchStore data = ctx.dispatch().read();
        data.ensureCalls();
        return data;
    }

    private long now() {
        return ctx.clock().nowMillis();
    }

    // -------------------------------------------------------------------------
    // Raising (idempotent per (sourceType, sourceId) while live)
    // -------------------------------------------------------------------------

    /** Raise a call. If a live call already exists for the same source, that
     *  one is returned untouched (no double-push). {@code band} is the rank
     *  band allowed to see it first; the new call is pushed only if its
     *  severity meets the policy's push threshold. */
    public synchronized DispatchCall raise(String sourceType, String sourceId, String title, String detail,
                                           String dimension, double x, double y, double z, String placeLabel,
                                           String subjectUuid, String subjectName, String createdByUuid,
                                           String severity, String band) {
        DispatchStore data = store();
        for (DispatchCall c : data.calls) {
            if (c != null && c.sourceType.equals(sourceType) && c.sourceId.equals(sourceId)
                    && ("OPEN".equals(c.status) || "ACCEPTED".equals(c.status))) {
                return c; // already on the board for this source
            }
        }
        DispatchCall call = new DispatchCall();
        call.id = data.nextCallId();
        call.sourceType = sourceType == null ? "" : sourceType;
        call.sourceId = sourceId == null ? "" : sourceId;
        call.title = title == null ? "" : title;
        call.detail = detail == null ? "" : detail;
        call.dimension = dimension == null ? "" : dimension;
        call.x = x;
        call.y = y;
        call.z = z;
        call.placeLabel = placeLabel == null ? "" : placeLabel;
        call.subjectUuid = subjectUuid == null ? "" : subjectUuid;
        call.subjectName = subjectName == null ? "" : subjectName;
        call.createdByUuid = createdByUuid == null ? "" : createdByUuid;
        call.severity = severity == null ? "ROUTINE" : severity;
        call.band = band == null ? "ENLISTED" : band;
        call.status = "OPEN";
        call.createdAt = now();
        call.bandExpiresAt = now() + ttlMs();
        data.calls.add(call);
        ctx.dispatch().write(data);
        audit.record("incident_create", "dispatch", "", call.id, call.sourceId,
                "SUCCESS", call.sourceType + ":" + call.severity);
        if (pushable(call)) {
            push(call, false);
        }
        return call;
    }

    // -------------------------------------------------------------------------
    // Push mechanics
    // -------------------------------------------------------------------------

    /** Online on-duty guards eligible to see a call: not the subject, not
     *  having declined it, matching dimension + rank band. Capped by policy
     *  to keep a mass push from spamming. */
    private List<PlayerGateway> eligible(DispatchCall call) {
        List<PlayerGateway> targets = new ArrayList<>();
        for (PlayerGateway p : ctx.server().onlinePlayers()) {
            if (p == null || p.uuid() == null || !players.isOnDutyGuard(p)) continue;
            String key = p.uuid().toString();
            if (call.declined.contains(key)) continue;
            // The subject never gets a callout about themselves.
            if (key.equalsIgnoreCase(call.subjectUuid)) continue;
            if (!call.dimension.isBlank() && !call.dimension.equals(p.dimension())) continue;
            GuardState state = players.state(p);
            if (!inBand(call.band, state.rank, p)) continue;
            targets.add(p);
        }
        // Nearest first — closest units get the page; the cap keeps it sane.
        targets.sort(Comparator.comparingDouble(
                (PlayerGateway p) -> (p.x() - call.x) * (p.x() - call.x) + (p.z() - call.z) * (p.z() - call.z)));
        int cap = Math.max(1, ctx.policies().dispatchMaxPushTargets);
        return targets.size() > cap ? targets.subList(0, cap) : targets;
    }

    /** Does this rank see the call push? ALL = everyone, OFFICER = LOCOTENENT+,
     *  any other band = up to the policy's enlisted max rank (at least STAGIAR).
     *  Commissioners see every band. */
    private boolean inBand(String band, int rank, PlayerGateway p) {
        if (players.isCommissioner(p.name(), p.uuid())) return true;
        return switch (band) {
            case "ALL" -> true;
            case "OFFICER" -> rank >= Rank.LOCOTENENT.level();
            default -> rank <= Math.max(Rank.STAGIAR.level(), ctx.policies().dispatchEnlistedMaxRank);
        };
    }

    private boolean pushable(DispatchCall call) {
        return severityRank(call.severity) >= policyPushRank();
    }

    /** The minimum severity that pushes a callout: {@code ROUTINE} pushes
     *  every call; any other setting pushes only {@code URGENT} calls. */
    private int policyPushRank() {
        return "ROUTINE".equalsIgnoreCase(ctx.policies().dispatchPushMinSeverity) ? 1 : 2;
    }

    private static int severityRank(String severity) {
        return "URGENT".equalsIgnoreCase(severity) ? 2 : 1;
    }

    private void push(DispatchCall call, boolean escalated) {
        String where = call.placeLabel.isBlank()
                ? String.format(Locale.ROOT, "(x: %.0f, y: %.0f, z: %.0f)", call.x, call.y, call.z)
                : call.placeLabel;
        for (PlayerGateway p : eligible(call)) {
            String key = p.uuid().toString();
            boolean already = call.offeredTo.contains(key);
            if (!already) {
                call.offeredTo.add(key);
            }
            // On escalation repeat the page to those already offered; without
            // escalation a guard already pushed does not get it again.
            if (already && !escalated) {
                continue;
            }
            p.tell("[" + call.severity + "] Apel " + call.id + ": " + call.title + " — " + where
                    + (call.subjectName.isBlank() ? "" : " — subiect: " + call.subjectName)
                    + (escalated && already ? " (escaladat — încă fără răspuns)" : "")
                    + ". Răspunde: /straja dispatch accept " + call.id);
        }
        ctx.dispatch().write(storeWith(call));
    }

    /** Re-read and persist while keeping the pushes-so-far fields intact (the
     *  call object mutated in memory is authoritative for this writer). */
    private DispatchStore storeWith(DispatchCall call) {
        DispatchStore data = store();
        DispatchCall stored = data.find(call.id);
        if (stored != null && stored != call) {
            stored.offeredTo = new ArrayList<>(call.offeredTo);
            stored.declined = new ArrayList<>(call.declined);
            stored.band = call.band;
            stored.status = call.status;
            stored.bandExpiresAt = call.bandExpiresAt;
            stored.acceptedByUuid = call.acceptedByUuid;
            stored.acceptedByName = call.acceptedByName;
            stored.acceptedAt = call.acceptedAt;
        }
        return data;
    }

    // -------------------------------------------------------------------------
    // SLA — escalate, window-broaden, retire
    // -------------------------------------------------------------------------

    public synchronized void tick() {
        DispatchStore data = store();
        long now = now();
        boolean dirty = false;
        for (DispatchCall call : data.calls) {
            if (call == null) continue;
            if ("ACCEPTED".equals(call.status) && now - call.acceptedAt >= ttlMs()) {
                // The accepted call was held too long without being closed.
                // Return it to the board.
                call.status = "OPEN";
                call.acceptedByUuid = "";
                call.acceptedByName = "";
                call.band = "ALL";
                call.bandExpiresAt = now + ttlMs();
                dirty = true;
                ctx.dispatch().write(data);
                if (pushable(call)) {
                    push(call, true);
                }
                continue;
            }
            if (!"OPEN".equals(call.status) || now < call.bandExpiresAt) {
                continue;
            }
            dirty = true;
            if (!"ALL".equals(call.band)) {
                // Window-broaden: no one in the band answered — open to all.
                call.band = "ALL";
                call.bandExpiresAt = now + ttlMs();
                ctx.dispatch().write(data);
                if (pushable(call)) {
                    push(call, true);
                }
            } else {
                // Nobody took it, even broadened: retire visibly.
                call.status = "EXPIRED";
                audit.record("incident_expire", "dispatch", "", call.id, call.sourceId, "SUCCESS",
                        "unanswered");
                // Flag the online commissioners.
                for (PlayerGateway p : ctx.server().onlinePlayers()) {
                    if (p != null && players.isCommissioner(p.name(), p.uuid())) {
                        p.tell("Apelul " + call.id + " a expirat fără răspuns: " + call.title);
                    }
                }
            }
        }
        // Bound the retained terminal calls so the file never grows without limit.
        int retention = Math.max(10, ctx.policies().dispatchRetentionLimit);
        int terminal = 0;
        for (DispatchCall c : data.calls) {
            if (c != null && !"OPEN".equals(c.status) && !"ACCEPTED".equals(c.status)) terminal++;
        }
        int excess = terminal - retention;
        if (excess > 0) {
            Iterator<DispatchCall> it = data.calls.iterator();
            while (it.hasNext() && excess > 0) {
                DispatchCall c = it.next();
                if (c != null && !"OPEN".equals(c.status) && !"ACCEPTED".equals(c.status)) {
                    it.remove();
                    excess--;
                }
            }
            dirty = true;
        }
        if (dirty) {
            ctx.dispatch().write(data);
        }
    }

    // -------------------------------------------------------------------------
    // Accept / decline
    // -------------------------------------------------------------------------

    public synchronized boolean accept(PlayerGateway player, String callId) {
        if (player == null || player.uuid() == null) return false;
        DispatchStore data = store();
        DispatchCall call = data.find(callId);
        if (call == null || !"OPEN".equals(call.status)) {
            player.refuse("straja.dispatch.inactive", "straja.remedy.retry");
            return false;
        }
        if (!players.isOnDutyGuard(player)) {
            player.refuse("straja.incident.work_rank", "straja.remedy.duty");
            return false;
        }
        GuardState state = players.state(player);
        if (!inBand(call.band, state.rank, player)) {
            player.refuse("straja.dispatch.band", "straja.remedy.wait");
            return false;
        }
        if (!call.dimension.isBlank() && !call.dimension.equals(player.dimension())) {
            player.refuse("straja.dispatch.dimension", "straja.remedy.travel");
            return false;
        }
        String key = player.uuid().toString();
        if (key.equalsIgnoreCase(call.subjectUuid)) {
            player.refuse("straja.dispatch.self_subject", "straja.remedy.wait");
            return false;
        }
        if (SOURCE_INCIDENT.equals(call.sourceType) && incidents != null) {
            // The incident must still be active and not led by another guard.
            Incident incident = ctx.incidents().read().find(call.sourceId);
            if (incident == null || !IncidentService.isActive(incident.status)) {
                call.status = "CLOSED";
                ctx.dispatch().write(data);
                player.refuse("straja.dispatch.inactive", "straja.remedy.retry");
                return false;
            }
            if (!incident.leadGuardUuid.isBlank() && !incident.leadGuardUuid.equals(key)) {
                player.refuse("straja.incident.already_taken", "straja.remedy.retry",
                        incident.leadGuardName);
                return false;
            }
        }
        if (SOURCE_TRANSFER.equals(call.sourceType) && transfers != null
                && transfers.liveTransfer(call.sourceId) == null) {
            // The transfer is no longer live.
            call.status = "CLOSED";
            ctx.dispatch().write(data);
            player.refuse("straja.transfer.inactive", "straja.remedy.retry");
            return false;
        }
        call.status = "ACCEPTED";
        call.acceptedByUuid = key;
        call.acceptedByName = player.name();
        call.acceptedAt = now();
        ctx.dispatch().write(data);
        audit.record("incident_accept", player.name(), key, call.id, call.sourceId,
                "SUCCESS", call.sourceType);
        // Response credit only for accepting a call someone else raised.
        if (!key.equalsIgnoreCase(call.createdByUuid)) {
            grantResponseCredit(player);
        }
        String where = call.placeLabel.isBlank()
                ? String.format(Locale.ROOT, "x:%.0f y:%.0f z:%.0f", call.x, call.y, call.z) : call.placeLabel;
        player.tell("Ai preluat apelul " + call.id + ". Zonă: " + where
                + (call.subjectName.isBlank() ? "" : " — subiect: " + call.subjectName));
        // Hand the acceptance on to the source's own service.
        if (SOURCE_INCIDENT.equals(call.sourceType) && incidents != null) {
            incidents.accept(player, call.sourceId);
        }
        if (SOURCE_TRANSFER.equals(call.sourceType) && transfers != null) {
            transfers.callAccepted(player, call.sourceId);
        }
        return true;
    }

    /** Decline a push — the call still broadens/escalates to others. */
    public synchronized boolean decline(PlayerGateway player, String callId) {
        if (player == null || player.uuid() == null) return false;
        if (!players.isOnDutyGuard(player)) {
            player.refuse("straja.incident.work_rank", "straja.remedy.duty");
            return false;
        }
        DispatchStore data = store();
        DispatchCall call = data.find(callId);
        if (call == null || !"OPEN".equals(call.status)) {
            return false;
        }
        String key = player.uuid().toString();
        if (call.declined.contains(key)) {
            return true;
        }
        call.offeredTo.remove(key);
        call.declined.add(key);
        ctx.dispatch().write(data);
        audit.record("incident_leave", player.name(), key, call.id, "", "SUCCESS", "declined");
        player.tell("Ai refuzat apelul " + call.id + ".");
        return true;
    }

    // -------------------------------------------------------------------------
    // Source-driven closure (complete/cancel on the source closes its call)
    // -------------------------------------------------------------------------

    public synchronized int closeForSource(String sourceType, String sourceId, String outcome) {
        DispatchStore data = store();
        int closed = 0;
        // The audit action tag follows the call's family so the history reads
        // naturally (an incident call closes as incident_resolve).
        var action = switch (sourceType == null ? "" : sourceType) {
            case SOURCE_BOLO -> "bolo_resolve";
            default -> "incident_resolve";
        };
        for (DispatchCall call : data.calls) {
            if (call != null && call.sourceType.equals(sourceType) && call.sourceId.equals(sourceId)
                    && ("OPEN".equals(call.status) || "ACCEPTED".equals(call.status))) {
                call.status = "CLOSED";
                closed++;
                audit.record(action, "dispatch", "", call.id, call.sourceId,
                        "SUCCESS", outcome == null ? "" : outcome);
            }
        }
        if (closed > 0) {
            ctx.dispatch().write(data);
        }
        return closed;
    }

    // -------------------------------------------------------------------------
    // Reads
    // -------------------------------------------------------------------------

    /** Open + accepted calls, urgent first then oldest first. */
    public synchronized List<DispatchCall> board() {
        List<DispatchCall> live = new ArrayList<>();
        for (DispatchCall call : store().calls) {
            if (call != null && ("OPEN".equals(call.status) || "ACCEPTED".equals(call.status))) {
                live.add(call);
            }
        }
        live.sort(Comparator.<DispatchCall, Integer>comparing(c -> "URGENT".equals(c.severity) ? 0 : 1)
                .thenComparingLong(c -> c.createdAt));
        return live;
    }

    private long ttlMs() {
        return Math.max(1, ctx.policies().dispatchCallTtlMinutes) * 60_000L;
    }

    /** Response credit: mark this on-duty guard with a credit lasting until
     *  now + dutyResponseCreditMinutes; an existing later credit is kept. */
    private void grantResponseCredit(PlayerGateway guard) {
        int minutes = ctx.policies().dutyResponseCreditMinutes;
        if (minutes <= 0 || guard == null || guard.uuid() == null) {
            return;
        }
        GuardState state = players.state(guard);
        if (state == null || !state.duty) {
            return; // only an on-duty accept earns credit
        }
        long until = now() + minutes * 60_000L;
        if (state.responseCreditUntil == null || state.responseCreditUntil < until) {
            state.responseCreditUntil = until;
            players.save(guard.uuid(), state);
        }
    }
}
