package com.evmevex.straja.domain.model;

import java.util.ArrayList;
import java.util.List;

/** All fines and their arrest tasks. */
public class FineStore {
    public List<Fine> fines = new ArrayList<>();
    public List<FineTask> tasks = new ArrayList<>();

    /** The fine with this id, or null. */
    public Fine find(String id) {
        if (id == null || fines == null) return null;
        for (Fine f : fines) if (f != null && id.equals(f.id)) return f;
        return null;
    }
}
