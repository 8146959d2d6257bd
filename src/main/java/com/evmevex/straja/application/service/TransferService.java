package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.out.CurrencyProvider;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.DispatchCall;
import com.evmevex.straja.domain.model.LaborCampRecord;
import com.evmevex.straja.domain.model.LawBounds;
import com.evmevex.straja.domain.model.ManhuntRecord;
import com.evmevex.straja.domain.model.MissionBudget;
import com.evmevex.straja.domain.model.PermissionLevel;
import com.evmevex.straja.domain.model.PrisonerRegisterRecord;
import com.evmevex.straja.domain.model.PrisonerRegisterStore;
import com.evmevex.straja.domain.model.PrisonerStatus;
import com.evmevex.straja.domain.model.Rank;
import com.evmevex.straja.domain.model.Sentence;
import com.evmevex.straja.domain.model.SetupData;
import com.evmevex.straja.domain.model.StoragePoint;
import com.evmevex.straja.domain.model.TransferRecord;
import com.evmevex.straja.domain.model.TransferStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Escorted camp transfers: a prisoner in custody ({@link PrisonerStatus#IN_CELL} /
 * {@link PrisonerStatus#IN_CAMP}) is walked on a chain to a labor camp.
 *
 * <ol>
 *   <li><b>Order.</b> {@link #order} snapshots the route and raises a {@code TRANSFER}
 *       dispatch call.</li>
 *   <li><b>Escorts.</b> On-duty guards {@link #join} the order. If no escort takes the
 *       chain before the escort deadline, the prisoner is returned to custody.</li>
 *   <li><b>Pickup.</b> An escort cuffing the prisoner ({@link #onCuffed}), an escort using
 *       {@link #pickup}, or an escort in reach of an already cuffed prisoner starts the ride.</li>
 *   <li><b>The ride.</b> Inside declared {@linkplain SetupData.RiskZone risk zones} the chain
 *       may break; a broken chain opens a manhunt with the prisoner as fugitive.</li>
 *   <li><b>Delivery.</b> Reaching the destination releases the chain, hands the prisoner to
 *       the camp ({@link PrisonService#completeRideDelivery}) and pays the online escorts.</li>
 * </ol>
 */
public final class TransferService {

    private final StrajaContext ctx;
    private final PlayerService players;
    private final AuditService audit;

    /**
     * These collaborators are wired after construction and may stay null. Every use below checks
     * for null.
     */
    private DispatchService dispatch;
    private CustodyService custody;
    private PrisonService prison;
    private ManhuntService manhunts;

    public TransferService(StrajaContext ctx, PlayerService players, AuditService audit) {
        this.ctx = ctx;
        this.players = players;
        this.audit = audit;
    }

    public void useDispatch(DispatchService dispatch) { this.dispatch = dispatch; }

    public void useCustody(CustodyService custody)    { this.custody = custody; }

    public void usePrison(PrisonService prison)       { this.prison = prison; }

    public void useManhunts(ManhuntService manhunts)  { this.manhunts = manhunts; }

    // ── store access ────────────────────────────────────────────────────────────

    private TransferStore store() {
        // Each call reads the store afresh. Changes are only kept once written back through
        // ctx.transfers().write.
        TransferStore data = ctx.transfers().read();
        data.ensure();
        return data;
    }

    private long now() {
        return ctx.clock().nowMillis();
    }

    private static String uuidOf(PlayerGateway p) {
        // A null player or uuid becomes an empty string. Stored uuid fields are never null from
        // this path.
        return p == null || p.uuid() == null ? "" : p.uuid().toString();
    }

    // ── the order ───────────────────────────────────────────────────────────────

    /**
     * Order a transfer for a prisoner in custody ({@link PrisonerStatus#IN_CELL} or
     * {@link PrisonerStatus#IN_CAMP}). The prisoner's position is snapshotted as the route
     * origin and a {@code TRANSFER} dispatch call is raised.
     * Returns the record — the existing active one if there is one, {@code null} if rides are
     * disabled, the prisoner is not in custody or already cuffed, or the camp has no destination.
     */
    public synchronized TransferRecord order(PlayerGateway actor, PlayerGateway prisoner,
                                             LaborCampRecord camp, String sentenceId,
                                             String originLabel, String reason) {
        if (prisoner == null || camp == null) return null;
        if (!ctx.policies().transferRideEnabled) return null;
        String puuid = uuidOf(prisoner);
        TransferStore data = store();
        // At most one active transfer per prisoner. Ordering again returns the existing record
        // unchanged and raises no new call.
        TransferRecord existing = data.activeFor(puuid);
        if (existing != null) return existing;
        PrisonerRegisterStore reg = ctx.prisonerRegister().read();
        var rec = reg.prisoner(puuid);
        // Only IN_CELL and IN_CAMP prisoners can be ordered. The status is kept in originStatus so
        // returnToCustody can restore it.
        if (rec == null || (rec.status != PrisonerStatus.IN_CELL && rec.status != PrisonerStatus.IN_CAMP)) {
            return null;
        }
        // An already-cuffed prisoner cannot be ordered onto a transfer.
        if (custody != null && custody.isCuffed(prisoner)) return null;

        TransferRecord t = new TransferRecord();
        t.id = data.nextId();
        t.prisonerUuid = puuid;
        t.prisonerName = prisoner.name();
        t.sentenceId = sentenceId == null ? "" : sentenceId;
        t.originLabel = originLabel == null ? "" : originLabel;
        t.originStatus = rec.status.name();
        t.originDimension = prisoner.dimension();
        t.originX = prisoner.x();
        t.originY = prisoner.y();
        t.originZ = prisoner.z();
        t.destCampId = camp.id;
        // A camp with a blank name is labelled by its id.
        t.destLabel = camp.name.isBlank() ? camp.id : camp.name;
        // Intake spawn first, then dormitory spawn; the boundary centre is the fallback.
        StoragePoint spawn = camp.intakeSpawn != null ? camp.intakeSpawn : camp.dormitorySpawn;
        if (spawn != null) {
            t.destDimension = camp.dimension;
            t.destX = spawn.x(); t.destY = spawn.y(); t.destZ = spawn.z();
        } else if (camp.boundary != null) {
            t.destDimension = camp.boundary.dimension();
            // The boundary centre is the midpoint of each axis. For example, minX 0 and maxX 10
            // give destX 5.0.
            t.destX = (camp.boundary.minX() + camp.boundary.maxX()) / 2.0;
            t.destY = (camp.boundary.minY() + camp.boundary.maxY()) / 2.0;
            t.destZ = (camp.boundary.minZ() + camp.boundary.maxZ()) / 2.0;
        } else {
            return null;   // no destination spawn and no boundary — nothing to walk to
        }
        // Route length is horizontal only, and Y is ignored. For example, dx 30 and dz 40 give 50
        // blocks. It sets the escort pay.
        double dx = t.destX - t.originX, dz = t.destZ - t.originZ;
        t.routeBlocks = Math.sqrt(dx * dx + dz * dz);
        t.status = "ORDERED";
        t.orderedByUuid = actor == null ? "" : uuidOf(actor);
        t.orderedByName = actor == null ? "system" : actor.name();
        t.orderReason = reason == null ? "" : reason;
        t.orderedAt = now();
        // The escort wait starts at order time and lasts waitMs().
        t.escortDeadlineAt = now() + waitMs();
        data.transfers.add(t);
        // The record must be written before raiseCall, because raiseCall re-reads the store and
        // links the call id only onto a record it finds by id.
        ctx.transfers().write(data);

        raiseCall(t);
        audit.record("camp_transfer", t.orderedByName, t.orderedByUuid, t.prisonerName,
                t.prisonerUuid, "SUCCESS", "ride_ordered " + t.id + " camp=" + t.destCampId
                        + " reason=" + t.orderReason);
        prisoner.tell("Transfer poruncit spre " + t.destLabel + " — un escort te ia în lanț. Stai aproape.");
        return t;
    }

    private void raiseCall(TransferRecord t) {
        if (dispatch == null) return;
        DispatchCall call = dispatch.raise("TRANSFER", t.id,
                "Transfer " + t.id + ": " + t.prisonerName + " → " + t.destLabel,
                t.originLabel, t.originDimension, t.originX, t.originY, t.originZ,
                t.originLabel, t.prisonerUuid, t.prisonerName, t.orderedByUuid, "URGENT", "ENLISTED");
        if (call != null) {
            // Link the call back to the stored transfer record, and to this instance for callers
            // that write their own copy afterwards.
            t.dispatchCallId = call.id;
            TransferStore data = store();
            TransferRecord stored = data.find(t.id);
            if (stored != null) {
                stored.dispatchCallId = call.id;
                ctx.transfers().write(data);
            }
        }
    }

    // ── the escort lane ─────────────────────────────────────────────────────────

    /** A dispatch call for a transfer was accepted — the player joins as escort. */
    public synchronized void callAccepted(PlayerGateway player, String callSourceId) {
        joinEscort(player, callSourceId, true);
    }

    /** Join a live transfer as escort by id. */
    public synchronized boolean join(PlayerGateway player, String transferId) {
        return joinEscort(player, transferId, false);
    }

    private boolean joinEscort(PlayerGateway player, String transferId, boolean viaCall) {
        if (player == null || player.uuid() == null) return false;
        TransferStore data = store();
        TransferRecord t = data.find(transferId);
        if (t == null || !t.isLive()) {
            player.refuse("straja.transfer.inactive", "straja.remedy.retry");
            return false;
        }
        if (!players.isOnDutyGuard(player)) {
            player.refuse("straja.incident.work_rank", "straja.remedy.duty");
            return false;
        }
        String key = player.uuid().toString();
        // UUIDs are compared case-insensitively here and everywhere else in this class.
        if (key.equalsIgnoreCase(t.prisonerUuid)) {
            player.refuse("straja.dispatch.self_subject", "straja.remedy.wait");
            return false;
        }
        // Escorts must be in the dimension the ride starts from.
        if (!t.originDimension.isBlank() && !t.originDimension.equals(player.dimension())) {
            player.refuse("straja.dispatch.dimension", "straja.remedy.travel");
            return false;
        }
        // An escort who has already joined is not added twice or counted against the cap, but
        // still gets the briefing and a true result.
        if (t.escort(key) == null) {
            // The cap is at least one escort, even when the policy is zero or negative.
            int cap = Math.max(1, ctx.policies().transferMaxEscorts);
            if (t.escorts.size() >= cap) {
                player.refuse("straja.transfer.escorts_full", "straja.remedy.retry");
                return false;
            }
            TransferRecord.Escort e = new TransferRecord.Escort();
            e.uuid = key;
            e.name = player.name();
            e.acceptedAt = now();
            t.escorts.add(e);
            ctx.transfers().write(data);
            audit.record("incident_accept", player.name(), key, t.id, "", "SUCCESS",
                    viaCall ? "escort_dispatch" : "escort_join");
        }
        PlayerGateway prisoner = onlineByUuid(t.prisonerUuid);
        player.tell("Ești escort pe " + t.id + " spre " + t.destLabel + ". Ia lanțul de la "
                + t.prisonerName + (prisoner == null ? "" : " (x:" + (int) prisoner.x()
                        + " z:" + (int) prisoner.z() + ")") + " — încătușează-l. Predare la " + t.destLabel + ".");
        postZones(player);
        return true;
    }

    /**
     * Called after a successful cuff: if the target has an {@code ORDERED} transfer and the
     * cuffer is one of its escorts, the ride starts. Any other cuff pair is ignored.
     */
    public synchronized void onCuffed(PlayerGateway officer, PlayerGateway target) {
        if (officer == null || target == null || target.uuid() == null) return;
        TransferStore data = store();
        TransferRecord t = data.activeFor(target.uuid().toString());
        if (t == null || !"ORDERED".equals(t.status)) return;      // not a ride awaiting pickup
        if (t.escort(uuidOf(officer)) == null) return;             // only an escort starts a ride
        promoteLead(t, uuidOf(officer));                           // the cuffer holds the chain and leads
        startRide(data, t, target);
    }

    /**
     * Manual pickup by an escort of the order: the escort must be near the prisoner. An already
     * cuffed prisoner is retethered to the escort; otherwise the escort cuffs them directly.
     */
    public synchronized boolean pickup(PlayerGateway player, String transferId) {
        if (player == null || player.uuid() == null) return false;
        TransferStore data = store();
        TransferRecord t = data.find(transferId);
        if (t == null || !"ORDERED".equals(t.status)) {
            player.refuse("straja.transfer.inactive", "straja.remedy.retry");
            return false;
        }
        if (t.escort(uuidOf(player)) == null) {
            player.refuse("straja.transfer.not_escort", "straja.remedy.dispatch");
            return false;
        }
        PlayerGateway prisoner = onlineByUuid(t.prisonerUuid);
        // An offline prisoner and one in another dimension get the same refusal.
        if (prisoner == null || !prisoner.dimension().equals(player.dimension())) {
            player.refuse("straja.common.target_offline", "straja.remedy.wait");
            return false;
        }
        double dx = player.x() - prisoner.x(), dz = player.z() - prisoner.z(), dy = player.y() - prisoner.y();
        // Pickup reach is never below 6 blocks. Squared distances are compared, so a radius of 6
        // checks against 36.
        double reach = Math.max(6.0, ctx.policies().escortTetherRadius);
        if (dx * dx + dy * dy + dz * dz > reach * reach) {
            player.refuse("straja.transfer.pickup_far", "straja.remedy.travel");
            return false;
        }
        if (custody != null && custody.isCuffed(prisoner)) {
            // Already cuffed: pass the chain to this escort.
            if (!custody.retether(player, prisoner)) {
                player.refuse("straja.transfer.retether_fail", "straja.remedy.retry");
                return false;
            }
        } else {
            // Not cuffed yet: the escort cuffs the prisoner directly.
            CustodyService.ApplyResult applied = custody == null
                    ? new CustodyService.ApplyResult(false, "no_custody")
                    : custody.applyCuffsDirect(player, prisoner, "transfer:" + t.id);
            if (!applied.ok()) {
                player.refuse("straja.transfer.cuff_fail", "straja.remedy.jailer");
                return false;
            }
        }
        // The ride may already have started through onCuffed; otherwise this escort leads it.
        if ("ORDERED".equals(t.status)) {
            // The escort who picked up is moved to the front of the roster and leads.
            promoteLead(t, uuidOf(player));
            startRide(data, t, prisoner);
        }
        return true;
    }

    /**
     * Flip the transfer to {@code IN_PROGRESS} and tell escorts and prisoner. Shared by
     * {@link #onCuffed}, {@link #pickup} and the tick's retether path.
     */
    private void startRide(TransferStore data, TransferRecord t, PlayerGateway prisoner) {
        t.status = "IN_PROGRESS";
        t.startedAt = now();
        ctx.transfers().write(data);
        // On the road the prisoner is ESCORTED, which returnToCustody and cancel restore from.
        PrisonerRegisterStore reg = ctx.prisonerRegister().read();
        PrisonerRegisterRecord rec = reg.prisoner(t.prisonerUuid);
        if (rec != null) {
            rec.status = PrisonerStatus.ESCORTED;
            ctx.prisonerRegister().write(reg);
        }
        // The lead is the escort that promoteLead last moved to the front of the roster.
        TransferRecord.Escort lead = t.lead();
        for (TransferRecord.Escort e : t.escorts) {
            PlayerGateway esc = onlineByUuid(e.uuid);
            if (esc == null) continue;
            esc.tell("§6Transfer " + t.id + " pornit — du-l pe " + t.prisonerName + " la "
                    + t.destLabel + " (x:" + (int) t.destX + " z:" + (int) t.destZ + "). "
                    + "Zonele riscante slăbesc lanțul.");
            postZones(esc);
        }
        // With no lead the name is left empty.
        prisoner.tell("§eEscortul " + (lead == null ? "" : lead.name) + " te duce la " + t.destLabel
                + ". În zonele riscante lanțul cedează.");
        audit.record("prison_escort", "transfer", "", t.id, t.prisonerUuid, "SUCCESS",
                "ride_start escorts=" + t.escorts.size());
    }

    private void postZones(PlayerGateway escort) {
        Map<String, SetupData.RiskZone> zones = ctx.setup().read().riskZones;
        if (zones == null || zones.isEmpty()) return;
        StringBuilder names = new StringBuilder();
        for (SetupData.RiskZone zone : zones.values()) {
            if (zone == null) continue;
            if (!names.isEmpty()) names.append(", ");
            names.append(zone.name.isBlank() ? zone.id : zone.name)
                    .append("(x:").append((int) zone.x).append(" z:").append((int) zone.z).append(")");
        }
        if (!names.isEmpty()) escort.tell("§cZone riscante cunoscute: " + names);
    }

    /**
     * Whether a chain distance break is allowed for this prisoner: always without a live
     * transfer; with one, only while the ride is {@code IN_PROGRESS} and the online prisoner
     * stands inside a risk zone.
     */
    public synchronized boolean distanceBreakAllowed(String prisonerUuid) {
        TransferRecord t = store().activeFor(prisonerUuid);
        // Returns true when the prisoner has no live transfer, so chain rules elsewhere apply
        // unchanged.
        if (t == null || !t.isLive()) return true;     // no order — not our concern
        if (!"IN_PROGRESS".equals(t.status)) return false;
        PlayerGateway prisoner = onlineByUuid(t.prisonerUuid);
        // An offline prisoner never counts as inside a zone, so the break is refused.
        return prisoner != null && zoneAt(prisoner) != null;
    }

    private SetupData.RiskZone zoneAt(PlayerGateway p) {
        Map<String, SetupData.RiskZone> zones = ctx.setup().read().riskZones;
        if (zones == null) return null;
        // The first zone containing the player wins, in map order. zoneAdd stores zones in
        // declaration order.
        for (SetupData.RiskZone zone : zones.values()) {
            if (zone != null && zone.contains(p.dimension(), p.x(), p.y(), p.z())) return zone;
        }
        return null;
    }

    /** A lead escort died — every ride they were leading breaks. */
    public synchronized void escortDied(String uuid) {
        // Only a lead's death breaks a ride. The death of any other escort, or any death while
        // ORDERED, changes nothing.
        if (uuid == null || uuid.isBlank()) return;
        TransferStore data = store();
        for (TransferRecord t : data.transfers) {
            if (t == null || !"IN_PROGRESS".equals(t.status)) continue;
            TransferRecord.Escort lead = t.lead();
            if (lead != null && uuid.equalsIgnoreCase(lead.uuid)) breakRide(data, t, "escort_killed");
        }
    }

    /** The prisoner died — their active transfer is cancelled. */
    public synchronized void prisonerDied(String uuid) {
        if (uuid == null || uuid.isBlank()) return;
        TransferStore data = store();
        // Cancels whether the transfer is ORDERED or IN_PROGRESS. No manhunt is opened.
        TransferRecord t = data.activeFor(uuid);
        if (t == null) return;
        t.status = "CANCELLED";
        t.endedReason = "prisoner_died";
        t.endedAt = now();
        ctx.transfers().write(data);
        closeCall(t, "prisoner_died");
        audit.record("prison_recapture", "transfer", "", t.id, t.prisonerUuid, "SUCCESS", "prisoner_died");
    }

    // ── the watchdog ────────────────────────────────────────────────────────────

    /**
     * Ride bookkeeping. Transfers whose sentence ended are cancelled. An {@code ORDERED}
     * transfer starts when an escort in reach can take the chain of a cuffed prisoner, and
     * returns the prisoner to custody once the escort deadline passes. While {@code IN_PROGRESS}:
     * a downed lead escort or a lost chain outside the destination breaks the ride; reaching the
     * destination delivers; a missing lead escort is replaced by another escort in reach, or the
     * transfer goes back to {@code ORDERED} with a new call.
     */
    public synchronized void tick() {
        TransferStore data = store();
        // Changes are written once at the end. Some paths, such as startRide and breakRide, also
        // write as they go.
        boolean dirty = false;
        long now = now();
        for (TransferRecord t : data.transfers) {
            if (t == null || !t.isLive()) continue;
            // No active sentence left: nothing to transfer for.
            Sentence sentence = ctx.prison().read().activeSentenceFor(t.prisonerUuid);
            if (sentence == null) {
                t.status = "CANCELLED";
                t.endedReason = "sentence_ended";
                t.endedAt = now;
                dirty = true;
                closeCall(t, "sentence_ended");
                continue;
            }
            PlayerGateway prisoner = onlineByUuid(t.prisonerUuid);
            if ("ORDERED".equals(t.status)) {
                // While the prisoner is offline the escort deadline is not checked, so an ORDERED
                // transfer does not expire during that time.
                if (prisoner == null) continue;   // wait for the prisoner to come online
                boolean chained = custody != null && custody.isCuffed(prisoner);
                if (chained) {
                    // The first escort in reach, in roster order, whose retether succeeds leads.
                    double reach = Math.max(6.0, ctx.policies().escortTetherRadius);
                    for (TransferRecord.Escort e : t.escorts) {
                        if (e == null) continue;
                        PlayerGateway cand = onlineByUuid(e.uuid);
                        if (cand == null || !cand.dimension().equals(prisoner.dimension())) continue;
                        double dx = cand.x() - prisoner.x(), dy = cand.y() - prisoner.y(), dz = cand.z() - prisoner.z();
                        if (dx * dx + dy * dy + dz * dz > reach * reach) continue;
                        if (custody.retether(cand, prisoner)) {
                            promoteLead(t, e.uuid);
                            startRide(data, t, prisoner);
                            break;
                        }
                    }
                    // A ride started above skips the deadline check for this tick.
                    if ("IN_PROGRESS".equals(t.status)) continue;
                }
                // The deadline applies whether or not the prisoner is cuffed.
                if (now >= t.escortDeadlineAt) {
                    // The escort wait ran out: back to custody.
                    returnToCustody(data, t, prisoner);
                    dirty = true;
                }
                continue;
            }
            // IN_PROGRESS — need prisoner + lead escort both online, same dimension.
            if (prisoner == null) continue;          // wait for their return; the walk pauses
            TransferRecord.Escort lead = t.lead();
            PlayerGateway leadPlayer = lead == null ? null : onlineByUuid(lead.uuid);
            if (leadPlayer == null || !leadPlayer.dimension().equals(prisoner.dimension())) {
                // Lead escort missing — another escort in reach may take the chain over.
                PlayerGateway takeover = null;
                for (TransferRecord.Escort e : t.escorts) {
                    if (lead != null && e.uuid.equalsIgnoreCase(lead.uuid)) continue;
                    PlayerGateway cand = onlineByUuid(e.uuid);
                    if (cand == null || !cand.dimension().equals(prisoner.dimension())) continue;
                    double dx = cand.x() - prisoner.x(), dy = cand.y() - prisoner.y(), dz = cand.z() - prisoner.z();
                    // Takeover reach is three times the pickup reach. For example, a tether radius
                    // of 10 allows 30 blocks (900 squared), and any radius below 6 allows 18.
                    double reach = Math.max(6.0, ctx.policies().escortTetherRadius) * 3.0;
                    if (dx * dx + dy * dy + dz * dz <= reach * reach) {
                        takeover = cand;
                        break;
                    }
                }
                if (takeover != null && custody != null && custody.isCuffed(prisoner)
                        && custody.retether(takeover, prisoner)) {
                    // The missing lead is dropped from the roster, so they cannot be promoted
                    // again and are not paid at delivery.
                    t.escorts.removeIf(e -> lead != null && e.uuid.equalsIgnoreCase(lead.uuid));
                    promoteLead(t, uuidOf(takeover));
                    dirty = true;
                    takeover.tell("§6Ai preluat lanțul pentru " + t.id + " — du-l la " + t.destLabel + ".");
                } else {
                    // No takeover: back to ORDERED with a fresh wait and a new call.
                    t.status = "ORDERED";
                    t.escortDeadlineAt = now + waitMs();
                    dirty = true;
                    // Written before raiseCall for the same reason as in order: raiseCall re-reads
                    // the store to attach the new call id.
                    ctx.transfers().write(data);
                    // The old call is still live from the pickup; close it so the new one pages.
                    closeCall(t, "escort_lost");
                    raiseCall(t);
                    prisoner.tell("§7Escortul a dispărut — un altul preia lanțul. Rămâi pe loc.");
                }
                continue;
            }
            // A downed lead breaks the ride at once, even inside the destination.
            if (custody != null && custody.isDowned(leadPlayer)) {
                breakRide(data, t, "escort_downed");
                dirty = true;
                continue;
            }
            // With no CustodyService the chain counts as held, so the ride can only end at the
            // destination or through a downed lead.
            boolean chained = custody == null || custody.isCuffed(prisoner);
            if (!chained) {
                // Destination is checked first — a chain dropped right at the boundary is
                // still the intended handover, not fugitive behaviour.
                if (insideDestination(t, prisoner)) settle(data, t, prisoner);
                else breakRide(data, t, "chain_broken");
                dirty = true;
                continue;
            }
            if (insideDestination(t, prisoner)) {
                settle(data, t, prisoner);
                dirty = true;
                continue;
            }
            // Risk-zone feedback on entering or leaving a zone.
            SetupData.RiskZone zone = zoneAt(prisoner);
            // An empty id means outside every zone. Messages fire only when this id changes
            // between ticks.
            String zoneId = zone == null ? "" : zone.id;
            if (!zoneId.equals(t.lastZoneId)) {
                t.lastZoneId = zoneId;
                dirty = true;
                if (zone != null) {
                    String label = zone.name.isBlank() ? zone.id : zone.name;
                    prisoner.tell("§cLanțul e slab — " + label + ". Fugi dacă poți!");
                    for (TransferRecord.Escort e : t.escorts) {
                        PlayerGateway esc = onlineByUuid(e.uuid);
                        if (esc != null) esc.tell("§cZonă riscantă: " + label + " — lanțul poate ceda aici.");
                    }
                } else {
                    prisoner.tell("§7Ai ieșit din zona riscantă — lanțul e solid din nou.");
                }
            }
        }
        // Ended records beyond the retention limit are pruned, and the store is rewritten if any
        // were removed.
        if (data.pruneTerminal(ctx.policies().transferRetentionLimit)) dirty = true;
        if (dirty) ctx.transfers().write(data);
    }

    /** Move {@code uuid}'s escort to the front of the roster so it leads. */
    private static void promoteLead(TransferRecord t, String uuid) {
        TransferRecord.Escort e = t.escort(uuid);
        if (e != null) {
            t.escorts.remove(e);
            t.escorts.add(0, e);
        }
    }

    private boolean insideDestination(TransferRecord t, PlayerGateway prisoner) {
        LaborCampRecord camp = ctx.laborCamps().read().camps().get(t.destCampId);
        LawBounds b = camp == null ? null : camp.boundary;
        // No boundary: the check uses a 3D distance of 12 blocks in the destination dimension (144
        // squared).
        if (b == null) {
            // No boundary: within 12 blocks of the destination point counts.
            double dx = prisoner.x() - t.destX, dy = prisoner.y() - t.destY, dz = prisoner.z() - t.destZ;
            return t.destDimension.equals(prisoner.dimension())
                    && dx * dx + dy * dy + dz * dz <= 12.0 * 12.0;
        }
        // Coordinates are floored to block positions, so x -0.5 falls in block -1, not 0.
        return b.contains(prisoner.dimension(), (int) Math.floor(prisoner.x()),
                (int) Math.floor(prisoner.y()), (int) Math.floor(prisoner.z()));
    }

    // ── the three exits of a ride ──────────────────────────────────────────────

    /** Delivered — release the chain, hand over the prisoner, pay the escort. */
    private void settle(TransferStore data, TransferRecord t, PlayerGateway prisoner) {
        // A non-zero settledAt means the escorts were already paid, so a second call returns
        // before any further payout or write.
        if (t.settledAt != 0) return;   // exactly-once economy
        // Without a PrisonService the delivery is taken as accepted, and the ride settles.
        if (prison != null && !prison.completeRideDelivery(t.prisonerUuid, t.destCampId, t.id)) {
            // The camp refused the delivery: return the prisoner to custody instead.
            returnToCustody(data, t, prisoner);
            // Overwrites the "escort_wait_elapsed" reason that returnToCustody has just set, so
            // the record shows why the ride ended.
            t.endedReason = "destination_gone";
            ctx.transfers().write(data);
            return;
        }
        if (custody != null && custody.isCuffed(prisoner)) custody.releaseChainSilently(prisoner);
        t.settledAt = now();
        t.status = "DELIVERED";
        t.endedAt = t.settledAt;
        t.endedReason = "delivered";
        payEscorts(t);
        ctx.transfers().write(data);
        closeCall(t, "delivered");
        prisoner.tell("§aAi ajuns la " + t.destLabel + " — transfer încheiat.");
        audit.record("camp_transfer", "transfer", "", t.id, t.prisonerUuid, "SUCCESS",
                "delivered escorts=" + t.escorts.size());
    }

    /** Pays each online, unpaid escort for the route length at the STAGIAR salary rate. */
    private void payEscorts(TransferRecord t) {
        // Walk time in hours, with 100 blocks per hour as the lowest rate and one minute as the
        // shortest ride. For example, 500 blocks at 250 blocks per hour gives 2.0 hours, and a
        // 0-block route gives 1/60 hour.
        double hours = Math.max(1.0 / 60.0, t.routeBlocks / Math.max(100.0, ctx.policies().transferWalkBlocksPerHour));
        // Every escort gets the same amount, based on the STAGIAR hourly rate, whatever their own
        // rank. The risk multiplier is never below 0.1.
        int amount = MissionBudget.perParticipant(ctx.policies().salaryPerHour(Rank.STAGIAR.level()),
                hours, Math.max(0.1, ctx.policies().transferRiskMultiplier));
        for (TransferRecord.Escort e : t.escorts) {
            // The paid flag stops a second payout. An escort offline at delivery is skipped, and
            // nothing later pays them because settle returns early once settledAt is set.
            if (e == null || e.paid) continue;
            PlayerGateway esc = onlineByUuid(e.uuid);
            if (esc == null) continue;
            // The deposit reference is unique per transfer and escort.
            CurrencyProvider.Deposit payout = ctx.currency().deposit(esc, amount, "transfer:" + t.id + ":" + e.uuid);
            if (payout.ok()) {
                e.paid = true;
                esc.tell("§aTransfer " + t.id + " livrat — plata escortei: " + amount + " B.");
            }
        }
    }

    /** Chain broken — the prisoner becomes a fugitive and a manhunt opens on them. */
    private void breakRide(TransferStore data, TransferRecord t, String reason) {
        // The BROKEN state is written before the side effects, so a re-entrant tick sees the ride
        // as ended.
        t.status = "BROKEN";
        t.endedReason = reason;
        t.endedAt = now();
        ctx.transfers().write(data);
        PlayerGateway prisoner = onlineByUuid(t.prisonerUuid);
        if (prison != null) prison.rideChainBroke(t.prisonerUuid, prisoner, t.id);
        // The manhunt opens only when the prisoner is online, because its start point is their
        // position. prison.rideChainBroke runs either way.
        if (manhunts != null && prisoner != null) {
            ManhuntRecord.Runner runner = new ManhuntRecord.Runner();
            runner.uuid = t.prisonerUuid;
            runner.name = t.prisonerName;
            runner.wasPrisoner = true;
            manhunts.begin(List.of(runner), prisoner.dimension(),
                    prisoner.x(), prisoner.y(), prisoner.z(), "transfer " + t.id, "transfer:" + t.id);
        }
        closeCall(t, "broken:" + reason);
        for (TransferRecord.Escort e : t.escorts) {
            PlayerGateway esc = onlineByUuid(e.uuid);
            if (esc != null) esc.tell("§cTransfer " + t.id + " s-a rupt (" + reason + ") — vânătoare deschisă.");
        }
        audit.record("prison_fugitive", "transfer", "", t.id, t.prisonerUuid, "SUCCESS",
                "ride_broken reason=" + reason);
    }

    /**
     * Return the prisoner to custody: release any chain, restore the pre-order register status
     * (teleporting them back to the route origin if it changed) and end the transfer as
     * {@code RETURNED}. An offline prisoner only re-arms the escort deadline.
     */
    private void returnToCustody(TransferStore data, TransferRecord t, PlayerGateway prisoner) {
        // Offline prisoner: the status stays as it was, and only a new deadline is set. An ORDERED
        // transfer is then retried later.
        if (prisoner == null) {
            t.escortDeadlineAt = now() + waitMs();   // re-arm the escort wait
            ctx.transfers().write(data);
            return;
        }
        if (custody != null && custody.isCuffed(prisoner)) custody.releaseChainSilently(prisoner);
        PrisonerRegisterStore reg = ctx.prisonerRegister().read();
        PrisonerRegisterRecord rec = reg.prisoner(t.prisonerUuid);
        PrisonerStatus home = homeStatus(t);
        // The teleport to the route origin happens only when the register status differs from the
        // status at order time.
        if (rec != null && rec.status != home) {
            prisoner.teleport(t.originDimension, t.originX, t.originY, t.originZ);
            rec.status = home;
            ctx.prisonerRegister().write(reg);
        }
        t.status = "RETURNED";
        // cancel and settle overwrite this reason with their own.
        t.endedReason = "escort_wait_elapsed";
        t.endedAt = now();
        ctx.transfers().write(data);
        closeCall(t, "returned_to_custody");
        prisoner.tell("§7Transferul " + t.id + " a picat — ești înapoi în custodie.");
        audit.record("prison_recapture", "transfer", "", t.id, t.prisonerUuid, "SUCCESS",
                "returned_to_custody");
    }

    private static PrisonerStatus homeStatus(TransferRecord t) {
        // Any origin status other than IN_CAMP maps back to IN_CELL.
        return "IN_CAMP".equals(t.originStatus) ? PrisonerStatus.IN_CAMP : PrisonerStatus.IN_CELL;
    }

    private void closeCall(TransferRecord t, String outcome) {
        if (dispatch != null) dispatch.closeForSource("TRANSFER", t.id, outcome);
    }

    // ── queries ─────────────────────────────────────────────────────────────────

    public synchronized TransferRecord liveTransfer(String id) {
        TransferRecord t = store().find(id);
        return t != null && t.isLive() ? t : null;
    }

    public synchronized List<TransferRecord> liveTransfers() {
        ArrayList<TransferRecord> out = new ArrayList<>();
        // Returns a new list, so callers can change it without touching the store.
        for (TransferRecord t : store().transfers) if (t != null && t.isLive()) out.add(t);
        return out;
    }

    // ── player commands ─────────────────────────────────────────────────────────

    public synchronized void status(PlayerGateway player) {
        if (player == null || player.uuid() == null) return;
        String key = player.uuid().toString();
        TransferStore data = store();
        List<TransferRecord> mine = new ArrayList<>();
        for (TransferRecord t : data.transfers) {
            if (t == null || !t.isLive()) continue;
            if (key.equalsIgnoreCase(t.prisonerUuid) || t.escort(key) != null) mine.add(t);
        }
        if (mine.isEmpty()) {
            player.tell("Liniște — fără transfer activ pe numele tău.");
            return;
        }
        for (TransferRecord t : mine) {
            boolean prisonerSide = key.equalsIgnoreCase(t.prisonerUuid);
            player.tell("Transfer " + t.id + " [" + t.status + "] " + t.prisonerName + " → " + t.destLabel
                    + (prisonerSide ? ""
                    : " — escorts: " + t.escorts.size() + "/" + Math.max(1, ctx.policies().transferMaxEscorts)));
        }
    }

    public synchronized void listFor(PlayerGateway player) {
        if (!players.isOnDutyGuard(player)) {
            player.refuse("straja.incident.work_rank", "straja.remedy.duty");
            return;
        }
        boolean any = false;
        for (TransferRecord t : store().transfers) {
            if (t == null || !t.isLive()) continue;
            any = true;
            player.tell(t.id + " [" + t.status + "] " + t.prisonerName + " → " + t.destLabel
                    + " — escorts " + t.escorts.size() + "/" + Math.max(1, ctx.policies().transferMaxEscorts)
                    + (t.dispatchCallId.isBlank() ? "" : " apel " + t.dispatchCallId));
        }
        if (!any) player.tell("Fără transferuri în desfășurare.");
    }

    /** A lieutenant or commissioner calls a live transfer off. */
    public synchronized boolean cancel(PlayerGateway actor, String transferId) {
        if (actor == null) return false;
        // Only LIEUTENANT and COMMISSIONER levels may call a transfer off.
        PermissionLevel level = players.permissionLevel(actor, players.state(actor));
        if (level != PermissionLevel.LIEUTENANT && level != PermissionLevel.COMMISSIONER) {
            actor.refuse("straja.manhunt.calloff_rank", "straja.remedy.inspector");
            return false;
        }
        TransferStore data = store();
        TransferRecord t = data.find(transferId);
        if (t == null || !t.isLive()) {
            actor.refuse("straja.transfer.inactive", "straja.remedy.retry");
            return false;
        }
        PlayerGateway prisoner = onlineByUuid(t.prisonerUuid);
        // A ride under way with the prisoner online, or one whose lost escort left them ESCORTED on
        // the road, ends as RETURNED, not CANCELLED, and the prisoner is taken back to the origin.
        PrisonerRegisterRecord onRoad = ctx.prisonerRegister().read().prisoner(t.prisonerUuid);
        if (prisoner != null && ("IN_PROGRESS".equals(t.status)
                || onRoad != null && onRoad.status == PrisonerStatus.ESCORTED)) {
            returnToCustody(data, t, prisoner);
            t.endedReason = "called_off";
            ctx.transfers().write(data);
        } else {
            // Not under way: release any chain and restore an ESCORTED register status.
            if (custody != null) custody.releaseChainSilently(t.prisonerUuid);
            PrisonerRegisterStore reg = ctx.prisonerRegister().read();
            PrisonerRegisterRecord rec = reg.prisoner(t.prisonerUuid);
            // The register is touched only when it shows ESCORTED. Any other status is left as it
            // is.
            if (rec != null && rec.status == PrisonerStatus.ESCORTED) {
                rec.status = homeStatus(t);
                ctx.prisonerRegister().write(reg);
            }
            t.status = "CANCELLED";
            t.endedReason = "called_off";
            t.endedAt = now();
            ctx.transfers().write(data);
            closeCall(t, "called_off");
        }
        actor.tell("Transferul " + t.id + " a fost oprit.");
        audit.record("camp_transfer", actor.name(), uuidOf(actor), t.id, t.prisonerUuid,
                "SUCCESS", "called_off");
        return true;
    }

    // ── risk zones: the declared map of dangerous ground ───────────────────────

    /** Declares a risk zone centred on the admin's position. */
    public boolean zoneAdd(PlayerGateway admin, String id, double radius, String name) {
        if (admin == null || id == null || id.isBlank()) return false;
        SetupData data = ctx.setup().read();
        // A LinkedHashMap keeps declaration order. zoneAt checks zones in this order, and
        // postZones lists them in it.
        if (data.riskZones == null) data.riskZones = new LinkedHashMap<>();
        if (data.riskZones.containsKey(id)) {
            admin.refuse("straja.zone.exists", "straja.remedy.fix_retry", id);
            return false;
        }
        // Radius must be between 4 and 512 blocks inclusive.
        if (radius < 4.0 || radius > 512.0) {
            admin.refuse("straja.zone.radius_invalid", "straja.remedy.fix_retry");
            return false;
        }
        SetupData.RiskZone zone = new SetupData.RiskZone();
        zone.id = id;
        zone.name = name == null ? "" : name.trim();
        zone.dimension = admin.dimension();
        zone.x = admin.x();
        zone.y = admin.y();
        zone.z = admin.z();
        zone.radius = radius;
        data.riskZones.put(id, zone);
        ctx.setup().write(data);
        admin.tell("Zonă riscantă " + id + " declarată (r=" + (int) radius + ").");
        audit.record("camp_spawn", admin.name(), uuidOf(admin), id, "", "SUCCESS",
                "risk_zone r=" + (int) radius);
        return true;
    }

    public boolean zoneRemove(PlayerGateway admin, String id) {
        if (admin == null) return false;
        SetupData data = ctx.setup().read();
        if (data.riskZones == null || data.riskZones.remove(id) == null) {
            admin.refuse("straja.zone.unknown", "straja.remedy.fix_retry", id);
            return false;
        }
        ctx.setup().write(data);
        admin.tell("Zonă riscantă " + id + " eliminată.");
        return true;
    }

    public void zoneList(PlayerGateway admin) {
        if (admin == null) return;
        Map<String, SetupData.RiskZone> zones = ctx.setup().read().riskZones;
        if (zones == null || zones.isEmpty()) {
            admin.tell("Fără zone riscante declarate.");
            return;
        }
        for (SetupData.RiskZone z : zones.values()) {
            if (z == null) continue;
            admin.tell(z.id + " „" + (z.name.isBlank() ? "-" : z.name) + "” r=" + (int) z.radius
                    + " @ " + z.dimension + " x:" + (int) z.x + " y:" + (int) z.y + " z:" + (int) z.z);
        }
    }

    private long waitMs() {
        // The wait is at least one minute. For example, 5 minutes gives 300000 ms.
        return Math.max(1, ctx.policies().transferEscortWaitMinutes) * 60000L;
    }

    private PlayerGateway onlineByUuid(String uuid) {
        if (uuid == null || uuid.isBlank()) return null;
        // A linear scan of online players, matching the uuid case-insensitively. A blank or null
        // uuid returns null.
        for (PlayerGateway p : ctx.server().onlinePlayers()) {
            if (p != null && p.uuid() != null && uuid.equalsIgnoreCase(p.uuid().toString())) return p;
        }
        return null;
    }
}
