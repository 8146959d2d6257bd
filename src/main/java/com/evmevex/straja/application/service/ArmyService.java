/*
 * Keeps army units, a player-to-unit member index and unit operations in one store that each
 * public method reads whole from the repository, changes and writes back, so synchronization on
 * the instance keeps these read-modify-write cycles from overlapping. Players join through enlist,
 * which places them by home station. Scheduled operations take signups, become active, take
 * reports, then end as completed or failed. tick drives that lifecycle over time. It drops members
 * whose personnel record is gone or inactive, starts automatic operations, resolves due ones and
 * trims history. Rewards are handed to the hook only after the store has been saved.
 */
package com.evmevex.straja.application.service;

import com.evmevex.straja.application.port.out.ArmyRepository;
import com.evmevex.straja.application.port.out.Clock;
import com.evmevex.straja.application.port.out.IdGenerator;
import com.evmevex.straja.application.port.out.PersonnelRepository;
import com.evmevex.straja.domain.model.ArmyOperation;
import com.evmevex.straja.domain.model.ArmyStore;
import com.evmevex.straja.domain.model.ArmyUnit;
import com.evmevex.straja.domain.model.PersonnelRecord;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Army units and their operations. Commands are synchronized and save the
 * store after each change. The heartbeat advances schedules, proposes
 * automatic operations and pays rewards through an injected hook. */
public final class ArmyService {
    /**
     * Start delay for automatic operations created by tick, so members get five minutes to sign up
     * before the operation goes active.
     */
    public static final long MUSTER_DELAY_MS = 5L * 60_000L;
    /**
     * Duration of automatic operations: scheduledEnd is fifteen minutes after scheduledStart.
     */
    public static final long ACTIVE_WINDOW_MS = 15L * 60_000L;
    /**
     * After tick creates an automatic operation, the unit's next one is due no sooner than one
     * hour later, and only if no operation is open then.
     */
    public static final long AUTO_INTERVAL_MS = 60L * 60_000L;
    /**
     * prune keeps at most this many finished operations per unit and removes the ones with the
     * lowest completedAt first.
     */
    public static final int HISTORY_LIMIT = 20;

    /**
     * Readiness stays within 0..100. A failed operation costs 8. A completed one gains 3 plus 3
     * per participant, capped at 12.
     */
    private static final int READINESS_FLOOR = 0;
    private static final int READINESS_CEILING = 100;
    private static final int READINESS_FAIL_DROP = 8;
    private static final int READINESS_BASE_GAIN = 3;
    private static final int READINESS_PER_PARTICIPANT = 3;
    private static final int READINESS_MAX_GAIN = 12;

    /**
     * Stored as scheduledBy on operations made by tick; complete deletes such an operation
     * outright when nobody signed up or reported.
     */
    public static final String AUTO_SOURCE = "AUTO";
    public static final String COMMAND_SOURCE = "COMMAND";
    private static final Logger LOGGER = LoggerFactory.getLogger(ArmyService.class);

    private final ArmyRepository repository;
    private final PersonnelRepository personnel;
    private final Clock clock;
    private final IdGenerator ids;
    /**
     * Receives a player UUID and a block count for each paid participant; the default does
     * nothing.
     */
    private BiConsumer<String, Integer> awardHook = (uuid, blocks) -> {};

    public ArmyService(ArmyRepository repository, PersonnelRepository personnel, Clock clock, IdGenerator ids) {
        this.repository = repository;
        this.personnel = personnel;
        this.clock = clock;
        this.ids = ids;
    }

    public void useAwardHook(BiConsumer<String, Integer> hook) {
        // A null hook is replaced by a no-op so tick can call the hook without a null check.
        this.awardHook = hook == null ? (uuid, blocks) -> {} : hook;
    }

