package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.ActivityReportStore;

/**
 * Persistence port for the activity-report store.
 */
public interface ReportRepository {
    /**
     * Returns all activity reports as one store; write takes it back.
     */
    ActivityReportStore read();

    void write(ActivityReportStore store);
}
