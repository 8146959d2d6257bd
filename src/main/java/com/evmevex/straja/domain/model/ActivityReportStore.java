package com.evmevex.straja.domain.model;

import java.util.ArrayList;
import java.util.List;

/** All activity reports. */
public class ActivityReportStore {
    public List<ActivityReport> reports = new ArrayList<>();

    /** Reports still waiting for a review, oldest first as stored. */
    public List<ActivityReport> pendingReview() {
        List<ActivityReport> out = new ArrayList<>();
        if (reports == null) return out;
        for (ActivityReport r : reports) if (r != null && "SUBMITTED".equals(r.status)) out.add(r);
        return out;
    }
}