    /**
     * Returns the caller's current unit if the index entry is consistent. Otherwise it joins the
     * player to the oldest unit at their home station, creating one if needed, and saves.
     */
    public synchronized ArmyUnit enlist(String playerUuid) {
        PersonnelRecord person = requireMilitary(playerUuid);
        ArmyStore store = repository.read();
        String existing = store.ensureMemberIndex().get(playerUuid);
        if (existing != null) {
            ArmyUnit unit = store.ensureUnits().get(existing);
            if (unit != null && unit.isMember(playerUuid)) {
                return unit;
            }
            // The index pointed at a missing unit or at one that no longer lists the player, so
            // the entry is dropped and the player is placed again.
            store.ensureMemberIndex().remove(playerUuid);
        }
        ArmyUnit unit = unitForStation(store, person.homeStationId);
        if (unit == null) {
            unit = new ArmyUnit();
            unit.unitId = this.ids.newId("UNI");
            // A null or blank home station becomes "hq", the same default unitForStation uses, so
            // later enlistments at that station find this unit.
            unit.name = "Garda " + (person.homeStationId == null || person.homeStationId.isBlank() ? "hq" : person.homeStationId);
            unit.stationId = person.homeStationId == null || person.homeStationId.isBlank() ? "hq" : person.homeStationId;
            unit.createdAt = this.clock.nowMillis();
            store.ensureUnits().put(unit.unitId, unit);
        }
        // The member map value is the join time in clock milliseconds.
        unit.ensureMembers().put(playerUuid, this.clock.nowMillis());
        store.ensureMemberIndex().put(playerUuid, unit.unitId);
        // The first officer to join a unit with a blank commander becomes commander; later
        // officers do not replace them.
        if (unit.commanderUuid.isBlank() && person.careerGrade != null && person.careerGrade.isOfficer()) {
            unit.commanderUuid = playerUuid;
        }
        unit.version++;
        store.storeRevision++;
        this.repository.write(store);
        return unit;
    }

    /**
     * Returns false without writing when the player has no index entry.
     */
    public synchronized boolean leave(String playerUuid) {
        ArmyStore store = repository.read();
        String unitId = store.ensureMemberIndex().get(playerUuid);
        if (unitId == null) return false;
        removeMember(store, unitId, playerUuid);
        store.storeRevision++;
        this.repository.write(store);
        return true;
    }

    /**
     * Mutates the store only; callers bump storeRevision and write.
     */
    private void removeMember(ArmyStore store, String unitId, String playerUuid) {
        store.ensureMemberIndex().remove(playerUuid);
        ArmyUnit unit = store.ensureUnits().get(unitId);
        if (unit != null) {
            if (unit.ensureMembers().remove(playerUuid) != null) {
                unit.version++;
            }
            // Commander is handed to successor after the member was removed, so the leaving player
            // cannot be picked; the result may be blank.
            if (playerUuid.equals(unit.commanderUuid)) {
                unit.commanderUuid = successor(unit, store);
                unit.version++;
            }
        }
        for (ArmyOperation op : store.ensureOperations().values()) {
            if (op == null || op.status != ArmyOperation.Status.SCHEDULED && op.status != ArmyOperation.Status.ACTIVE) continue;
            // The non-short-circuit | makes both removals run, so a player is cleared from signups
            // and participants even when the first removal succeeds. Finished operations are
            // skipped and keep their lists.
            if (op.ensureSignups().remove(playerUuid) | op.ensureParticipants().remove(playerUuid)) {
                op.version++;
            }
        }
    }

    /**
     * Picks the first active officer in the member map's iteration order, reading personnel fresh;
     * returns an empty string when there is none.
     */
    private String successor(ArmyUnit unit, ArmyStore store) {
        Map<String, PersonnelRecord> records = this.personnel.read().ensureRecords();
        for (String memberUuid : unit.ensureMembers().keySet()) {
            PersonnelRecord member = records.get(memberUuid);
            if (member != null && member.active() && member.careerGrade != null && member.careerGrade.isOfficer()) return memberUuid;
        }
        return "";
    }

    /**
     * Checks run in order: unknown unit, then inactive actor, then non-officer or non-member, then
     * an already open operation, each throwing before anything is written.
     */
    public synchronized ArmyOperation schedule(String actorUuid, String unitId,
            ArmyOperation.Kind kind, long startDelayMs, long durationMs) {
        ArmyStore store = this.repository.read();
        ArmyUnit unit = requireUnit(store, unitId);
        PersonnelRecord actor = this.personnel.read().ensureRecords().get(actorUuid);
        if (actor == null || !actor.active()) throw new IllegalStateException("STRAJA_MEMBER_REQUIRED");
        if (actor.careerGrade == null || !actor.careerGrade.isOfficer() || !unit.isMember(actorUuid)) {
            throw new IllegalStateException("DENIED_ARMY_COMMAND");
        }
        if (hasOpenOp(store, unit.unitId)) throw new IllegalStateException("OP_ALREADY_OPEN");
        return create(store, unit, kind, startDelayMs, durationMs, actorUuid);
    }

