/*
 * Parses and describes fetch jobs held as pipe-separated text lines. parse needs at least six
 * fields, turns the third into item quotas and the next three into numbers, and returns null
 * instead of throwing on any malformed part. describe then renders the parsed quotas for display.
 */
package com.evmevex.straja.domain.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A fetch job: deliver the listed items for pay and standing, with a cooldown. Data-form:
 * {@code id | label | itemId:count+itemId2:count2 | pay | standing | cooldownSeconds}.
 */
public record JobDef(String id, String label, List<Quota> quotas, int pay, int standing, int cooldownSeconds) {

    public record Quota(String itemId, int count) {}

    /** Parses one data-form line; null when malformed. */
    public static JobDef parse(String raw) {
        if (raw == null || raw.isBlank()) return null;
        String[] p = raw.split("\\|");
        if (p.length < 6) return null;
        List<Quota> quotas = new ArrayList<>();
        for (String q : p[2].split("\\+")) {
            // lastIndexOf lets the item id contain its own colon, e.g. "minecraft:iron_ingot:2"
            // gives item "minecraft:iron_ingot" and count 2; no colon, or one at the start,
            // rejects the whole line.
            int colon = q.trim().lastIndexOf(':');
            if (colon <= 0) return null;
            try {
                quotas.add(new Quota(q.trim().substring(0, colon),
                        Integer.parseInt(q.trim().substring(colon + 1).trim())));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        try {
            int wage = Integer.parseInt(p[3].trim());
            int gain = Integer.parseInt(p[4].trim());
            int cooldown = Integer.parseInt(p[5].trim());
            // Standing may be negative, but a negative pay or cooldown rejects the line.
            if (wage < 0 || cooldown < 0 || quotas.isEmpty()) return null;
            return new JobDef(p[0].trim(), p[1].trim(), quotas, wage, gain, cooldown);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Human line listing the quota, e.g. "2×iron_ingot, 1×rotten_flesh". */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        for (Quota q : quotas) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(q.count()).append("×").append(shortName(q.itemId()));
        }
        return sb.toString();
    }

    private static String shortName(String itemId) {
        int c = itemId == null ? -1 : itemId.indexOf(':');
        // Drops everything up to the first colon and lowercases the rest, e.g.
        // "minecraft:IRON_INGOT" becomes "iron_ingot"; ids without a colon are kept as they are,
        // and null prints as "null".
        return c < 0 ? String.valueOf(itemId) : itemId.substring(c + 1).toLowerCase(Locale.ROOT);
    }
}
