/*
 * Drives patrol officers that hunt wanted players near their posts, cuff and book them, and guard
 * a prisoner in place when no cell is free. Each call to tick runs one beat for one officer, and
 * the three maps keyed by officer UUID carry the officer's state between beats. A beat checks
 * guarding first, then keeps or picks a target, then either moves, strikes or books depending on
 * distance and cooldown. Targets are read as online players on each beat, and prison state is
 * re-read from the store whenever guarding is checked.
 */
package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.out.ItemView;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.PrisonStore;
import com.evmevex.straja.domain.model.Sentence;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ofițer de patrulă: urmărește jucătorii căutați din jurul postului său,
 * îi încătușează, îi arestează și, dacă nu există celulă liberă, îi păzește.
 */
public class PatrolService {

    /**
     * Issuer name written into every audit record made by this service.
     */
    private static final String SYSTEM_ISSUER = "Straja";
    private static final String AUDIT_ACTION = "patrol_book";

    /** Distanța la care ofițerul încătușează ținta. */
    private static final double CUFF_RANGE = 2.5;
    /** Distanța la care ofițerul lovește ținta. */
    private static final double MELEE_RANGE = 3.0;
    /** Sub această viață ținta nu mai este lovită. */
    private static final double MELEE_STOP_HEALTH = 6.0;
    /** Distanța față de post sub care ofițerul se oprește. */
    private static final double POST_SETTLE = 3.0;

    private final StrajaContext ctx;
    private final AuditService audit;
    private final WantedService wanted;
    private final CustodyService custody;
    private final PrisonService prison;
    private final ReputationService reputation;
    /**
     * Set after construction through useDispatch; while null, no calls are raised or closed.
     */
    private DispatchService dispatch;

    /** officerUuid -> targetUuid urmărit. */
    private final Map<String, String> engagement = new LinkedHashMap<>();
    /** officerUuid -> momentul ultimei acțiuni. */
    private final Map<String, Long> lastAction = new LinkedHashMap<>();
    /** officerUuid -> targetUuid păzit până primește celulă. */
    private final Map<String, String> holding = new LinkedHashMap<>();

    public PatrolService(StrajaContext ctx, AuditService audit, WantedService wanted,
                         CustodyService custody, PrisonService prison,
                         ReputationService reputation) {
        this.ctx = ctx;
        this.audit = audit;
        this.wanted = wanted;
        this.custody = custody;
        this.prison = prison;
        this.reputation = reputation;
    }

    /**
     * Optional wiring: passing null turns dispatch calls off without affecting the rest of the
     * beat.
     */
    public void useDispatch(DispatchService service) {
        this.dispatch = service;
    }

    /** Uită starea ofițerului (urmărire, ultima acțiune, pază). */
    public void release(String officerUuid) {
        // Clears every per-officer map, so the next beat starts with no target, no cooldown and no
        // prisoner.
        engagement.remove(officerUuid);
        lastAction.remove(officerUuid);
        holding.remove(officerUuid);
    }

    private long now() {
        return ctx.clock().nowMillis();
    }

    private static String uuidOf(PlayerGateway p) {
        // An empty string stands in for a missing player or UUID, so map values and audit fields
        // are never null.
        return p == null || p.uuid() == null ? "" : p.uuid().toString();
    }

    /**
     * Linear scan of online players; null means the player is offline, which callers treat as
     * losing the target or the prisoner.
     */
    private PlayerGateway online(String uuid) {
        for (PlayerGateway p : ctx.server().onlinePlayers()) {
            if (p.uuid() != null && uuid.equals(p.uuid().toString())) return p;
        }
        return null;
    }

    public void tick(Officer officer) {
        // One failing officer is caught here so the caller can keep ticking the others.
        try {
            beat(officer);
        } catch (RuntimeException ignored) {
            // eroarea unui ofițer nu oprește ciclul
        }
    }

