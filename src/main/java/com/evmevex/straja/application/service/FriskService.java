package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.CrossingDirection;
import com.evmevex.straja.domain.model.CrossingOutcome;
import com.evmevex.straja.domain.model.InspectionLedgerEntry;
import com.evmevex.straja.domain.model.InspectionLedgerStore;
import com.evmevex.straja.domain.model.SnapshotItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Frisk as a consent-based search.
 *
 * <p>A requester standing near a target asks to inspect them. Only after the
 * target explicitly accepts is the target's inventory deep-scanned, listed to
 * the requester, and recorded as an entry in the inspection ledger.
 *
 * <p>Requests expire after a short time, are rate-limited by a per-requester
 * cooldown, and only one pending request may exist per target.
 */
public class FriskService {

    /** Ledger site tag for a consented frisk. */
    public static final String LEDGER_SITE = "frisk";
    /**
     * Same value as LEDGER_SITE but a separate constant, so the audit action name and the ledger
     * site tag can change independently.
     */
    private static final String AUDIT_ACTION = "frisk";
    /** Cap on listed lines, regardless of how large the snapshot is. */
    private static final int MAX_LINES = 40;

    /** A live consent request: who asked to inspect whom, and when it expires. */
    private record Request(String id, String requesterUuid, String requester,
                           String targetUuid, String target, long expiresAt) {
    }

    private final StrajaContext ctx;
    private final AuditService audit;
    /**
     * Insertion order is kept, so iterating from first to last visits requests from oldest to
     * newest; latestId relies on this.
     */
    private final Map<String, Request> requests = new LinkedHashMap<>();
    /** Per-requester cooldown end time. */
    private final Map<String, Long> cooldownUntil = new LinkedHashMap<>();
    /**
     * Ids run F1, F2, … and are never reused while the service lives. find upper-cases its input,
     * so a typed "f3" still resolves.
     */
    private int nextId = 1;
    /** Cuffed players may neither request a frisk nor be frisked. */
    private Predicate<PlayerGateway> inCustody = p -> false;

    /** Wires the custody check; until called, custody never blocks. */
    public void useCustody(CustodyService custody) {
        // Passing null restores the default, where custody never blocks.
        this.inCustody = custody == null ? p -> false : custody::isCuffed;
    }

    public FriskService(StrajaContext ctx, AuditService audit) {
        this.ctx = ctx;
        this.audit = audit;
    }

    private long now() {
        return ctx.clock().nowMillis();
    }

    private static String uuidOf(PlayerGateway p) {
        return p.uuid() == null ? "" : p.uuid().toString();
    }

    private PlayerGateway online(String uuid) {
        for (PlayerGateway p : ctx.server().onlinePlayers()) {
            if (p.uuid() != null && p.uuid().toString().equals(uuid)) {
                return p;
            }
        }
        return null;
    }

    /** True when both players share a dimension and stand within {@code radius} of each other. */
    private static boolean near(PlayerGateway a, PlayerGateway b, double radius) {
        if (!a.dimension().equals(b.dimension())) {
            return false;
        }
        double dx = a.x() - b.x();
        double dy = a.y() - b.y();
        double dz = a.z() - b.z();
        // Compares squared distances so no square root is needed. With radius 3 and offsets 2, 2,
        // 1: 4+4+1 = 9 ≤ 9, which is in range.
        return dx * dx + dy * dy + dz * dz <= radius * radius;
    }

    /** Drops expired requests and elapsed cooldowns so the maps can't grow without bound. */
    private void prune() {
        long now = now();
        // Expiry is inclusive: a request whose expiresAt equals now is already gone.
        requests.values().removeIf(r -> r.expiresAt <= now);
        cooldownUntil.values().removeIf(until -> until <= now);
    }

