/*
 * Marks a report from the store's pending-review list as ACCEPTED, writes the store back and
 * audits the review as delegated.
 */
package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.domain.model.ActivityReport;
import com.evmevex.straja.domain.model.ActivityReportStore;

/** Activity reports reviewed on the command's behalf. */
public final class ReportService {
    private final StrajaContext ctx;
    private final AuditService audit;

    public ReportService(StrajaContext ctx, AuditService audit) {
        this.ctx = ctx;
        this.audit = audit;
    }

    /** Accepts a report awaiting review. False when it is unknown or already reviewed. */
    public synchronized boolean reviewDelegated(String authorityUuid, String authorityName, String reportId) {
        ActivityReportStore store = ctx.reports().read();
        // Only reports returned by pendingReview are searched, so an id not among them yields
        // false and nothing is written.
        for (ActivityReport r : store.pendingReview()) {
            if (!r.id.equals(reportId)) continue;
            r.status = "ACCEPTED";
            // The first matching id wins. The store is written before the audit entry, and the
            // method returns at once.
            ctx.reports().write(store);
            audit.record("report_review", authorityName, authorityUuid, r.id, r.authorUuid,
                    "ACCEPTED", "delegated");
            return true;
        }
        return false;
    }
}
