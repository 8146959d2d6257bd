package com.evmevex.straja.domain.model;

import java.util.Locale;

public final class Text {
    private Text() {}

    public static final int REASON_LIMIT = 500;

    public static final String STRAJA_PREFIX = "[Straja] ";

    /** Trim + uppercase. */
    public static String normalize(String value) {
        // Locale.ROOT keeps case mapping the same on every machine, with no locale-specific rules
        // such as the Turkish dotless i.
        return value == null ? "" : value.trim().toUpperCase(Locale.ROOT);
    }

    /** Trim + lowercase. */
    public static String displayLower(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    /** Trim, apoi taie la cel mult {@code limit} caractere. */
    public static String bounded(String value, int limit) {
        String t = value == null ? "" : value.trim();
        if (t.length() <= limit) return t;
        // A negative limit is clamped to 0, which yields an empty string.
        int end = Math.max(0, limit);
        // For example, "ab" followed by a surrogate pair with limit 3 returns "ab", which is only
        // 2 chars.
        if (end > 0 && end < t.length() && Character.isHighSurrogate(t.charAt(end - 1))) {
            end--; // nu tăia o pereche surogat la mijloc
        }
        return t.substring(0, end);
    }
}
