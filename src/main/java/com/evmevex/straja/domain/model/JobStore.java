/*
 * Holds the jobs feature's persisted lists of completed runs, per-player per-job cooldowns and
 * trades. Lookups scan the lists linearly, skip null entries and match player and job ids
 * case-insensitively. Only normalize and prune replace null lists, so normalize must run before
 * the other methods whenever the lists may be null.
 */
package com.evmevex.straja.domain.model;

import java.util.ArrayList;
import java.util.List;

/** Durable state of the jobs feature. */
public class JobStore {
    public List<JobRun> runs = new ArrayList<>();
    public List<Cooldown> cooldowns = new ArrayList<>();
    public List<TradeEntry> trades = new ArrayList<>();

    /** Completed job run. */
    public static class JobRun {
        public String token = "";
        public String uuid = "";
        public String jobId = "";
        public String postId = "";
        public int paid;
        public long at;
    }

    /** Time a player can next perform one job. */
    public static class Cooldown {
        public String uuid = "";
        public String jobId = "";
        public long nextAt;
    }

    /** Goods or favor exchanged between players. */
    public static class TradeEntry {
        public String id = "";
        public String sellerUuid = "";
        public String sellerName = "";
        public String buyerUuid = "";
        public String buyerName = "";
        public String itemId = "";
        public int count;
        public int price;
        public boolean favor;
        public long at;
    }

    public void normalize() {
        if (runs == null) runs = new ArrayList<>();
        if (cooldowns == null) cooldowns = new ArrayList<>();
        if (trades == null) trades = new ArrayList<>();
    }

    /**
     * Null or blank tokens never match, so runs left with the default empty token never count.
     * Tokens compare case-sensitively, unlike the uuid and job matches.
     */
    public boolean hasRun(String token) {
        if (token == null || token.isBlank()) return false;
        for (JobRun r : runs) if (r != null && token.equals(r.token)) return true;
        return false;
    }

    /**
     * Returns 0 when no entry exists or an argument is null; only the first matching entry is
     * read.
     */
    public long cooldownAt(String uuid, String jobId) {
        if (uuid == null || jobId == null) return 0;
        for (Cooldown c : cooldowns)
            if (c != null && uuid.equalsIgnoreCase(c.uuid) && jobId.equalsIgnoreCase(c.jobId)) return c.nextAt;
        return 0;
    }

    /**
     * Updates the first matching entry in place or appends a new one, so each player and job pair
     * keeps a single entry; null arguments are ignored.
     */
    public void setCooldown(String uuid, String jobId, long nextAt) {
        if (uuid == null || jobId == null) return;
        for (Cooldown c : cooldowns)
            if (c != null && uuid.equalsIgnoreCase(c.uuid) && jobId.equalsIgnoreCase(c.jobId)) {
                c.nextAt = nextAt;
                return;
            }
        Cooldown c = new Cooldown();
        c.uuid = uuid;
        c.jobId = jobId;
        c.nextAt = nextAt;
        cooldowns.add(c);
    }

    public int completedCount(String uuid) {
        if (uuid == null) return 0;
        int n = 0;
        for (JobRun r : runs) if (r != null && uuid.equalsIgnoreCase(r.uuid)) n++;
        return n;
    }

    /**
     * Keeps the tail of each list; a negative limit disables trimming and 0 empties it, e.g. five
     * runs with keepRuns 2 keep the last two.
     */
    public void prune(int keepRuns, int keepTrades) {
        normalize();
        if (keepRuns >= 0 && runs.size() > keepRuns)
            runs = new ArrayList<>(runs.subList(runs.size() - keepRuns, runs.size()));
        if (keepTrades >= 0 && trades.size() > keepTrades)
            trades = new ArrayList<>(trades.subList(trades.size() - keepTrades, trades.size()));
    }
}
