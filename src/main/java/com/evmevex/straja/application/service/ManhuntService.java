/*
 * Runs batch manhunts from start to finish against the persisted manhunt store. begin saves a hunt
 * with copied runners and a cooling deadline, raises an urgent dispatch call and warns online
 * runners. The periodic tick ends hunts (CAPTURED when no runners remain, COOLED with BOLOs once
 * the deadline passes), sends guards position hints and prunes old finished hunts. runnerCaptured
 * shrinks a hunt and runs tick at once when it empties, and callOff ends a hunt by rank. Every
 * public method is synchronized on the instance, and each reads a fresh store that it writes back
 * only after changing it.
 */
package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.DispatchCall;
import com.evmevex.straja.domain.model.ManhuntRecord;
import com.evmevex.straja.domain.model.ManhuntStore;
import com.evmevex.straja.domain.model.PermissionLevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Manhunt records — one per batch of runners. Lifecycle is ACTIVE →
 * CAPTURED (every runner caught) | COOLED (window elapsed, remaining
 * runners get BOLOs) | CALLED_OFF (lieutenant or commissioner).
 *
 * While a hunt is active, on-duty guards periodically receive an
 * approximate position for each online runner, within a radius that
 * grows with the hunt's age.
 */
public final class ManhuntService {

    private final StrajaContext ctx;
    private final PlayerService players;
    private final AuditService audit;
    /**
     * Set after construction through useDispatch and null until then; each use checks for null, so
     * hunts still work with no dispatch call raised or closed.
     */
    private DispatchService dispatch;
    /**
     * Set through useBolos; when it is null, cooled runners are only told, with no BOLO filed.
     */
    private BoloService bolos;

    public ManhuntService(StrajaContext ctx, PlayerService players, AuditService audit) {
        this.ctx = ctx;
        this.players = players;
        this.audit = audit;
    }

    public void useDispatch(DispatchService dispatch) {
        this.dispatch = dispatch;
    }

    public void useBolos(BoloService bolos) {
        this.bolos = bolos;
    }

    /**
     * Each operation starts from a fresh read, so a change is kept only when this same object is
     * passed back to ctx.manhunts().write.
     */
    private ManhuntStore store() {
        ManhuntStore data = ctx.manhunts().read();
        data.ensure();
        return data;
    }

    /**
     * All hunt timestamps (startedAt, lastHintAt, coolAt) are milliseconds from the context clock.
     */
    private long now() {
        return ctx.clock().nowMillis();
    }

    /** Open a batch hunt for the given runner set + origin. */
    public synchronized ManhuntRecord begin(List<ManhuntRecord.Runner> runners, String dimension, double x, double y, double z, String originLabel, String sourceId) {
        // A null or empty batch creates nothing, takes no id and writes nothing.
        if (runners == null || runners.isEmpty()) {
            return null;
        }
        ManhuntStore data = store();
        ManhuntRecord hunt = new ManhuntRecord();
        hunt.id = data.nextHuntId();
        // Runners are copied field by field, so later changes to the caller's list or objects do
        // not reach the stored hunt.
        for (ManhuntRecord.Runner r : runners) {
            ManhuntRecord.Runner copy = new ManhuntRecord.Runner();
            copy.uuid = r.uuid;
            copy.name = r.name;
            copy.wasPrisoner = r.wasPrisoner;
            hunt.runners.add(copy);
        }
        hunt.dimension = dimension == null || dimension.isBlank() ? "minecraft:overworld" : dimension;
        hunt.originLabel = originLabel == null ? "" : originLabel;
        hunt.startedAt = now();
        hunt.lastHintAt = now();
        // A policy of 0 or less is raised to 1 minute; for example, 15 minutes gives coolAt =
        // start + 900000 ms.
        hunt.coolAt = now() + Math.max(1, ctx.policies().manhuntMinutes) * 60_000L;
        data.hunts.add(hunt);
        // The hunt is saved before the dispatch call is raised, and saved again only if a call
        // comes back and its id is stored.
        ctx.manhunts().write(data);
        audit.record("incident_create", "manhunt", "", hunt.id, sourceId, "SUCCESS", "runners=" + hunt.runners.size());
        if (dispatch != null) {
            // The first runner is the call's subject, so they are neither paged nor able to accept it.
            ManhuntRecord.Runner breaker = hunt.runners.get(0);
            // The label adds "i" for the plural, so one runner reads "1 fugitiv" and three read "3
            // fugitivi".
            DispatchCall call = dispatch.raise("MANHUNT", hunt.id, "Vânătoare: " + hunt.runners.size() + " fugitiv" + (hunt.runners.size() == 1 ? "" : "i"), originLabel, hunt.dimension, x, y, z, originLabel, breaker.uuid, breaker.name, "", "URGENT", "ALL");
            if (call != null) {
                hunt.dispatchCallId = call.id;
                ctx.manhunts().write(data);
            }
        }
        // Only runners who are online now are warned, and the warning uses the same clamped minute
        // count as coolAt.
        for (ManhuntRecord.Runner r : hunt.runners) {
            PlayerGateway p = onlineByUuid(r.uuid);
            if (p != null) {
                p.tell("§cEști vânat! Vânătoarea " + hunt.id + " începe — fugi sau predă-te. Timp până la ordin de reținere: " + Math.max(1, ctx.policies().manhuntMinutes) + " min.");
            }
        }
        return hunt;
    }