    /** Schedules an operation without officer or open-operation checks;
     * the given source is recorded as the scheduler. */
    public synchronized ArmyOperation scheduleAsAuthority(String unitId,
            ArmyOperation.Kind kind, long startDelayMs, long durationMs, String source) {
        ArmyStore store = this.repository.read();
        ArmyUnit unit = requireUnit(store, unitId);
        return create(store, unit, kind, startDelayMs, durationMs, source);
    }

    private ArmyOperation create(ArmyStore store, ArmyUnit unit,
            ArmyOperation.Kind kind, long startDelayMs, long durationMs, String source) {
        // Shared by schedule, scheduleAsAuthority and tick; it writes the store itself, so tick's
        // later write saves it again along with the rest.
        if (kind == null) throw new IllegalArgumentException("operation kind required");
        long now = this.clock.nowMillis();
        ArmyOperation op = new ArmyOperation();
        op.operationId = this.ids.newId("OPS");
        op.unitId = unit.unitId;
        op.kind = kind;
        // A negative delay starts at once and durations under 30 s are raised. For example, delay
        // -5000 and duration 10000 give start = now and end = now + 30000.
        op.scheduledStart = now + Math.max(0L, startDelayMs);
        op.scheduledEnd = op.scheduledStart + Math.max(30_000L, durationMs);
        op.scheduledBy = source == null ? "" : source;
        op.createdAt = now;
        store.ensureOperations().put(op.operationId, op);
        unit.version++;
        store.storeRevision++;
        this.repository.write(store);
        return op;
    }

    /**
     * Signs up for the unit's earliest SCHEDULED operation only. Active operations are joined
     * through report instead.
     */
    public synchronized ArmyOperation signup(String playerUuid) {
        requireMilitary(playerUuid);
        ArmyStore store = this.repository.read();
        ArmyUnit unit = memberUnit(store, playerUuid);
        ArmyOperation op = nextSignup(store, unit.unitId);
        if (op == null) throw new IllegalStateException("NO_OPERATION_SCHEDULED");
        // A repeated signup throws ALREADY_SIGNED and nothing is written.
        if (!op.ensureSignups().add(playerUuid)) throw new IllegalStateException("ALREADY_SIGNED");
        op.version++;
        store.storeRevision++;
        this.repository.write(store);
        return op;
    }

    /**
     * Works only while an operation is ACTIVE and adds the player to both sets, so reporters
     * always count as signed up. A repeated report changes nothing and skips the write.
     */
    public synchronized ArmyOperation report(String playerUuid) {
        requireMilitary(playerUuid);
        ArmyStore store = this.repository.read();
        ArmyUnit unit = memberUnit(store, playerUuid);
        ArmyOperation op = activeOp(store, unit.unitId);
        if (op == null) throw new IllegalStateException("NO_OPERATION_ACTIVE");
        boolean changed = op.ensureParticipants().add(playerUuid);
        changed |= op.ensureSignups().add(playerUuid);
        if (changed) {
            op.version++;
            store.storeRevision++;
            this.repository.write(store);
        }
        return op;
    }

