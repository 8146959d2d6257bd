package com.evmevex.straja.domain.model;

import java.util.ArrayList;
import java.util.List;

/** All complaints. */
public class ComplaintStore {
    public List<Complaint> complaints = new ArrayList<>();

    /** Replaces a null list with an empty one and returns it. */
    public List<Complaint> ensureComplaints() {
        if (complaints == null) complaints = new ArrayList<>();
        return complaints;
    }
}
