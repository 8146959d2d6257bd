package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.BoloStatus;
import com.evmevex.straja.domain.model.BountyRecord;
import com.evmevex.straja.domain.model.BountyStatus;
import com.evmevex.straja.domain.model.BountyStore;
import com.evmevex.straja.domain.model.Cell;
import com.evmevex.straja.domain.model.PrisonStore;
import com.evmevex.straja.domain.model.PrisonerRegisterRecord;
import com.evmevex.straja.domain.model.PrisonerRegisterStore;
import com.evmevex.straja.domain.model.PrisonerStatus;
import com.evmevex.straja.domain.model.Sentence;


/**
 * Sentences and cells. An arrest puts the prisoner in the nearest free cell, or leaves the
 * sentence {@link Sentence#WAITING_CELL} (still cuffed) until one frees up. Time is served while
 * the prisoner is online and in custody; leaving the cell makes a fugitive.
 */
public class PrisonService {

    private static final String SYSTEM_ISSUER = "Straja";
    /** Longest step of served time counted in one tick (a lagging server does not release early). */
    private static final long MAX_STEP_MS = 60_000L;

    private final StrajaContext ctx;
    private final AuditService audit;
    private final CustodyService custody;
    private final BoloService bolos;
    /** Optional collaborators, wired after construction. */
    private ManhuntService manhunts;
    private EscapeService escapes;
    private long lastTickAt;

    public PrisonService(StrajaContext ctx, AuditService audit, CustodyService custody, BoloService bolos) {
        this.ctx = ctx;
        this.audit = audit;
        this.custody = custody;
        this.bolos = bolos;
    }

    /** An arrest counts as a capture for the prisoner's manhunt. */
    public void useManhunts(ManhuntService manhunts) {
        this.manhunts = manhunts;
    }

    /** Breaches are first offered to the uniform walk-out (blend) check. */
    public void useEscapes(EscapeService escapes) {
        this.escapes = escapes;
    }

    private long now() {
        return ctx.clock().nowMillis();
    }

    private static String uuidOf(PlayerGateway p) {
        return p == null || p.uuid() == null ? "" : p.uuid().toString();
    }

    // ── arrest ──────────────────────────────────────────────────────────────────

    /**
     * Jails the target: their active sentence (a recaptured fugitive keeps theirs) or a new one of
     * {@code days} (0 or less = the default term), in the nearest free cell or WAITING_CELL.
     * The target's BOLOs are resolved, bounties captured and manhunt entry closed.
     */
    public synchronized Sentence arrestNearest(PlayerGateway target, int days, String reason) {
        if (target == null || target.uuid() == null) return null;
        String key = uuidOf(target);
        PrisonStore data = ctx.prison().read();
        Sentence s = data.activeSentenceFor(key);
        if (s == null) {
            s = new Sentence();
            s.id = nextSentenceId(data);
            s.targetUuid = key;
            s.targetName = target.name();
            s.reason = reason == null ? "" : reason;
            s.sentenceDays = days > 0 ? days : Math.max(1, ctx.policies().prisonDefaultSentenceDays);
            s.remainingActiveMs = s.sentenceDays * dayMs();
            s.startedAt = now();
            data.sentences.add(s);
        }
        Cell cell = s.cellId.isBlank() ? nearestFreeCell(data, target) : data.cell(s.cellId);
        if (cell != null && s.cellId.isBlank()) assign(data, s, cell);
        if (cell == null) s.status = Sentence.WAITING_CELL;
        ctx.prison().write(data);

        PrisonerRegisterStore reg = ctx.prisonerRegister().read();
        PrisonerRegisterRecord rec = reg.prisoners().computeIfAbsent(key, k -> new PrisonerRegisterRecord());
        rec.detaineeUuid = key;
        rec.detaineeName = target.name();
        rec.status = PrisonerStatus.IN_CELL;
        reg.legacyWantedUntil().remove(key);
        ctx.prisonerRegister().write(reg);

        bolos.resolveFor(target.uuid(), BoloStatus.RESOLVED, "arrested " + s.id);
        captureBounties(key);
        if (manhunts != null) manhunts.runnerCaptured(key);
        if (cell != null) {
            custody.releaseChainSilently(key);
            putInCell(target, cell);
            target.tellKey("straja.prison.jailed", cell.id, s.sentenceDays);
        } else {
            target.tellKey("straja.prison.waiting_cell", s.sentenceDays);
        }
        audit.record("prison_arrest", SYSTEM_ISSUER, "", target.name(), key, "SUCCESS",
                s.id + " status=" + s.status + " cell=" + s.cellId + " days=" + s.sentenceDays
                        + " reason=" + (reason == null ? "" : reason));
        return s;
    }

