/*
 * Runs the parole process for prisoners: eligibility checks, filing a hearing, opening it with a
 * victim objection window, choosing an advocate, an officer's or delegated decision, bail
 * settlement of conditional outcomes, check-ins, and a periodic tick that closes or violates
 * active paroles. Each operation reads the parole, prisoner-register, prison, fine and complaint
 * stores from the context, changes the objects it read, bumps the parole store version and writes
 * the store back. An officer's hearing goes FILED, then HEARING, then PAROLED, DENIED or
 * CONDITIONAL, while a delegated decision takes a FILED hearing straight to PAROLED. A CONDITIONAL
 * hearing later becomes PAROLED through settle, or DENIED through tick once its deadline passes.
 * Release from custody goes only through the prison service passed to usePrison, so that setter
 * must be called before any parole can be granted.
 */
package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.in.ParoleUseCase;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.Complaint;
import com.evmevex.straja.domain.model.Fine;
import com.evmevex.straja.domain.model.HearingRecord;
import com.evmevex.straja.domain.model.ParoleStore;
import com.evmevex.straja.domain.model.PermissionLevel;
import com.evmevex.straja.domain.model.PrisonerRegisterRecord;
import com.evmevex.straja.domain.model.PrisonerRegisterStore;
import com.evmevex.straja.domain.model.PrisonerStatus;
import com.evmevex.straja.domain.model.Sentence;
import com.evmevex.straja.domain.model.StrajaPolicies;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ParoleService implements ParoleUseCase {

    private final StrajaContext ctx;
    private final PlayerService players;
    private final AuditService audit;
    /**
     * Not final because it is set after construction through usePrison; while it is null,
     * releasableNow returns false, so every grant and every settle fails.
     */
    private PrisonService prison;

    public ParoleService(StrajaContext ctx, PlayerService players, AuditService audit) {
        this.ctx = ctx;
        this.players = players;
        this.audit = audit;
    }

    /**
     * Calling this again replaces the service used for later releases.
     */
    public void usePrison(PrisonService service) {
        this.prison = service;
    }

    /**
     * Milliseconds from the context clock, compared directly with every stored deadline in this
     * class (objectionUntil, refileAfter, conditionalUntil, checkInBy, paroleUntil).
     */
    private long now() {
        return ctx.clock().nowMillis();
    }

    /**
     * Always returns seven checks in the fixed order custody, standing, served, debts, clean,
     * cooldown, docket, each with a key, a pass flag and a detail text that status prints; a
     * prisoner with no register record gets standing 0 and fails custody.
     */
    public List<Check> eligibility(String prisonerUuid) {
        StrajaPolicies p = ctx.policies();
        PrisonerRegisterStore reg = ctx.prisonerRegister().read();
        PrisonerRegisterRecord rec = reg.prisoner(prisonerUuid);
        Sentence sentence = ctx.prison().read().activeSentenceFor(prisonerUuid);
        List<Check> out = new ArrayList<>();

        // 1) aflat în custodie
        boolean inCustody = rec != null && !rec.status.isReleased()
                && rec.status != PrisonerStatus.FUGITIVE;
        // Custody also needs an active sentence in the prison store, so a registered prisoner
        // whose sentence has ended fails here.
        out.add(new Check("custody", inCustody && sentence != null, ""));

        // 2) reputație suficientă
        int standing = rec == null ? 0 : rec.standing;
        out.add(new Check("standing", standing >= p.paroleMinStanding,
                standing + "/" + p.paroleMinStanding));

        // 3) pedeapsă parțial ispășită
        long total = sentence == null ? 0
                : (long) sentence.sentenceDays * Math.max(1, p.prisonActiveMinutesPerMinecraftDay) * 60_000L;
        // Percentage served, clamped to 0..100; with the total above and 900,000 ms remaining it
        // is (3,600,000 - 900,000) * 100 / 3,600,000 = 75, and with no sentence the total is 0 so
        // served is 0.
        int served = total <= 0 ? 0
                : (int) Math.min(100, Math.max(0, (total - sentence.remainingActiveMs) * 100 / total));
        out.add(new Check("served", served >= p.paroleMinServedPercent,
                served + "%/" + p.paroleMinServedPercent + "%"));

        // 4) fără amenzi neplătite
        int unpaid = unpaidFines(prisonerUuid);
        // The detail is the count of unpaid fines, and the check passes only when it is zero.
        out.add(new Check("debts", unpaid == 0, "" + unpaid));

        // 5) fără evadare recentă
        long lastEscape = rec == null ? 0 : rec.lastEscapeAt;
        // A lastEscapeAt of 0 or less means no recorded escape; otherwise the wait is
        // paroleCleanHours in ms, for example 24 hours = 86,400,000 ms after the escape.
        boolean clean = lastEscape <= 0 || now() - lastEscape >= p.paroleCleanHours * 3_600_000L;
        out.add(new Check("clean", clean, ""));

        // 6) fără refuz recent sub cooldown
        ParoleStore store = ctx.paroles().read();
        HearingRecord last = store.lastDecisionFor(prisonerUuid);
        // A last decision whose refileAfter is 0 or less sets no cooldown; only denials in this
        // class set refileAfter.
        boolean cooled = last == null || last.refileAfter <= 0 || now() >= last.refileAfter;
        out.add(new Check("cooldown", cooled, ""));

        // 7) niciun dosar deja pendinte
        out.add(new Check("docket", store.pendingFor(prisonerUuid) == null, ""));

        return out;
    }

    /**
     * Stops at the first failing check, but eligibility has already computed all seven.
     */
    public boolean eligible(String prisonerUuid) {
        for (Check c : eligibility(prisonerUuid)) if (!c.ok()) return false;
        return true;
    }

    /**
     * Builds the prisoner's read-only view; the constructor order is prisoner, eligible, pending
     * id, pending kind, advocate status, parolee, conditional hearing id, bail, and a blank uuid
     * gets the all-false, all-empty view.
     */
    public ParoleSurface surface(String uuid) {
        if (uuid == null || uuid.isBlank()) {
            return new ParoleSurface(false, false, "", "", "", false, "", 0);
        }
        PrisonerRegisterStore reg = ctx.prisonerRegister().read();
        PrisonerRegisterRecord rec = reg.prisoner(uuid);
        ParoleStore store = ctx.paroles().read();
        ParoleStore.ParoleCondition parole = store.parole(uuid);
        boolean parolee = parole != null && "ACTIVE".equals(parole.status);
        // Same test as the custody check in eligibility.
        boolean prisoner = rec != null && !rec.status.isReleased()
                && rec.status != PrisonerStatus.FUGITIVE
                && ctx.prison().read().activeSentenceFor(uuid) != null;
        HearingRecord pending = store.pendingFor(uuid);
        String conditionalId = "";
        int bail = 0;
        // Takes the first unexpired CONDITIONAL hearing in docket order, the same rule settle
        // uses, so the bail shown is the bail settle would charge.
        for (HearingRecord h : store.docket) {
            if (h != null && uuid.equals(h.prisonerUuid)
                    && "CONDITIONAL".equals(h.status) && h.conditionalUntil > now()) {
                conditionalId = h.id;
                bail = h.bailAmount;
                break;
            }
        }
        return new ParoleSurface(
                prisoner, eligible(uuid),
                pending == null ? "" : pending.id,
                pending == null ? "" : pending.kind,
                pending == null ? "" : pending.advocateStatus,
                parolee, conditionalId, bail);
    }

    /**
     * Returns ids of hearings in HEARING whose objection window is still open, where this player
     * is a complainant against the prisoner and has not objected yet.
     */
    public List<String> openObjectionsFor(String uuid) {
        List<String> out = new ArrayList<>();
        if (uuid == null || uuid.isBlank()) return out;
        long now = now();
        for (HearingRecord h : ctx.paroles().read().docket) {
            if (h == null || !"HEARING".equals(h.status) || now >= h.objectionUntil) continue;
            // A victim who already objected is left out, matching object, which records each
            // objector once.
            if (h.objectorUuids != null && h.objectorUuids.contains(uuid)) continue;
            if (victimsOf(h.prisonerUuid).contains(uuid)) out.add(h.id);
        }
        return out;
    }

    /**
     * Returns the id of the first FILED or HEARING hearing in docket order where this player is
     * the advocate still in ASKED, or null; advocateAnswer relies on this to find the hearing.
     */
    public String advocacyAskFor(String uuid) {
        if (uuid == null || uuid.isBlank()) return null;
        for (HearingRecord cand : ctx.paroles().read().docket) {
            if (cand != null && uuid.equals(cand.advocateUuid)
                    && "ASKED".equals(cand.advocateStatus)
                    && ("FILED".equals(cand.status) || "HEARING".equals(cand.status))) {
                return cand.id;
            }
        }
        return null;
    }

    public HearingRecord findHearing(String id) {
        return ctx.paroles().read().hearing(id);
    }

    /**
     * Both open states, in docket order, unsorted, unlike pendingDocket, which keeps only FILED
     * and sorts them.
     */
    public List<HearingRecord> reviewDocket() {
        List<HearingRecord> out = new ArrayList<>();
        for (HearingRecord h : ctx.paroles().read().docket) {
            if (h != null && ("FILED".equals(h.status) || "HEARING".equals(h.status))) out.add(h);
        }
        return out;
    }

    /**
     * A null actor is never capable; otherwise any one of commissioner, server operator, or
     * permission level LIEUTENANT or higher is enough.
     */
    public boolean officerCapable(PlayerGateway actor) {
        return actor != null && (players.isCommissioner(actor) || actor.isOp()
                || players.permissionLevel(actor, players.state(actor))
                        .atLeast(PermissionLevel.LIEUTENANT));
    }

    /**
     * Used by decideDelegated: skips the docket and cooldown checks and requires every other check
     * to pass.
     */
    private boolean eligibleForDecision(String prisonerUuid) {
        for (Check c : eligibility(prisonerUuid)) {
            if ("docket".equals(c.key()) || "cooldown".equals(c.key())) continue;
            if (!c.ok()) return false;
        }
        return true;
    }

    /**
     * Counts the target's fines whose status is one of the six listed open states; null fines and
     * other statuses are ignored, and uuid must not be null because equals is called on it.
     */
    private int unpaidFines(String uuid) {
        int count = 0;
        for (Fine f : ctx.fines().read().fines) {
            if (f != null && uuid.equals(f.targetUuid)
                    && List.of("ISSUED", "ESCALATED", "DELIVERY_FAILED",
                            "GRACE_AFTER_SENTENCE", "ARREST_PENDING", "PAYMENT_REVIEW")
                            .contains(f.status)) {
                count++;
            }
        }
        return count;
    }

    /* --------------------------- 2. cererea --------------------------- */

    public void status(PlayerGateway prisoner) {
        // A parolee with an ACTIVE condition sees only the parole line; other players are refused
        // unless still registered and not released; prisoners get any pending hearing id, one line
        // per check and, when eligible, a filing hint.
        PrisonerRegisterStore reg = ctx.prisonerRegister().read();
        PrisonerRegisterRecord rec = reg.prisoner(safeUuid(prisoner));
        ParoleStore store = ctx.paroles().read();
        ParoleStore.ParoleCondition parole = store.parole(safeUuid(prisoner));
        if (parole != null && "ACTIVE".equals(parole.status)) {
            // Integer division floors the remaining time, for example 150,000 ms left shows 2
            // minutes, and a passed deadline shows 0 rather than a negative number.
            long left = Math.max(0, (parole.checkInBy - now()) / 60_000L);
            long until = Math.max(0, (parole.paroleUntil - now()) / 3_600_000L);
            tell(prisoner, "straja.parole.status_parolee", left, until);
            return;
        }
        // This runs after the parolee branch, so a parolee sees their condition before this
        // refusal can apply.
        if (rec == null || rec.status.isReleased()) {
            prisoner.refuse("straja.parole.not_prisoner", "straja.remedy.jailer");
            return;
        }
        HearingRecord pending = store.pendingFor(safeUuid(prisoner));
        if (pending != null) {
            tell(prisoner, "straja.parole.status_pending", pending.id);
        }
        // Each check is printed with its label from checkLabel and its detail text.
        for (Check c : eligibility(safeUuid(prisoner))) {
            tell(prisoner, c.ok() ? "straja.parole.check_ok" : "straja.parole.check_no",
                    checkLabel(c), c.detail());
        }
        if (eligible(safeUuid(prisoner))) {
            tell(prisoner, "straja.parole.status_file_hint");
        }
    }

    /**
     * The default branch covers the docket key and any other unknown key.
     */
    private String checkLabel(Check c) {
        return switch (c.key()) {
            case "custody" -> "custodie";
            case "standing" -> "reputa\u021bie";
            case "served" -> "timp isp\u0103\u0219it";
            case "debts" -> "datorii";
            case "clean" -> "cazier curat";
            case "cooldown" -> "a\u0219teptare refuz";
            default -> "dosar liber";
        };
    }

    @Override
    public boolean file(PlayerGateway prisoner, String kind, String reason) {
        String uuid = safeUuid(prisoner);
        PrisonerRegisterStore reg = ctx.prisonerRegister().read();
        PrisonerRegisterRecord rec = reg.prisoner(uuid);
        // Only a missing or released record is refused here; the custody and active-sentence tests
        // come from eligible below.
        if (rec == null || rec.status.isReleased()) {
            prisoner.refuse("straja.parole.not_prisoner", "straja.remedy.jailer");
            return false;
        }
        ParoleStore store = ctx.paroles().read();
        // Checked before eligible so the prisoner gets the already-filed message instead of the
        // generic not-eligible one, although the docket check would also fail.
        if (store.pendingFor(uuid) != null) {
            prisoner.refuse("straja.parole.already_filed", "straja.remedy.wait");
            return false;
        }
        if (!eligible(uuid)) {
            prisoner.refuse("straja.parole.not_eligible", "straja.remedy.earn_blocks");
            return false;
        }
        HearingRecord h = new HearingRecord();
        // Post-increment: with nextHearingSeq at 7 the hearing is PAR-7 and the store keeps 8 for
        // the next filing.
        h.id = "PAR-" + store.nextHearingSeq++;
        // Any kind other than APPEAL, ignoring case, becomes PAROLE, including null.
        h.kind = "APPEAL".equalsIgnoreCase(kind) ? "APPEAL" : "PAROLE";
        h.prisonerUuid = uuid;
        h.prisonerName = prisoner.name();
        h.reason = reason == null ? "" : reason.trim();
        h.filedAt = now();
        // Each change to a hearing stamps it with the current store version and advances the store
        // version by one.
        h.version = store.version++;
        store.docket.add(h);
        // One write persists the advanced sequence, the version and the new hearing together.
        ctx.paroles().write(store);
        audit.record("prison_hearing", prisoner.name(), uuid, h.id, uuid, "SUCCESS",
                "filed kind=" + h.kind);
        tell(prisoner, "straja.parole.filed", h.id);
        return true;
    }

    /* --------------------------- 3. dosarul --------------------------- */

    public void docket(PlayerGateway officer) {
        // officerGate has already refused and audited when it returns false.
        if (!officerGate(officer)) return;
        ParoleStore store = ctx.paroles().read();
        int shown = 0;
        for (HearingRecord h : store.docket) {
            if (h == null || !("FILED".equals(h.status) || "HEARING".equals(h.status))) continue;
            tell(officer, "straja.parole.docket_row", h.id, h.kind, h.prisonerName, h.status);
            shown++;
        }
        // Sends the empty-docket message only when no FILED or HEARING row was printed.
        if (shown == 0) tell(officer, "straja.parole.docket_empty");
    }

    public boolean open(PlayerGateway officer, String id) {
        if (!officerGate(officer)) return false;
        ParoleStore store = ctx.paroles().read();
        HearingRecord h = store.hearing(id);
        // Only FILED hearings can be opened; one already in HEARING is refused as missing.
        if (h == null || !"FILED".equals(h.status)) {
            officer.refuse("straja.parole.no_hearing", "straja.remedy.jailer");
            return false;
        }
        // The prisoner must be online to appear, otherwise the hearing stays FILED.
        PlayerGateway prisoner = findOnline(h.prisonerUuid);
        if (prisoner == null) {
            officer.refuse("straja.parole.must_appear", "straja.remedy.wait");
            return false;
        }
        PrisonerRegisterRecord rec = ctx.prisonerRegister().read().prisoner(h.prisonerUuid);
        // Stricter than eligibility: an ESCORTED prisoner is also refused.
        if (rec == null || rec.status == PrisonerStatus.ESCORTED
                || rec.status == PrisonerStatus.FUGITIVE || rec.status.isReleased()) {
            officer.refuse("straja.parole.not_in_custody", "straja.remedy.wait");
            return false;
        }
        h.status = "HEARING";
        h.hearingOpenedAt = now();
        List<String> victims = victimsOf(h.prisonerUuid);
        boolean anyOnline = victims.stream().anyMatch(v -> findOnline(v) != null);
        // The window runs only if at least one victim is online; for example
        // paroleObjectionMinutes 10 gives 600,000 ms, while no online victim sets objectionUntil
        // to now so decide can follow at once.
        h.objectionUntil = anyOnline
                ? now() + ctx.policies().paroleObjectionMinutes * 60_000L
                : now();
        h.version = store.version++;
        ctx.paroles().write(store);
        audit.record("prison_hearing", officer.name(), safeUuid(officer), h.id, h.prisonerUuid,
                "SUCCESS", "opened");
        tell(prisoner, "straja.parole.hearing_started", h.id);
        tell(officer, "straja.parole.hearing_opened", h.id);
        // Each online victim gets an objection link whose lifetime equals the objection window;
        // offline victims are not notified.
        for (String v : victims) {
            PlayerGateway g = findOnline(v);
            if (g != null) {
                g.tellAction("straja.parole.victim_notice",
                        List.of(new PlayerGateway.ActionLink("Obiecteaz\u0103", "parole-object:" + h.id,
                                ctx.policies().paroleObjectionMinutes * 60_000L)),
                        h.id, h.prisonerName, String.valueOf(ctx.policies().paroleObjectionMinutes));
            }
        }
        return true;
    }

    public boolean object(PlayerGateway victim, String id) {
        ParoleStore store = ctx.paroles().read();
        HearingRecord h = store.hearing(id);
        // The window is closed from objectionUntil itself onward, the same boundary decide uses to
        // let a decision through.
        if (h == null || !"HEARING".equals(h.status) || now() >= h.objectionUntil) {
            victim.refuse("straja.parole.object_closed", "straja.remedy.wait");
            return false;
        }
        String uuid = safeUuid(victim);
        if (!victimsOf(h.prisonerUuid).contains(uuid)) {
            victim.refuse("straja.parole.not_victim", "straja.remedy.jailer");
            return false;
        }
        // A repeated objection is acknowledged without a write, so objections counts distinct
        // objectors.
        if (h.objectorUuids != null && h.objectorUuids.contains(uuid)) {
            tell(victim, "straja.parole.object_recorded", h.id);
            return true;
        }
        // The objector list is created on first use because it may be absent on a hearing.
        if (h.objectorUuids == null) h.objectorUuids = new ArrayList<>();
        h.objectorUuids.add(uuid);
        h.objections++;
        h.version = store.version++;
        ctx.paroles().write(store);
        audit.record("prison_hearing", victim.name(), uuid, h.id, h.prisonerUuid,
                "SUCCESS", "objection");
        tell(victim, "straja.parole.object_recorded", h.id);
        return true;
    }

    /* ------------------------- 4. avocatul -------------------------- */

    @Override
    public boolean advocate(PlayerGateway prisoner, String advocateName) {
        // Applies only to the prisoner's pending hearing; without one the prisoner is refused.
        ParoleStore store = ctx.paroles().read();
        HearingRecord h = store.pendingFor(safeUuid(prisoner));
        if (h == null) {
            prisoner.refuse("straja.parole.no_filing", "straja.remedy.jailer");
            return false;
        }
        PlayerGateway adv = findOnlineByName(advocateName);
        // The advocate must be online, is matched by name ignoring case (first match wins), and
        // cannot be the prisoner.
        if (adv == null || safeUuid(adv).equals(safeUuid(prisoner))) {
            prisoner.refuse("straja.parole.no_advocate", "straja.remedy.wait");
            return false;
        }
        // Any earlier advocate on this hearing is replaced, even one who already agreed.
        h.advocateUuid = safeUuid(adv);
        h.advocateName = adv.name();
        h.advocateStatus = "ASKED";
        h.version = store.version++;
        ctx.paroles().write(store);
        // 86,400,000 ms is 24 hours for both answer links.
        long advocateLinkTtl = 86_400_000L;
        adv.tellAction("straja.parole.advocate_asked",
                List.of(
                        new PlayerGateway.ActionLink("Accept\u0103", "parole-advocate-answer:accept",
                                advocateLinkTtl),
                        new PlayerGateway.ActionLink("Refuz\u0103", "parole-advocate-answer:decline",
                                advocateLinkTtl)),
                prisoner.name(), h.id);
        tell(prisoner, "straja.parole.advocate_sent", adv.name());
        return true;
    }

    public boolean advocateAnswer(PlayerGateway advocate, boolean accept) {
        ParoleStore store = ctx.paroles().read();
        String uuid = safeUuid(advocate);
        // The answer links carry no hearing id, so the answer applies to the first pending hearing
        // on the docket where this player is still ASKED.
        String askId = advocacyAskFor(uuid);
        // The id is looked up in the store read above, because that store is the one written back
        // below.
        HearingRecord h = askId == null ? null : store.hearing(askId);
        if (h == null) {
            advocate.refuse("straja.parole.no_advocacy", "straja.remedy.wait");
            return false;
        }
        // The answer overwrites ASKED, so advocacyAskFor no longer finds this hearing for the same
        // advocate.
        h.advocateStatus = accept ? "AGREED" : "DECLINED";
        h.version = store.version++;
        ctx.paroles().write(store);
        audit.record("prison_hearing", advocate.name(), uuid, h.id, h.prisonerUuid,
                "SUCCESS", "advocate=" + h.advocateStatus);
        tell(advocate, accept ? "straja.parole.advocate_ok" : "straja.parole.advocate_no", h.id);
        return true;
    }

    /* --------------------- 5. deliberarea --------------------- */

    public boolean decide(PlayerGateway officer, String id, String outcome) {
        // Requires an officer, a hearing in HEARING, a closed objection window and one of three
        // outcomes, then hands off to applyDecision.
        if (!officerGate(officer)) return false;
        ParoleStore store = ctx.paroles().read();
        HearingRecord h = store.hearing(id);
        if (h == null || !"HEARING".equals(h.status)) {
            officer.refuse("straja.parole.not_hearing", "straja.remedy.jailer");
            return false;
        }
        // An open window means victims may still object, so the decision waits.
        if (now() < h.objectionUntil) {
            officer.refuse("straja.parole.objection_window", "straja.remedy.wait");
            return false;
        }
        // Outcome text is trimmed and upper-cased with the root locale, so " paroled " is
        // accepted; null becomes empty and is refused.
        String norm = outcome == null ? "" : outcome.trim().toUpperCase(Locale.ROOT);
        if (!List.of("PAROLED", "DENIED", "CONDITIONAL").contains(norm)) {
            officer.refuse("straja.parole.bad_outcome", "straja.remedy.jailer");
            return false;
        }
        return applyDecision(store, h, norm, safeUuid(officer), officer.name());
    }

    /**
     * Shared by decide and decideDelegated: applies the outcome-specific change, then stamps
     * status, decider, time and version, writes, audits and tells the prisoner if online. A failed
     * PAROLED grant returns false before anything is written, leaving the hearing in its previous
     * status.
     */
    private boolean applyDecision(ParoleStore store, HearingRecord h, String outcome,
                                  String byUuid, String byName) {
        switch (outcome) {
            case "PAROLED" -> {
                if (!grantParole(store, h)) return false;
            }
            // Example: a 12-hour cooldown sets refileAfter to now + 43,200,000 ms, which the
            // cooldown check in eligibility reads through lastDecisionFor.
            case "DENIED" -> h.refileAfter = now()
                    + ctx.policies().paroleRefusalCooldownHours * 3_600_000L;
            // The offer link lives as long as the bail deadline; a prisoner who is offline gets no
            // offer but can still call settle before conditionalUntil.
            case "CONDITIONAL" -> {
                h.conditionalUntil = now()
                        + ctx.policies().paroleConditionalHours * 3_600_000L;
                h.bailAmount = ctx.policies().paroleBailAmount;
                PlayerGateway prisoner = findOnline(h.prisonerUuid);
                if (prisoner != null) {
                    prisoner.tellAction("straja.parole.conditional_offer",
                            List.of(new PlayerGateway.ActionLink("Pl\u0103te\u0219te cau\u021biunea",
                                    "parole-settle", ctx.policies().paroleConditionalHours * 3_600_000L)),
                            h.bailAmount,
                            String.valueOf(ctx.policies().paroleConditionalHours));
                }
            }
            // decide only passes the three valid outcomes, so this branch returns false without
            // any write.
            default -> { return false; }
        }
        // The stored status is the outcome itself, which is how surface, settle and tick find
        // CONDITIONAL hearings later.
        h.status = outcome;
        h.decidedByUuid = byUuid;
        h.decidedByName = byName;
        h.decidedAt = now();
        h.version = store.version++;
        ctx.paroles().write(store);
        audit.record("prison_hearing", byName, byUuid, h.id, h.prisonerUuid, "SUCCESS",
                "decided outcome=" + outcome + " objections=" + h.objections
                        + " advocate=" + h.advocateStatus);
        PlayerGateway prisoner = findOnline(h.prisonerUuid);
        if (prisoner != null) {
            // The message key is built from the outcome, for example
            // straja.parole.decided_conditional.
            tell(prisoner, "straja.parole." + "decided_" + outcome.toLowerCase(Locale.ROOT), h.id);
        }
        return true;
    }

    /** Plata cauțiunii din contul de muncă: eliberarea condiționată se
     *  acordă întâi, iar debitarea are loc doar dacă eliberarea a reușit. */
    public boolean settle(PlayerGateway prisoner) {
        // Finds the prisoner's first unexpired CONDITIONAL hearing, checks the labor account
        // covers the bail and that release is possible, releases, debits the bail, then marks the
        // hearing PAROLED.
        String uuid = safeUuid(prisoner);
        ParoleStore store = ctx.paroles().read();
        HearingRecord h = null;
        for (HearingRecord cand : store.docket) {
            if (cand != null && uuid.equals(cand.prisonerUuid)
                    && "CONDITIONAL".equals(cand.status)
                    && cand.conditionalUntil > now()) {
                h = cand;
                break;
            }
        }
        if (h == null) {
            prisoner.refuse("straja.parole.no_conditional", "straja.remedy.jailer");
            return false;
        }
        PrisonerRegisterStore reg = ctx.prisonerRegister().read();
        PrisonerRegisterRecord rec = reg.prisoner(uuid);
        // A missing record or a balance below bail is refused; for example bail 50 with 49 in the
        // account fails.
        if (rec == null || rec.laborAccount < h.bailAmount) {
            prisoner.refuse("straja.parole.bail_short", "straja.remedy.earn_blocks");
            return false;
        }
        // Checked here as well as inside grantParole so this case gets its own audit reason before
        // a release is tried.
        if (!releasableNow(h)) {
            prisoner.refuse("straja.parole.not_in_custody", "straja.remedy.jailer");
            audit.record("prison_hearing", prisoner.name(), uuid, h.id, h.prisonerUuid,
                    "REFUSED", "settle_not_in_custody");
            return false;
        }
        // Eliberarea are loc ÎNAINTE de debitare: dacă eșuează, nu se plătește nimic.
        if (!grantParole(store, h)) {
            prisoner.refuse("straja.parole.not_in_custody", "straja.remedy.jailer");
            audit.record("prison_hearing", prisoner.name(), uuid, h.id, h.prisonerUuid,
                    "REFUSED", "settle_release_failed");
            return false;
        }
        // Debitarea cauțiunii din contul de muncă.
        PrisonerRegisterStore post = ctx.prisonerRegister().read();
        PrisonerRegisterRecord postRec = post.prisoner(uuid);
        if (postRec != null) {
            postRec.laborAccount -= h.bailAmount;
            ctx.prisonerRegister().write(post);
        }
        // markDecided writes the parole store, which also persists the condition that grantParole
        // put into store.paroles.
        return markDecided(store, h, uuid, prisoner.name());
    }

    /**
     * Keeps the original decider when decidedAt is already set, as it is for a conditional decided
     * through applyDecision; the settling prisoner is recorded only when no decision time exists.
     */
    private boolean markDecided(ParoleStore store, HearingRecord h, String uuid, String name) {
        h.status = "PAROLED";
        if (h.decidedAt <= 0) {
            h.decidedAt = now();
            h.decidedByUuid = uuid;
            h.decidedByName = name;
        }
        h.version = store.version++;
        ctx.paroles().write(store);
        return true;
    }

    /**
     * Needs an unreleased, non-fugitive, non-escorted register record, a prison service and an
     * active sentence; any one missing makes release impossible.
     */
    private boolean releasableNow(HearingRecord h) {
        PrisonerRegisterRecord rec = ctx.prisonerRegister().read().prisoner(h.prisonerUuid);
        return rec != null && !rec.status.isReleased()
                && rec.status != PrisonerStatus.FUGITIVE
                && rec.status != PrisonerStatus.ESCORTED
                && prison != null && ctx.prison().read().activeSentenceFor(h.prisonerUuid) != null;
    }

    /** Eliberarea și condiția: custodia se modifică doar prin
     *  releaseForParole; condiția se scrie doar dacă eliberarea a reușit. */
    private boolean grantParole(ParoleStore store, HearingRecord h) {
        // Nothing is written here; each caller writes the parole store after a true result.
        if (!releasableNow(h)) return false;
        if (!prison.releaseForParole(h.prisonerUuid, h.id)) return false;
        ParoleStore.ParoleCondition condition = new ParoleStore.ParoleCondition();
        condition.hearingId = h.id;
        condition.paroleUntil = now() + ctx.policies().paroleLengthHours * 3_600_000L;
        condition.checkInBy = now() + ctx.policies().paroleCheckInHours * 3_600_000L;
        // Keyed by prisoner uuid, so a new condition replaces any earlier one for the same
        // prisoner.
        store.paroles.put(h.prisonerUuid, condition);
        return true;
    }

    /* --------------------- 6. condiția de eliberat --------------------- */

    public void checkIn(PlayerGateway parolee) {
        // Only a parolee with an ACTIVE condition can check in; others are refused.
        String uuid = safeUuid(parolee);
        ParoleStore store = ctx.paroles().read();
        ParoleStore.ParoleCondition parole = store.parole(uuid);
        if (parole == null || !"ACTIVE".equals(parole.status)) {
            parolee.refuse("straja.parole.not_parolee", "straja.remedy.jailer");
            return;
        }
        // The deadline is reset from now, not extended from the old one; with a 24-hour policy the
        // next check-in is due 24 hours after this call.
        parole.checkInBy = now() + ctx.policies().paroleCheckInHours * 3_600_000L;
        // No hearing changes here, so only the store version advances.
        store.version++;
        ctx.paroles().write(store);
        tell(parolee, "straja.parole.checked_in",
                String.valueOf(ctx.policies().paroleCheckInHours));
    }

    /* --------------------------- 7. judecătorul --------------------------- */

    public List<HearingRecord> pendingDocket() {
        // FILED hearings only, oldest filedAt first.
        List<HearingRecord> out = new ArrayList<>();
        for (HearingRecord h : ctx.paroles().read().docket) {
            if (h != null && "FILED".equals(h.status)) out.add(h);
        }
        out.sort(Comparator.comparingLong(h -> h.filedAt));
        return out;
    }

    /** Decizie delegată: acordă eliberarea doar dosarelor depuse, fără
     *  victime și eligibile; altfel întoarce false și dosarul rămâne. */
    public boolean decideDelegated(String authorityUuid, String authorityName, String hearingId) {
        // Works only on FILED hearings, skipping the objection stage; if the prisoner has any
        // active complaint, or fails any check other than docket and cooldown, it returns false
        // and the hearing stays FILED.
        ParoleStore store = ctx.paroles().read();
        HearingRecord h = store.hearing(hearingId);
        if (h == null || !"FILED".equals(h.status)) return false;
        // Any complainant blocks delegation, whether online or not.
        if (!victimsOf(h.prisonerUuid).isEmpty() || !eligibleForDecision(h.prisonerUuid)) {
            return false;
        }
        // Records an opening time because the hearing never passes through open.
        h.hearingOpenedAt = now();
        return applyDecision(store, h, "PAROLED", authorityUuid == null ? "" : authorityUuid,
                authorityName == null ? "" : authorityName);
    }

    /**
     * CLEAN when no active complaint names the prisoner, CONTESTED otherwise.
     */
    public String matchValue(String prisonerUuid) {
        return victimsOf(prisonerUuid).isEmpty() ? "CLEAN" : "CONTESTED";
    }

    /* --------------------------- tick --------------------------- */

    public void tick() {
        // Called periodically: pushes deadlines of offline parolees, closes paroles on re-arrest,
        // completion or missed check-in, denies expired conditional offers, and writes the store
        // under the rules at the end.
        long now = now();
        ParoleStore store = ctx.paroles().read();
        // Elapsed time since the stored lastTickAt, capped at one day; 0 on the first tick, for
        // example 40,000 ms when the stamp is 40 seconds old.
        long dt = store.lastTickAt > 0 ? Math.min(now - store.lastTickAt, MAX_OFFLINE_PUSH_MS) : 0;
        boolean dirty = false;
        boolean urgent = false;
        for (Map.Entry<String, ParoleStore.ParoleCondition> e : store.paroles.entrySet()) {
            ParoleStore.ParoleCondition parole = e.getValue();
            if (parole == null || !"ACTIVE".equals(parole.status)) continue;
            String uuid = e.getKey();
            // Time offline does not count: both deadlines move forward by dt and the other checks
            // are skipped for this parolee on this tick.
            if (dt > 0 && findOnline(uuid) == null) {
                parole.checkInBy += dt;
                parole.paroleUntil += dt;
                dirty = true;
                continue;
            }
            // Re-arrest is checked first, so a parolee with an active sentence is marked violated
            // before completion or check-in are looked at.
            Sentence sentence = ctx.prison().read().activeSentenceFor(uuid);
            if (sentence != null) {
                // re-arestat: condiția se consumă
                parole.status = "VIOLATED";
                parole.closedAt = now;
                dirty = true;
                urgent = true;
                audit.record("prison_hearing", "", "", parole.hearingId, uuid,
                        "SUCCESS", "violated rearrest");
                continue;
            }
            // Completion is checked before the check-in deadline, so a parole whose term ended is
            // completed even if the check-in was also missed.
            if (now > parole.paroleUntil) {
                parole.status = "COMPLETED";
                parole.closedAt = now;
                dirty = true;
                PrisonerRegisterStore reg = ctx.prisonerRegister().read();
                PrisonerRegisterRecord rec = reg.prisoner(uuid);
                // Only a register record still marked PAROLED is moved to RELEASED.
                if (rec != null && rec.status == PrisonerStatus.PAROLED) {
                    rec.status = PrisonerStatus.RELEASED;
                    ctx.prisonerRegister().write(reg);
                }
                PlayerGateway online = findOnline(uuid);
                if (online != null) tell(online, "straja.parole.completed");
                urgent = true;
                continue;
            }
            if (now > parole.checkInBy) {
                parole.status = "VIOLATED";
                parole.closedAt = now;
                dirty = true;
                PrisonerRegisterStore reg = ctx.prisonerRegister().read();
                PrisonerRegisterRecord rec = reg.prisoner(uuid);
                // Only a register record still marked PAROLED becomes FUGITIVE.
                if (rec != null && rec.status == PrisonerStatus.PAROLED) {
                    rec.status = PrisonerStatus.FUGITIVE;
                    ctx.prisonerRegister().write(reg);
                }
                audit.record("prison_fugitive", "", "", parole.hearingId, uuid,
                        "SUCCESS", "violated missed_checkin");
                PlayerGateway online = findOnline(uuid);
                if (online != null) tell(online, "straja.parole.violated");
                urgent = true;
            }
        }
        // Cauțiunile neplătite în termen → refuz.
        for (HearingRecord h : store.docket) {
            // A CONDITIONAL hearing whose bail deadline passed becomes DENIED with the refusal
            // cooldown, as if denied directly.
            if (h == null || !"CONDITIONAL".equals(h.status)
                    || h.conditionalUntil <= 0 || now <= h.conditionalUntil) continue;
            h.status = "DENIED";
            h.refileAfter = now + ctx.policies().paroleRefusalCooldownHours * 3_600_000L;
            h.version = store.version++;
            dirty = true;
            urgent = true;
        }
        // Urgent changes are written at once with a version bump; other changes are written only
        // when the stamp is at least 30 seconds old, and an unchanged store only refreshes
        // lastTickAt at that interval. When nothing is written, lastTickAt stays, so the next
        // tick's dt is measured from the stored stamp.
        boolean stamp = store.lastTickAt <= 0 || now - store.lastTickAt >= SWEEP_WRITE_MS;
        if (urgent || (dirty && stamp)) {
            store.lastTickAt = now;
            store.version++;
            ctx.paroles().write(store);
        } else if (!dirty && stamp) {
            store.lastTickAt = now;
            ctx.paroles().write(store);
        }
    }

    /* ------------------------------- helpers ------------------------------- */

    private static final long MAX_OFFLINE_PUSH_MS = 86_400_000L;
    /**
     * Minimum gap between routine tick writes, 30 seconds.
     */
    private static final long SWEEP_WRITE_MS = 30_000L;

    /**
     * Distinct non-blank complainant uuids of complaints against the prisoner, skipping cancelled
     * and withdrawn ones; an empty result means no objection window and allows delegated
     * decisions.
     */
    private List<String> victimsOf(String prisonerUuid) {
        List<String> out = new ArrayList<>();
        try {
            for (Complaint c : ctx.complaints().read().ensureComplaints()) {
                if (c == null || c.accusedUuid == null
                        || !c.accusedUuid.equals(prisonerUuid)) continue;
                if ("CANCELLED".equals(c.status) || "WITHDRAWN".equals(c.status)) continue;
                if (c.complainantUuid != null && !c.complainantUuid.isBlank()
                        && !out.contains(c.complainantUuid)) {
                    out.add(c.complainantUuid);
                }
            }
        } catch (RuntimeException ignored) {
            // registrul de plângeri indisponibil → niciun veto cunoscut
        }
        return out;
    }

    /**
     * Refuses and audits a missing-authority attempt with empty hearing and target ids.
     */
    private boolean officerGate(PlayerGateway actor) {
        if (officerCapable(actor)) return true;
        actor.refuse("straja.parole.officer_only", "straja.remedy.jailer");
        audit.record("prison_hearing", actor.name(), safeUuid(actor), "", "",
                "REFUSED", "missing_authority");
        return false;
    }

    /**
     * Linear scan of online players by uuid string; null or blank gives null.
     */
    private PlayerGateway findOnline(String uuid) {
        if (uuid == null || uuid.isBlank()) return null;
        for (PlayerGateway p : ctx.server().onlinePlayers()) {
            if (p != null && uuid.equals(safeUuid(p))) return p;
        }
        return null;
    }

    /**
     * First online player whose name matches ignoring case; null or blank gives null.
     */
    private PlayerGateway findOnlineByName(String name) {
        if (name == null || name.isBlank()) return null;
        for (PlayerGateway p : ctx.server().onlinePlayers()) {
            if (p != null && name.equalsIgnoreCase(p.name())) return p;
        }
        return null;
    }

    /**
     * Gives an empty string for a null player or uuid, so callers can compare without null checks.
     */
    private static String safeUuid(PlayerGateway p) {
        return p == null || p.uuid() == null ? "" : p.uuid().toString();
    }

    /**
     * Sends a localized message key with its arguments to the player.
     */
    private void tell(PlayerGateway p, String key, Object... args) {
        p.tellKey(key, args);
    }
}
