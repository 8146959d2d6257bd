/*
 * Lets a wanted player turn themselves in, and periodically reminds wanted players that they can.
 * surrender passes four gates: the policy flag, wanted status, and a check that the player is not
 * already cuffed, downed, escorted, bound or held. It then assesses the case. Any active BOLO that
 * cannot be traced to an existing fine, a FUGITIVE register status, or an unexpired legacy wanted
 * time makes the case violent and sends it to prison; otherwise every outstanding fine is settled.
 * tick and surrender share the lastOffer throttle map: tick writes it, and a successful surrender
 * clears the player's entry.
 */
package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.BoloRecord;
import com.evmevex.straja.domain.model.BoloStatus;
import com.evmevex.straja.domain.model.CustodyStore;
import com.evmevex.straja.domain.model.Fine;
import com.evmevex.straja.domain.model.FineStore;
import com.evmevex.straja.domain.model.FineTask;
import com.evmevex.straja.domain.model.Incident;
import com.evmevex.straja.domain.model.IncidentStore;
import com.evmevex.straja.domain.model.PrisonerRegisterRecord;
import com.evmevex.straja.domain.model.PrisonerRegisterStore;
import com.evmevex.straja.domain.model.PrisonerStatus;
import com.evmevex.straja.domain.model.Sentence;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Voluntary self-surrender for wanted players; the settlement path depends
 * on the nature of the charges.
 */
public class SurrenderService {

    /** Action id used in clickable surrender offers. */
    public static final String ACTION_ID = "surrender:self";

    private final StrajaContext ctx;
    private final AuditService audit;
    private final WantedService wanted;
    private final CustodyService custody;
    private final PrisonService prison;
    private final FineService fines;
    private final BoloService bolos;

    /** Last offer time (ms) per uuid so the wanted loop does not spam offers. */
    private final Map<String, Long> lastOffer = new HashMap<>();

    public SurrenderService(StrajaContext ctx, AuditService audit, WantedService wanted,
            CustodyService custody, PrisonService prison, FineService fines, BoloService bolos) {
        this.ctx = ctx;
        this.audit = audit;
        this.wanted = wanted;
        this.custody = custody;
        this.prison = prison;
        this.fines = fines;
        this.bolos = bolos;
    }

    /**
     * Both the offer cooldown and the legacy wanted expiry read this clock, so they compare
     * against the same time source.
     */
    private long now() {
        return ctx.clock().nowMillis();
    }

    /** Whether this player can offer themselves up right now. */
    public boolean canSurrender(PlayerGateway player) {
        // Applies the same first three gates as surrender but not the already-caught check, so
        // true does not guarantee that a surrender will be accepted.
        return player != null && player.uuid() != null
                && ctx.policies().surrenderEnabled && wanted.isWanted(player.uuid());
    }

    /**
     * Carries the outstanding fines so the prison path can lengthen the sentence; the debt path
     * settles through settleAllFor instead.
     */
    private record Assessment(boolean violent, List<Fine> outstanding) {
    }

    /** Assess the case and act. Returns true if the surrender was accepted. */
    public boolean surrender(PlayerGateway player) {
        // The gates run in a fixed order, and each one after the null check tells the player why
        // they were refused.
        if (player == null || player.uuid() == null) {
            return false;
        }
        if (!ctx.policies().surrenderEnabled) {
            player.refuse("straja.surrender.disabled", "straja.remedy.ask_comisar");
            return false;
        }
        if (!wanted.isWanted(player.uuid())) {
            player.refuse("straja.surrender.not_wanted", "straja.remedy.fix_retry");
            return false;
        }
        // Stops a player who is already in custody from being cuffed or sentenced a second time.
        if (this.alreadyCaught(player)) {
            player.refuse("straja.surrender.already_caught", "straja.remedy.wait");
            return false;
        }
        Assessment assessment = this.assess(player);
        boolean ok = assessment.violent() ? this.prisonPath(player, assessment) : this.debtPath(player);
        if (ok) {
            // Dropping the throttle entry means that if the player becomes wanted again, the next
            // tick can offer at once.
            lastOffer.remove(player.uuid().toString());
        }
        return ok;
    }