    private long dayMs() {
        return Math.max(1, ctx.policies().prisonActiveMinutesPerMinecraftDay) * 60_000L;
    }

    private static String nextSentenceId(PrisonStore data) {
        int n = data.sentences.size() + 1;
        while (true) {
            String id = "S-" + n++;
            boolean taken = false;
            for (Sentence s : data.sentences) taken |= s != null && id.equals(s.id);
            if (!taken) return id;
        }
    }

    /** The free cell nearest the target: its own dimension first, then by distance to the door. */
    private static Cell nearestFreeCell(PrisonStore data, PlayerGateway target) {
        Cell best = null;
        double bestScore = Double.MAX_VALUE;
        for (Cell c : data.cells) {
            if (c == null || !isFree(data, c)) continue;
            double dx = c.doorX - target.x(), dy = c.doorY - target.y(), dz = c.doorZ - target.z();
            double score = dx * dx + dy * dy + dz * dz + (c.dimension.equals(target.dimension()) ? 0 : 1e12);
            if (score < bestScore) {
                bestScore = score;
                best = c;
            }
        }
        return best;
    }

    private static boolean isFree(PrisonStore data, Cell c) {
        PrisonStore.Assignment a = data.assignments.get(c.id);
        return a == null || a.targetUuid == null || a.targetUuid.isBlank();
    }

    private static void assign(PrisonStore data, Sentence s, Cell cell) {
        PrisonStore.Assignment a = new PrisonStore.Assignment();
        a.targetUuid = s.targetUuid;
        a.sentenceId = s.id;
        data.assignments.put(cell.id, a);
        s.cellId = cell.id;
        s.status = Sentence.ACTIVE;
    }

    private static void freeCell(PrisonStore data, Sentence s) {
        if (!s.cellId.isBlank()) data.assignments.remove(s.cellId);
        s.cellId = "";
    }

    private static void putInCell(PlayerGateway p, Cell c) {
        p.teleport(c.dimension, (c.minX + c.maxX) / 2.0 + 0.5, Math.min(c.minY, c.maxY), (c.minZ + c.maxZ) / 2.0 + 0.5);
    }

    private void captureBounties(String key) {
        BountyStore data = ctx.bounties().read();
        boolean dirty = false;
        for (BountyRecord r : data.records) {
            if (r != null && r.status == BountyStatus.ACTIVE && key.equals(r.targetUuid)) {
                r.status = BountyStatus.CAPTURED;
                dirty = true;
                audit.record("bounty_capture", SYSTEM_ISSUER, "", r.targetName, key, "SUCCESS", r.id);
            }
        }
        if (dirty) ctx.bounties().write(data);
    }

    // ── changes to a running sentence ───────────────────────────────────────────

    /** Adds active time to the prisoner's sentence. */
    public synchronized boolean extendSentence(String prisonerUuid, long millis, String reason) {
        PrisonStore data = ctx.prison().read();
        Sentence s = data.activeSentenceFor(prisonerUuid);
        if (s == null || millis <= 0) return false;
        s.remainingActiveMs += millis;
        ctx.prison().write(data);
        audit.record("prison_hearing", SYSTEM_ISSUER, "", s.targetName, s.targetUuid, "SUCCESS",
                s.id + " extended_ms=" + millis + " reason=" + reason);
        return true;
    }

