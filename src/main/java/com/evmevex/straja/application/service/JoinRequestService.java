/*
 * Handles applications to join a listed profession, keeping at most one pending request per
 * subject as long as requests come through submit. submit files or edits that request, pending,
 * find and findOpen read requests back, approve and reject close them, and deliverOutcome tells
 * the applicant the result once. Every public method is synchronized, and each change reads the
 * whole store from the repository, edits it, increments storeRevision and writes it back, so
 * read-modify-write cycles on one instance never interleave. Approval enrols the subject through
 * PersonnelService before the decision itself is stored.
 */
package com.evmevex.straja.application.service;

import com.evmevex.straja.application.port.in.JoinRequestUseCase;
import com.evmevex.straja.application.port.out.Clock;
import com.evmevex.straja.application.port.out.IdGenerator;
import com.evmevex.straja.application.port.out.JoinRequestRepository;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.AuthorizationContext;
import com.evmevex.straja.domain.model.JoinRequest;
import com.evmevex.straja.domain.model.JoinRequestStatus;
import com.evmevex.straja.domain.model.JoinRequestStore;
import com.evmevex.straja.domain.model.PersonnelRecord;
import com.evmevex.straja.domain.model.PersonnelStatus;
import com.evmevex.straja.domain.model.Text;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Individual applications to enrol as Zilier in a profession.
 */
public final class JoinRequestService implements JoinRequestUseCase {

    private final JoinRequestRepository requests;
    private final PersonnelService personnel;
    private final AuthorizationService authorization;
    private final Supplier<Set<String>> professions;
    private final Clock clock;
    private final IdGenerator ids;
    /**
     * Starts as AuditService.NONE, and useAuditService maps null back to it, so the record calls
     * below need no null check.
     */
    private AuditService audit = AuditService.NONE;

    public JoinRequestService(JoinRequestRepository requests, PersonnelService personnel,
                              AuthorizationService authorization,
                              Supplier<Set<String>> professions, Clock clock, IdGenerator ids) {
        this.requests = requests;
        this.personnel = personnel;
        this.authorization = authorization;
        this.professions = professions;
        this.clock = clock;
        this.ids = ids;
    }

    public void useAuditService(AuditService audit) {
        this.audit = audit == null ? AuditService.NONE : audit;
    }

    @Override
    public synchronized JoinRequest submit(String subjectUuid, String profession, String reason) {
        if (subjectUuid == null || subjectUuid.isBlank()) {
            throw new IllegalArgumentException("subject required");
        }
        String normalizedProfession = Text.normalize(profession);
        // The supplier is queried on every submit; a null supplier or a null set counts as no
        // allowed professions, so every submission then fails with JOIN_UNKNOWN_PROFESSION.
        Set<String> allowed = professions == null ? Set.of() : professions.get();
        if (normalizedProfession.isEmpty() || allowed == null || !allowed.contains(normalizedProfession)) {
            throw new IllegalArgumentException("JOIN_UNKNOWN_PROFESSION");
        }
        // Eligibility is checked before the store is read, so a denied subject causes no write.
        requireEligibleSubject(subjectUuid);
        String normalizedReason = Text.bounded(reason, Text.REASON_LIMIT);
        JoinRequestStore store = requests.read();
        store.ensureRequests();
        JoinRequest open = null;
        // The scan stops at the subject's first pending request; because an existing one is edited
        // rather than joined by a second, submit never adds a second pending request for the same
        // subject.
        for (JoinRequest request : store.requests.values()) {
            if (request != null && subjectUuid.equals(request.subjectUuid)
                    && request.status == JoinRequestStatus.PENDING) {
                open = request;
                break;
            }
        }
        if (open != null) {
            // Resubmitting the same normalised profession and bounded reason returns the request
            // unchanged, with no write and no audit entry, so repeats are harmless.
            if (normalizedProfession.equals(open.profession) && normalizedReason.equals(open.reason)) {
                return open;
            }
            open.profession = normalizedProfession;
            open.reason = normalizedReason;
            // Bumping the version makes a reviewer still holding the old version fail with
            // STALE_STATE, so nobody approves a profession the applicant has since changed.
            open.version++;
            store.storeRevision++;
            requests.write(store);
            audit.record("join_request", subjectUuid, subjectUuid, open.requestId,
                    subjectUuid, "SUCCESS", "updated profession=" + normalizedProfession);
            return open;
        }
        JoinRequest request = new JoinRequest();
        request.requestId = ids.newId("JOIN");
        request.subjectUuid = subjectUuid;
        request.profession = normalizedProfession;
        request.reason = normalizedReason;
        request.submittedAt = clock.nowMillis();
        store.requests.put(request.requestId, request);
        store.storeRevision++;
        requests.write(store);
        audit.record("join_request", subjectUuid, subjectUuid, request.requestId,
                subjectUuid, "SUCCESS", "filed profession=" + normalizedProfession);
        return request;
    }

