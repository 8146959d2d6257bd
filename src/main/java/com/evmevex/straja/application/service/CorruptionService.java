package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.AuditEntry;
import com.evmevex.straja.domain.model.BoloRecord;
import com.evmevex.straja.domain.model.GuardState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Corporate memory for bribes, and the denunț that turns that memory into
 * consequences.
 *
 * <p><b>Recording</b>: every bribe — witnessed or not — is an audit trail
 * entry. Witnessed bribes also mark the guard when corruption is enabled.
 *
 * <p><b>Denunț</b>: any player can report a staffer. A denunț is only acted on
 * when a matching trail exists or the suspect is staff. A confirmed denunț
 * leads to a dismissal or a BOLO warrant; staff with no trail are recorded as
 * a pending claim.
 */
public class CorruptionService {
    private final StrajaContext ctx;
    private final AuditService audit;
    private final PlayerService players;
    private final BoloService bolos;
    /**
     * This is keyed by reporter uuid and read or written only inside the synchronized denunt.
     */
    private final Map<String, Long> lastReport = new HashMap<>();
    private Predicate<String> npcDiscipline;

    /** NPC staff have no PlayerGateway; their discipline is injected from outside. */
    public void useNpcDiscipline(Predicate<String> disciplineNpc) {
        this.npcDiscipline = disciplineNpc;
    }

    public CorruptionService(StrajaContext ctx, AuditService audit, PlayerService players, BoloService bolos) {
        this.ctx = ctx;
        this.audit = audit;
        this.players = players;
        this.bolos = bolos;
    }

    private long now() {
        return ctx.clock().nowMillis();
    }

    /** One entry of a guard's corruption trail. */
    public record BribeEvidence(long at, String prisoner, String prisonerUuid, int amount, boolean witnessed) {}

    private static String uuid(PlayerGateway player) {
        return player == null || player.uuid() == null ? "" : player.uuid().toString();
    }

    /**
     * Records a bribe without needing the guard online. The audit row is the
     * durable evidence, so it is written before the guard is marked.
     */
    public synchronized void recordBribe(String guardUuid, String guardName, PlayerGateway prisoner,
                                         int amount, boolean witnessed) {
        if (guardUuid == null || guardUuid.isBlank()) {
            return;
        }
        // The audit row is written for every bribe, even when corruption is disabled. A null
        // prisoner is recorded with an empty name and uuid.
        audit.record("corruption", prisoner == null ? "" : prisoner.name(), uuid(prisoner),
                guardName == null ? "" : guardName, guardUuid,
                "SUCCESS", "kind=bribe amount=" + amount + " witnessed=" + witnessed);
        if (witnessed && ctx.policies().corruptionEnabled) {
            mark(guardUuid, guardName, "witnessed_bribe");
        }
    }

    public synchronized void recordBribe(PlayerGateway guard, PlayerGateway prisoner,
                                         int amount, boolean witnessed) {
        // Guards without a uuid are dropped silently and leave no audit row.
        if (guard == null || guard.uuid() == null) {
            return;
        }
        recordBribe(uuid(guard), guard.name(), prisoner, amount, witnessed);
    }

    public enum Conviction { WARRANT, DISMISSED, NONE }

    /** A resolved suspect; {@code online} is null when the suspect is offline. */
    private record Resolved(String uuid, String name, PlayerGateway online) {}