    /** The prisoner is out without leave: FUGITIVE (wanted), cell freed, sentence kept for the recapture. */
    public synchronized boolean flagFugitive(String prisonerUuid, PlayerGateway player, String reason) {
        PrisonerRegisterStore reg = ctx.prisonerRegister().read();
        PrisonerRegisterRecord rec = reg.prisoner(prisonerUuid);
        if (rec == null || rec.status == PrisonerStatus.FUGITIVE || rec.status.isReleased()) return false;
        rec.status = PrisonerStatus.FUGITIVE;
        rec.lastEscapeAt = now();
        ctx.prisonerRegister().write(reg);
        PrisonStore data = ctx.prison().read();
        Sentence s = data.activeSentenceFor(prisonerUuid);
        if (s != null) {
            freeCell(data, s);
            s.status = Sentence.ACTIVE;
            ctx.prison().write(data);
        }
        custody.releaseChainSilently(prisonerUuid);
        if (player != null) player.tellKey("straja.prison.fugitive");
        audit.record("prison_fugitive", SYSTEM_ISSUER, "", rec.detaineeName, prisonerUuid, "SUCCESS",
                reason == null ? "" : reason);
        return true;
    }

    /** A bribe opens the cell door: the prisoner is let out at the door. */
    public synchronized boolean bribeUnlock(String prisonerUuid, int seconds) {
        PrisonStore data = ctx.prison().read();
        Sentence s = data.activeSentenceFor(prisonerUuid);
        Cell cell = s == null ? null : data.cell(s.cellId);
        PlayerGateway p = ctx.server().findPlayer(prisonerUuid);
        if (cell == null || p == null) return false;
        p.teleport(cell.dimension, cell.doorX, cell.doorY, cell.doorZ);
        audit.record("prison_break", p.name(), prisonerUuid, cell.id, "", "SUCCESS", "door_open seconds=" + seconds);
        return true;
    }

    /** Parole granted: the sentence ends as PAROLED and the prisoner walks out of the cell. */
    public synchronized boolean releaseForParole(String prisonerUuid, String hearingId) {
        PrisonerRegisterStore reg = ctx.prisonerRegister().read();
        PrisonerRegisterRecord rec = reg.prisoner(prisonerUuid);
        if (rec == null || rec.status.isReleased() || rec.status == PrisonerStatus.FUGITIVE
                || rec.status == PrisonerStatus.ESCORTED) {
            return false;
        }
        if (!release(prisonerUuid, "PAROLED")) return false;
        rec.status = PrisonerStatus.PAROLED;
        ctx.prisonerRegister().write(reg);
        audit.record("prison_release", SYSTEM_ISSUER, "", rec.detaineeName, prisonerUuid, "SUCCESS",
                "parole " + hearingId);
        return true;
    }

    /** Ends the active sentence with {@code endStatus}, frees the cell and lets the prisoner out at its door. */
    private boolean release(String prisonerUuid, String endStatus) {
        PrisonStore data = ctx.prison().read();
        Sentence s = data.activeSentenceFor(prisonerUuid);
        if (s == null) return false;
        Cell cell = data.cell(s.cellId);
        freeCell(data, s);
        s.status = endStatus;
        ctx.prison().write(data);
        custody.releaseChainSilently(prisonerUuid);
        PlayerGateway p = ctx.server().findPlayer(prisonerUuid);
        if (p != null && cell != null) p.teleport(cell.dimension, cell.doorX, cell.doorY, cell.doorZ);
        return true;
    }

    // ── camp transfers ──────────────────────────────────────────────────────────

