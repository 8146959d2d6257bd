/*
 * Recognises typed decision words: key() trims and lower-cases the raw text, and is() checks the
 * result against one fixed, immutable word set. Each set holds the spellings for one outcome of
 * one kind of case, with and without diacritics, so both forms match without any accent folding.
 * Some words sit in several sets, for example "accept" and "respinge", so the set the caller
 * chooses decides what a word means.
 */
package com.evmevex.straja.domain.model;

import java.util.Locale;
import java.util.Set;

/**
 * Word sets recognised as decisions. Input is trimmed and lower-cased,
 * then looked up exactly in the given set.
 */
public final class DecisionWords {
    /** Words that mean "approve / accept". */
    public static final Set<String> APPROVE =
            Set.of("aproba", "aprobă", "approve", "accept", "accepta", "acceptă");
    /** Words that mean "deny / reject". */
    public static final Set<String> DENY =
            Set.of("respinge", "reject", "deny", "refuza", "refuză");

    /**
     * Complaint outcomes: here "accept" marks a complaint as satisfied, while "approve" resolves
     * it.
     */
    public static final Set<String> COMPLAINT_WITHDRAW = Set.of("retrage", "withdraw", "anuleaza", "anulează");
    public static final Set<String> COMPLAINT_SATISFY = Set.of("satisfy", "satisfacut", "satisfăcut", "satisfied", "accept", "confirm");
    public static final Set<String> COMPLAINT_RETURN = Set.of("return", "trimite-inapoi", "corectie");
    public static final Set<String> COMPLAINT_DISMISS = Set.of("dismiss", "respinge", "nefondat");
    public static final Set<String> COMPLAINT_RESOLVE = Set.of("approve", "aproba", "rezolva", "resolve");
    public static final Set<String> REPORT_ACCEPT = Set.of("accept", "accepta", "acceptă");
    public static final Set<String> REPORT_RETURN = Set.of("return", "returneaza", "returnează");
    public static final Set<String> REPORT_SUMMON = Set.of("call", "cheama", "cheamă");
    public static final Set<String> AUDIENCE_RESOLVE = Set.of("resolve", "rezolva", "rezolvă", "accept", "accepta", "acceptă");
    public static final Set<String> AUDIENCE_DISMISS = Set.of("dismiss", "respinge", "reject");
    public static final Set<String> FINE_UPHOLD = Set.of("uphold", "mentine", "menține", "confirm");
    public static final Set<String> FINE_REDUCE = Set.of("reduce", "redu", "micsoreaza", "micșorează");
    public static final Set<String> FINE_VOID = Set.of("void", "anuleaza", "anulează", "iertare");
    public static final Set<String> FINE_PAYMENT_RETRY = Set.of("retry", "reincearca");
    public static final Set<String> FINE_PAYMENT_PAID = Set.of("paid", "platita");

    private DecisionWords() {}

    public static String key(String raw) {
        // Locale.ROOT keeps the case mapping independent of the server locale. Null and blank
        // input both become an empty key, which no set here holds.
        return raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Example: " Aprobă " becomes "aprobă", which APPROVE holds, so the call returns true.
     */
    public static boolean is(String raw, Set<String> words) {
        return words.contains(key(raw));
    }
}
