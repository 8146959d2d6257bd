/*
 * Turns a desk action id string into the look of its button: an item id and a few Romanian lore
 * lines that say what clicking will do. The item comes from an exact-id table first, then from an
 * ordered prefix list, then from the "faq:", "main:" and "more:" fallbacks, and otherwise defaults
 * to paper. The lore classifies the id by testing confirm, faq, page, form, give and chat in that
 * order, so an id listed in several sets gets the lore of the earliest test that matches. All data
 * sits in immutable static tables. The header builder adds the desk's title button from the
 * theme's role icon and wrapped guidance text.
 */
package com.evmevex.straja.adapter.in.menu;

import com.evmevex.straja.adapter.in.npc.NpcFaqSurface;
import com.evmevex.straja.adapter.out.theme.GuiTheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Derives the per-action icon (item + name + lore) shown on desk buttons from the
 * semantic action id.
 */
public final class DeskActionStyle {

    /**
     * The private constructor blocks instantiation, since every member is static and the class
     * keeps no per-instance state.
     */
    private DeskActionStyle() {}

    /**
     * Exact ids are looked up before any prefix, so an entry here wins over a matching prefix. For
     * example, "admin-authorize" gets carbon_paper from this map, although the "admin-" prefix
     * would give seal_stamp. Likewise "mission-draft-write" gets carbon_paper instead of the
     * "mission-" mission_carnet. Map.ofEntries fails at class initialisation on a duplicate key.
     */
    private static final Map<String, String> ITEM_BY_ID = Map.ofEntries(
            Map.entry("rules", "minecraft:book"),
            Map.entry("guard-status", "straja:guard_uniform"),
            Map.entry("v2-personnel-status", "straja:identity_card"),
            Map.entry("v2-promotion-status", "straja:seal_stamp"),
            Map.entry("v2-document-status", "straja:official_document"),
            Map.entry("v2-equipment-status", "straja:baton"),
            Map.entry("v2-campaign-status", "straja:order_book"),
            Map.entry("v2-professional-work", "straja:carbon_paper"),
            Map.entry("application-submit", "straja:official_document"),
            Map.entry("recruit", "minecraft:writable_book"),
            Map.entry("quiz-answer", "minecraft:writable_book"),
            Map.entry("training-progress", "straja:training_manual"),
            Map.entry("training-promote", "straja:seal_stamp"),
            Map.entry("training-manual", "straja:training_manual"),
            Map.entry("trades-list", "minecraft:book"),
            Map.entry("trades-promote", "straja:seal_stamp"),
            Map.entry("faction-declare", "straja:carbon_paper"),
            Map.entry("incident-report", "straja:alarm_whistle"),
            Map.entry("incident-list", "straja:alarm_whistle"),
            Map.entry("dispatch-board", "straja:alarm_whistle"),
            Map.entry("duty-roster", "minecraft:paper"),
            Map.entry("bolo-list", "straja:fine_notice"),
            Map.entry("bolo-create", "straja:carbon_paper"),
            Map.entry("reputation-self", "minecraft:paper"),
            Map.entry("reputation-view", "straja:carbon_paper"),
            Map.entry("reputation-correction", "straja:carbon_paper"),
            Map.entry("arrest-record", "straja:archive_folder"),
            Map.entry("arrest-record-admin", "straja:archive_folder"),
            Map.entry("arrest-handoff", "straja:cuffs"),
            Map.entry("evidence-list", "straja:evidence_bag"),
            Map.entry("evidence-case-view", "straja:evidence_bag"),
            Map.entry("duty-start", "minecraft:arrow"),
            Map.entry("duty-stop", "minecraft:arrow"),
            Map.entry("work-start", "minecraft:arrow"),
            Map.entry("duty-salary", "minecraft:gold_ingot"),
            Map.entry("duty-coins", "minecraft:gold_ingot"),
            Map.entry("duty-food", "minecraft:bread"),
            Map.entry("duty-kit", "straja:guard_uniform"),
            Map.entry("resignation-start", "minecraft:barrier"),
            Map.entry("resignation-confirm", "minecraft:barrier"),
            Map.entry("resignation-cancel", "minecraft:arrow"),
            Map.entry("rejoin", "minecraft:arrow"),
            Map.entry("mission-list", "straja:mission_carnet"),
            Map.entry("mission-carnet", "straja:mission_carnet"),
            Map.entry("mission-draft-status", "straja:order_book"),
            Map.entry("mission-draft-sign", "straja:order_book"),
            Map.entry("mission-draft-package", "straja:order_book"),
            Map.entry("mission-draft-write", "straja:carbon_paper"),
            Map.entry("mission-draft-scope", "straja:carbon_paper"),
            Map.entry("mission-template-list", "straja:order_book"),
            Map.entry("mission-budget-adjust", "straja:carbon_paper"),
            Map.entry("cuffs-status", "straja:cuffs"),
            Map.entry("prison-status", "straja:prison_marker"),
            Map.entry("downed-status", "minecraft:clock"),
            Map.entry("custody-remove-head-sack", "straja:head_sack"),
            Map.entry("custody-wake-downed", "minecraft:totem_of_undying"),
            Map.entry("cuffs-item", "straja:cuffs"),
            Map.entry("fine-list", "straja:fine_book"),
            Map.entry("fine-task-list", "straja:fine_notice"),
            Map.entry("fine-draft-status", "straja:fine_book"),
            Map.entry("fine-appeal-list", "straja:fine_book"),
            Map.entry("fine-draft-write", "straja:carbon_paper"),
            Map.entry("fine-warrant", "straja:carbon_paper"),
            Map.entry("delegation-ledger", "straja:order_book"),
            Map.entry("identity-request", "straja:identity_card"),
            Map.entry("identity-list", "straja:identity_card"),
            Map.entry("complaint-list", "straja:archive_folder"),
            Map.entry("complaint-submit", "straja:carbon_paper"),
            Map.entry("room-status", "straja:room_marker"),
            Map.entry("room-release", "straja:room_marker"),
            Map.entry("archive-list", "straja:archive_folder"),
            Map.entry("archive-folder-create", "straja:carbon_paper"),
            Map.entry("report-submit", "straja:carbon_paper"),
            Map.entry("report-status", "minecraft:paper"),
            Map.entry("report-review-list", "straja:archive_folder"),
            Map.entry("petition-request", "straja:carbon_paper"),
            Map.entry("audience-request", "straja:carbon_paper"),
            Map.entry("audience-status", "minecraft:paper"),
            Map.entry("audience-review-list", "straja:archive_folder"),
            Map.entry("admin-personnel", "straja:order_book"),
            Map.entry("admin-roster", "straja:order_book"),
            Map.entry("admin-authorize", "straja:carbon_paper"),
            Map.entry("admin-policies", "straja:order_book"),
            Map.entry("admin-policy-set", "straja:carbon_paper"),
            Map.entry("admin-emergency-status", "straja:alarm_whistle"),
            Map.entry("admin-emergency-alert", "straja:alarm_whistle"),
            Map.entry("admin-emergency-start", "straja:alarm_whistle"),
            Map.entry("admin-emergency-end", "straja:alarm_whistle"),
            Map.entry("tool-cell-confirm", "straja:npc_wand"),
            Map.entry("tool-survey-all", "straja:survey_rod"),
            Map.entry("inspect-documents", "minecraft:spyglass"),
            Map.entry("armory-status", "straja:baton"),
            Map.entry("parole-status", "straja:official_document"),
            Map.entry("parole-file", "straja:carbon_paper"),
            Map.entry("parole-appeal", "straja:carbon_paper"),
            Map.entry("parole-advocate", "straja:identity_card"),
            Map.entry("parole-checkin", "straja:baton"),
            Map.entry("parole-settle", "straja:iou_note"),
            Map.entry("parole-docket", "straja:order_book"),
            Map.entry("job-status", "minecraft:iron_pickaxe"),
            Map.entry("camp-status", "minecraft:campfire"),
            Map.entry("trade-offer", "straja:iou_note"),
            Map.entry("iou-issue", "straja:iou_note"),
            Map.entry("bribe-offer", "minecraft:gold_ingot"),
            Map.entry("debt-status", "straja:fine_book"),
            Map.entry("debt-pay", "minecraft:gold_ingot"),
            Map.entry("bail-pay", "minecraft:gold_ingot"),
            Map.entry("bail-other", "minecraft:gold_ingot"),
            Map.entry("surrender", "minecraft:white_banner"),
            Map.entry("cell-search", "minecraft:spyglass"),
            Map.entry("manhunt-board", "straja:alarm_whistle"),
            Map.entry("transfer-board", "straja:cuffs"),
            Map.entry("bounty-board", "straja:fine_notice"),
            Map.entry("bounty-post", "straja:carbon_paper"),
            Map.entry("inspect-player", "minecraft:spyglass"),
            Map.entry("absence-declare", "straja:carbon_paper"));