    private void beat(Officer officer) {
        if (officer == null || !ctx.policies().patrolOfficerEnabled) return;
        String id = officer.entityUuid();
        // Ofițerul care păzește un prizonier rămâne pe loc.
        if (holdPost(officer, id)) return;
        // A remembered target is kept only while online and still huntable; otherwise a fresh one
        // is selected.
        PlayerGateway target = engagement.containsKey(id) ? online(engagement.get(id)) : null;
        if (target != null && !huntable(target, officer)) {
            engagement.remove(id);
            target = null;
        }
        if (target == null) {
            target = selectTarget(officer);
            if (target != null) engagement.put(id, uuidOf(target));
        }
        if (target == null) {
            returnToPost(officer);
            return;
        }

        // A missing lastAction entry counts as time 0, so an officer's first action is not held
        // back by the cooldown.
        long now = now();
        if (now - lastAction.getOrDefault(id, 0L) < engageCooldownMs()) {
            officer.moveTo(target);
            return;
        }
        // Cuffing wins over melee: at 2.4 blocks the target is booked, while at 2.8 blocks with
        // health 10 it is struck and then approached, and at 2.8 with health 5 it is only
        // approached.
        if (officer.distanceTo(target) <= CUFF_RANGE) {
            book(officer, target);
            lastAction.put(id, now);
        } else {
            if (officer.distanceTo(target) <= MELEE_RANGE
                    && target.health() > MELEE_STOP_HEALTH) {
                officer.melee(target);
                lastAction.put(id, now);
            }
            officer.moveTo(target);
        }
    }

    /**
     * Păzește prizonierul cât timp e încătușat și își așteaptă celula.
     * Întoarce false când paza nu mai e necesară.
     */
    private boolean holdPost(Officer officer, String id) {
        String heldId = holding.get(id);
        if (heldId == null) return false;
        PlayerGateway held = online(heldId);
        // Guarding ends when the prisoner is offline, no longer restrained, already has a cell, or
        // has no sentence in WAITING_CELL. Each of the last two checks reads the prison store
        // separately.
        if (held == null || !reputation.isRestrained(held) || cellAssigned(heldId)
                || !sentenceWaiting(heldId)) {
            holding.remove(id);
            // The no-cell call is done with once guarding ends.
            if (dispatch != null) dispatch.closeForSource("PATROL", id, "guard_released");
            return false;
        }
        officer.stopMoving();
        return true;
    }

    private boolean cellAssigned(String targetUuid) {
        PrisonStore data = ctx.prison().read();
        for (PrisonStore.Assignment a : data.assignments.values()) {
            if (a != null && targetUuid.equals(a.targetUuid)) return true;
        }
        return false;
    }

    private boolean sentenceWaiting(String targetUuid) {
        PrisonStore data = ctx.prison().read();
        for (Sentence s : data.sentences) {
            if (s != null && targetUuid.equals(s.targetUuid)
                    && "WAITING_CELL".equals(s.status)) {
                return true;
            }
        }
        return false;
    }

    /** Ținta cea mai apropiată de post, aflată în raza postului și în raza de scanare a ofițerului. */
    private PlayerGateway selectTarget(Officer officer) {
        // Both radii are floored at 1. With postR 10 and scanR 16 a player must be within 10 of
        // the post and 16 of the officer, and ties go to the player seen first.
        double postR = Math.max(1.0, ctx.policies().patrolPostRadius);
        double scanR = Math.max(1.0, ctx.policies().patrolScanRange);
        PlayerGateway best = null;
        double bestSq = Double.MAX_VALUE;
        for (PlayerGateway p : ctx.server().onlinePlayers()) {
            if (!huntable(p, officer)) continue;
            double postD = distSq(p, officer.postX(), officer.postY(), officer.postZ());
            double officerD = distSq(p, officer.x(), officer.y(), officer.z());
            if (postD > postR * postR) continue;
            if (officerD > scanR * scanR) continue;
            if (postD < bestSq) {
                bestSq = postD;
                best = p;
            }
        }
        return best;
    }

    /**
     * Căutat, neîncătușat, fără escortă, în aceeași dimensiune și în apropierea postului.
     * Un jucător mascat e recunoscut doar de aproape.
     */
    private boolean huntable(PlayerGateway t, Officer officer) {
        // Leash is post radius plus scan radius, wider than the selection radius, so a chase
        // continues past it. With 10 and 16 a target stays huntable up to 26 from the post,
        // compared as 676 squared.
        if (t == null || t.uuid() == null || !wanted.isWanted(t.uuid())) return false;
        if (reputation.isRestrained(t) || wanted.isUnderEscort(t)) return false;
        if (!officer.dimension().equals(t.dimension())) return false;
        // A masked target is only recognized within the recognition radius, floored at 0.5,
        // measured from the officer rather than from the post.
        if (ctx.policies().maskEnabled && isMasked(t)
                && officer.distanceTo(t) > Math.max(0.5, ctx.policies().maskRecognitionRadius)) {
            return false;
        }
        double leash = Math.max(1.0, ctx.policies().patrolPostRadius)
                + Math.max(1.0, ctx.policies().patrolScanRange);
        return distSq(t, officer.postX(), officer.postY(), officer.postZ()) <= leash * leash;
    }

