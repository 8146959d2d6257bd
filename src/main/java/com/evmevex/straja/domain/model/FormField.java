/*
 * Holds the string keys that name form fields as compile-time constants: single lower-case words,
 * or hyphenated lower case for multi-word keys such as max-assignees. Java inlines such constants
 * into the classes that read them, so after changing a value those classes must also be
 * recompiled.
 */
package com.evmevex.straja.domain.model;

/** Form field names. */
public final class FormField {
    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public static final String FACTION = "faction";
    public static final String RANK = "rank";
    public static final String START = "start";
    public static final String MINUTES = "minutes";
    public static final String DESCRIPTION = "description";
    public static final String NOTES = "notes";
    public static final String ACCUSED = "accused";
    public static final String LAW = "law";
    public static final String VALUE = "value";
    public static final String AMOUNT = "amount";
    public static final String SKIN = "skin";
    public static final String NAME = "name";
    /**
     * DAYS, HOURS and MINUTES are separate keys, and nothing here converts between them.
     */
    public static final String DAYS = "days";
    public static final String HOURS = "hours";
    public static final String INCIDENTS = "incidents";
    public static final String MISSIONS = "missions";
    public static final String OPEN = "open";
    public static final String DELTA = "delta";
    public static final String REPORT = "report";
    public static final String ANSWER = "answer";
    public static final String ACTIVITY = "activity";
    public static final String OBJECTIVE = "objective";
    public static final String DEPARTMENT = "department";
    public static final String RISK = "risk";
    public static final String TARGETS = "targets";
    public static final String RECIPIENTS = "recipients";
    public static final String MESSAGE = "message";
    /**
     * TARGET and TARGETS, like NOTE and NOTES, are separate keys, because each value is matched as
     * its own exact string.
     */
    public static final String TARGET = "target";
    public static final String CONTENT = "content";
    public static final String KEY = "key";
    public static final String SLOT = "slot";
    /**
     * Multi-word keys use hyphens in their values, as here and in the id keys below.
     */
    public static final String MAX_ASSIGNEES = "max-assignees";
    public static final String MINIMUM_RANK = "minimum-rank";
    public static final String DETAINEE = "detainee";
    public static final String DETAILS = "details";
    public static final String CUSTODIAN = "custodian";
    public static final String QUESTION_ID = "question-id";
    public static final String RESOLUTION = "resolution";
    public static final String REASON = "reason";
    public static final String INCIDENT_ID = "incident-id";
    public static final String CASE_ID = "case-id";
    public static final String SENTENCE_ID = "sentence-id";
    public static final String SUBJECT = "subject";
    public static final String CATEGORY = "category";
    public static final String AUTHORITY = "authority";
    public static final String COUNT = "count";
    public static final String REWARD = "reward";
    public static final String XP = "xp";
    public static final String ROUNDS = "rounds";
    public static final String DECISION = "decision";
    public static final String MULTIPLIER = "multiplier";
    public static final String NOTE = "note";
    /**
     * REDUCED_AMOUNT is a key of its own, distinct from AMOUNT.
     */
    public static final String REDUCED_AMOUNT = "reduced-amount";

    /**
     * Private constructor: the class only holds constants and is never instantiated.
     */
    private FormField() {
    }
}
