/*
 * Keeps BOLO notices in the context's bolo store and appends one audit row for each notice created
 * or ended, always with the system issuer as actor. Each method reads the whole store, edits it
 * and writes it back. The methods are synchronized, so these sequences on one instance do not
 * interleave.
 */
package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.domain.model.BoloRecord;
import com.evmevex.straja.domain.model.BoloStatus;
import com.evmevex.straja.domain.model.BoloStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** BOLO notices ("be on the lookout"): an active notice makes its subject wanted. */
public class BoloService {

    /**
     * Actor name on every audit row written here; the actor uuid is left empty.
     */
    private static final String SYSTEM_ISSUER = "Straja";

    private final StrajaContext ctx;
    private final AuditService audit;

    public BoloService(StrajaContext ctx, AuditService audit) {
        this.ctx = ctx;
        this.audit = audit;
    }

    /**
     * Files a system BOLO on the subject, or returns the subject's active one. Null when the
     * subject has no uuid.
     */
    public synchronized BoloRecord flagSystem(String subjectUuid, String subjectName, String reason) {
        if (subjectUuid == null || subjectUuid.isBlank()) return null;
        BoloStore data = ctx.bolos().read();
        // An existing active notice is returned unchanged, with no write and no audit row.
        // Repeated flags of one subject therefore give one notice, and the new reason is dropped.
        for (BoloRecord b : data.records) {
            if (b != null && b.status == BoloStatus.ACTIVE && subjectUuid.equals(b.subjectUuid)) return b;
        }
        BoloRecord bolo = new BoloRecord();
        bolo.id = data.nextBoloId();
        bolo.subjectUuid = subjectUuid;
        bolo.subjectName = subjectName == null ? "" : subjectName;
        bolo.reason = reason == null ? "" : reason;
        bolo.createdAt = ctx.clock().nowMillis();
        data.records.add(bolo);
        ctx.bolos().write(data);
        audit.record("bolo_create", SYSTEM_ISSUER, "", bolo.subjectName, subjectUuid, "SUCCESS",
                bolo.id + " " + bolo.reason);
        return bolo;
    }

    /** The active notices. */
    public synchronized List<BoloRecord> active() {
        List<BoloRecord> out = new ArrayList<>();
        for (BoloRecord b : ctx.bolos().read().records) {
            if (b != null && b.status == BoloStatus.ACTIVE) out.add(b);
        }
        return out;
    }

    /** Ends every active notice on the subject with the given status; returns how many ended. */
    public synchronized int resolveFor(UUID subject, BoloStatus status, String reason) {
        if (subject == null) return 0;
        String key = subject.toString();
        BoloStore data = ctx.bolos().read();
        int ended = 0;
        for (BoloRecord b : data.records) {
            if (b != null && b.status == BoloStatus.ACTIVE && key.equals(b.subjectUuid)) {
                // A null status ends the notice as RESOLVED, and the audit action is bolo_cancel
                // only for CANCELLED. With two active notices on the subject and status CANCELLED,
                // both become CANCELLED, two bolo_cancel rows are appended and 2 is returned.
                b.status = status == null ? BoloStatus.RESOLVED : status;
                ended++;
                audit.record(b.status == BoloStatus.CANCELLED ? "bolo_cancel" : "bolo_resolve", SYSTEM_ISSUER, "",
                        b.subjectName, key, "SUCCESS", b.id + " " + (reason == null ? "" : reason));
            }
        }
        // The audit rows are already appended by this point; the store is written only when at
        // least one notice changed.
        if (ended > 0) ctx.bolos().write(data);
        return ended;
    }
}
