/*
 * Defines the input fields and field lists for the review forms that NPC actions show: one
 * decision field for each kind of case, plus a note, reward, reduced amount or reason field. Every
 * decision variant uses the same key "decision", and each list holds exactly one of them, so a
 * handler reads the answer under that one key. The allowed words differ per variant and appear
 * only in the label. The constant fields are shared between the lists, which are built with
 * List.of and so cannot be modified.
 */
package com.evmevex.straja.domain.model;

import java.util.List;

/**
 * Câmpurile formularelor de judecare afișate prin acțiunile NPC.
 */
public final class ReviewForm {

    public static final NpcSurfaceAction.InputField DECISION =
            new NpcSurfaceAction.InputField("decision", "Decizie (aproba / respinge)", 16, true);

    public static final NpcSurfaceAction.InputField DECISION_COMPLAINT =
            new NpcSurfaceAction.InputField("decision", "Decizie (approve / return / dismiss)", 16, true);

    public static final NpcSurfaceAction.InputField DECISION_REPORT =
            new NpcSurfaceAction.InputField("decision", "Decizie (accept / return / call)", 16, true);

    public static final NpcSurfaceAction.InputField DECISION_AUDIENCE =
            new NpcSurfaceAction.InputField("decision", "Decizie (resolve / dismiss)", 16, true);

    /** Decizie de apel la amendă; „reduce” folosește suma din {@link #REDUCED_AMOUNT}. */
    public static final NpcSurfaceAction.InputField DECISION_APPEAL =
            new NpcSurfaceAction.InputField("decision", "Decizie (uphold / reduce / void)", 16, true);

    public static final NpcSurfaceAction.InputField NOTE = new NpcSurfaceAction.InputField("note", "Motiv pentru solicitant", Text.REASON_LIMIT, false);
    public static final NpcSurfaceAction.InputField REWARD = new NpcSurfaceAction.InputField("reward", "Recompensă", 10, true);
    /**
     * Not required, because only the reduce decision uses it.
     */
    public static final NpcSurfaceAction.InputField REDUCED_AMOUNT = new NpcSurfaceAction.InputField("reduced-amount", "Sumă redusă", 10, false);

    private ReviewForm() {
    }

    public static List<NpcSurfaceAction.InputField> decisionFields() {
        return List.of(DECISION, NOTE);
    }

    public static List<NpcSurfaceAction.InputField> complaintFields() {
        return List.of(DECISION_COMPLAINT, REWARD);
    }
    public static List<NpcSurfaceAction.InputField> reportFields() {
        return List.of(DECISION_REPORT, NOTE);
    }
    public static List<NpcSurfaceAction.InputField> audienceFields() {
        return List.of(DECISION_AUDIENCE, NOTE);
    }

    /** Formular de apel la amendă; motivul e obligatoriu. */
    public static List<NpcSurfaceAction.InputField> fineAppealFields(int reasonLimit) {
        return List.of(
                DECISION_APPEAL, REDUCED_AMOUNT,
                new NpcSurfaceAction.InputField("reason", "Motiv", reasonLimit, true));
    }
}