    /** The ride reached the camp: the prisoner is IN_CAMP and their cell is free. False if the camp is gone. */
    public synchronized boolean completeRideDelivery(String prisonerUuid, String campId, String transferId) {
        if (ctx.laborCamps().read().camps().get(campId) == null) return false;
        PrisonerRegisterStore reg = ctx.prisonerRegister().read();
        PrisonerRegisterRecord rec = reg.prisoner(prisonerUuid);
        PrisonStore data = ctx.prison().read();
        Sentence s = data.activeSentenceFor(prisonerUuid);
        if (rec == null || s == null) return false;
        freeCell(data, s);
        ctx.prison().write(data);
        rec.status = PrisonerStatus.IN_CAMP;
        ctx.prisonerRegister().write(reg);
        return true;
    }

    /** The chain broke on the way: the prisoner is a fugitive. */
    public void rideChainBroke(String prisonerUuid, PlayerGateway prisoner, String transferId) {
        flagFugitive(prisonerUuid, prisoner, "ride_broken " + transferId);
    }

    // ── the heartbeat ───────────────────────────────────────────────────────────

    /**
     * Once a second: online prisoners in custody serve time (released when it runs out), waiting
     * prisoners get a cell as one frees up, and a prisoner found outside their cell becomes a
     * fugitive unless the blend check covers them.
     */
    public synchronized void tick() {
        long now = now();
        long step = lastTickAt <= 0 ? 0 : Math.min(MAX_STEP_MS, Math.max(0, now - lastTickAt));
        lastTickAt = now;
        PrisonerRegisterStore reg = ctx.prisonerRegister().read();
        PrisonStore data = ctx.prison().read();
        boolean dirty = false;
        for (Sentence s : data.sentences) {
            if (s == null || !s.isActive()) continue;
            PlayerGateway p = ctx.server().findPlayer(s.targetUuid);
            PrisonerRegisterRecord rec = reg.prisoner(s.targetUuid);
            if (p == null || rec == null || rec.status == PrisonerStatus.FUGITIVE || rec.status.isReleased()) continue;
            if (step > 0) {
                s.remainingActiveMs -= step;
                dirty = true;
            }
            if (s.remainingActiveMs <= 0) {
                ctx.prison().write(data);
                served(s, p);
                return;     // the stores changed underneath; the rest waits for the next second
            }
            if (rec.status != PrisonerStatus.IN_CELL) continue;
            if (Sentence.WAITING_CELL.equals(s.status)) {
                Cell cell = nearestFreeCell(data, p);
                if (cell != null) {
                    assign(data, s, cell);
                    dirty = true;
                    custody.releaseChainSilently(s.targetUuid);
                    putInCell(p, cell);
                    p.tellKey("straja.prison.jailed", cell.id, s.sentenceDays);
                }
                continue;
            }
            Cell cell = data.cell(s.cellId);
            if (cell == null || (cell.dimension.equals(p.dimension()) && cell.contains(p.x(), p.y(), p.z()))) continue;
            if (escapes != null && escapes.suppressBreach(p, s)) continue;
            if (dirty) ctx.prison().write(data);
            flagFugitive(s.targetUuid, p, "breach " + cell.id);
            return;
        }
        if (dirty) ctx.prison().write(data);
    }

    private void served(Sentence s, PlayerGateway p) {
        PrisonerRegisterStore reg = ctx.prisonerRegister().read();
        PrisonerRegisterRecord rec = reg.prisoner(s.targetUuid);
        release(s.targetUuid, "SERVED");
        if (rec != null) {
            rec.status = rec.status == PrisonerStatus.IN_CAMP ? PrisonerStatus.SERVED_LABOR : PrisonerStatus.RELEASED;
            ctx.prisonerRegister().write(reg);
        }
        p.tellKey("straja.prison.served", s.sentenceDays);
        audit.record("prison_release", SYSTEM_ISSUER, "", s.targetName, s.targetUuid, "SUCCESS", s.id + " served");
    }
}
