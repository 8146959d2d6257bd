package com.evmevex.straja.adapter.in.menu;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pure section grouping for the Secretariat desk (no Minecraft types).
 *
 * <p>Rather than one flat list of action ids, the desk opens with a
 * top-level grid of <b>section buttons</b> ({@link #drawerButtons}).
 *
 * <p>Each action id is mapped to a {@link #sectionFor section key} by
 * prefix. Unknown ids fall into {@value #GENERAL}.
 * Empty sections are omitted from the drawer grid.
 */
public final class DeskSections {

    /** Working your shift: duty, checkpoints, pay, needs, uniform, resignation. */
    public static final String DUTY = "duty";

    /** Missions: orders, enlist, reports, volunteer claims. */
    public static final String MISSIONS = "missions";

    /** Records & access: complaints, reports, fines, petitions, audiences, join requests. */
    public static final String RECORDS = "records";

    /** Operations board: incidents, dispatch, BOLO, manhunt, bounties, cell search, transfer. */
    public static final String BOARD = "board";

    /** Commander desk: staffing, policy, delegation (when authorized), emergency. */
    public static final String COMISAR = "comisar";

    /** Catch-all for any verb no prefix rule recognises. */
    public static final String GENERAL = "general";

    /** Canonical order sections appear in the drawer grid. */
    public static final List<String> ORDER =
            List.of(DUTY, MISSIONS, RECORDS, BOARD, COMISAR);

    /**
     * navId prepends this and sectionOfNav strips it, so both must keep using the same constant.
     */
    private static final String NAV_PREFIX = "desk:section:";

    private DeskSections() {}

    /** The section an action id belongs to. */
    public static String sectionFor(String actionId) {
        // Null or blank ids never throw; they land in GENERAL, which has no drawer button.
        if (actionId == null || actionId.isBlank()) return GENERAL;
        // Checked before the "mission-" prefix rule below, so this id stays in GENERAL; moving it
        // after that rule would put it in MISSIONS.
        if (actionId.equals("mission-carnet")) return GENERAL;
        if (actionId.startsWith("duty-")
                || actionId.equals("work-start")
                || actionId.equals("absence-declare")
                || actionId.startsWith("resignation-")
                || actionId.equals("rejoin")) return DUTY;
        // "v2-mission-claim" does not start with "mission-", so it needs its own rule to reach
        // MISSIONS.
        if (actionId.startsWith("v2-mission-claim")
                || actionId.startsWith("mission-")) return MISSIONS;
        if (actionId.startsWith("complaint-")
                || actionId.startsWith("fine-")
                || actionId.startsWith("report-")
                || actionId.startsWith("audience-")
                || actionId.startsWith("petition-")
                || actionId.startsWith("join-")) return RECORDS;
        if (actionId.startsWith("incident-")
                || actionId.startsWith("dispatch-")
                || actionId.startsWith("bolo-")
                || actionId.startsWith("manhunt-")
                || actionId.startsWith("transfer-")
                || actionId.startsWith("bounty-")
                || actionId.equals("cell-search")
                || actionId.equals("inspect-player")) return BOARD;
        // Rules are tried top to bottom and the first match wins, so a new prefix that overlaps an
        // earlier rule is shadowed by it.
        if (actionId.startsWith("admin-")
                || actionId.startsWith("delegation-")
                || actionId.equals("reputation-view")
                || actionId.equals("reputation-correction")
                || actionId.equals("arrest-record-admin")
                || actionId.equals("evidence-list")) return COMISAR;
        if (actionId.equals("parole-docket")
                || actionId.startsWith("parole-review")
                || actionId.startsWith("parole-open")
                || actionId.startsWith("parole-decide-")) return COMISAR;
        return GENERAL;
    }

    /** The drawer-grid navigation id for a section. */
    public static String navId(String section) {
        // No validation here: navId(GENERAL) yields "desk:section:general", which sectionOfNav
        // maps back to null because GENERAL is not in ORDER.
        return NAV_PREFIX + section;
    }

    /** The section key encoded in a drawer-grid navigation id, or null. */
    public static String sectionOfNav(String actionId) {
        if (actionId == null || !actionId.startsWith(NAV_PREFIX)) return null;
        String key = actionId.substring(NAV_PREFIX.length());
        // Only keys listed in ORDER round-trip; unknown or GENERAL keys give null, e.g.
        // "desk:section:duty" gives "duty" but "desk:section:foo" gives null.
        return ORDER.contains(key) ? key : null;
    }

    /**
     * Top-level drawer buttons: one per non-empty section, in
     * {@link #ORDER}. Each button's server id is the navigation id a client
     * sends back to open that section. Empty when the page has no actions.
     */
    public static List<DeskButton> drawerButtons(List<String> actionIds) {
        LinkedHashMap<String, Integer> counts = new LinkedHashMap<>();
        // Seeding every ORDER key first fixes the LinkedHashMap iteration order, so buttons follow
        // ORDER whatever order the actions arrive in.
        for (String key : ORDER) counts.put(key, 0);
        if (actionIds != null) {
            for (String id : actionIds) {
                String s = sectionFor(id);
                // GENERAL is never seeded, so general actions are counted nowhere and never
                // produce a drawer button.
                if (counts.containsKey(s)) counts.merge(s, 1, Integer::sum);
            }
        }
        ArrayList<DeskButton> buttons = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            int count = entry.getValue();
            // A section with no actions gets no button, so a page with no actions returns an empty
            // list.
            if (count == 0) continue;
            buttons.add(new DeskButton(
                    button(entry.getKey(), count),
                    navId(entry.getKey())));
        }
        return List.copyOf(buttons);
    }

    /** Icon for a section button. */
    public static DeskIcon button(String section, int count) {
        return new DeskIcon(
                itemFor(section),
                title(section),
                List.of(description(section), countLine(count)));
    }

    /**
     * The in-section header tile, so the player sees which drawer they are
     * in and how many actions it holds.
     */
    public static DeskIcon header(String section, int count) {
        // Same tile as the drawer button, so header and button always show the same title, icon
        // and count.
        return button(section, count);
    }

    /** Human Romanian title for a section. */
    public static String title(String section) {
        // Null is mapped to "" because a switch on a null String throws NullPointerException; any
        // unknown key falls to the default.
        return switch (section == null ? "" : section) {
            case DUTY -> "Serviciu și tură";
            case MISSIONS -> "Misiuni și ordine";
            case RECORDS -> "Registre și dosare";
            case BOARD -> "Panou operațional";
            case COMISAR -> "Comisar";
            default -> "Secretariat";
        };
    }

    private static String description(String section) {
        return switch (section == null ? "" : section) {
            case DUTY -> "Tura, checkpoint-urile, salariul, hrana, kitul și demisia.";
            case MISSIONS -> "Ordine de misiune, înscrieri, rapoarte și recompense.";
            case RECORDS -> "Plângeri, amenzi, rapoarte, audiențe, petiții și cereri de muncă.";
            case BOARD -> "Incidente, dispecerat și BOLO-uri.";
            case COMISAR -> "Personal, politici, delegări și urgență — doar cu autoritate.";
            default -> "Acțiuni generale.";
        };
    }

    /** Item id per section icon. */
    private static String itemFor(String section) {
        return switch (section == null ? "" : section) {
            case DUTY -> "straja:patrol_wand";
            case MISSIONS -> "straja:mission_carnet";
            case RECORDS -> "straja:archive_folder";
            case BOARD -> "straja:alarm_whistle";
            case COMISAR -> "straja:seal_stamp";
            default -> "minecraft:paper";
        };
    }

    private static String countLine(int count) {
        // Exactly 1 takes the singular form; 0 or 2 and up take the plural, e.g. "3 acțiuni.".
        return count == 1 ? "1 acțiune." : count + " acțiuni.";
    }

    /**
     * Contextual duty hint, derived purely from the given action list.
     * Earlier resolution wins: on-duty (with the checkpoint name when present) >
     * resignation in progress > off-duty-ready > resigned-return > "" (no hint).
     */
    public static String dutyHint(List<String> actionIds) {
        if (actionIds == null) return "";
        String checkpoint = null;
        boolean onDuty = false;
        boolean canStart = false;
        boolean resigning = false;
        boolean resigned = false;
        for (String id : actionIds) {
            if (id == null) continue;
            if (id.startsWith("duty-checkpoint:")) {
                // If several checkpoint ids are present, the last one in the list wins.
                checkpoint = id.substring("duty-checkpoint:".length());
            } else if (id.equals("duty-stop")) {
                onDuty = true;
            } else if (id.equals("duty-start")) {
                canStart = true;
            } else if (id.equals("resignation-confirm")
                    || id.equals("resignation-cancel")) {
                resigning = true;
            } else if (id.equals("rejoin")) {
                resigned = true;
            }
        }
        // Priority comes from the order of these checks, not from list order: with both duty-stop
        // and duty-start present, the on-duty hint wins.
        if (onDuty) {
            // A blank name, as in "duty-checkpoint:", falls back to the plain on-duty text.
            return (checkpoint == null || checkpoint.isBlank())
                    ? "În tură."
                    : "În tură — checkpoint «" + checkpoint + "» te așteaptă.";
        }
        if (resigning) return "Demisie în curs — confirmă sau anulează la timp.";
        if (canStart) return "Liber — poți începe tura aici.";
        if (resigned) return "Demisionat — te poți reîntoarce în Strajă.";
        return "";
    }
}
