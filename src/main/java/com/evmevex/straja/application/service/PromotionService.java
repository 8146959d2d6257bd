/*
 * Lists, approves and reports back on promotion applications kept in the promotion repository.
 * pendingPetitions filters the open ones. approve checks state, version and authorization, hands
 * the grade change to the personnel service, then reads the store again and marks the application
 * approved. deliverOutcome later tells the subject one decided, undelivered result per call and
 * flags it so it is not repeated. Every public method is synchronized on the service, so these
 * read-modify-write sequences on the store do not interleave with each other.
 */
package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.application.port.out.PromotionRepository;
import com.evmevex.straja.domain.model.AuthorizationContext;
import com.evmevex.straja.domain.model.PersonnelRecord;
import com.evmevex.straja.domain.model.PromotionApplication;
import com.evmevex.straja.domain.model.PromotionStatus;
import com.evmevex.straja.domain.model.PromotionStore;

import java.util.Comparator;
import java.util.List;

/**
 * Promotion petitions: the open ones, their approval (which authorizes the subject at the target
 * grade) and telling the subject the outcome once.
 */
public final class PromotionService {
    private final StrajaContext ctx;
    private final PromotionRepository promotions;
    private final PersonnelService personnel;
    private final AuthorizationService authorization;
    private final AuditService audit;

    public PromotionService(StrajaContext ctx, PromotionRepository promotions,
                            PersonnelService personnel, AuthorizationService authorization,
                            AuditService audit) {
        this.ctx = ctx;
        this.promotions = promotions;
        this.personnel = personnel;
        this.authorization = authorization;
        this.audit = audit;
    }

    /** Open applications filed with petition text, oldest first. */
    public synchronized List<PromotionApplication> pendingPetitions() {
        // Open means one of the three statuses accepted by open(). An open application whose
        // petition is null or blank is not returned.
        return promotions.read().ensureApplications().values().stream()
                .filter(a -> a != null && open(a) && a.petition != null && !a.petition.isBlank())
                .sorted(Comparator.comparingLong(a -> a.submittedAt))
                .toList();
    }

    /**
     * Approves an open application the actor reviewed at {@code expectedVersion} and authorizes
     * the subject at the target grade. Throws an IllegalStateException code when refused.
     */
    public synchronized PromotionApplication approve(String actorUuid, String applicationId,
                                                     long expectedVersion) {
        PromotionApplication app = promotions.read().ensureApplications().get(applicationId);
        // The checks run in this order, so an application already approved or rejected fails as
        // PROMOTION_NOT_PENDING before its version is compared. Example: reviewed at version 3; if
        // something bumped it to 4 since, the call throws STALE_STATE. After a successful approve
        // the version is 4 and the status APPROVED, so repeating the call fails as not pending.
        if (app == null || !open(app)) throw new IllegalStateException("PROMOTION_NOT_PENDING");
        if (app.version != expectedVersion) throw new IllegalStateException("STALE_STATE");
        if (app.targetGrade == null) throw new IllegalStateException("PROMOTION_GRADE_UNKNOWN");
        // The check is for the AUTHORIZE_PERSONNEL action on the subject, with the subject also
        // named as beneficiary and independent approval demanded; what those fields decide lies
        // with the authorization service.
        AuthorizationContext context = AuthorizationContext.of(actorUuid, "AUTHORIZE_PERSONNEL");
        context.subjectUuid = app.subjectUuid;
        context.beneficiaryUuid = app.subjectUuid;
        context.requiresIndependentApproval = true;
        if (!authorization.allowed(context)) throw new IllegalStateException("DENIED_AUTHORIZATION");
        PersonnelRecord record = personnel.find(app.subjectUuid);
        // The personnel record's name, employment mode, home station and role are passed back
        // alongside the new grade. With no record, all four go as null.
        personnel.authorize(app.subjectUuid, record == null ? null : record.playerName, app.targetGrade,
                record == null ? null : record.employmentMode, record == null ? null : record.homeStationId,
                record == null ? null : record.role, actorUuid);
        // The store is read again after authorize instead of reusing the copy read at the start.
        // The status change is made on this fresh copy, and this copy is the one written back.
        PromotionStore store = promotions.read();
        PromotionApplication persisted = store.ensureApplications().get(applicationId);
        persisted.status = PromotionStatus.APPROVED;
        persisted.reviewedBy = actorUuid;
        persisted.decisionAt = ctx.clock().nowMillis();
        // The version bump makes any other reviewer's expectedVersion for this application stale.
        persisted.version++;
        promotions.write(store);
        audit.record("promotion_petition_review", actorUuid, actorUuid, persisted.applicationId,
                persisted.subjectUuid, "APPROVED", "grade=" + persisted.targetGrade.name());
        return persisted;
    }

    /** Tells the subject, once, their newest decided application that was not yet delivered. */
    public synchronized void deliverOutcome(PlayerGateway player) {
        if (player == null || player.uuid() == null) return;
        PromotionStore store = promotions.read();
        PromotionApplication decided = null;
        for (PromotionApplication a : store.ensureApplications().values()) {
            if (a == null || a.outcomeDelivered || !player.uuid().toString().equals(a.subjectUuid)
                    || (a.status != PromotionStatus.APPROVED && a.status != PromotionStatus.REJECTED)) {
                continue;
            }
            // Strict greater-than keeps the first one met when decision times are equal, and a
            // missing decisionAt counts as 0, so it loses to any dated one. Older undelivered
            // decisions stay for later calls, one per call.
            if (decided == null || decisionAt(a) > decisionAt(decided)) decided = a;
        }
        if (decided == null) return;
        player.tell(decided.status == PromotionStatus.APPROVED
                ? "[Straja] Petiția ta de avansare " + decided.applicationId + " a fost aprobată — grad nou: "
                + ctx.policies().rankName(decided.targetGrade) + "."
                : "[Straja] Petiția ta de avansare " + decided.applicationId + " a fost respinsă"
                + (decided.decisionReason == null || decided.decisionReason.isBlank()
                ? "." : ": " + decided.decisionReason));
        // The flag is set and written only after the message is sent, so a call that returns early
        // changes nothing.
        decided.outcomeDelivered = true;
        promotions.write(store);
    }

    private static boolean open(PromotionApplication a) {
        return a.status == PromotionStatus.SUBMITTED || a.status == PromotionStatus.EVIDENCE_IN_PROGRESS
                || a.status == PromotionStatus.READY_FOR_APPROVAL;
    }

    private static long decisionAt(PromotionApplication a) {
        return a.decisionAt == null ? 0L : a.decisionAt;
    }
}
