package com.evmevex.straja.domain.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Cells, sentences and which prisoner holds which cell. */
public class PrisonStore {
    public List<Cell> cells = new ArrayList<>();
    public List<Sentence> sentences = new ArrayList<>();
    /** Keyed by cell id. */
    public Map<String, Assignment> assignments = new LinkedHashMap<>();

    /** The prisoner held in one cell. */
    public static class Assignment {
        /** Blank when the cell is free. */
        public String targetUuid = "";
        public String sentenceId = "";
    }

    /** The prisoner's latest active sentence, or null. */
    public Sentence activeSentenceFor(String prisonerUuid) {
        if (prisonerUuid == null || sentences == null) return null;
        Sentence found = null;
        for (Sentence s : sentences)
            if (s != null && prisonerUuid.equalsIgnoreCase(s.targetUuid) && s.isActive()) found = s;
        return found;
    }

    public Cell cell(String cellId) {
        if (cellId == null || cells == null) return null;
        for (Cell c : cells) if (c != null && cellId.equals(c.id)) return c;
        return null;
    }
}