    /** Checked in order: more specific prefixes come before their general family. */
    private static final List<Map.Entry<String, String>> ITEM_BY_PREFIX = List.of(
            Map.entry("fine-pay:", "minecraft:gold_ingot"),
            Map.entry("fine-refuse:", "minecraft:barrier"),
            Map.entry("fine-", "straja:fine_book"),
            Map.entry("complaint-confirm:", "minecraft:lime_dye"),
            Map.entry("complaint-", "straja:archive_folder"),
            Map.entry("custody-accept:", "minecraft:lime_dye"),
            Map.entry("custody-refuse:", "minecraft:barrier"),
            Map.entry("custody-release:", "straja:cuff_key"),
            Map.entry("custody-", "straja:cuffs"),
            Map.entry("mission-", "straja:mission_carnet"),
            Map.entry("v2-mission-claim:", "straja:mission_carnet"),
            Map.entry("duty-checkpoint:", "straja:patrol_wand"),
            Map.entry("trades-enroll:", "minecraft:writable_book"),
            Map.entry("join-read:", "straja:archive_folder"),
            Map.entry("join-review:", "straja:seal_stamp"),
            Map.entry("archive-sheet-read:", "straja:archive_document"),
            Map.entry("archive-folder-read:", "straja:archive_folder"),
            Map.entry("archive-folder-issue:", "straja:archive_folder"),
            Map.entry("archive-sheet-new:", "straja:carbon_paper"),
            Map.entry("archive-sheet-edit:", "straja:carbon_paper"),
            Map.entry("archive-recipients:", "straja:official_envelope"),
            Map.entry("archive-sheet-submit:", "straja:seal_stamp"),
            Map.entry("archive-sheet-sign:", "straja:archive_stamp"),
            Map.entry("archive-sheet-copy:", "straja:carbon_paper"),
            Map.entry("archive-sheet-envelope:", "straja:official_envelope"),
            Map.entry("archive-sheet-issue:", "straja:official_document"),
            Map.entry("archive-sheet-revoke:", "minecraft:barrier"),
            Map.entry("archive-", "straja:archive_document"),
            Map.entry("report-review:", "straja:seal_stamp"),
            Map.entry("petition-read:", "straja:archive_folder"),
            Map.entry("petition-review:", "straja:seal_stamp"),
            Map.entry("parole-review:", "straja:seal_stamp"),
            Map.entry("parole-open:", "straja:seal_stamp"),
            Map.entry("parole-decide-paroled:", "minecraft:lime_dye"),
            Map.entry("parole-decide-denied:", "minecraft:red_dye"),
            Map.entry("parole-decide-conditional:", "straja:iou_note"),
            Map.entry("parole-object:", "straja:alarm_whistle"),
            Map.entry("parole-advocate-answer:", "straja:identity_card"),
            Map.entry("audience-review:", "straja:seal_stamp"),
            Map.entry("incident-", "straja:alarm_whistle"),
            Map.entry("dispatch-", "straja:alarm_whistle"),
            Map.entry("bolo-cancel:", "minecraft:barrier"),
            Map.entry("evidence-return:", "straja:confiscation_receipt"),
            Map.entry("evidence-destroy:", "minecraft:barrier"),
            Map.entry("evidence-", "straja:evidence_bag"),
            Map.entry("admin-", "straja:seal_stamp"),
            Map.entry("tool-npc-remove-confirm:", "minecraft:barrier"),
            Map.entry("tool-npc-remove:", "minecraft:barrier"),
            Map.entry("tool-survey-stamp:", "straja:survey_rod"),
            Map.entry("tool-", "straja:npc_wand"),
            Map.entry("armory-buy:", "minecraft:gold_ingot"),
            Map.entry("armory-reserve:", "straja:iou_note"),
            Map.entry("delegation-", "straja:order_book"),
            Map.entry("manhunt-calloff:", "minecraft:barrier"),
            Map.entry("transfer-join:", "minecraft:arrow"),
            Map.entry("transfer-pickup:", "straja:cuffs"),
            Map.entry("transfer-cancel:", "minecraft:barrier"),
            Map.entry("bounty-cancel:", "minecraft:barrier"),
            Map.entry("army-plan-", "straja:order_book"),
            Map.entry("army-", "straja:baton"));