    /**
     * Squared distance avoids a square root; callers compare it with a squared radius.
     */
    private static double distSq(PlayerGateway p, double x, double y, double z) {
        double dx = p.x() - x;
        double dy = p.y() - y;
        double dz = p.z() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    private boolean isMasked(PlayerGateway t) {
        // A player counts as masked only if the head slot holds an item whose id is in the
        // configured list; a null list means no masks.
        ItemView head = t.headItem();
        return head != null && !head.isEmpty()
                && ctx.policies().maskItemIds != null
                && ctx.policies().maskItemIds.contains(head.id());
    }

    /** Încătușează și arestează ținta; fără celulă liberă, cere ajutor și o păzește. */
    private void book(Officer officer, PlayerGateway target) {
        String id = officer.entityUuid();
        // When cuffing fails, the method returns before the engagement is cleared, so the officer
        // keeps the target and retries once the cooldown set by the caller has passed.
        CustodyService.ApplyResult cuffs = custody.applyCuffsSystem(target, "patrol_arrest");
        if (!cuffs.ok()) {
            audit.record(AUDIT_ACTION, SYSTEM_ISSUER, id, target.name(),
                    uuidOf(target), "REFUSED", "cuffs:" + cuffs.reason());
            return;
        }
        Sentence sentence = prison.arrestNearest(target, 0, "arest în teren — patrulier");
        // A WAITING_CELL sentence starts guarding; holdPost then pins the officer on later beats
        // until a cell is assigned.
        if (sentence != null && "WAITING_CELL".equals(sentence.status)) {
            raiseNoCellCall(officer, target);
            holding.put(id, uuidOf(target));
        }
        // The engagement is cleared whether or not a sentence was created; a failed booking
        // takes the cuffs off again.
        engagement.remove(id);
        // Without a sentence the prisoner's restraints are released, so a failed booking leaves
        // nobody cuffed.
        if (sentence == null) custody.releaseChainSilently(target);
        audit.record(AUDIT_ACTION, SYSTEM_ISSUER, id, target.name(), uuidOf(target),
                sentence == null ? "FAILED" : "SUCCESS", sentence == null ? "booking_failed"
                        : "sentence=" + sentence.id + " status=" + sentence.status);
    }

    private void raiseNoCellCall(Officer officer, PlayerGateway target) {
        // Dispatch failures are swallowed so booking and guarding still go ahead.
        if (dispatch == null) return;
        try {
            dispatch.raise("PATROL", officer.entityUuid(),
                    "Prizonier reținut: " + target.name(),
                    "nicio celulă liberă — ofițerul de patrulă păzește prizonierul",
                    officer.dimension(), officer.x(), officer.y(), officer.z(),
                    "", uuidOf(target), target.name(), "", "URGENT", "ENLISTED");
        } catch (RuntimeException ignored) {
            // apelul de dispecerat e opțional
        }
    }

    private void returnToPost(Officer officer) {
        double dx = officer.x() - officer.postX();
        double dy = officer.y() - officer.postY();
        double dz = officer.z() - officer.postZ();
        // The officer settles within 3 blocks of the post, compared as 9 squared, instead of
        // pacing on the exact spot.
        if (dx * dx + dy * dy + dz * dz > POST_SETTLE * POST_SETTLE) {
            officer.moveToPost();
        } else {
            officer.stopMoving();
        }
    }

    private long engageCooldownMs() {
        // Floored at one second: a configured 0 or a negative value gives 1000 ms.
        return Math.max(1, ctx.policies().patrolEngageCooldownSeconds) * 1000L;
    }

    /**
     * Adapter for the officer entity: position, its post, and movement and attack commands used by
     * the beat.
     */
    public interface Officer {
        String entityUuid();

        String dimension();

        double x();

        double y();

        double z();

        double postX();

        double postY();

        double postZ();

        double distanceTo(PlayerGateway target);

        void moveTo(PlayerGateway target);

        void moveToPost();

        void melee(PlayerGateway target);

        void stopMoving();
    }
}
