package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.domain.model.AudienceRequest;
import com.evmevex.straja.domain.model.AudienceStore;

/** Audience requests decided on the command's behalf. */
public final class AudienceService {
    private final StrajaContext ctx;
    private final AuditService audit;

    public AudienceService(StrajaContext ctx, AuditService audit) {
        this.ctx = ctx;
        this.audit = audit;
    }

    /**
     * Moves a pending request to {@code outcome} (e.g. "DISMISSED") under a delegated authority.
     * False when the request is unknown or no longer pending.
     */
    public synchronized boolean resolveDelegated(String authorityUuid, String authorityName,
                                                 String requestId, String outcome, String reason) {
        if (outcome == null || outcome.isBlank()) return false;
        AudienceStore store = ctx.audiences().read();
        for (AudienceRequest r : store.pending()) {
            if (!r.id.equals(requestId)) continue;
            r.status = outcome;
            ctx.audiences().write(store);
            audit.record("audience_review", authorityName, authorityUuid, r.id, r.requesterUuid,
                    outcome, reason);
            return true;
        }
        return false;
    }
}