    /**
     * Exact ids whose lore reads "opens the form". These are consulted only after the confirm, faq
     * and page tests have failed, so adding an id that is also a confirm or page id will not
     * change its lore.
     */
    private static final Set<String> FORM_ACTIONS = Set.of(
            "quiz-answer", "faction-declare", "incident-report", "bolo-create", "evidence-case-view",
            "arrest-handoff", "reputation-view", "reputation-correction", "mission-draft-write",
            "mission-draft-scope", "mission-budget-adjust", "fine-draft-write", "fine-warrant",
            "complaint-submit", "archive-folder-create", "report-submit", "petition-request",
            "audience-request", "admin-authorize", "admin-policy-set", "admin-emergency-alert",
            "admin-emergency-start", "parole-file", "parole-appeal", "parole-advocate", "trade-offer",
            "iou-issue", "bail-other", "bounty-post", "inspect-player", "absence-declare", "transfer-order");

    /**
     * Each prefix ends in a colon, so the text after it is a per-target argument. Any id that
     * begins with one of these prefixes counts as a form. Both "fine-appeal:" and
     * "fine-appeal-review:" are listed because the second does not begin with the first: a hyphen
     * follows "appeal" where the first has a colon.
     */
    private static final Set<String> FORM_PREFIXES = Set.of(
            "mission-invite:", "mission-report:", "mission-fail:", "trades-enroll:", "join-review:",
            "complaint-report:", "complaint-review:", "complaint-withdraw:", "fine-appeal:",
            "fine-appeal-review:", "archive-folder-issue:", "archive-sheet-new:", "archive-sheet-edit:",
            "archive-recipients:", "archive-sheet-sign:", "archive-sheet-copy:", "archive-sheet-envelope:",
            "archive-sheet-issue:", "report-review:", "petition-review:", "audience-review:",
            "incident-resolve:", "evidence-transfer:", "evidence-destroy:", "tool-npc-rename:",
            "tool-npc-skin:");

