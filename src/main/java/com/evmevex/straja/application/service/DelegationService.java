/*
 * Lets authorities choose, for each delegable action, how its pending requests are handled, and
 * periodically resolves some of them without a person under two of those modes. Each configuration
 * call reads the delegation store, edits or creates the action's policy, writes the store back and
 * records an audit entry. The sweep gathers pending items from the owning services or context
 * stores. It resolves them through the owning service under standing orders or an expired timeout
 * window, and records every attempt, successful or refused, as a decision in the same store.
 * Refused requests are skipped by later sweeps, and the mutating methods are synchronized so their
 * read-modify-write cycles on the store don't interleave within one instance.
 */
package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.in.DelegationUseCase;
import com.evmevex.straja.application.port.out.Clock;
import com.evmevex.straja.application.port.out.DelegationRepository;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.ActivityReport;
import com.evmevex.straja.domain.model.AudienceRequest;
import com.evmevex.straja.domain.model.Capability;
import com.evmevex.straja.domain.model.CareerGrade;
import com.evmevex.straja.domain.model.Complaint;
import com.evmevex.straja.domain.model.DelegableAction;
import com.evmevex.straja.domain.model.DelegatedDecision;
import com.evmevex.straja.domain.model.DelegationMode;
import com.evmevex.straja.domain.model.DelegationPolicy;
import com.evmevex.straja.domain.model.DelegationStore;
import com.evmevex.straja.domain.model.Fine;
import com.evmevex.straja.domain.model.HearingRecord;
import com.evmevex.straja.domain.model.JoinRequest;
import com.evmevex.straja.domain.model.PromotionApplication;
import com.evmevex.straja.domain.model.StandingOrder;
import com.evmevex.straja.domain.model.Text;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * The delegation engine ({@link DelegationUseCase}): authorities configure a per-action
 * policy (manual, digest, standing orders or a timeout window), and {@link #tick()}
 * periodically resolves pending requests under the standing-order and timeout policies,
 * recording every resolution as a {@link DelegatedDecision}.
 */
public final class DelegationService implements DelegationUseCase {

    private final StrajaContext ctx;
    private final PlayerService players;
    private final AuditService audit;
    private final DelegationRepository delegations;
    private final JoinRequestService joinRequests;
    private final PromotionService promotions;
    private final AudienceService audiences;
    private final ReportService reports;
    /**
     * Read on each use, so the current set of professions feeds both the order options and filter
     * validation; a null set gives no profession options and rejects every profession filter.
     */
    private final Supplier<Set<String>> professions;
    private final Clock clock;

    /**
     * Null until useParole is called; while null, parole hearings produce no pending items and any
     * parole resolution counts as refused.
     */
    private ParoleService paroles;

    /** Injects the parole service after construction. */
    public void useParole(ParoleService paroles) {
        this.paroles = paroles;
    }

    /**
     * Time of the last sweep that ran; -1 means none has run yet, so the first tick always sweeps.
     */
    private long lastSweepAt = -1L;

    public DelegationService(StrajaContext ctx,
                             PlayerService players,
                             AuditService audit,
                             DelegationRepository delegations,
                             JoinRequestService joinRequests,
                             PromotionService promotions,
                             AudienceService audiences,
                             ReportService reports,
                             Supplier<Set<String>> professions,
                             Clock clock) {
        this.ctx = ctx;
        this.players = players;
        this.audit = audit;
        this.delegations = delegations;
        this.joinRequests = joinRequests;
        this.promotions = promotions;
        this.audiences = audiences;
        this.reports = reports;
        this.professions = professions;
        this.clock = clock;
    }

    @Override
    public SurfaceView surface(PlayerGateway viewer) {
        // Callers without authority get an empty view and no refusal message, unlike the mutating
        // calls.
        if (!canDelegate(viewer)) return SurfaceView.empty();

        List<DigestEntry> digest = new ArrayList<>();
        // The digest covers every action whatever its policy mode, so it also lists items that
        // orders or timeouts may later resolve.
        for (DelegableAction action : DelegableAction.values()) {
            for (PendingItem item : pendingFor(action)) {
                digest.add(new DigestEntry(action, item.requestId,
                        players.displayName(item.subjectUuid), item.summary,
                        reviewActionId(action, item.requestId), item.submittedAt));
            }
        }
        // Each pendingFor list is sorted only within its own action, so the combined digest is
        // sorted again, oldest first.
        digest.sort(Comparator.comparingLong(DigestEntry::submittedAt));

        DelegationStore store = delegations.read();
        List<PolicyView> policies = new ArrayList<>();
        for (DelegableAction action : DelegableAction.values()) {
            DelegationPolicy policy = store.policy(action);
            List<OrderView> orders = new ArrayList<>();
            // An action with no stored policy is shown as MANUAL with timeout 0, the same value
            // the engine reads as "use the default window"; this view creates no policy.
            if (policy != null) {
                for (StandingOrder order : policy.ensureOrders()) {
                    // Null entries in the order list are skipped, as in the other scans of it in
                    // this class.
                    if (order != null) {
                        orders.add(new OrderView(order.orderId, order.authorName, order.filter, order.active));
                    }
                }
            }
            policies.add(new PolicyView(action,
                    policy == null ? DelegationMode.MANUAL : policy.mode,
                    policy == null ? 0L : policy.timeoutMillis,
                    orders));
        }
        return new SurfaceView(digest, policies, orderOptions());
    }

    /** Filterable match values for the orders UI. */
    private List<OrderOption> orderOptions() {
        List<OrderOption> out = new ArrayList<>();
        for (DelegableAction action : DelegableAction.values()) {
            // Only actions that accept standing orders get options; each gets a wildcard entry
            // whose value ANY normalizeFilter turns into *.
            if (!action.allowsStandingOrders()) continue;
            out.add(new OrderOption(action.name(), "ANY", "orice cerere"));
            switch (action) {
                case JOIN_PETITION -> {
                    Set<String> known = professions.get();
                    if (known != null) {
                        for (String profession : known) {
                            out.add(new OrderOption(action.name(), profession,
                                    "meseria " + Text.displayLower(profession)));
                        }
                    }
                }
                case PROMOTION_PETITION -> {
                    // Every career grade is offered, using the enum name as the value, which
                    // normalizeFilter accepts in any case.
                    for (CareerGrade grade : CareerGrade.values()) {
                        out.add(new OrderOption(action.name(), grade.name(),
                                "gradul " + ctx.policies().rankName(grade)));
                    }
                }
                default -> { }
            }
        }
        return out;
    }

    public List<DelegatedDecision> recentDecisions(PlayerGateway viewer, int limit) {
        if (!canDelegate(viewer)) {
            viewer.refuse("straja.delegation.not_authority", "straja.remedy.ask_comisar");
            return List.of();
        }
        // Copies the decision map's values in its iteration order and returns the last limit of
        // them: with 5 decisions and limit 3 that is the 3rd to 5th, with limit 10 all 5. The
        // sublist is a view of this local copy, not of the store.
        List<DelegatedDecision> all = new ArrayList<>(delegations.read().ensureDecisions().values());
        return all.size() <= limit ? all : all.subList(all.size() - limit, all.size());
    }

    @Override
    public synchronized void cycleMode(PlayerGateway actor, String actionName) {
        // requireAction has already refused an unknown name, so only a known action gets the
        // authority refusal and the caller never sees two messages.
        DelegableAction action = requireAction(actor, actionName);
        if (action == null || !canDelegate(actor)) {
            if (action != null) actor.refuse("straja.delegation.not_authority", "straja.remedy.ask_comisar");
            return;
        }
        DelegationStore store = delegations.read();
        // Creates an empty policy for the action when none exists, inside the store that is
        // written below, so the first change is kept.
        DelegationPolicy policy = policyFor(store, action, actor);
        List<DelegationMode> allowed = orderedModes(action);
        // Steps to the next allowed mode, wrapping around. With allowed [MANUAL, STANDING_ORDER,
        // TIMEOUT] and current TIMEOUT, the index is 2 and (2+1)%3 = 0, giving MANUAL. A current
        // mode missing from the list gives index -1 and so the first allowed mode.
        int next = (allowed.indexOf(policy.mode) + 1) % allowed.size();
        policy.mode = allowed.get(next);
        // Stamping makes this actor the policy author, which is also the authority timeout sweeps
        // act as and whose own requests they skip.
        stamp(policy, actor);
        delegations.write(store);
        audit.record("delegation_policy", actor.name(), actor.uuid().toString(), action.name(), actor.name(),
                "SUCCESS", policy.mode.name());
        actor.tell("Delegare «" + action.displayName() + "»: mod " + describeMode(policy.mode, policy));
    }

    @Override
    public synchronized void cycleTimeout(PlayerGateway actor, String actionName) {
        DelegableAction action = requireAction(actor, actionName);
        if (action == null || !canDelegate(actor)) {
            if (action != null) actor.refuse("straja.delegation.not_authority", "straja.remedy.ask_comisar");
            return;
        }
        // An action with no timeout outcome is never resolved by a timeout sweep, so there is no
        // window to set.
        if (action.timeoutOutcome() == null) {
            actor.refuse("straja.delegation.no_timeout", "straja.remedy.retry");
            return;
        }
        DelegationStore store = delegations.read();
        DelegationPolicy policy = policyFor(store, action, actor);
        // An unset window (0 or less) starts from the default. Example: a 24h default gives
        // current 24h and a next rung of 48h; at 168h it wraps back to 24h.
        long current = policy.timeoutMillis > 0 ? policy.timeoutMillis : defaultTimeoutMillis();
        policy.timeoutMillis = nextTimeoutStep(current);
        stamp(policy, actor);
        delegations.write(store);
        audit.record("delegation_policy", actor.name(), actor.uuid().toString(), action.name(), actor.name(),
                "SUCCESS", "timeout=" + (policy.timeoutMillis / 3_600_000L) + "h");
        actor.tell("Fereastră «" + action.displayName() + "»: " + (policy.timeoutMillis / 3_600_000L) + "h");
    }

    @Override
    public synchronized void issueOrder(PlayerGateway actor, String actionName, String filter) {
        DelegableAction action = requireAction(actor, actionName);
        if (action == null || !canDelegate(actor)) {
            if (action != null) actor.refuse("straja.delegation.not_authority", "straja.remedy.ask_comisar");
            return;
        }
        if (!action.allowsStandingOrders()) {
            actor.refuse("straja.delegation.no_orders", "straja.remedy.retry");
            return;
        }
        DelegationStore store = delegations.read();
        DelegationPolicy policy = policyFor(store, action, actor);
        // Orders can only be added while the policy is already in STANDING_ORDER mode; the mode is
        // switched first through cycleMode.
        if (policy.mode != DelegationMode.STANDING_ORDER) {
            actor.refuse("straja.delegation.order_needs_mode", "straja.remedy.retry");
            return;
        }
        String normalized = normalizeFilter(action, filter);
        if (normalized == null) {
            actor.refuse("straja.delegation.bad_filter", "straja.remedy.fix_retry");
            return;
        }
        List<StandingOrder> orders = policy.ensureOrders();
        // Only active orders count toward MAX_ORDERS_PER_QUEUE, so revoking one frees a slot.
        long active = orders.stream().filter(o -> o != null && o.active).count();
        if (active >= MAX_ORDERS_PER_QUEUE) {
            actor.refuse("straja.delegation.too_many_orders", "straja.remedy.retry");
            return;
        }
        StandingOrder order = new StandingOrder();
        // The sequence number is the list size plus one, and revoked orders stay in the list, so
        // the fourth order ever added for JOIN_PETITION is SO-JOIN_PETITION-4 even if earlier ones
        // were revoked.
        order.orderId = "SO-" + action.name() + "-" + (orders.size() + 1);
        order.authorUuid = actor.uuid().toString();
        order.authorName = actor.name();
        order.filter = normalized;
        order.createdAt = now();
        order.active = true;
        // The policy is not stamped here; the order carries its own author, who becomes the
        // deciding authority for its resolutions.
        orders.add(order);
        delegations.write(store);
        audit.record("delegation_order", actor.name(), actor.uuid().toString(), action.name(), actor.name(),
                "SUCCESS", order.orderId + " filter=" + normalized);
        actor.tell("Ordin permanent «" + action.displayName() + "»: " + normalized
                + " — cererile potrivite se rezolvă singure.");
    }

    @Override
    public synchronized void revokeOrder(PlayerGateway actor, String orderId) {
        if (!canDelegate(actor)) {
            actor.refuse("straja.delegation.not_authority", "straja.remedy.ask_comisar");
            return;
        }
        DelegationStore store = delegations.read();
        // Every policy is searched because the caller supplies only the id; an order with that id
        // that is already inactive is passed over and ends in the order_gone refusal.
        for (Map.Entry<String, DelegationPolicy> entry : store.ensurePolicies().entrySet()) {
            for (StandingOrder order : entry.getValue().ensureOrders()) {
                if (order != null && orderId != null && orderId.equals(order.orderId) && order.active) {
                    // Revoking only deactivates the order; it stays in the list, and decisions
                    // already made under it are kept.
                    order.active = false;
                    delegations.write(store);
                    audit.record("delegation_revoke", actor.name(), actor.uuid().toString(), orderId,
                            actor.name(), "SUCCESS", entry.getKey());
                    actor.tell("Ordinul " + orderId + " a fost revocat. Deciziile anterioare rămân valabile.");
                    return;
                }
            }
        }
        actor.refuse("straja.delegation.order_gone", "straja.remedy.retry");
    }

    @Override
    public synchronized void tick() {
        long now = now();
        // The sweep interval is at least 5 seconds whatever the policy says: a setting of 2 gives
        // 5000 ms, 30 gives 30000 ms.
        long sweepMillis = Math.max(5, ctx.policies().delegationSweepSeconds) * 1000L;
        // Ticks that arrive before the interval has passed since the last sweep return without
        // reading the store.
        if (lastSweepAt >= 0 && now - lastSweepAt < sweepMillis) return;
        // Set before sweeping, so a sweep that fails partway still counts as run and the next one
        // waits a full interval.
        lastSweepAt = now;

        DelegationStore store = delegations.read();
        // Captured so the end of the sweep can tell whether anything recorded during it changed
        // the store.
        long revisionBefore = store.storeRevision;
        for (DelegableAction action : DelegableAction.values()) {
            DelegationPolicy policy = store.policy(action);
            if (policy == null) continue;
            try {
                // MANUAL and DIGEST policies are never acted on here; their requests wait for a
                // person.
                if (policy.mode == DelegationMode.STANDING_ORDER) {
                    applyStandingOrders(action, policy, store, now);
                } else if (policy.mode == DelegationMode.TIMEOUT) {
                    applyTimeout(action, policy, store, now);
                }
            } catch (RuntimeException error) {
                // resilience boundary: one broken action never stalls the others' sweeps
            }
        }
        // Persist only when the sweep changed the store.
        if (store.storeRevision != revisionBefore) delegations.write(store);
    }

    private void applyStandingOrders(DelegableAction action, DelegationPolicy policy,
                                     DelegationStore store, long now) {
        // Without an active order nothing can match, so the pending list isn't even fetched.
        if (!policy.hasActiveOrder()) return;
        int resolved = 0;
        for (PendingItem item : pendingFor(action)) {
            // At most MAX_SWEEP_RESOLUTIONS successful resolutions per action per sweep; refused
            // attempts don't count, and leftover items wait for a later sweep. Items come oldest
            // first, so the oldest are served first.
            if (resolved >= MAX_SWEEP_RESOLUTIONS) break;
            // A request refused once, under any mode, is skipped for good.
            if (deniedBefore(store, action, item.requestId)) continue;
            // The policy picks the first order that matches the item's match value and subject;
            // that order's author becomes the deciding authority.
            StandingOrder order = policy.firstMatching(item.matchValue, item.subjectUuid);
            if (order == null) continue;
            String outcome = standingOutcome(action);
            if (outcome == null) continue;
            try {
                if (resolve(item, outcome, order.authorUuid, order.authorName,
                        DelegationMode.STANDING_ORDER, order.orderId, false, store, now)) {
                    resolved++;
                }
            } catch (RuntimeException error) {
                // resilience boundary: one item never stalls the sweep
            }
        }
    }

    private void applyTimeout(DelegableAction action, DelegationPolicy policy,
                              DelegationStore store, long now) {
        String outcome = action.timeoutOutcome();
        // A timeout policy needs a recorded author to act as; a policy never stamped resolves
        // nothing.
        if (outcome == null || policy.setByUuid == null || policy.setByUuid.isBlank()) return;
        long window = policy.timeoutMillis > 0 ? policy.timeoutMillis : defaultTimeoutMillis();
        int resolved = 0;
        for (PendingItem item : pendingFor(action)) {
            if (resolved >= MAX_SWEEP_RESOLUTIONS) break;
            // Items with no known submission time are never presumed. Example: with a 24h window,
            // an item submitted 30h ago is taken (30 ≥ 24) and one submitted 20h ago waits.
            if (item.submittedAt <= 0 || now - item.submittedAt < window) continue;
            if (deniedBefore(store, action, item.requestId)) continue;
            if (policy.setByUuid.equals(item.subjectUuid)) continue;   // the policy author never decides their own request
            try {
                // Decisions are made as the policy author, flagged presumed, and carry an empty
                // order id.
                if (resolve(item, outcome, policy.setByUuid, policy.setByName,
                        DelegationMode.TIMEOUT, "", true, store, now)) {
                    resolved++;
                }
            } catch (RuntimeException error) {
                // resilience boundary: one item never stalls the sweep
            }
        }
    }

    /**
     * Resolves one pending item under an authority through the owning service and records
     * the decision; a refused or failed attempt is recorded as REFUSED.
     */
    private boolean resolve(PendingItem item, String outcome, String authorityUuid, String authorityName,
                            DelegationMode mode, String orderId, boolean presumed,
                            DelegationStore store, long now) {
        boolean ok;
        try {
            // Each action is approved only by its one expected outcome; any other outcome string
            // yields false and so a REFUSED record.
            ok = switch (item.action) {
                case JOIN_PETITION -> "APPROVED".equals(outcome)
                        && joinRequests.approve(authorityUuid, item.requestId, item.version) != null;
                case PROMOTION_PETITION -> "APPROVED".equals(outcome)
                        && promotions.approve(authorityUuid, item.requestId, item.version) != null;
                case AUDIENCE_REQUEST -> "DISMISSED".equals(outcome)
                        && audiences.resolveDelegated(authorityUuid, authorityName, item.requestId,
                        "DISMISSED", "Respinsă automat — cererea a așteptat peste fereastra configurată.");
                case REPORT_REVIEW -> "ACCEPTED".equals(outcome)
                        && reports.reviewDelegated(authorityUuid, authorityName, item.requestId);
                case COMPLAINT_REVIEW, FINE_APPEAL -> false; // never resolved by delegation
                case PAROLE_HEARING -> "APPROVED".equals(outcome) && paroles != null
                        && paroles.decideDelegated(authorityUuid, authorityName, item.requestId);
            };
        } catch (RuntimeException refused) {
            ok = false;
        }

        DelegatedDecision decision = new DelegatedDecision();
        // Built from action, request, intended outcome and order, so a repeat of the same attempt
        // gives the same id; a refusal keeps the intended outcome in its id even though its
        // outcome field reads REFUSED.
        decision.decisionId = "DD-" + item.action.name() + "-" + item.requestId + "-" + outcome + "-" + orderId;
        decision.action = item.action.name();
        decision.requestId = item.requestId;
        decision.subjectUuid = item.subjectUuid;
        decision.outcome = ok ? outcome : "REFUSED";
        decision.mode = mode.name();
        decision.orderId = orderId;
        decision.authorityUuid = authorityUuid;
        decision.authorityName = authorityName;
        decision.decidedAt = now;
        decision.presumed = presumed;
        // Refusals are recorded too; deniedBefore reads these REFUSED records to stop later
        // retries.
        store.record(decision);
        audit.record("delegation_resolve", authorityName, authorityUuid, item.requestId, item.subjectUuid,
                ok ? outcome : "REFUSED",
                "action=" + item.action.name() + " mode=" + mode.name()
                        + (orderId.isEmpty() ? "" : " order=" + orderId)
                        + (presumed ? " presumed" : ""));

        // Only successful decisions are delivered, and only after the decision is recorded.
        if (ok) deliverOutcome(item.subjectUuid, item.action);
        return ok;
    }

    /** Tells an online subject the outcome of a join or promotion petition. */
    private void deliverOutcome(String subjectUuid, DelegableAction action) {
        try {
            // A subject not found online is told nothing here.
            PlayerGateway subject = ctx.server().findPlayer(subjectUuid);
            if (subject == null) return;
            switch (action) {
                case JOIN_PETITION -> joinRequests.deliverOutcome(subject);
                case PROMOTION_PETITION -> promotions.deliverOutcome(subject);
                default -> { }
            }
        } catch (RuntimeException ignored) {
            // housekeeping must never affect an already-persisted decision
        }
    }

    /**
     * matchValue is what standing orders are matched against and is empty for actions without
     * filters; summary is the digest text; version is 0 for sources that supply none.
     */
    private record PendingItem(DelegableAction action, String requestId, String subjectUuid,
                               String matchValue, String summary, long submittedAt, long version) {
    }

    private List<PendingItem> pendingFor(DelegableAction action) {
        // Any failure reading a source gives an empty list, so a broken source shows nothing in
        // the digest and resolves nothing instead of failing the caller.
        try {
            List<PendingItem> out = new ArrayList<>();
            switch (action) {
                case JOIN_PETITION -> {
                    for (JoinRequest r : joinRequests.pending()) {
                        out.add(new PendingItem(action, r.requestId, r.subjectUuid, r.profession,
                                r.profession, r.submittedAt, r.version));
                    }
                }
                case PROMOTION_PETITION -> {
                    for (PromotionApplication a : promotions.pendingPetitions()) {
                        out.add(new PendingItem(action, a.applicationId, a.subjectUuid,
                                a.targetGrade == null ? "" : a.targetGrade.name(),
                                a.targetGrade == null ? "?" : ctx.policies().rankName(a.targetGrade),
                                a.submittedAt, a.version));
                    }
                }
                case AUDIENCE_REQUEST -> {
                    for (AudienceRequest r : ctx.audiences().read().pending()) {
                        out.add(new PendingItem(action, r.id, r.requesterUuid, "",
                                r.reason, r.createdAt, 0L));
                    }
                }
                case REPORT_REVIEW -> {
                    for (ActivityReport r : ctx.reports().read().pendingReview()) {
                        out.add(new PendingItem(action, r.id, r.authorUuid, "",
                                r.authorName, r.submittedAt, 0L));
                    }
                }
                case COMPLAINT_REVIEW -> {
                    // Complaints count as pending only while REPORT_SUBMITTED or UNDER_REVIEW.
                    for (Complaint c : ctx.complaints().read().ensureComplaints()) {
                        if (c != null && ("REPORT_SUBMITTED".equals(c.status)
                                || "UNDER_REVIEW".equals(c.status))) {
                            out.add(new PendingItem(action, c.id, c.complainantUuid, "",
                                    c.category, c.createdAt, 0L));
                        }
                    }
                }
                case FINE_APPEAL -> {
                    for (Fine f : ctx.fines().read().fines) {
                        // An appeal is pending only when both the fine and its appeal are in their
                        // pending states.
                        if (f != null && "APPEAL_PENDING".equals(f.status)
                                && f.appeal != null && "PENDING".equals(f.appeal.status)) {
                            out.add(new PendingItem(action, f.id, f.targetUuid,
                                    "", f.law, f.appeal.filedAt, 0L));
                        }
                    }
                }
                case PAROLE_HEARING -> {
                    if (paroles != null) {
                        for (HearingRecord h : paroles.pendingDocket()) {
                            out.add(new PendingItem(action, h.id, h.prisonerUuid,
                                    paroles.matchValue(h.prisonerUuid), h.prisonerName,
                                    h.filedAt, h.version));
                        }
                    }
                }
            }
            // Oldest first, which the sweep caps rely on to serve the oldest requests before newer
            // ones.
            out.sort(Comparator.comparingLong(PendingItem::submittedAt));
            return out;
        } catch (RuntimeException error) {
            return List.of();
        }
    }

    private static String reviewActionId(DelegableAction action, String requestId) {
        // Builds the id for the digest entry's review action as prefix:requestId, for example
        // join-review:R1 for join request R1.
        String prefix = switch (action) {
            case JOIN_PETITION -> "join-review";
            case PROMOTION_PETITION -> "petition-review";
            case AUDIENCE_REQUEST -> "audience-review";
            case REPORT_REVIEW -> "report-review";
            case COMPLAINT_REVIEW -> "complaint-review";
            case FINE_APPEAL -> "fine-appeal-review";
            case PAROLE_HEARING -> "parole-review";
        };
        return prefix + ":" + requestId;
    }

    /** Outcome a standing order applies, or {@code null} when the action can't be decided by one. */
    private static String standingOutcome(DelegableAction action) {
        return switch (action) {
            // Audience, complaint and fine items get null, so applyStandingOrders skips them even
            // when an order matches.
            case JOIN_PETITION, PROMOTION_PETITION, PAROLE_HEARING -> "APPROVED";
            case REPORT_REVIEW -> "ACCEPTED";
            case AUDIENCE_REQUEST, COMPLAINT_REVIEW, FINE_APPEAL -> null;
        };
    }

    /** A request once refused is never retried. */
    private boolean deniedBefore(DelegationStore store, DelegableAction action, String requestId) {
        // Scans every recorded decision, for each pending item checked.
        for (DelegatedDecision d : store.ensureDecisions().values()) {
            if (d != null && "REFUSED".equals(d.outcome)
                    && action.name().equals(d.action)
                    && requestId.equals(d.requestId)) {
                return true;
            }
        }
        return false;
    }

    /** Commissioners and holders of the DELEGATE capability may configure delegation. */
    private boolean canDelegate(PlayerGateway actor) {
        return players.isCommissioner(actor) || players.hasCapability(actor, Capability.DELEGATE);
    }

    private DelegableAction requireAction(PlayerGateway actor, String actionName) {
        DelegableAction action = DelegableAction.of(actionName);
        if (action == null) actor.refuse("straja.delegation.unknown", "straja.remedy.retry");
        return action;
    }

    private DelegationPolicy policyFor(DelegationStore store, DelegableAction action, PlayerGateway actor) {
        return store.ensurePolicies()
                .computeIfAbsent(action.name(), k -> new DelegationPolicy());
    }

    private void stamp(DelegationPolicy policy, PlayerGateway actor) {
        // Overwritten on every configuration change, so the latest editor becomes the timeout
        // authority.
        policy.setByUuid = actor.uuid().toString();
        policy.setByName = actor.name();
        policy.updatedAt = now();
    }

    /**
     * Validates an order filter, returning the canonical match value: {@code "*"} for any
     * request, otherwise a known profession or career grade. Unknown → {@code null}
     * (the caller refuses).
     */
    private String normalizeFilter(DelegableAction action, String filter) {
        // Null and blank filters become the wildcard, as do * and ANY in any case.
        String raw = filter == null ? "" : filter.trim();
        if (raw.isEmpty() || "*".equals(raw) || "ANY".equalsIgnoreCase(raw)) {
            return "*";
        }
        return switch (action) {
            case JOIN_PETITION -> {
                // Profession filters are normalized with Text.normalize before the lookup and
                // stored in that form.
                String normalized = Text.normalize(raw);
                yield professions.get() != null && professions.get().contains(normalized) ? normalized : null;
            }
            case PROMOTION_PETITION -> {
                try {
                    // Grade names are matched in any case and stored as the enum name, so a known
                    // grade typed in lower case is stored upper-case.
                    yield CareerGrade.valueOf(raw.toUpperCase(Locale.ROOT)).name();
                } catch (IllegalArgumentException unknown) {
                    yield null;
                }
            }
            // Any other action accepts only the wildcard forms handled above.
            default -> null;
        };
    }

    private String describeMode(DelegationMode mode, DelegationPolicy policy) {
        return switch (mode) {
            case MANUAL -> "Manual — fiecare cerere trece prin om.";
            case DIGEST -> "Digest — cererile se adună într-o listă de semnat.";
            case STANDING_ORDER -> "Ordin permanent — cererile potrivite se rezolvă singure.";
            // Shows the effective window in whole hours, using the default when none is set.
            case TIMEOUT -> "Presupus — cererile nerezolvate în "
                    + ((policy.timeoutMillis > 0 ? policy.timeoutMillis : defaultTimeoutMillis()) / 3_600_000L)
                    + "h se decid automat.";
        };
    }

    private static List<DelegationMode> orderedModes(DelegableAction action) {
        List<DelegationMode> out = new ArrayList<>();
        // Fixed cycling order, filtered to the modes the action allows; cycleMode steps through it
        // in this order.
        for (DelegationMode mode : new DelegationMode[]{DelegationMode.MANUAL,
                DelegationMode.STANDING_ORDER, DelegationMode.TIMEOUT, DelegationMode.DIGEST}) {
            if (action.allows(mode)) out.add(mode);
        }
        return out;
    }

    /** Next rung of the fixed timeout ladder strictly above the current value, wrapping to the first. */
    private long nextTimeoutStep(long currentMillis) {
        // Whole hours, so a 30h window (108000000 ms) gives 30 and steps to 48h; anything at or
        // above 168h wraps to 24h.
        long currentHours = currentMillis / 3_600_000L;
        for (long step : TIMEOUT_STEPS_HOURS) {
            if (step > currentHours) return step * 3_600_000L;
        }
        return TIMEOUT_STEPS_HOURS[0] * 3_600_000L;
    }

    private long defaultTimeoutMillis() {
        // At least one hour: a setting of 0 or less gives 3600000 ms.
        return Math.max(1, ctx.policies().delegationTimeoutHours) * 3_600_000L;
    }

    private long now() {
        // Falls back to the system clock when no Clock was supplied.
        return clock == null ? System.currentTimeMillis() : clock.nowMillis();
    }

    /**
     * Cap on successful resolutions per action in one sweep.
     */
    static final int MAX_SWEEP_RESOLUTIONS = 32;
    /**
     * Cap on orders active at the same time in one action's policy.
     */
    static final int MAX_ORDERS_PER_QUEUE = 16;

    /** Selectable timeout windows, in hours. */
    static final long[] TIMEOUT_STEPS_HOURS = {24L, 48L, 72L, 168L};
}