    @Override
    public synchronized List<JoinRequest> pending() {
        JoinRequestStore store = requests.read();
        // Oldest first: requests submitted at 300 and 100 come back as 100, then 300.
        return store.ensureRequests().values().stream()
                .filter(request -> request != null && request.status == JoinRequestStatus.PENDING)
                .sorted(Comparator.comparingLong(request -> request.submittedAt))
                .toList();
    }

    @Override
    public synchronized JoinRequest find(String requestId) {
        JoinRequestStore store = requests.read();
        return store.ensureRequests().get(requestId);
    }

    @Override
    public synchronized JoinRequest findOpen(String subjectUuid) {
        JoinRequestStore store = requests.read();
        return store.ensureRequests().values().stream()
                .filter(request -> request != null
                        && subjectUuid.equals(request.subjectUuid) && request.status == JoinRequestStatus.PENDING)
                .findFirst().orElse(null);
    }

    @Override
    public synchronized JoinRequest approve(String actorUuid, String requestId, long expectedVersion) {
        // Enrolment runs after every check has passed; if it throws, nothing below runs and the
        // request stays pending with its old version.
        JoinRequest request = requireDecideable(actorUuid, requestId, expectedVersion);
        personnel.enrollProfessional(
                actorUuid, request.subjectUuid, request.profession, "JOIN_PETITION",
                "join-request:" + request.requestId);
        // The store is read again and the request looked up afresh, so the status change lands on
        // the object that is actually written back, not on the one requireDecideable returned.
        JoinRequestStore store = requests.read();
        JoinRequest persisted = requireRequest(store, requestId);
        persisted.status = JoinRequestStatus.APPROVED;
        persisted.reviewedBy = actorUuid;
        persisted.decisionAt = clock.nowMillis();
        persisted.version++;
        store.storeRevision++;
        requests.write(store);
        audit.record("join_request_review", actorUuid, actorUuid, persisted.requestId,
                persisted.subjectUuid, "APPROVED", "profession=" + persisted.profession);
        return persisted;
    }

    @Override
    public synchronized JoinRequest reject(String actorUuid, String requestId, long expectedVersion, String reason) {
        // Same pending, version and authorization checks as approve, but no personnel change; the
        // reason is bounded to REASON_LIMIT before it is stored and audited.
        requireDecideable(actorUuid, requestId, expectedVersion);
        JoinRequestStore store = requests.read();
        JoinRequest persisted = requireRequest(store, requestId);
        persisted.status = JoinRequestStatus.REJECTED;
        persisted.reviewedBy = actorUuid;
        persisted.decisionAt = clock.nowMillis();
        persisted.decisionReason = Text.bounded(reason, Text.REASON_LIMIT);
        persisted.version++;
        store.storeRevision++;
        requests.write(store);
        audit.record("join_request_review", actorUuid, actorUuid, persisted.requestId,
                persisted.subjectUuid, "REJECTED", persisted.decisionReason);
        return persisted;
    }