    /** Periodic pass: hints, capture/cooldown transitions and pruning of finished hunts. */
    public synchronized void tick() {
        ManhuntStore data = store();
        boolean dirty = false;
        for (ManhuntRecord hunt : data.hunts) {
            if (hunt == null || !"ACTIVE".equals(hunt.status)) {
                continue;
            }
            // Time is read for each hunt, so every deadline check uses a current value.
            long now = now();
            // This check comes before the deadline check, so a hunt emptied by captures ends
            // CAPTURED even if its window has also passed.
            if (hunt.runners.isEmpty()) {
                hunt.status = "CAPTURED";
                hunt.endedReason = "all_runners_captured";
                dirty = true;
                closeCall(hunt, "captured");
                audit.record("prison_recapture", "manhunt", "", hunt.id, "", "SUCCESS", hunt.endedReason);
                continue;
            }
            // Once coolAt is reached, every runner still listed gets a system BOLO (when a BOLO
            // service is set) and the hunt's dispatch call is closed.
            if (now >= hunt.coolAt) {
                hunt.status = "COOLED";
                hunt.endedReason = "window_elapsed";
                for (ManhuntRecord.Runner r : hunt.runners) {
                    if (bolos != null && r != null && !r.uuid.isBlank()) {
                        bolos.flagSystem(r.uuid, r.name, "mandat: vânătoare " + hunt.id);
                    }
                    PlayerGateway p = onlineByUuid(r.uuid);
                    if (p != null) {
                        p.tell("§7Vânătoarea s-a răcit — acum ai un mandat de reținere.");
                    }
                }
                closeCall(hunt, "cooled_to_warrants");
                dirty = true;
                continue;
            }
            // The interval is at least 10 seconds: a policy of 5 gives 10000 ms, and 30 gives
            // 30000 ms.
            long hintEvery = Math.max(10, ctx.policies().manhuntHintSeconds) * 1000L;
            // lastHintAt starts at begin time, so the first hint comes one interval after the hunt
            // opens.
            if (now - hunt.lastHintAt >= hintEvery) {
                hunt.lastHintAt = now;
                dirty = true;
                pushHints(hunt);
            }
        }
        // Finished hunts beyond the retention limit (at least 10) are removed in list order,
        // oldest first, and active hunts are never removed. For example, with a limit of 10 and 13
        // finished hunts, the first 3 finished entries go.
        int retention = Math.max(10, ctx.policies().manhuntRetentionLimit);
        int terminal = 0;
        for (ManhuntRecord h : data.hunts) {
            if (h != null && !"ACTIVE".equals(h.status)) {
                terminal++;
            }
        }
        int excess = terminal - retention;
        if (excess > 0) {
            Iterator<ManhuntRecord> it = data.hunts.iterator();
            while (it.hasNext() && excess > 0) {
                ManhuntRecord h = it.next();
                if (h != null && !"ACTIVE".equals(h.status)) {
                    it.remove();
                    excess--;
                }
            }
            dirty = true;
        }
        // The store is written only when a transition, a hint time or pruning changed it.
        if (dirty) {
            ctx.manhunts().write(data);
        }
    }

