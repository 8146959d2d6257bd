package com.evmevex.straja.domain.model;

import java.util.ArrayList;
import java.util.List;

/** All BOLO notices with the next id counter. */
public class BoloStore {
    public int nextId = 1;
    public List<BoloRecord> records = new ArrayList<>();

    /** Returns the current counter, then advances it: the first id is "BOLO-1". */
    public String nextBoloId() {
        return "BOLO-" + nextId++;
    }
}
