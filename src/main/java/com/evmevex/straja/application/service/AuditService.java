package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.domain.model.AuditEntry;

/**
 * Writes the audit trail: each record call appends one {@link AuditEntry}, stamped with the
 * context clock, to the context's audit repository. {@link #NONE} writes nothing.
 */
public final class AuditService {
    /** The no-op auditor, for services that may run without an audit trail. */
    public static final AuditService NONE = new AuditService(null);

    private final StrajaContext ctx;

    public AuditService(StrajaContext ctx) {
        this.ctx = ctx;
    }

    /** Appends one row; null texts are stored as empty strings. */
    public void record(String action, String actorName, String actorUuid, String targetName,
                       String targetUuid, String result, String detail) {
        if (ctx == null) return;
        AuditEntry entry = new AuditEntry();
        entry.at = ctx.clock().nowMillis();
        entry.action = orEmpty(action);
        entry.actor = orEmpty(actorName);
        entry.actorUuid = orEmpty(actorUuid);
        entry.target = orEmpty(targetName);
        entry.targetUuid = orEmpty(targetUuid);
        entry.result = orEmpty(result);
        entry.details = orEmpty(detail);
        ctx.audit().append(entry);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