    /**
     * Returns how many changes the pass made; the store is written only when that count is
     * positive.
     */
    public synchronized int tick() {
        ArmyStore store = this.repository.read();
        long now = this.clock.nowMillis();
        int changed = 0;
        List<String[]> payouts = new ArrayList<>();
        // Personnel is read once per pass and reused for member cleanup and for payout eligibility
        // in complete.
        Map<String, PersonnelRecord> records = this.personnel.read().ensureRecords();

        // Drop members whose personnel record is missing or inactive.
        for (ArmyUnit unit : store.ensureUnits().values()) {
            if (unit == null || unit.ensureMembers().isEmpty()) continue;
            // Iterates over a copy because removeMember removes from this same member map.
            for (String memberUuid : new ArrayList<>(unit.ensureMembers().keySet())) {
                PersonnelRecord member = records.get(memberUuid);
                if (member == null || !member.active()) {
                    removeMember(store, unit.unitId, memberUuid);
                    changed++;
                }
            }
        }

        // Units with members and no open operation get an automatic one once per interval.
        for (ArmyUnit unit : store.ensureUnits().values()) {
            if (unit == null || unit.ensureMembers().isEmpty()) continue;
            if (!hasOpenOp(store, unit.unitId) && now >= unit.nextAutoAt) {
                // floorMod keeps the index in range even for a negative counter. Counters 0, 1, 2
                // … cycle through the kinds in declaration order.
                ArmyOperation.Kind kind = ArmyOperation.Kind.values()[Math.floorMod(
                        unit.nextAutoKind, ArmyOperation.Kind.values().length)];
                unit.nextAutoKind++;
                // The next automatic time counts from this pass, not from when the operation ends.
                unit.nextAutoAt = now + AUTO_INTERVAL_MS;
                unit.version++;
                create(store, unit, kind, MUSTER_DELAY_MS, ACTIVE_WINDOW_MS, AUTO_SOURCE);
                changed++;
            }
        }

        // Resolve every due op.
        for (ArmyOperation op : new ArrayList<>(store.ensureOperations().values())) {
            if (op == null || !store.ensureOperations().containsKey(op.operationId)) continue;
            if (op.status == ArmyOperation.Status.SCHEDULED && now >= op.scheduledStart) {
                op.status = ArmyOperation.Status.ACTIVE;
                op.version++;
                changed++;
            }
            // Not an else: an operation whose start and end have both passed, such as after a long
            // pause, is activated and resolved in the same pass and counted twice.
            if (op.status == ArmyOperation.Status.ACTIVE && now >= op.scheduledEnd) {
                complete(store, op, now, records, payouts);
                changed++;
            }
        }
        if (changed > 0) {
            prune(store);
            this.repository.write(store);
        }
        // Payouts run after the write so hook failures cannot block saving. Each one is caught
        // separately so one failure does not stop the rest.
        for (String[] payout : payouts) {
            try {
                this.awardHook.accept(payout[0], Integer.parseInt(payout[1]));
            } catch (RuntimeException hookError) {
                LOGGER.warn("army award hook failed for {}", payout[0], hookError);
            }
        }
        return changed;
    }

    /**
     * Ends an ACTIVE operation in one of three ways: deletion, FAILED or COMPLETED. It adjusts the
     * unit's readiness and counters and queues payouts without writing.
     */
    private void complete(ArmyStore store, ArmyOperation op, long now,
            Map<String, PersonnelRecord> records, List<String[]> payouts) {
        ArmyUnit unit = store.ensureUnits().get(op.unitId);
        int turnout = op.ensureParticipants().size();
        int signed = op.ensureSignups().size();
        // An automatic operation nobody touched vanishes without history or readiness penalty; one
        // with signups but no reports still fails below.
        if (turnout == 0 && signed == 0 && AUTO_SOURCE.equals(op.scheduledBy)) {
            store.ensureOperations().remove(op.operationId);
            return;
        }
        if (turnout == 0) {
            op.status = ArmyOperation.Status.FAILED;
            op.resultNote = "Nicio prezentare — operație eșuată";
            if (unit != null) {
                unit.readiness = clamp(unit.readiness - READINESS_FAIL_DROP);
                unit.operationsFailed++;
                unit.version++;
            }
        } else {
            op.status = ArmyOperation.Status.COMPLETED;
            op.awardedBlocks = op.kind.rewardBlocks;
            // With 3 participants and 5 signups the note reads 3/5; Math.max keeps the denominator
            // at least the turnout.
            op.resultNote = turnout + "/" + Math.max(turnout, signed) + " prezenți";
            if (unit != null) {
                // Example: turnout 2 gives 3 + 2·3 = 9; turnout 4 gives 15, capped to 12.
                int gain = Math.min(READINESS_MAX_GAIN, READINESS_BASE_GAIN + turnout * READINESS_PER_PARTICIPANT);
                unit.readiness = clamp(unit.readiness + gain);
                unit.operationsCompleted++;
                unit.version++;
            }
            // Inactive participants still count toward turnout and readiness but are not paid.
            for (String participant : op.ensureParticipants()) {
                PersonnelRecord member = records.get(participant);
                if (member != null && member.active()) {
                    payouts.add(new String[]{participant, Integer.toString(op.awardedBlocks)});
                }
            }
        }
        op.completedAt = now;
        op.version++;
    }

