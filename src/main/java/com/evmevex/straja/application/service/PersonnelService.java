/*
 * Keeps personnel records in the personnel repository and mirrors each member's grade into their
 * guard state. Both authorize and enrollProfessional end in save, which creates or overwrites the
 * record keyed by uuid and then sets the guard rank. authorize first requires the authorization
 * service to allow the actor. enrollProfessional first uses find to refuse an active sworn member.
 * save writes the personnel store before the player's guard state, so the record is stored even
 * when the rank update comes after it.
 */
package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.in.PersonnelV2UseCase;
import com.evmevex.straja.application.port.out.PersonnelRepository;
import com.evmevex.straja.domain.model.AuthorizationContext;
import com.evmevex.straja.domain.model.CareerGrade;
import com.evmevex.straja.domain.model.EmploymentMode;
import com.evmevex.straja.domain.model.GuardState;
import com.evmevex.straja.domain.model.PersonnelRecord;
import com.evmevex.straja.domain.model.PersonnelStatus;
import com.evmevex.straja.domain.model.PersonnelStore;

import java.util.UUID;
import java.util.function.Consumer;

/**
 * Personnel records. Authorizing a member records their grade and gives them the grade's guard
 * rank; join approval enrols a professional (Zilier) of a profession, who holds no guard rank.
 */
public final class PersonnelService implements PersonnelV2UseCase {
    private final StrajaContext ctx;
    private final PersonnelRepository personnel;
    private final PlayerService players;
    private final AuthorizationService authorization;
    private final AuditService audit;

    public PersonnelService(StrajaContext ctx, PersonnelRepository personnel, PlayerService players,
                            AuthorizationService authorization, AuditService audit) {
        this.ctx = ctx;
        this.personnel = personnel;
        this.players = players;
        this.authorization = authorization;
        this.audit = audit;
    }

    /** The record keyed by this player uuid, else the first whose player name matches; or null. */
    @Override
    public synchronized PersonnelRecord find(String identifier) {
        if (identifier == null || identifier.isBlank()) return null;
        PersonnelStore store = personnel.read();
        // Records are keyed by uuid string, so a direct key hit wins. The name match runs only
        // when no key matches, and repeated names return whichever record the map yields first.
        PersonnelRecord record = store.ensureRecords().get(identifier);
        if (record != null) return record;
        for (PersonnelRecord r : store.ensureRecords().values()) {
            if (r != null && identifier.equalsIgnoreCase(r.playerName)) return r;
        }
        return null;
    }

    /**
     * Records an active member at {@code grade} and sets their guard rank to the grade's level.
     * Throws {@code DENIED_AUTHORIZATION} unless {@code authorizedBy} may authorize personnel.
     */
    @Override
    public synchronized PersonnelRecord authorize(String playerUuid, String name, CareerGrade grade,
                                                  EmploymentMode mode, String station, String role,
                                                  String authorizedBy) {
        // A blank or malformed uuid throws from UUID.fromString before any authorization check or
        // write. Reparsing makes every later key use UUID's canonical lowercase text.
        UUID uuid = UUID.fromString(playerUuid == null ? "" : playerUuid.trim());
        if (grade == null) throw new IllegalArgumentException("grade required");
        // The member being authorized is both subject and beneficiary, so the check can tell who
        // gains the grade apart from who acts.
        AuthorizationContext context = AuthorizationContext.of(authorizedBy, "AUTHORIZE_PERSONNEL");
        context.subjectUuid = uuid.toString();
        context.beneficiaryUuid = uuid.toString();
        if (!authorization.allowed(context)) throw new IllegalStateException("DENIED_AUTHORIZATION");
        // The consumer runs after save sets the shared fields and before the store is written, so
        // mode and station land in the same write. A null mode or blank station keeps the record's
        // earlier value.
        PersonnelRecord record = save(uuid, name, grade, role, authorizedBy, r -> {
            if (mode != null) r.employmentMode = mode;
            if (station != null && !station.isBlank()) r.homeStationId = station.trim();
        });
        audit.record("personnel_authorize", players.displayName(authorizedBy), authorizedBy,
                record.playerName, record.playerUuid, "SUCCESS",
                "grade=" + grade.name() + " station=" + record.homeStationId + " role=" + record.role);
        return record;
    }

    /**
     * Enrols the subject as Zilier in {@code profession}. Throws {@code JOIN_DENIED_SWORN_MEMBER}
     * for an active member of a guard grade, who is not demoted by a join approval.
     */
    public synchronized PersonnelRecord enrollProfessional(String actorUuid, String subjectUuid,
                                                           String profession, String source,
                                                           String reference) {
        UUID uuid = UUID.fromString(subjectUuid == null ? "" : subjectUuid.trim());
        PersonnelRecord existing = find(uuid.toString());
        // Only an active record whose grade is not professional blocks enrolment. An inactive
        // member, or an existing professional, is overwritten in place.
        if (existing != null && existing.active() && existing.careerGrade != null
                && !existing.careerGrade.isProfessional()) {
            throw new IllegalStateException("JOIN_DENIED_SWORN_MEMBER");
        }
        // A null name keeps the stored name or falls back to displayName. The profession is stored
        // as the record's role.
        PersonnelRecord record = save(uuid, null, CareerGrade.ZILIER, profession, actorUuid, r -> { });
        audit.record("personnel_authorize", players.displayName(actorUuid), actorUuid,
                record.playerName, record.playerUuid, "SUCCESS",
                "grade=ZILIER profession=" + profession + " source=" + source + " ref=" + reference);
        return record;
    }

    private PersonnelRecord save(UUID uuid, String name, CareerGrade grade, String role,
                                 String authorizedBy, Consumer<PersonnelRecord> extra) {
        PersonnelStore store = personnel.read();
        // computeIfAbsent reuses an existing record, so authorizing someone twice updates one
        // entry instead of adding a duplicate.
        PersonnelRecord record = store.ensureRecords().computeIfAbsent(uuid.toString(), k -> new PersonnelRecord());
        record.playerUuid = uuid.toString();
        if (name != null && !name.isBlank()) record.playerName = name.trim();
        if (record.playerName == null || record.playerName.isBlank()) {
            record.playerName = players.displayName(uuid.toString());
        }
        record.membershipStatus = PersonnelStatus.AUTHORIZED_ACTIVE;
        record.careerGrade = grade;
        record.role = role == null ? "" : role.trim();
        record.authorizedBy = authorizedBy == null ? "" : authorizedBy;
        record.authorizedAt = ctx.clock().nowMillis();
        extra.accept(record);
        personnel.write(store);
        // PlayerService.state returns a fresh civilian state when none is saved, so a first-time
        // member gets a guard state created here.
        GuardState state = players.state(uuid);
        // The rank is replaced outright, so moving to a grade with a lower level demotes the
        // guard.
        state.rank = grade.rankLevel();
        // A professional holds no guard rank, so cannot stay on duty.
        if (state.rank <= 0) state.duty = false;
        players.save(uuid, state);
        return record;
    }
}