    /** Reminder loop: periodically offer surrender to wanted players who are not already caught. */
    public void tick() {
        if (!ctx.policies().surrenderEnabled) {
            return;
        }
        long now = now();
        // The cooldown is at least 60 seconds: 30 configured seconds gives 60000 ms, and 300 gives
        // 300000 ms. The same value also goes to the action link.
        long cooldownMs = Math.max(60, ctx.policies().surrenderOfferSeconds) * 1000L;
        List<PlayerGateway.ActionLink> links = List.of(
                new PlayerGateway.ActionLink("Predă-te", ACTION_ID, cooldownMs));
        // The wanted set is fetched once per tick and matched against uuid strings.
        Set<String> wantedSet = wanted.wantedUuids();
        for (PlayerGateway player : ctx.server().onlinePlayers()) {
            if (player == null || player.uuid() == null) {
                continue;
            }
            String key = player.uuid().toString();
            // The wanted and caught checks come before the throttle, so caught players never get
            // an offer and no timestamp is recorded for them.
            if (!wantedSet.contains(key) || this.alreadyCaught(player)) {
                continue;
            }
            Long last = lastOffer.get(key);
            // If the last offer was at 1000 and now is 50000, the gap of 49000 is below 60000, so
            // the player is skipped.
            if (last != null && now - last < cooldownMs) {
                continue;
            }
            // The time is stored before the message is sent, so the next offer waits a full
            // cooldown.
            lastOffer.put(key, now);
            player.tellAction("straja.surrender.offer", links);
        }
    }

    private boolean alreadyCaught(PlayerGateway player) {
        // The live custody checks run first; the stored bound map and the prisoner register are
        // read only when those checks find nothing.
        if (custody.isCuffed(player) || custody.isDowned(player) || wanted.isUnderEscort(player)) {
            return true;
        }
        CustodyStore custodyStore = ctx.custody().read();
        if (custodyStore.bound.containsKey(player.uuid().toString())) {
            return true;
        }
        PrisonerRegisterRecord rec = ctx.prisonerRegister().read().prisoner(player.uuid().toString());
        // FUGITIVE is not counted as caught here; assess treats it as violent instead.
        return rec != null && (rec.status == PrisonerStatus.IN_CELL
                || rec.status == PrisonerStatus.IN_CAMP
                || rec.status == PrisonerStatus.ESCORTED);
    }

    private Assessment assess(PlayerGateway player) {
        String uuid = player.uuid().toString();
        List<Fine> outstanding = fines.outstandingFor(player);
        FineStore fineData = ctx.fines().read();
        IncidentStore incidentData = ctx.incidents().read();
        boolean violent = false;
        // The loop stops at the first active BOLO on this player that is not debt-linked. Null
        // BOLOs and those with another status or subject are ignored.
        for (BoloRecord b : ctx.bolos().read().records) {
            if (b == null || b.status != BoloStatus.ACTIVE || !uuid.equals(b.subjectUuid)) {
                continue;
            }
            if (this.debtLinked(b, fineData, incidentData)) {
                continue;
            }
            violent = true;
            break;
        }
        PrisonerRegisterStore reg = ctx.prisonerRegister().read();
        PrisonerRegisterRecord rec = reg.prisoner(uuid);
        // A fugitive record makes the case violent even if there are no BOLOs.
        if (rec != null && rec.status == PrisonerStatus.FUGITIVE) {
            violent = true;
        }
        Long legacy = reg.legacyWantedUntil().get(uuid);
        // A legacy wanted time still in the future also makes the case violent; an expired one is
        // ignored.
        if (legacy != null && legacy > now()) {
            violent = true;
        }
        return new Assessment(violent, outstanding);
    }

