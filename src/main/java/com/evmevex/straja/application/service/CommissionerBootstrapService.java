/*
 * Lets an OP view and set the Commissioner. The status method reports the live binding held in the
 * shared policy object, whether a uuid pin is required, and whether the uuid on disk matches the
 * live one. The select method first asks the pin writer to persist the target's uuid and name. It
 * then sets the live policy fields whatever the write's outcome, records an audit row marked
 * SUCCESS or PERSIST_FAILED, and tells the actor whether the choice will survive a restart.
 */
package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.StrajaPolicies;

import java.util.function.BiFunction;
import java.util.function.Supplier;

/**
 * Lets an OP select the Commissioner. The selection is applied to the live
 * policy and handed to the pin writer for {@code straja-server.toml}. A failed
 * disk write is still applied live, but reported to the actor and audited.
 */
public class CommissionerBootstrapService {
    private final StrajaContext ctx;
    private final AuditService audit;
    /**
     * Called with (uuid, name); its Boolean result says whether the disk write succeeded.
     */
    private final BiFunction<String, String, Boolean> pinWriter;
    /**
     * Supplies the uuid currently stored on disk, or null, for comparison with the live policy.
     */
    private final Supplier<String> persistedUuid;

    public CommissionerBootstrapService(StrajaContext ctx, AuditService audit,
                                        BiFunction<String, String, Boolean> pinWriter,
                                        Supplier<String> persistedUuid) {
        this.ctx = ctx;
        this.audit = audit;
        this.pinWriter = pinWriter;
        this.persistedUuid = persistedUuid;
    }

    /** Reports the current commissioner binding and pin policy to an OP. */
    public void status(PlayerGateway actor) {
        if (!actor.isOp()) {
            actor.refuse("straja.commissioner.op_only", "straja.remedy.ask_admin");
            return;
        }
        StrajaPolicies p = ctx.policies();
        // A null or blank uuid counts as unset, so an empty string never reads as pinned.
        boolean pinned = p.commissionerUuid != null && !p.commissionerUuid.isBlank();
        actor.tell("Comisar: " + (pinned
                ? p.commissionerName + " — uuid " + p.commissionerUuid
                : "nesetat (rol nealocat)"));
        actor.tell("Mediu: " + p.environment
                + " | pin de uuid cerut: " + pinRequired(p)
                + " | fallback pe nume: " + p.allowNameFallback);
        String onDisk = persistedUuid.get();
        // Reports "saved" only when a live pin exists and the disk copy matches it.
        actor.tell("Config: " + (pinned && pinnedUuid(onDisk, p.commissionerUuid)
                ? "uuid salvat în straja-server.toml"
                : "uuid absent din config (volatil până la restart)"));
    }

    private static boolean pinnedUuid(String persisted, String live) {
        // The match ignores case, so a disk uuid written in upper case still matches the
        // lower-case live one; a null disk value never matches.
        return persisted != null && persisted.equalsIgnoreCase(live);
    }

    /** Binds the target as commissioner and persists the uuid. */
    public void select(PlayerGateway actor, PlayerGateway target) {
        if (!actor.isOp()) {
            actor.refuse("straja.commissioner.op_only", "straja.remedy.ask_admin");
            return;
        }
        if (target == null) {
            actor.refuse("straja.common.target_offline", "straja.remedy.fix_retry");
            return;
        }
        String uuid = target.uuid().toString();
        String name = target.name();
        boolean persisted;
        try {
            // A null return and any RuntimeException from the writer both count as a failed write,
            // so select still goes on to bind live.
            persisted = Boolean.TRUE.equals(pinWriter.apply(uuid, name));
        } catch (RuntimeException e) {
            persisted = false;
        }
        // The policy is mutated only after the write attempt, and regardless of its outcome.
        StrajaPolicies p = ctx.policies();
        p.commissionerUuid = uuid;
        p.commissionerName = name;
        audit.record("commissioner_pin", actor.name(), actor.uuid().toString(), name, uuid,
                persisted ? "SUCCESS" : "PERSIST_FAILED", "commissionerUuid");
        actor.tell(persisted
                ? "Comisar setat: " + name + " — uuid salvat în config (persistent)."
                : "Comisar setat: " + name + " — ATENȚIE: salvarea în config a eșuat; "
                + "selecția se pierde la restart.");
    }

    private boolean pinRequired(StrajaPolicies p) {
        // Local environments never require a pin; elsewhere either flag being true requires one.
        return !p.isLocalEnvironment()
                && (p.requireCommissionerUuidOutsideLocal || p.requireUuid);
    }
}