    /** Sends each online runner's randomly offset position to on-duty guards in the same dimension. */
    private void pushHints(ManhuntRecord hunt) {
        // The radius grows with age and is capped at 500. For example, base 50 and growth 10 at 12
        // minutes gives 50 + 120 = 170, and the cast truncates any fraction.
        double ageMinutes = (now() - hunt.startedAt) / 60_000.0;
        int radius = (int) Math.min(500, ctx.policies().manhuntHintBaseRadius + ageMinutes * ctx.policies().manhuntHintGrowthPerMinute);
        for (ManhuntRecord.Runner r : hunt.runners) {
            PlayerGateway runner = onlineByUuid(r.uuid);
            // Offline runners are skipped, and so are runners outside the hunt's dimension unless
            // that dimension is blank.
            if (runner == null || !hunt.dimension.isBlank() && !hunt.dimension.equals(runner.dimension())) {
                continue;
            }
            // Each axis is shifted on its own by a uniform value in [-radius, radius), so the true
            // spot lies inside a square of side 2·radius around the hint; height is never shown.
            double hx = runner.x() + ThreadLocalRandom.current().nextDouble(-radius, radius);
            double hz = runner.z() + ThreadLocalRandom.current().nextDouble(-radius, radius);
            String hint = "§eVânătoare " + hunt.id + ": " + r.name + " semnalat spre x:" + (int) hx + " z:" + (int) hz + " (±" + radius + "m)";
            for (PlayerGateway p : ctx.server().onlinePlayers()) {
                // A recipient must be in the hunt's dimension, must not be a runner in this hunt
                // and must be an on-duty guard. A player with a null uuid passes the runner test.
                if (p != null && hunt.dimension.equals(p.dimension()) && (p.uuid() == null || !hunt.runner(p.uuid().toString())) && players.isOnDutyGuard(p)) {
                    p.tell(hint);
                }
            }
        }
    }

    /** A runner got taken into custody. */
    public synchronized ManhuntRecord runnerCaptured(String runnerUuid) {
        // Returns null when the uuid has no active hunt. Otherwise it removes that runner by exact
        // uuid match and tells every on-duty guard in any dimension.
        ManhuntStore data = store();
        ManhuntRecord hunt = data.activeForRunner(runnerUuid);
        if (hunt == null) {
            return null;
        }
        hunt.runners.removeIf(r -> r != null && r.uuid.equals(runnerUuid));
        ctx.manhunts().write(data);
        for (PlayerGateway p : ctx.server().onlinePlayers()) {
            if (p != null && players.isOnDutyGuard(p)) {
                p.tell("§aVânătoare " + hunt.id + ": un fugitiv a fost prins. " + hunt.runners.size() + " rămași.");
            }
        }
        if (hunt.runners.isEmpty()) {
            // When the last runner is caught, tick runs at once on the same reentrant lock to
            // close the hunt as CAPTURED instead of waiting for the next periodic pass.
            tick();
        }
        return hunt;
    }