    /**
     * Exact ids for the "opens the page" lore. isPage also accepts any "parole-review:" id.
     * Because the page test runs before the form test, an id in both sets would show page lore.
     */
    private static final Set<String> PAGE_ACTIONS = Set.of(
            "v2-professional-work", "trades-list", "dispatch-board", "army-status", "army-history",
            "parole-status", "parole-docket", "manhunt-board", "transfer-board", "bounty-board");

    /**
     * Exact ids whose result goes to chat. The chat test is the last category checked in lore, so
     * listing an id here has no effect if it also appears in a confirm, page, form or give set.
     */
    private static final Set<String> CHAT_ACTIONS = Set.of(
            "rules", "guard-status", "v2-personnel-status", "v2-promotion-status", "v2-document-status",
            "v2-equipment-status", "v2-campaign-status", "trades-promote", "recruit", "training-progress",
            "training-promote",
            "incident-list", "duty-roster", "bolo-list", "reputation-self", "arrest-record",
            "arrest-record-admin", "evidence-list", "cuffs-status", "prison-status", "downed-status",
            "fine-list", "identity-list",
            "fine-task-list", "fine-draft-status", "fine-appeal-list", "delegation-ledger", "complaint-list",
            "room-status", "archive-list", "report-status", "report-review-list", "audience-status",
            "audience-review-list", "admin-personnel", "admin-roster", "admin-policies",
            "admin-emergency-status", "armory-status", "mission-list", "mission-draft-status",
            "mission-template-list", "inspect-documents", "job-status", "camp-status", "debt-status");