    private static boolean debtLinked(BoloRecord bolo, FineStore fineData, IncidentStore incidentData) {
        // A BOLO counts as debt-linked only if one of its links leads to a fine that still exists
        // in the store. The direct fine id is tried first, then the arrest task, then the
        // incident.
        if (fine(fineData, bolo.linkedFineId) != null) {
            return true;
        }
        // Indirect link: the task with the matching id must point to a fine that can be found.
        if (!blank(bolo.linkedArrestTaskId) && fineData.tasks != null) {
            for (FineTask task : fineData.tasks) {
                if (task != null && bolo.linkedArrestTaskId.equals(task.id) && fine(fineData, task.fineId) != null) {
                    return true;
                }
            }
        }
        // Indirect link through an incident whose own linked fine can be found.
        if (!blank(bolo.linkedIncidentId) && incidentData.incidents != null) {
            for (Incident incident : incidentData.incidents) {
                if (incident != null && bolo.linkedIncidentId.equals(incident.id)
                        && fine(fineData, incident.linkedFineId) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Fine fine(FineStore data, String id) {
        // A null or blank id returns null without a lookup.
        return blank(id) ? null : data.find(id);
    }

    private static boolean blank(String value) {
        return value == null || value.isBlank();
    }

    /** Non-violent path: settle all outstanding fines. */
    private boolean debtPath(PlayerGateway player) {
        // All fines are settled in a single call; settled can be 0 when nothing is owed.
        FineService.SettleResult result = fines.settleAllFor(player);
        if (!result.ok()) {
            // Only the insufficient_funds reason passes the total on to the player; every other
            // failure gets a generic refusal.
            if ("insufficient_funds".equals(result.reason())) {
                player.refuse("straja.surrender.insufficient", "straja.remedy.reception", result.total());
            } else {
                player.refuse("straja.surrender.failed", "straja.remedy.ask_comisar");
            }
            return false;
        }
        // BOLOs are resolved only after the settlement succeeds, so a failed payment leaves them
        // active.
        bolos.resolveFor(player.uuid(), BoloStatus.RESOLVED, "surrendered");
        audit.record("surrender_self", player.name(), String.valueOf(player.uuid()),
                player.name(), String.valueOf(player.uuid()),
                "SUCCESS", "debt_settled=" + result.total() + " fines=" + result.settled());
        // A player with nothing to pay gets the clean-record message; otherwise the message quotes
        // the total paid.
        player.tell(result.settled() == 0
                ? "Te-ai predat. Cazierul tău este curat — ești liber."
                : "Te-ai predat. Amenzile restante (" + result.total()
                + " monede) au fost achitate și cazierul tău a fost curățat.");
        return true;
    }

    /** Violent path: put in handcuffs, send to the nearest prison with a discount-reduced sentence. */
    private boolean prisonPath(PlayerGateway player, Assessment assessment) {
        // This check runs before cuffing, so a refusal here leaves the player's state unchanged.
        if (!ctx.policies().prisonEnabled) {
            player.refuse("straja.surrender.no_prison", "straja.remedy.ask_comisar");
            return false;
        }
        // Failing to apply cuffs is reported as already caught.
        CustodyService.ApplyResult cuff = custody.applyCuffsSystem(player, "surrender");
        if (!cuff.ok()) {
            player.refuse("straja.surrender.already_caught", "straja.remedy.wait");
            return false;
        }
        // The base is at least one day and is raised to the longest sentence implied by any single
        // outstanding fine.
        int base = Math.max(1, ctx.policies().prisonDefaultSentenceDays);
        for (Fine fine : assessment.outstanding()) {
            base = Math.max(base, fines.sentenceDaysFor(fine.amount));
        }
        // The discount is clamped to between 0 and 90 percent.
        int discount = Math.max(0, Math.min(90,
                ctx.policies().surrenderDiscountPercent));
        // Integer division rounds down: a base of 10 at 25% gives 750/100 = 7, and a base of 1 at
        // 90% gives 0, which is raised to 1.
        int days = Math.max(1, base * (100 - discount) / 100);
        Sentence sentence = prison.arrestNearest(player, days, "surrender");
        if (sentence == null) {
            // Undoes the cuffing from above, so a failed arrest does not leave the player chained.
            custody.releaseChainSilently(player);
            player.refuse("straja.surrender.failed", "straja.remedy.retry");
            return false;
        }
        // The audit records the days from the returned Sentence, not the locally computed value.
        audit.record("surrender_self", player.name(), String.valueOf(player.uuid()),
                player.name(), String.valueOf(player.uuid()),
                "SUCCESS", "prison_days=" + sentence.sentenceDays + " discount=" + discount);
        player.tell("Te-ai predat. Sentință: " + sentence.sentenceDays + " zi(e) — clemență pentru predare voluntară.");
        return true;
    }
}