    /**
     * Process one denunț. Returns true when it was logged as a real complaint
     * (confirmed, or recorded as a pending claim) and false when it was
     * refused — config off, cooldown, self-denunț, an unknown suspect, or a
     * suspect with neither trail nor staff standing. Refused reports do not
     * start the reporter's cooldown, and unknown suspects are indistinguishable
     * from "not staff" to the reporter.
     */
    public synchronized boolean denunt(PlayerGateway reporter, String suspectNameOrUuid) {
        if (reporter == null || reporter.uuid() == null || suspectNameOrUuid == null
                || suspectNameOrUuid.isBlank()) {
            return false;
        }
        if (!ctx.policies().corruptionEnabled) {
            reporter.refuse("straja.denunt.disabled", "straja.remedy.ask_comisar");
            return false;
        }
        Resolved resolved = resolveSuspect(suspectNameOrUuid.trim());
        if (resolved == null) {
            reporter.refuse("straja.denunt.not_staff", "straja.remedy.fix_retry");
            return false;
        }
        // Both sides come from UUID.toString, so a self-denunț typed as an uppercase uuid still
        // matches.
        if (reporter.uuid().toString().equals(resolved.uuid())) {
            reporter.refuse("straja.denunt.self", "straja.remedy.fix_retry");
            return false;
        }
        // A negative setting clamps to 0, which disables the cooldown. For example, with 30 s the
        // cooldown is 30000 ms; a report 12000 ms after the last accepted one is refused with
        // (30000 - 12000) / 1000 = 18 s left.
        long cooldownMs = Math.max(0, ctx.policies().corruptionReportCooldownSeconds) * 1000L;
        Long last = lastReport.get(reporter.uuid().toString());
        if (cooldownMs > 0 && last != null && now() - last < cooldownMs) {
            reporter.refuse("straja.denunt.cooldown", "straja.remedy.wait", (cooldownMs - (now() - last)) / 1000L);
            return false;
        }
        // A denunț is only ever acted on with evidence or against staff.
        List<BribeEvidence> trail = trailFor(resolved.uuid());
        // The uuid always parses here: it comes from a gateway, from parseUuid, or from an audit
        // targetUuid that was already parsed.
        GuardState state = resolved.online() != null ? players.state(resolved.online()) : players.state(parseUuid(resolved.uuid()));
        // Online suspects also count as staff while on duty. Offline suspects can only qualify as
        // commissioner or by rank, because the duty check needs a gateway.
        boolean staffStanding = resolved.online() != null
                ? (players.isOnDutyGuard(resolved.online()) || players.isCommissioner(resolved.online()) || state.rank > 0)
                : (players.isCommissioner(resolved.name(), parseUuid(resolved.uuid())) || state.rank > 0);
        // This uses the same refusal key as an unresolved suspect, so the reporter cannot tell
        // "unknown" apart from "not staff".
        if (trail.isEmpty() && !staffStanding) {
            // No evidence and no staff standing: refused like an unknown suspect.
            reporter.refuse("straja.denunt.not_staff", "straja.remedy.fix_retry");
            return false;
        }
        // The cooldown starts only once every refusal check has passed, so refused reports never
        // stamp the reporter.
        lastReport.put(reporter.uuid().toString(), now());
        if (trail.isEmpty()) {
            // Staff with no trail: recorded as a pending claim, nothing more.
            audit.record("corruption", reporter.name(), uuid(reporter), resolved.name(), resolved.uuid(),
                    "PENDING", "kind=denunt outcome=unproven");
            reporter.tell("Denunțul a fost verificat — dosarul lui " + resolved.name() + " e curat. "
                    + "Rămâne în evidență.");
            return true;
        }
        int total = trail.stream().mapToInt(BribeEvidence::amount).sum();
        // Any trail triggers mark, witnessed or not, and mark runs before the summary row so the
        // recorded outcome reflects it.
        Conviction conviction = mark(resolved.uuid(), resolved.name(), "denunt:" + reporter.name());
        audit.record("corruption", reporter.name(), uuid(reporter), resolved.name(), resolved.uuid(),
                "SUCCESS", "kind=denunt outcome=" + (conviction == Conviction.WARRANT ? "warrant"
                        : conviction == Conviction.DISMISSED ? "dismissed" : "trail_found")
                        + " evidence=" + trail.size() + " total=" + total);
        reporter.tell("Denunț confirmat — dosarul arată " + trail.size() + " plăți de mită ("
                + total + " B) pentru " + resolved.name()
                + (conviction == Conviction.WARRANT ? ". Mandat emis."
                : conviction == Conviction.DISMISSED ? ". Oficerul a fost destituit." : ". Dovada rămâne la dosar."));
        return true;
    }

    /** All bribe entries naming the guard as payee, newest first. */
    public List<BribeEvidence> trailFor(String guardUuid) {
        ArrayList<BribeEvidence> out = new ArrayList<>();
        if (guardUuid == null || guardUuid.isBlank()) {
            return out;
        }
        for (AuditEntry entry : ctx.audit().entries()) {
            // isBribeEntry has already checked details for null. A missing amount reads as 0.
            if (entry != null && guardUuid.equals(entry.targetUuid) && isBribeEntry(entry)) {
                out.add(new BribeEvidence(entry.at, entry.actor, entry.actorUuid,
                        readInt(entry.details, "amount="), entry.details.contains("witnessed=true")));
            }
        }
        // Legacy prison_break entries tagged corrupt_guard count too, unless already recorded above.
        for (AuditEntry entry : ctx.audit().entries()) {
            // Legacy entries carry the sum under "price=" and are always treated as unwitnessed.
            if (entry != null && guardUuid.equals(entry.targetUuid) && isLegacyBribeEntry(entry)
                    && !paired(out, readInt(entry.details, "price="), entry.at)) {
                out.add(new BribeEvidence(entry.at, entry.actor, entry.actorUuid, readInt(entry.details, "price="), false));
            }
        }
        out.sort((a, b) -> Long.compare(b.at(), a.at()));
        return out;
    }

    private static boolean isBribeEntry(AuditEntry e) {
        return "corruption".equals(e.action) && e.details != null && e.details.startsWith("kind=bribe");
    }