    /**
     * Groups COMPLETED, FAILED and CANCELLED operations by unit. With 23 finished for one unit,
     * the 3 with the smallest completedAt are deleted.
     */
    private void prune(ArmyStore store) {
        Map<String, List<ArmyOperation>> byUnit = new HashMap<>();
        for (ArmyOperation op : store.ensureOperations().values()) {
            if (op == null) continue;
            if (op.status == ArmyOperation.Status.COMPLETED || op.status == ArmyOperation.Status.FAILED
                    || op.status == ArmyOperation.Status.CANCELLED) {
                byUnit.computeIfAbsent(op.unitId, key -> new ArrayList<>()).add(op);
            }
        }
        for (List<ArmyOperation> finished : byUnit.values()) {
            if (finished.size() <= HISTORY_LIMIT) continue;
            finished.sort(Comparator.comparingLong(o -> o.completedAt));
            for (int i = 0; i < finished.size() - HISTORY_LIMIT; i++) {
                store.ensureOperations().remove(finished.get(i).operationId);
            }
        }
    }

    /**
     * Follows the index without checking membership, unlike memberUnit; returns null when the
     * player is not indexed.
     */
    public synchronized ArmyUnit unitFor(String playerUuid) {
        ArmyStore store = this.repository.read();
        String unitId = store.ensureMemberIndex().get(playerUuid);
        return unitId == null ? null : store.ensureUnits().get(unitId);
    }

    /**
     * Prefers the active operation, else the earliest scheduled one; null when the unit has
     * neither.
     */
    public synchronized ArmyOperation nextOpFor(String unitId) {
        ArmyStore store = this.repository.read();
        ArmyOperation active = activeOp(store, unitId);
        return active != null ? active : nextSignup(store, unitId);
    }

    /**
     * Cancelled operations are left out; newest first by completedAt, and a limit of zero or less
     * still returns up to one.
     */
    public synchronized List<ArmyOperation> historyFor(String unitId, int limit) {
        ArmyStore store = this.repository.read();
        return store.ensureOperations().values().stream()
                .filter(op -> op != null && unitId.equals(op.unitId)
                        && (op.status == ArmyOperation.Status.COMPLETED || op.status == ArmyOperation.Status.FAILED))
                .sorted(Comparator.comparingLong((ArmyOperation o) -> o.completedAt).reversed())
                .limit(Math.max(1, limit)).toList();
    }

    public synchronized List<ArmyUnit> all() {
        ArmyStore store = this.repository.read();
        // Returns an unmodifiable list of the unit objects currently in the store.
        return List.copyOf(store.ensureUnits().values());
    }

    public synchronized ArmyUnit findUnit(String unitId) {
        return this.repository.read().ensureUnits().get(unitId);
    }

    public synchronized ArmyUnit unitForStationId(String stationId) {
        ArmyStore store = this.repository.read();
        return unitForStation(store, stationId);
    }

    public synchronized ArmyOperation findOperation(String operationId) {
        return this.repository.read().ensureOperations().get(operationId);
    }

    /**
     * Unknown ids throw IllegalArgumentException and finished operations throw OP_NOT_OPEN.
     * completedAt is set so prune can order the cancelled operation.
     */
    public synchronized ArmyOperation cancel(String operationId) {
        ArmyStore store = this.repository.read();
        ArmyOperation op = store.ensureOperations().get(operationId);
        if (op == null) throw new IllegalArgumentException("unknown operation: " + operationId);
        if (op.status != ArmyOperation.Status.SCHEDULED && op.status != ArmyOperation.Status.ACTIVE) {
            throw new IllegalStateException("OP_NOT_OPEN");
        }
        op.status = ArmyOperation.Status.CANCELLED;
        op.completedAt = this.clock.nowMillis();
        op.version++;
        store.storeRevision++;
        this.repository.write(store);
        return op;
    }