    /**
     * A requester asks to frisk a target. Requires the feature enabled, two
     * different players, neither in custody, both near each other, an
     * off-cooldown requester and no other pending request for that target.
     * On success the target is prompted to consent; the requester is told only
     * that the request was sent.
     * @return whether the request was delivered
     */
    public boolean request(PlayerGateway requester, PlayerGateway target) {
        if (requester == null || target == null) {
            return false;
        }
        if (!ctx.policies().friskEnabled) {
            requester.refuse("straja.frisk.disabled", "straja.remedy.ask_admin");
            return false;
        }
        // With a null requester uuid this self-check is skipped.
        if (requester.uuid() != null && requester.uuid().equals(target.uuid())) {
            requester.refuse("straja.frisk.self", "straja.remedy.fix_retry");
            return false;
        }
        // No frisking while cuffed, and no frisking someone who is cuffed.
        if (inCustody.test(requester)) {
            requester.refuse("straja.frisk.you_cuffed", "straja.remedy.fix_retry");
            return false;
        }
        if (inCustody.test(target)) {
            requester.refuse("straja.frisk.in_custody", "straja.remedy.fix_retry");
            return false;
        }
        // Range is floored at 1 block, so a policy value of 0 still allows adjacent players.
        double range = Math.max(1, ctx.policies().friskRange);
        if (!near(requester, target, range)) {
            requester.refuse("straja.frisk.too_far", "straja.remedy.fix_retry");
            return false;
        }
        // Pruning first means elapsed cooldowns and expired requests never block a new request.
        prune();
        String requesterUuid = uuidOf(requester);
        Long until = cooldownUntil.get(requesterUuid);
        if (until != null && until > now()) {
            requester.refuse("straja.frisk.cooldown", "straja.remedy.wait");
            return false;
        }
        // Only one pending request per target, whoever asked. A second requester must wait until
        // the first is resolved or expires.
        for (Request r : requests.values()) {
            if (r.targetUuid.equals(uuidOf(target))) {
                requester.refuse("straja.frisk.pending", "straja.remedy.wait");
                return false;
            }
        }
        // The offer window is at least 5 s. A policy of 2 s gives expiresAt = now + 5000 ms.
        Request req = new Request("F" + (nextId++), requesterUuid, requester.name(),
                uuidOf(target), target.name(),
                now() + Math.max(5, ctx.policies().friskOfferSeconds) * 1000L);
        requests.put(req.id, req);
        // The cooldown starts when the request is sent, not when it is answered, so a declined or
        // expired request still costs the requester. A negative policy clamps to 0 and is pruned
        // on the next call.
        cooldownUntil.put(requesterUuid, now() + Math.max(0, ctx.policies().friskCooldownSeconds) * 1000L);
        // The remaining time is recomputed from the clock rather than taken from the policy, and
        // clamped so the links never get a negative lifetime.
        long ttl = Math.max(0, req.expiresAt - now());
        target.tellAction("straja.frisk.offer",
                List.of(new PlayerGateway.ActionLink("Acceptă", "frisk-accept:" + req.id, ttl),
                        new PlayerGateway.ActionLink("Refuză", "frisk-decline:" + req.id, ttl)),
                requester.name());
        requester.tellKey("straja.frisk.sent", target.name());
        audit.record(AUDIT_ACTION, requester.name(), requesterUuid, target.name(), req.targetUuid,
                "PENDING", "consent_requested requestId=" + req.id);
        return true;
    }

    /** Resolves a request id to a live request that targets {@code target}, or null. */
    private Request find(PlayerGateway target, String requestId) {
        // Trimmed and upper-cased to match generated ids. A null id becomes "", which no id
        // starting with "F" can match.
        String id = requestId == null ? "" : requestId.trim().toUpperCase();
        Request req = requests.get(id);
        // Only the player a request was addressed to can resolve it. Someone who learns the id
        // cannot accept on the target's behalf.
        if (req != null && req.targetUuid.equals(uuidOf(target))) {
            return req;
        }
        return null;
    }

    /** Whether {@code target} has a live frisk request with id {@code requestId}. */
    public boolean hasPending(PlayerGateway target, String requestId) {
        prune();
        return find(target, requestId) != null;
    }

    /** Accepts the target's most recent live request. */
    public boolean acceptLatest(PlayerGateway target) {
        String id = latestId(target);
        if (id == null) {
            target.refuse("straja.frisk.no_pending", "straja.remedy.ask_again");
            return false;
        }
        return accept(target, id);
    }

    /** Declines the target's most recent live request. */
    public boolean declineLatest(PlayerGateway target) {
        String id = latestId(target);
        if (id == null) {
            target.refuse("straja.frisk.no_pending", "straja.remedy.ask_again");
            return false;
        }
        return decline(target, id);
    }

    private String latestId(PlayerGateway target) {
        prune();
        String found = null;
        // The last match wins, i.e. the newest. Since request() allows one pending per target,
        // there is normally only one.
        for (Request r : requests.values()) {
            if (r.targetUuid.equals(uuidOf(target))) {
                found = r.id;
            }
        }
        return found;
    }

