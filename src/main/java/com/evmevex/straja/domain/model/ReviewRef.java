package com.evmevex.straja.domain.model;

/**
 * Referință cu versiune, în forma {@code {id}_{version}}. Fără sufix numeric valid,
 * {@link #parse} întoarce cheia întreagă cu versiunea null.
 */
public record ReviewRef(String id, Long version) {

    public static String encode(String id, long version) {
        return id + "_" + version;
    }

    public static ReviewRef parse(String raw) {
        String r = raw == null ? "" : raw;
        int cut = r.lastIndexOf('_');
        // cut <= 0 covers both "no underscore" and a leading one. For example, "_5" stays whole
        // with a null version.
        if (cut <= 0) return new ReviewRef(r, null);
        try {
            // The split is at the last underscore, so "a_b_7" gives id "a_b" and version 7.
            return new ReviewRef(r.substring(0, cut), Long.parseLong(r.substring(cut + 1)));
        } catch (NumberFormatException nfe) {
            return new ReviewRef(r, null);
        }
    }
}
