package com.evmevex.straja.domain.model;

import java.util.ArrayList;
import java.util.List;

/** All audience requests. */
public class AudienceStore {
    public List<AudienceRequest> requests = new ArrayList<>();

    /** Requests still waiting for a decision, in stored order. */
    public List<AudienceRequest> pending() {
        List<AudienceRequest> out = new ArrayList<>();
        if (requests == null) return out;
        for (AudienceRequest r : requests) if (r != null && "PENDING".equals(r.status)) out.add(r);
        return out;
    }
}