    /**
     * Tells the applicant, once, the outcome of their most recently decided
     * join request that hasn't been delivered yet.
     */
    @Override
    public synchronized void deliverOutcome(PlayerGateway player) {
        if (player == null) return;
        JoinRequestStore store = requests.read();
        JoinRequest decided = null;
        for (JoinRequest request : store.ensureRequests().values()) {
            if (request == null || request.outcomeDelivered) continue;
            // Only decided requests for this player that have not been announced yet are
            // candidates.
            if (!player.uuid().toString().equals(request.subjectUuid)) continue;
            if (request.status != JoinRequestStatus.APPROVED && request.status != JoinRequestStatus.REJECTED) continue;
            // Keeps the latest decisionAt: with candidates decided at 200 and then 150, 200 is
            // kept. If either side has a null decisionAt, the later request in iteration order
            // wins.
            if (decided == null
                    || request.decisionAt == null || decided.decisionAt == null
                    || request.decisionAt > decided.decisionAt) {
                decided = request;
            }
        }
        if (decided == null) return;
        if (decided.status == JoinRequestStatus.APPROVED) {
            player.tell("[Straja] Cererea ta de muncă " + decided.requestId
                    + " a fost aprobată — ești acum Zilier ("
                    + Text.displayLower(decided.profession) + ").");
        } else {
            player.tell("[Straja] Cererea ta de muncă " + decided.requestId
                    + " a fost respinsă"
                    + (decided.decisionReason.isBlank() ? "." : ": " + decided.decisionReason));
        }
        // Only the chosen request is marked, so older undelivered outcomes stay and are announced
        // one per call, newest first.
        decided.outcomeDelivered = true;
        store.storeRevision++;
        requests.write(store);
    }

    /**
     * A subject with no personnel record may apply. Suspended or terminated members are refused
     * with a code naming their status, and an active member whose grade is set and not
     * professional is refused as sworn.
     */
    private void requireEligibleSubject(String subjectUuid) {
        PersonnelRecord record = personnel.find(subjectUuid);
        if (record == null) return;
        if (record.membershipStatus == PersonnelStatus.SUSPENDED
                || record.membershipStatus == PersonnelStatus.TERMINATED) {
            throw new IllegalStateException("JOIN_DENIED_" + record.membershipStatus);
        }
        if (record.active() && record.careerGrade != null && !record.careerGrade.isProfessional()) {
            throw new IllegalStateException("JOIN_DENIED_SWORN_MEMBER");
        }
    }

    /**
     * The checks run in a fixed order: missing or not pending, then version mismatch, then
     * authorization. A stale caller therefore gets STALE_STATE before any permission lookup.
     */
    private JoinRequest requireDecideable(String actorUuid, String requestId, long expectedVersion) {
        JoinRequest request = find(requestId);
        if (request == null || request.status != JoinRequestStatus.PENDING) {
            throw new IllegalStateException("JOIN_REQUEST_NOT_PENDING");
        }
        if (request.version != expectedVersion) {
            throw new IllegalStateException("STALE_STATE");
        }
        // The applicant is both subject and beneficiary, and independent approval is required, so
        // the authorization service can refuse a decision taken by the applicant.
        AuthorizationContext context = AuthorizationContext.of(
                actorUuid, "AUTHORIZE_PERSONNEL");
        context.subjectUuid = request.subjectUuid;
        context.beneficiaryUuid = request.subjectUuid;
        context.requiresIndependentApproval = true;
        if (!authorization.allowed(context)) {
            throw new IllegalStateException("DENIED_AUTHORIZATION");
        }
        return request;
    }

    /**
     * Tolerates a store whose request map is null, reporting the id as unknown rather than failing
     * on the map.
     */
    private static JoinRequest requireRequest(JoinRequestStore store, String requestId) {
        JoinRequest request = store.requests == null ? null : store.requests.get(requestId);
        if (request == null) throw new IllegalArgumentException("unknown join request: " + requestId);
        return request;
    }
}