    /**
     * Chat prefixes are tested with startsWith. Here "archive-folder-read:" and
     * "archive-sheet-read:" also carry item icons in the ordered prefix list.
     */
    private static final Set<String> CHAT_PREFIXES = Set.of(
            "admin-dossier:", "petition-read:", "join-read:", "archive-folder-read:",
            "archive-sheet-read:", "tool-npc-record:");

    /**
     * Ids that hand the player an item. Their lore is two lines: the receive line followed by the
     * immediate-execution line.
     */
    private static final Set<String> GIVE_ACTIONS = Set.of(
            "identity-request", "mission-carnet", "training-manual", "cuffs-item", "duty-kit",
            "duty-food", "duty-coins", "duty-salary");

    /**
     * "armory-buy:" and "armory-reserve:" also appear in CONFIRM_PREFIXES. Since lore tests
     * needsConfirm first, those ids show the confirmation lore rather than the give lore. Only
     * "mission-template-issue:" ids actually reach the give branch.
     */
    private static final Set<String> GIVE_PREFIXES = Set.of(
            "armory-buy:", "armory-reserve:", "mission-template-issue:");

    /**
     * Exact ids that require confirmation. consequence has a dedicated branch for each of these.
     */
    private static final Set<String> CONFIRM_ACTIONS = Set.of(
            "room-release", "army-leave", "parole-settle", "bribe-offer", "debt-pay", "bail-pay",
            "surrender", "bribe-accept", "trade-accept");

    /**
     * These prefixes mark confirm-gated ids. consequence matches its text separately, so a prefix
     * added here without a branch there falls to the generic two-line "cannot be undone" text.
     */
    private static final Set<String> CONFIRM_PREFIXES = Set.of(
            "fine-pay:", "fine-refuse:", "complaint-confirm:", "custody-accept:", "custody-refuse:",
            "custody-release:", "armory-buy:", "armory-reserve:", "admin-promote:", "admin-demote:",
            "admin-suspend:", "admin-fire:", "admin-reinstate:", "fine-task-arrest:", "bolo-cancel:",
            "evidence-return:", "evidence-deposit:", "archive-sheet-submit:",
            "archive-sheet-revoke:", "tool-npc-remove-confirm:", "parole-open:",
            "parole-decide-paroled:", "parole-decide-denied:", "parole-decide-conditional:",
            "manhunt-calloff:", "transfer-cancel:", "bounty-cancel:");

    /** Resolve the icon for an action id (custom item when known, generic paper otherwise). */
    public static DeskIcon icon(String label, String actionId) {
        // The item and the lore are derived independently from the same id, while the label is
        // passed through unchanged. A null id therefore yields paper plus the single
        // immediate-execution line.
        return new DeskIcon(itemFor(actionId), label, lore(actionId));
    }