    /**
     * Cancels the unit's open operations, which stay in the store under the removed unit id, and
     * clears every member's index entry before deleting the unit.
     */
    public synchronized boolean disband(String unitId) {
        ArmyStore store = this.repository.read();
        ArmyUnit unit = store.ensureUnits().get(unitId);
        if (unit == null) return false;
        long now = this.clock.nowMillis();
        for (ArmyOperation op : store.ensureOperations().values()) {
            if (op != null && unitId.equals(op.unitId)
                    && (op.status == ArmyOperation.Status.SCHEDULED || op.status == ArmyOperation.Status.ACTIVE)) {
                op.status = ArmyOperation.Status.CANCELLED;
                op.completedAt = now;
                op.version++;
            }
        }
        for (String member : unit.ensureMembers().keySet()) store.ensureMemberIndex().remove(member);
        store.ensureUnits().remove(unitId);
        store.storeRevision++;
        this.repository.write(store);
        return true;
    }

    /**
     * A null careerGrade passes; only a professional grade is rejected for military actions.
     */
    private PersonnelRecord requireMilitary(String playerUuid) {
        PersonnelRecord person = this.personnel.read().ensureRecords().get(playerUuid);
        if (person == null || !person.active()) throw new IllegalStateException("STRAJA_MEMBER_REQUIRED");
        if (person.careerGrade != null && person.careerGrade.isProfessional()) {
            throw new IllegalStateException("MILITARY_TRACK_REQUIRED");
        }
        return person;
    }

    /**
     * Returns the station's unit with the smallest createdAt; on a tie the first one met in
     * iteration wins.
     */
    private ArmyUnit unitForStation(ArmyStore store, String stationId) {
        String station = stationId == null || stationId.isBlank() ? "hq" : stationId;
        ArmyUnit found = null;
        for (ArmyUnit unit : store.ensureUnits().values()) {
            if (unit != null && station.equals(unit.stationId) && (found == null || unit.createdAt < found.createdAt)) {
                found = unit;
            }
        }
        return found;
    }

    private ArmyUnit memberUnit(ArmyStore store, String playerUuid) {
        String unitId = store.ensureMemberIndex().get(playerUuid);
        ArmyUnit unit = unitId == null ? null : store.ensureUnits().get(unitId);
        if (unit != null && unit.isMember(playerUuid)) return unit;
        // A stale index entry is removed and saved before throwing, so the cleanup persists even
        // though the caller fails.
        if (unitId != null) { store.ensureMemberIndex().remove(playerUuid); store.storeRevision++; this.repository.write(store); }
        throw new IllegalStateException("NOT_IN_UNIT");
    }

    private boolean hasOpenOp(ArmyStore store, String unitId) {
        for (ArmyOperation op : store.ensureOperations().values()) {
            if (op != null && unitId.equals(op.unitId)
                    && (op.status == ArmyOperation.Status.SCHEDULED || op.status == ArmyOperation.Status.ACTIVE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Earliest scheduledStart among the unit's SCHEDULED operations, or null.
     */
    private ArmyOperation nextSignup(ArmyStore store, String unitId) {
        ArmyOperation found = null;
        for (ArmyOperation op : store.ensureOperations().values()) {
            if (op != null && unitId.equals(op.unitId) && op.status == ArmyOperation.Status.SCHEDULED
                    && (found == null || op.scheduledStart < found.scheduledStart)) {
                found = op;
            }
        }
        return found;
    }

    /**
     * Returns the first ACTIVE operation of the unit found in map order, or null.
     */
    private ArmyOperation activeOp(ArmyStore store, String unitId) {
        for (ArmyOperation op : store.ensureOperations().values()) {
            if (op != null && unitId.equals(op.unitId) && op.status == ArmyOperation.Status.ACTIVE) return op;
        }
        return null;
    }

    private static ArmyUnit requireUnit(ArmyStore store, String unitId) {
        ArmyUnit unit = store.ensureUnits().get(unitId);
        if (unit == null) throw new IllegalArgumentException("unknown unit: " + unitId);
        return unit;
    }

    private static int clamp(int value) {
        return Math.max(READINESS_FLOOR, Math.min(READINESS_CEILING, value));
    }
}