    /**
     * The inspected target consents. Re-validates custody, the policy and that
     * both players are still nearby, then deep-scans the target's inventory
     * into the ledger and shows the requester a list.
     * @return whether the consent was honoured and the scan ran
     */
    public boolean accept(PlayerGateway target, String requestId) {
        prune();
        Request req = find(target, requestId);
        if (req == null) {
            target.refuse("straja.frisk.no_pending", "straja.remedy.ask_again");
            return false;
        }
        // The request is consumed before the checks below. Any refusal that follows means the
        // requester must ask again, subject to their cooldown.
        requests.remove(req.id);
        PlayerGateway requester = online(req.requesterUuid);
        if (requester == null) {
            target.refuse("straja.frisk.requester_gone", "straja.remedy.retry");
            audit.record(AUDIT_ACTION, req.requester, req.requesterUuid, req.target, req.targetUuid,
                    "REFUSED", "requester_offline requestId=" + req.id);
            return false;
        }
        // Consent doesn't override custody.
        if (inCustody.test(requester) || inCustody.test(target)) {
            target.refuse("straja.frisk.in_custody", "straja.remedy.fix_retry");
            audit.record(AUDIT_ACTION, req.requester, req.requesterUuid, req.target, req.targetUuid,
                    "REFUSED", "custody_block requestId=" + req.id);
            return false;
        }
        // Consent is only honoured if they're still near each other when it's granted.
        if (!ctx.policies().friskEnabled
                || !near(requester, target, Math.max(1, ctx.policies().friskRange))) {
            target.refuse("straja.frisk.too_far", "straja.remedy.retry");
            requester.refuse("straja.frisk.target_left", "straja.remedy.fix_retry", target.name());
            audit.record(AUDIT_ACTION, req.requester, req.requesterUuid, req.target, req.targetUuid,
                    "REFUSED", "range_or_policy_failed requestId=" + req.id);
            return false;
        }
        // The scan only runs after every check has passed, so a refused consent never reads the
        // inventory.
        List<SnapshotItem> snapshot = ctx.deepScan().deepScan(target.uuid());
        InspectionLedgerEntry entry = new InspectionLedgerEntry(UUID.randomUUID().toString(), now(),
                LEDGER_SITE, req.targetUuid, req.target, CrossingDirection.INCOMING, CrossingOutcome.PASS);
        entry.detail = "verificare corporală — acord " + req.id + " — verificator " + req.requester;
        entry.inventorySnapshot.addAll(snapshot);
        // Read, append, write. The append is capped by the ledger limit policy.
        InspectionLedgerStore ledger = ctx.inspectionLedger().read();
        ledger.append(entry, ctx.policies().inspectionLedgerLimit);
        ctx.inspectionLedger().write(ledger);
        // The ledger is written before listing, so the id shown to the requester refers to a
        // stored entry.
        showInventory(requester, target, snapshot, entry.id);
        // Tell the target who inspected them.
        target.tellKey("straja.frisk.checked", requester.name());
        audit.record(AUDIT_ACTION, req.requester, req.requesterUuid, req.target, req.targetUuid,
                "SUCCESS", "consent_granted requestId=" + req.id
                        + " items=" + snapshot.size() + " ledgerId=" + entry.id);
        return true;
    }

    /**
     * The inspected target refuses. The pending request is cleared and the
     * requester, if online, is told of the refusal.
     */
    public boolean decline(PlayerGateway target, String requestId) {
        prune();
        Request req = find(target, requestId);
        if (req == null) {
            target.refuse("straja.frisk.no_pending", "straja.remedy.ask_again");
            return false;
        }
        requests.remove(req.id);
        PlayerGateway requester = online(req.requesterUuid);
        if (requester != null) {
            requester.tellKey("straja.frisk.declined", target.name());
        }
        target.tellKey("straja.frisk.declined_self");
        audit.record(AUDIT_ACTION, req.requester, req.requesterUuid, req.target, req.targetUuid,
                "REFUSED", "consent_declined requestId=" + req.id);
        return true;
    }

    /** Lists the snapshot to the requester, capped at {@link #MAX_LINES} lines. */
    private void showInventory(PlayerGateway requester, PlayerGateway target,
                               List<SnapshotItem> snapshot, String entryId) {
        if (snapshot.isEmpty()) {
            requester.tellKey("straja.frisk.result_empty", target.name());
            return;
        }
        requester.tellKey("straja.frisk.result_header", target.name(), entryId);
        int shown = 0;
        for (SnapshotItem item : snapshot) {
            if (shown >= MAX_LINES) {
                break;
            }
            // Falls back to the item id when there is no display name.
            String label = item.name == null || item.name.isBlank() ? item.itemId : item.name;
            requester.tell("§7- §f" + item.count + "× " + label + " §8(" + item.slot + ")");
            shown++;
        }
        // With 55 items, 40 lines are shown and rest is 15.
        int rest = snapshot.size() - shown;
        if (rest > 0) {
            requester.tellKey("straja.frisk.result_more", rest, entryId);
        }
    }
}