    private static boolean isLegacyBribeEntry(AuditEntry e) {
        return "prison_break".equals(e.action) && e.details != null
                && e.details.contains("corrupt_guard");
    }

    private static boolean paired(List<BribeEvidence> fresh, int amount, long at) {
        // A bribe recorded by both paths appears once, not twice.
        for (BribeEvidence e : fresh) {
            // The same amount within 5000 ms counts as one bribe. For example, a fresh entry of 50
            // at 10000 pairs with a legacy entry of 50 at 13000, but not with one at 16000.
            if (e.amount() == amount && Math.abs(e.at() - at) < 5000) {
                return true;
            }
        }
        return false;
    }

    private Resolved resolveSuspect(String input) {
        // Online player first: we get the gateway and can check rank immediately.
        PlayerGateway online = null;
        // The first online player whose name or uuid matches, ignoring case, wins.
        for (var p : ctx.server().onlinePlayers()) {
            if (p != null && p.uuid() != null
                    && (input.equalsIgnoreCase(p.name()) || input.equalsIgnoreCase(p.uuid().toString()))) {
                online = p;
                break;
            }
        }
        if (online != null) {
            return new Resolved(online.uuid().toString(), online.name(), online);
        }
        // Offline: trust a uuid we can parse, or a name with bribe history behind it.
        UUID uuid = parseUuid(input);
        // Any parseable uuid is accepted even without history, and the raw input becomes the
        // displayed name.
        if (uuid != null) {
            return new Resolved(uuid.toString(), input, null);
        }
        // A name matches only through bribe-kind audit entries with a parseable targetUuid; the
        // first such entry in audit order decides.
        for (var e : ctx.audit().entries()) {
            if (e != null && e.target != null && e.targetUuid != null && input.equalsIgnoreCase(e.target)
                    && (isBribeEntry(e) || isLegacyBribeEntry(e))) {
                UUID target = parseUuid(e.targetUuid);
                if (target != null) {
                    return new Resolved(e.targetUuid, e.target, null);
                }
            }
        }
        return null;
    }

    private static UUID parseUuid(String value) {
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Punishes a suspect: dismissal for NPC staff, a BOLO warrant for players. */
    private Conviction mark(String suspectUuid, String suspectName, String basis) {
        // A suspect who was already discharged returns DISMISSED again without a new row or a
        // BOLO.
        if (disciplined(suspectUuid)) {
            return Conviction.DISMISSED;
        }
        // NPC staff are discharged through the injected discipline instead of getting a BOLO.
        if (npcDiscipline != null && npcDiscipline.test(suspectUuid)) {
            audit.record("corruption", "system", "", suspectName, suspectUuid, "SUCCESS",
                    "kind=discipline basis=" + basis);
            return Conviction.DISMISSED;
        }
        // A uuid unknown as a player and not discharged as an NPC yields NONE, which denunt logs
        // as trail_found.
        if (!isPlayerIdentity(suspectUuid)) {
            return Conviction.NONE;
        }
        BoloRecord bolo = bolos.flagSystem(suspectUuid, suspectName,
                "corupție — mită prinsă");
        // If flagSystem returns no record, no warrant row is written and the result is NONE.
        if (bolo == null) {
            return Conviction.NONE;
        }
        audit.record("corruption", "system", "", suspectName, suspectUuid, "SUCCESS",
                "kind=warrant bolo=" + bolo.id + " basis=" + basis);
        return Conviction.WARRANT;
    }

    /** A suspect already discharged is not handed a BOLO as well. */
    private boolean disciplined(String suspectUuid) {
        for (AuditEntry e : ctx.audit().entries()) {
            if (e != null && suspectUuid.equals(e.targetUuid) && "corruption".equals(e.action)
                    && e.details != null && e.details.startsWith("kind=discipline")) {
                return true;
            }
        }
        return false;
    }

    /** True when the uuid belongs to a known or online player. */
    private boolean isPlayerIdentity(String suspectUuid) {
        UUID uuid = parseUuid(suspectUuid);
        if (uuid == null) {
            return false;
        }
        if (ctx.players().knownIds().contains(uuid)) {
            return true;
        }
        for (var p : ctx.server().onlinePlayers()) {
            if (p != null && uuid.equals(p.uuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the digits directly after the key are read. "amount=250 witnessed=true" gives 250. A
     * sign, no digits, or a value beyond int range all give 0.
     */
    private static int readInt(String details, String key) {
        int i = details.indexOf(key);
        if (i < 0) {
            return 0;
        }
        int end = i + key.length();
        int j = end;
        while (j < details.length() && Character.isDigit(details.charAt(j))) {
            j++;
        }
        try {
            return Integer.parseInt(details.substring(end, j));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