    /**
     * Only a lieutenant or commissioner may end a hunt, and the hunt must still be ACTIVE. Unlike
     * cooling, calling off files no BOLOs for the remaining runners, who are only told.
     */
    public synchronized boolean callOff(PlayerGateway actor, String huntId, String reason) {
        if (actor == null) {
            return false;
        }
        PermissionLevel level = players.permissionLevel(actor, players.state(actor));
        if (level != PermissionLevel.LIEUTENANT && level != PermissionLevel.COMMISSIONER) {
            actor.refuse("straja.manhunt.calloff_rank", "straja.remedy.inspector");
            return false;
        }
        ManhuntStore data = store();
        ManhuntRecord hunt = data.find(huntId);
        if (hunt == null || !"ACTIVE".equals(hunt.status)) {
            actor.refuse("straja.manhunt.inactive", "straja.remedy.retry");
            return false;
        }
        hunt.status = "CALLED_OFF";
        hunt.endedReason = reason == null ? "" : reason;
        ctx.manhunts().write(data);
        closeCall(hunt, "called_off");
        audit.record("incident_resolve", actor.name(), actor.uuid() == null ? "" : actor.uuid().toString(), hunt.id, "", "SUCCESS", hunt.endedReason);
        for (ManhuntRecord.Runner r : hunt.runners) {
            PlayerGateway p = onlineByUuid(r.uuid);
            if (p != null) {
                p.tell("§7Vânătoarea " + hunt.id + " a fost oprită.");
            }
        }
        actor.tell("Vânătoarea " + hunt.id + " a fost oprită.");
        return true;
    }

    /** The active hunt for a target, or null. */
    public synchronized ManhuntRecord huntFor(String uuid) {
        return store().activeForRunner(uuid);
    }

    /**
     * Returns a new list of the ACTIVE records from a fresh read.
     */
    public synchronized List<ManhuntRecord> activeHunts() {
        ArrayList<ManhuntRecord> out = new ArrayList<>();
        for (ManhuntRecord h : store().hunts) {
            if (h != null && "ACTIVE".equals(h.status)) {
                out.add(h);
            }
        }
        return out;
    }

    public synchronized void board(PlayerGateway player) {
        if (player == null) {
            return;
        }
        List<ManhuntRecord> hunts = activeHunts();
        if (hunts.isEmpty()) {
            player.tell("Liniște — toate dosarele de vânătoare sunt închise.");
            return;
        }
        for (ManhuntRecord h : hunts) {
            // Minutes left round down and never go below zero: 90 seconds left shows ~1, and a
            // passed deadline shows ~0.
            long left = Math.max(0, h.coolAt - now()) / 60_000L;
            player.tell("Vânătoare " + h.id + " — " + h.runners.size() + " fugitiv" + (h.runners.size() == 1 ? "" : "i") + ", ~" + left + " min până la mandat" + (h.originLabel.isBlank() ? "" : " — origine: " + h.originLabel));
        }
    }

    public synchronized void status(PlayerGateway player) {
        // Without a uuid there is no way to look up the player's hunt, so the call does nothing.
        if (player == null || player.uuid() == null) {
            return;
        }
        ManhuntRecord hunt = huntFor(player.uuid().toString());
        if (hunt == null) {
            player.tell("Liniște — fără dosar de vânătoare activ pe numele tău.");
            return;
        }
        long left = Math.max(0, hunt.coolAt - now()) / 60_000L;
        player.tell("§cVânătoare " + hunt.id + " activă — " + hunt.runners.size() + " fugitiv" + (hunt.runners.size() == 1 ? "" : "i") + ", încă ~" + left + " min până la mandat. " + (hunt.originLabel.isBlank() ? "" : "Origine: " + hunt.originLabel + "."));
    }

    /**
     * Without a dispatch service this does nothing; otherwise it closes the MANHUNT call keyed by
     * the hunt id, with the given outcome.
     */
    private void closeCall(ManhuntRecord hunt, String outcome) {
        if (dispatch != null && hunt != null) {
            dispatch.closeForSource("MANHUNT", hunt.id, outcome);
        }
    }

    /**
     * Searches online players one by one and compares uuids ignoring case; a null or blank uuid
     * returns null with no search.
     */
    private PlayerGateway onlineByUuid(String uuid) {
        if (uuid == null || uuid.isBlank()) {
            return null;
        }
        for (PlayerGateway p : ctx.server().onlinePlayers()) {
            if (p != null && p.uuid() != null && uuid.equalsIgnoreCase(p.uuid().toString())) {
                return p;
            }
        }
        return null;
    }
}