    /**
     * Picks the item in a fixed order: exact map, then the ordered prefix list, then faq, then
     * main/more, then paper. Null or blank ids return paper at once, which keeps the startsWith
     * calls below from receiving null.
     */
    public static String itemFor(String actionId) {
        if (actionId == null || actionId.isBlank()) {
            return "minecraft:paper";
        }
        // A successful exact match returns here, before any prefix is considered.
        String exact = ITEM_BY_ID.get(actionId);
        if (exact != null) {
            return exact;
        }
        // The first matching prefix wins, so list order is significant. "fine-pay:12" matches
        // "fine-pay:" and yields gold_ingot before the general "fine-" can yield fine_book.
        // "army-plan-x" hits order_book before "army-" would give baton. An id such as
        // "transfer-order", found in neither table and matching no prefix, falls through to paper.
        for (Map.Entry<String, String> entry : ITEM_BY_PREFIX) {
            if (actionId.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        // This is reached only when no exact id and no prefix matched. No prefix in the list
        // begins with "faq", so every "faq:" id arrives here.
        if (actionId.startsWith("faq:")) {
            return "minecraft:writable_book";
        }
        // Navigation ids share the arrow icon. The test is on the raw prefix, so anything after
        // the colon is ignored.
        if (actionId.startsWith("main:") || actionId.startsWith("more:")) {
            return "minecraft:arrow";
        }
        return "minecraft:paper";
    }

    /**
     * Lore classification is ordered, and the first category that matches decides all the lines.
     * Confirmation outranks every other category, and chat is tested last before the
     * immediate-execution default.
     */
    public static List<String> lore(String actionId) {
        // A null or blank id returns here. The helper tests below call contains and startsWith
        // without a null check, so they rely on this guard.
        if (actionId == null || actionId.isBlank()) {
            return List.of("Se execută imediat.");
        }
        // "armory-buy:3" sits in both the confirm and give prefix sets. It stops here with "Cere
        // confirmare." followed by its two consequence lines, giving three lines in total.
        if (needsConfirm(actionId)) {
            List<String> lines = new ArrayList<>();
            lines.add("Cere confirmare.");
            lines.addAll(consequence(actionId));
            // List.copyOf yields an unmodifiable list, so this branch returns the same kind of
            // list as the List.of branches.
            return List.copyOf(lines);
        }
        // FAQ ids belong to none of the category sets, so they get target-dependent lore instead
        // of falling to the default.
        if (actionId.startsWith("faq:")) {
            return faqLore(actionId);
        }
        // The page test comes before the form test, so a "parole-review:" id gets page lore even
        // though parole ids appear in the form and confirm sets.
        if (isPage(actionId)) {
            return List.of("Deschide pagina.");
        }
        if (isForm(actionId)) {
            return List.of("Deschide formularul.");
        }
        // The give test runs after the form test but before the chat test. Any overlap between
        // those sets resolves toward the give lore.
        if (isGive(actionId)) {
            return List.of("Primești obiectul.", "Se execută imediat.");
        }
        if (isChat(actionId)) {
            return List.of("Afișează rezultatul în chat.");
        }
        // Ids that match no category, for example "duty-start" or "main:x", get the single
        // immediate-execution line.
        return List.of("Se execută imediat.");
    }

    /**
     * Only "army-leave" is rewritten, to "army-leave-confirm". Every other id, null included, is
     * returned unchanged because equals is called on the literal.
     */
    public static String confirmExecId(String actionId) {
        return "army-leave".equals(actionId) ? "army-leave-confirm" : actionId;
    }

    /**
     * A null id returns false. A blank id also ends up false, since the exact set holds no blank
     * entry and no prefix matches.
     */
    public static boolean needsConfirm(String actionId) {
        if (actionId == null) {
            return false;
        }
        if (CONFIRM_ACTIONS.contains(actionId)) {
            return true;
        }
        // Set iteration order is unspecified, but that is harmless here because any single match
        // returns true.
        for (String prefix : CONFIRM_PREFIXES) {
            if (actionId.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** Effects of a confirmed action, one lore line per entry. */
    public static List<String> consequence(String actionId) {
        // The null case returns one line, unlike the two-line fallback at the end, so the
        // confirmation lore for a null id would be two lines in total.
        if (actionId == null) {
            return List.of("Acțiunea se execută imediat.");
        }
        // The first matching branch wins. Most branches test a colon-terminated prefix, and a few
        // test exact ids. Every id gets at least one line, so the caller never receives an empty
        // list.
        if (actionId.startsWith("fine-pay:")) {
            return List.of("Amenda este achitată imediat", "din monedele tale.");
        }
        if (actionId.startsWith("fine-refuse:")) {
            return List.of("Refuzul este înregistrat și", "pornește procedura disciplinară.");
        }
        if (actionId.startsWith("complaint-confirm:")) {
            return List.of("Plângerea se închide", "ca soluționată.");
        }
        if ("room-release".equals(actionId)) {
            return List.of("Camera se eliberează imediat;", "cererea nu poate fi anulată.");
        }
        if ("army-leave".equals(actionId)) {
            return List.of("Părăsești unitatea militară;", "înscrierile la operații se anulează.");
        }
        if ("parole-settle".equals(actionId)) {
            return List.of("Cauțiunea se ia imediat", "din creditul de muncă.");
        }
        if (actionId.startsWith("parole-open:")) {
            return List.of("Ședința începe; deținutul", "trebuie să fie prezent.");
        }
        if (actionId.startsWith("parole-decide-paroled:")) {
            return List.of("Deținutul este eliberat imediat", "sub condiții de supraveghere.");
        }
        if (actionId.startsWith("parole-decide-denied:")) {
            return List.of("Cererea este respinsă;", "redepunerea pornește după răgaz.");
        }
        if (actionId.startsWith("parole-decide-conditional:")) {
            return List.of("Eliberarea așteaptă plata", "cauțiunii în fereastra ei.");
        }
        if (actionId.startsWith("custody-accept:")) {
            return List.of("Accepți cererea — vei fi", "încătușat imediat.");
        }
        if (actionId.startsWith("custody-refuse:")) {
            return List.of("Refuzi cererea; la o predare", "refuzul te doboară.");
        }
        if (actionId.startsWith("custody-release:")) {
            return List.of("Persoana este eliberată imediat", "din custodie.");
        }
        if ("bribe-offer".equals(actionId)) {
            return List.of("Oferta de mită ajunge la străjer;", "un refuz te raportează.");
        }
        if ("bribe-accept".equals(actionId)) {
            return List.of("Iei mita — ușa celulei se deschide;", "actul se scrie în jurnal.");
        }
        if ("debt-pay".equals(actionId)) {
            return List.of("Plata se ia imediat din monedele tale",
                    "și acoperă datoriile în ordine.");
        }
        if ("bail-pay".equals(actionId)) {
            // The two literals join into one word at compile time. The lore line is a single
            // string, not a break point.
            return List.of("Cauțiunea se plătește acum;", "o datorie de captură acoperită elibe"
                    + "rează.");
        }
        if ("surrender".equals(actionId)) {
            return List.of("Te predai — următoarea reținere", "reușește fără doborâre.");
        }
        if ("trade-accept".equals(actionId)) {
            return List.of("Plata pleacă din creditul tău de muncă", "și obiectele îți ajung imediat.");
        }
        if (actionId.startsWith("manhunt-calloff:")) {
            return List.of("Vânătoarea se oprește pentru", "toți fugitivii rămași.");
        }
        if (actionId.startsWith("transfer-cancel:")) {
            return List.of("Cursa se anulează; deținutul", "revine în custodie.");
        }
        if (actionId.startsWith("bounty-cancel:")) {
            return List.of("Recompensa și BOLO-ul legat", "se retrag imediat.");
        }
        if (actionId.startsWith("armory-buy:")) {
            return List.of("Cumperi echipamentul; monedele", "se iau imediat din inventar.");
        }
        if (actionId.startsWith("armory-reserve:")) {
            return List.of("Rezervi echipamentul; punctele", "de rechiziție se iau imediat.");
        }
        // This one branch covers all five "admin-" confirm prefixes (promote, demote, suspend,
        // fire, reinstate) with the same audit text. A new admin confirm action would also land
        // here.
        if (actionId.startsWith("admin-")) {
            return List.of("Schimbarea se aplică imediat", "și se scrie în jurnalul de audit.");
        }
        if (actionId.startsWith("fine-task-arrest:")) {
            return List.of("Pornește procedura de arestare", "pentru această sarcină.");
        }
        if (actionId.startsWith("bolo-cancel:")) {
            return List.of("BOLO-ul se retrage imediat.");
        }
        if (actionId.startsWith("evidence-return:")) {
            return List.of("Piesa se înapoiază imediat", "proprietarului.");
        }
        if (actionId.startsWith("evidence-deposit:")) {
            return List.of("Proba intră în depozitul Arhivei", "și iese din custodia ta.");
        }
        if (actionId.startsWith("archive-sheet-submit:")) {
            return List.of("Foaia pleacă la semnat și", "nu se mai poate edita.");
        }
        if (actionId.startsWith("archive-sheet-revoke:")) {
            return List.of("Actul semnat este revocat;", "nu mai poate fi folosit.");
        }
        // "tool-npc-remove-confirm:" is a confirm prefix, but "tool-npc-remove:" is not. The plain
        // remove id therefore never reaches consequence through lore.
        if (actionId.startsWith("tool-npc-remove-confirm:")) {
            return List.of("NPC-ul este eliminat sau legătura", "detașată — nu se poate anula.");
        }
        // Confirm ids without a dedicated branch, and any other id passed directly, get this
        // generic irreversible text.
        return List.of("Acțiunea se execută imediat", "și nu se poate anula.");
    }

    /** Header button for a desk: role icon, title and the guidance wrapped as lore. */
    public static DeskIcon header(String roleId, String title, String guidance) {
        // The role id is namespaced with "straja:". A null role becomes just "straja:". When the
        // theme returns no icon for that key, paper is used instead.
        String itemId = GuiTheme.roleIconItemId("straja:" + (roleId == null ? "" : roleId));
        if (itemId == null) {
            itemId = "minecraft:paper";
        }
        // The wrapped guidance is copied into a mutable list so that a default prompt can be
        // appended when wrapping produces no lines, for example when the guidance is empty.
        ArrayList<String> lore = new ArrayList<>(DeskLayout.wrapLore(guidance, DeskLayout.LORE_WRAP));
        if (lore.isEmpty()) {
            lore.add("Alege o acțiune.");
        }
        return new DeskIcon(itemId, title, lore);
    }

    /**
     * This test assumes a non-null id. Within this class it is reached only from lore after the
     * null/blank guard.
     */
    private static boolean isPage(String actionId) {
        return PAGE_ACTIONS.contains(actionId) || actionId.startsWith("parole-review:");
    }

    /**
     * An exact-set hit returns at once. Otherwise the colon-terminated prefixes are scanned, and
     * any one match is enough.
     */
    private static boolean isForm(String actionId) {
        if (FORM_ACTIONS.contains(actionId)) {
            return true;
        }
        for (String prefix : FORM_PREFIXES) {
            if (actionId.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This has the same shape as isForm, using the chat sets. In lore it runs only after the
     * confirm, faq, page, form and give tests have failed.
     */
    private static boolean isChat(String actionId) {
        if (CHAT_ACTIONS.contains(actionId)) {
            return true;
        }
        for (String prefix : CHAT_PREFIXES) {
            if (actionId.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This has the same shape as isForm, using the give sets. Confirm-gated armory ids never reach
     * it from lore.
     */
    private static boolean isGive(String actionId) {
        if (GIVE_ACTIONS.contains(actionId)) {
            return true;
        }
        for (String prefix : GIVE_PREFIXES) {
            if (actionId.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The "faq:" prefix is stripped and the rest is parsed as a target. A target of kind "menu"
     * shows the open-topic line, and kind "answer" shows the show-answer line. Any other kind, or
     * a parse that yields an empty Optional, falls back to the generic FAQ line.
     */
    private static List<String> faqLore(String actionId) {
        return NpcFaqSurface.parseTarget(actionId.substring("faq:".length()))
                .map(target -> switch (target.kind()) {
                    case "menu" -> List.of("Deschide tema.");
                    case "answer" -> List.of("Afișează răspunsul.");
                    default -> List.of("Întrebări frecvente.");
                })
                .orElse(List.of("Întrebări frecvente."));
    }
}
