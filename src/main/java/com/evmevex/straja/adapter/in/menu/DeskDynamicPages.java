/*
 * Builds the Desk's data-driven pages from values the caller has already fetched. sourceFor turns
 * an incoming action id into a page descriptor, and each static builder turns snapshots (records,
 * lists, viewer flags and the caller's current time) into a DeskPage through DeskLayout.grid or
 * DeskLayout.info. The builders keep no state between calls: each starts a fresh item list, skips
 * null entries and, on most list boards, adds a placeholder when nothing else was added. Entries
 * that carry an action id embed a record id after a colon, and "parole-review:" ids produced by
 * the docket are routed back to the hearing page by sourceFor.
 */
package com.evmevex.straja.adapter.in.menu;

import com.evmevex.straja.application.port.in.ParoleUseCase;
import com.evmevex.straja.domain.model.ArmyOperation;
import com.evmevex.straja.domain.model.ArmyUnit;
import com.evmevex.straja.domain.model.BountyRecord;
import com.evmevex.straja.domain.model.DispatchCall;
import com.evmevex.straja.domain.model.HearingRecord;
import com.evmevex.straja.domain.model.ManhuntRecord;
import com.evmevex.straja.domain.model.TransferRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The registry of dynamic Desk pages: maps action ids to dynamic page sources and
 * composes those pages from already-resolved snapshots.
 *
 * <p>Pure like {@link DeskLayout}: action id → snapshot → {@link DeskPage}, no
 * Minecraft types.
 */
public final class DeskDynamicPages {

    // ---- Dynamic page ids ----

    public static final String PAROLE_STATUS = "parole-status";
    /**
     * Page ids also double as the action ids that open the parole and army pages, so these four
     * appear directly as switch labels in sourceFor.
     */
    public static final String PAROLE_DOCKET = "parole-docket";
    public static final String PAROLE_HEARING = "parole-hearing";

    public static final String ARMY_STATUS = "army-status";
    public static final String ARMY_HISTORY = "army-history";

    /**
     * The page ids for trades and dispatch differ from the action ids that open them
     * ("trades-list" and "dispatch-board"); only sourceFor links the two.
     */
    public static final String TRADES = "trades";
    public static final String DISPATCH = "dispatch";

    public static final String V2_OFFER = "v2-offer";

    /**
     * Each of these three boards is opened by an action id of the form name plus "-board", mapped
     * in sourceFor.
     */
    public static final String MANHUNT = "manhunt";
    public static final String TRANSFER = "transfer";
    public static final String BOUNTY = "bounty";

    /**
     * Holds only static members, so no instance is ever created.
     */
    private DeskDynamicPages() {
    }

    /**
     * Action-id to page dispatch.
     * Returns {@code null} for unknown ids.
     */
    static DeskPageSource.DynamicPage sourceFor(String actionId) {
        // A null id is treated like an unknown id rather than failing in the switch below, since
        // switching on a null String throws.
        if (actionId == null) {
            return null;
        }
        // The prefix test must come before the switch because the switch matches whole strings
        // only. For example, "parole-review:H12" becomes a hearing page with "H12" as its second
        // value; a bare "parole-review:" yields an empty one.
        if (actionId.startsWith("parole-review:")) {
            return new DeskPageSource.DynamicPage(PAROLE_HEARING,
                    actionId.substring("parole-review:".length()), 0);
        }
        // Every fixed page is built with an empty second value and 0 as the third; any id not
        // listed here returns null.
        return switch (actionId) {
            case PAROLE_STATUS -> new DeskPageSource.DynamicPage(PAROLE_STATUS, "", 0);
            case PAROLE_DOCKET -> new DeskPageSource.DynamicPage(PAROLE_DOCKET, "", 0);
            case ARMY_STATUS -> new DeskPageSource.DynamicPage(ARMY_STATUS, "", 0);
            case ARMY_HISTORY -> new DeskPageSource.DynamicPage(ARMY_HISTORY, "", 0);
            case "trades-list" -> new DeskPageSource.DynamicPage(TRADES, "", 0);
            case "dispatch-board" -> new DeskPageSource.DynamicPage(DISPATCH, "", 0);
            case "manhunt-board" -> new DeskPageSource.DynamicPage(MANHUNT, "", 0);
            case "transfer-board" -> new DeskPageSource.DynamicPage(TRANSFER, "", 0);
            case "bounty-board" -> new DeskPageSource.DynamicPage(BOUNTY, "", 0);
            default -> null;
        };
    }

    // ------------------------------------------------------------ parole / spre-eliberare

    /**
     * The prisoner's own parole status: the eligibility checklist plus,
     * when there is one, the pending case. Buttons route to the
     * prisoner-facing parole actions.
     */
    static DeskPage paroleStatus(List<ParoleUseCase.Check> checks,
                                 ParoleUseCase.ParoleSurface surface, int page) {
        // Unlike the list boards, this page adds no placeholder, so with no checks and no surface
        // the grid gets an empty list.
        ArrayList<DeskButton> items = new ArrayList<>();
        if (checks != null) {
            for (ParoleUseCase.Check check : checks) {
                if (check == null) {
                    continue;
                }
                ArrayList<String> lore = new ArrayList<>();
                // A null or blank detail adds no line, so the lore then holds only the met or
                // not-met line.
                if (check.detail() != null && !check.detail().isBlank()) {
                    lore.add(check.detail());
                }
                lore.add(check.ok() ? "Îndeplinit." : "Neîndeplinit încă.");
                // Green dye with a check mark for a met condition, red dye with a cross otherwise;
                // the null action id makes the entry informational.
                items.add(button(new DeskIcon(
                        check.ok() ? "minecraft:lime_dye" : "minecraft:red_dye",
                        checkLabel(check.key()) + (check.ok() ? " ✓" : " ✗"),
                        List.copyOf(lore)), null));
            }
        }
        if (surface != null) {
            // Filing and appealing are offered only to an eligible prisoner who has neither a
            // pending case nor a conditional release, so the two buttons never appear next to an
            // open case.
            if (surface.prisoner() && surface.eligible()
                    && surface.pendingId().isEmpty() && surface.conditionalId().isEmpty()) {
                items.add(button(DeskActionStyle.icon("Cere eliberarea condiționată", "parole-file"),
                        "parole-file"));
                items.add(button(DeskActionStyle.icon("Contestă sentința", "parole-appeal"),
                        "parole-appeal"));
            }
            if (!surface.pendingId().isEmpty()) {
                items.add(button(new DeskIcon("straja:seal_stamp",
                        "Dosar " + surface.pendingId() + " — " + surface.pendingKind(),
                        List.of("Depus, în așteptarea ședinței.")), null));
            }
            // The constant-first equals keeps a null advocate status from throwing; in that case
            // the advocate button is still shown whenever a case is pending.
            if (!surface.pendingId().isEmpty() && !"AGREED".equals(surface.advocateStatus())) {
                items.add(button(DeskActionStyle.icon("Desemnează un avocat", "parole-advocate"),
                        "parole-advocate"));
            }
            if (!surface.conditionalId().isEmpty()) {
                // The bail amount is printed as given by the surface, followed by the word for
                // credits.
                items.add(button(DeskActionStyle.icon("Plătește cauțiunea ("
                        + surface.bailAmount() + " credite)", "parole-settle"), "parole-settle"));
            }
            // Parolee status is checked on its own, so check-in can appear alongside any of the
            // buttons above.
            if (surface.parolee()) {
                items.add(button(DeskActionStyle.icon("Raportează-te (check-in)", "parole-checkin"),
                        "parole-checkin"));
            }
        }
        return DeskLayout.grid("Eliberare condiționată — statut",
                new DeskIcon("straja:official_document", "Statutul tău",
                        List.of("Condițiile contabilității pentru eliberare.")),
                items, page, true);
    }

    /** The hearing docket; each entry opens its hearing page. */
    static DeskPage paroleDocket(List<HearingRecord> docket, int page) {
        // Each hearing becomes one entry whose action id, "parole-review:" plus the hearing id, is
        // decoded by sourceFor into the hearing page.
        ArrayList<DeskButton> items = new ArrayList<>();
        if (docket != null) {
            for (HearingRecord h : docket) {
                if (h == null) {
                    continue;
                }
                ArrayList<String> lore = new ArrayList<>();
                lore.add(h.kind + " · " + h.status);
                if (h.reason != null && !h.reason.isBlank()) {
                    // Long reasons are split over several lore lines at DeskLayout.LORE_WRAP,
                    // while the kind and status share the first line.
                    lore.addAll(DeskLayout.wrapLore("Motiv: " + h.reason, DeskLayout.LORE_WRAP));
                }
                // The objection count is shown only when positive, so a hearing with none shows no
                // line for it.
                if (h.objections > 0) {
                    lore.add("Obiecții: " + h.objections);
                }
                items.add(button(new DeskIcon("straja:seal_stamp",
                        h.id + " · " + bounded(h.prisonerName, 24), List.copyOf(lore)),
                        "parole-review:" + h.id));
            }
        }
        // The placeholder keeps the grid from being empty when the docket is null, empty or only
        // null entries.
        if (items.isEmpty()) {
            items.add(button(new DeskIcon("minecraft:paper", "Niciun dosar în așteptare",
                    List.of("Dosarul e gol — liniște pe front.")), null));
        }
        return DeskLayout.grid("Dosare de eliberare",
                new DeskIcon("straja:order_book", "Dosarul zilei",
                        List.of("Dosarele așteaptă ședința.", "Deschide un dosar pentru detalii.")),
                items, page, true);
    }

    /** One hearing: facts, objection window state, and the open or decision buttons. */
    static DeskPage paroleHearing(HearingRecord h, long nowMs) {
        ArrayList<DeskButton> items = new ArrayList<>();
        // A missing record, for example a hearing removed after the docket was drawn, gets an info
        // page instead of a grid.
        if (h == null) {
            return DeskLayout.info("Dosar dispărut", new DeskIcon("minecraft:barrier",
                    "Dosar închis", List.of("Dosarul nu mai există", "sau a fost deja decis.")), true);
        }
        items.add(button(new DeskIcon("straja:seal_stamp",
                h.id + " · " + h.kind + " · " + h.status,
                List.of("Deținut: " + bounded(h.prisonerName, 30))), null));
        if (h.reason != null && !h.reason.isBlank()) {
            items.add(button(new DeskIcon("minecraft:paper", "Motiv", DeskLayout.wrapLore(h.reason, DeskLayout.LORE_WRAP)), null));
        }
        // The objection window row is shown only while the status is "HEARING".
        if ("HEARING".equals(h.status)) {
            // Whole minutes left, cut down by integer division and floored at 0. For example,
            // 150000 ms left gives 2, and a deadline 30000 ms in the past gives 0, which selects
            // the closed-window wording below.
            long left = Math.max(0L, (h.objectionUntil - nowMs) / 60000L);
            items.add(button(new DeskIcon("minecraft:clock", "Fereastră obiecții: " + left + " min",
                    List.of("Obiecții primite: " + h.objections,
                            left > 0L ? "Decizia se deblochează la capătul ferestrei."
                                    : "Fereastra s-a închis — decizia e liberă.")), null));
        }
        if (h.advocateName != null && !h.advocateName.isBlank()) {
            items.add(button(new DeskIcon("straja:identity_card",
                    "Avocat: " + bounded(h.advocateName, 24),
                    List.of("Statut: " + h.advocateStatus)), null));
        }
        // The status picks the actions: "FILED" offers opening the hearing, "HEARING" offers the
        // three decisions, and any other status leaves only the fact entries. Each action id
        // carries the hearing id after the colon.
        if ("FILED".equals(h.status)) {
            items.add(button(DeskActionStyle.icon("Deschide ședința", "parole-open:" + h.id),
                    "parole-open:" + h.id));
        } else if ("HEARING".equals(h.status)) {
            items.add(button(DeskActionStyle.icon("Eliberează", "parole-decide-paroled:" + h.id),
                    "parole-decide-paroled:" + h.id));
            items.add(button(DeskActionStyle.icon("Eliberare cu cauțiune",
                    "parole-decide-conditional:" + h.id), "parole-decide-conditional:" + h.id));
            items.add(button(DeskActionStyle.icon("Respinge", "parole-decide-denied:" + h.id),
                    "parole-decide-denied:" + h.id));
        }
        // The hearing page passes page 0 as its page number whatever the caller's page was.
        return DeskLayout.grid("Dosar " + h.id,
                new DeskIcon("straja:seal_stamp", "Ședința", List.of("Faptele dosarului și decizia.")),
                items, 0, true);
    }

    // ------------------------------------------------------------ army / armata officers

    /** The station's army unit and its next or active operation. */
    static DeskPage armyStatus(ArmyUnit unit, ArmyOperation nextOp, String commanderName, long nowMs) {
        ArrayList<DeskButton> items = new ArrayList<>();
        // Without a unit there is nothing to show, so an info page is returned and nextOp is not
        // read.
        if (unit == null) {
            return DeskLayout.info("Armata stației", new DeskIcon("straja:baton", "Nicio unitate",
                    List.of("Încă nu s-a organizat o unitate", "militară la această stație.")), true);
        }
        // The member count comes from the list returned by ensureMembers, and readiness is printed
        // out of 100.
        items.add(button(new DeskIcon("straja:baton", unit.name,
                List.of("Comandant: " + bounded(commanderName, 24),
                        "Membri: " + unit.ensureMembers().size(),
                        "Pregătire: " + unit.readiness + "/100")), null));
        items.add(button(new DeskIcon("straja:order_book", "Operații",
                List.of("Reușite: " + unit.operationsCompleted,
                        "Ratate: " + unit.operationsFailed)), null));
        // Three cases: no operation, an ACTIVE one showing present participants against signups,
        // and any other status treated as scheduled with a countdown.
        if (nextOp == null) {
            items.add(button(new DeskIcon("minecraft:paper", "Nicio operație programată",
                    List.of("Următoarea se planifică singură —", "revino în scurt timp.")), null));
        } else if (nextOp.status == ArmyOperation.Status.ACTIVE) {
            items.add(button(new DeskIcon("straja:alarm_whistle",
                    "În desfășurare: " + nextOp.kind.label,
                    List.of("Prezenți: " + nextOp.ensureParticipants().size() + "/"
                                    + nextOp.ensureSignups().size(),
                            "Prezintă-te la comandant!")), null));
        } else {
            // Minutes to start use the same rule as the objection window: integer division by
            // 60000, then floored at 0, so a start that has already passed reads 0 min.
            long minutes = Math.max(0L, (nextOp.scheduledStart - nowMs) / 60000L);
            items.add(button(new DeskIcon("minecraft:clock",
                    "Programată: " + nextOp.kind.label,
                    List.of("Start în " + minutes + " min",
                            "Înscriși: " + nextOp.ensureSignups().size())), null));
        }
        return DeskLayout.grid("Armata — " + unit.name,
                new DeskIcon("straja:baton", "Statutul unității", List.of("Unitatea stației și operația curentă.")),
                items, 0, true);
    }

    /** The unit's past operations, as handed in by the caller. */
    static DeskPage armyHistory(List<ArmyOperation> ops, int page) {
        ArrayList<DeskButton> items = new ArrayList<>();
        if (ops != null) {
            for (ArmyOperation op : ops) {
                if (op == null) {
                    continue;
                }
                // Only COMPLETED counts as a success; every other status is drawn in red and
                // labelled failed.
                boolean won = op.status == ArmyOperation.Status.COMPLETED;
                ArrayList<String> lore = new ArrayList<>();
                if (op.resultNote != null && !op.resultNote.isBlank()) {
                    lore.addAll(DeskLayout.wrapLore(op.resultNote, DeskLayout.LORE_WRAP));
                }
                // Awarded blocks are listed only when positive, so a zero award adds no line.
                if (op.awardedBlocks > 0) {
                    lore.add("+" + op.awardedBlocks + " blocuri");
                }
                items.add(button(new DeskIcon(won ? "minecraft:lime_dye" : "minecraft:red_dye",
                        op.kind.label + " — " + (won ? "reușită" : "ratată"),
                        List.copyOf(lore)), null));
            }
        }
        // The placeholder covers a null, empty or all-null history.
        if (items.isEmpty()) {
            items.add(button(new DeskIcon("minecraft:paper", "Istoric gol",
                    List.of("Prima operație e în desfășurare", "sau în planificare.")), null));
        }
        return DeskLayout.grid("Armata — istoric",
                new DeskIcon("straja:order_book", "Ultimele operații", List.of("Registrul public al unității.")),
                items, page, true);
    }

    // ------------------------------------------------------------ trades / ghilda

    /** The trade enrolment page, plus any pending request. */
    static DeskPage trades(List<String> professions, String pendingRequestId, int page) {
        ArrayList<DeskButton> items = new ArrayList<>();
        if (professions != null) {
            for (String profession : professions) {
                // Null and blank professions are skipped.
                if (profession != null && !profession.isBlank()) {
                    // The label is lower-cased with Locale.ROOT so the result does not shift with
                    // the server's default locale, while the action id keeps the profession
                    // exactly as passed.
                    items.add(button(DeskActionStyle.icon(
                            "Meseria " + profession.toLowerCase(Locale.ROOT),
                            "trades-enroll:" + profession), "trades-enroll:" + profession));
                }
            }
        }
        // The pending request is added after the professions and shown without an action.
        if (pendingRequestId != null && !pendingRequestId.isBlank()) {
            items.add(button(new DeskIcon("minecraft:clock",
                    "Cerere în așteptare: " + pendingRequestId,
                    List.of("Comisarul o semnează la birou.")), null));
        }
        // The placeholder appears only when there are no usable professions and no pending
        // request.
        if (items.isEmpty()) {
            items.add(button(new DeskIcon("minecraft:paper", "Nicio meserie activă",
                    List.of("Generatorii de meserii sunt opriți.")), null));
        }
        return DeskLayout.grid("Meserii",
                new DeskIcon("minecraft:book", "Gilda meseriilor",
                        List.of("Alege o meserie — formularul se deschide.")),
                items, page, true);
    }

    // ------------------------------------------------------------ dispatch / apeluri

    /** The call board. Open calls can be accepted or declined. */
    static DeskPage dispatch(List<DispatchCall> calls, int page) {
        ArrayList<DeskButton> items = new ArrayList<>();
        if (calls != null) {
            for (DispatchCall call : calls) {
                if (call == null) {
                    continue;
                }
                // Only "OPEN" counts as open; any other status is shown as taken by
                // acceptedByName.
                boolean open = "OPEN".equals(call.status);
                ArrayList<String> lore = new ArrayList<>();
                lore.add("Severitate: " + call.severity);
                lore.add(open ? "Deschis (" + call.band + ")"
                        : "Preluat de " + call.acceptedByName);
                if (call.subjectName != null && !call.subjectName.isBlank()) {
                    lore.add("Subiect: " + call.subjectName);
                }
                if (call.placeLabel != null && !call.placeLabel.isBlank()) {
                    lore.add("Loc: " + call.placeLabel);
                }
                items.add(button(new DeskIcon("straja:alarm_whistle",
                        call.id + " — " + bounded(call.title, 26), List.copyOf(lore)), null));
                // An open call adds three entries (details, accept, decline) and any other call
                // adds one, so two open calls and one taken call fill seven slots.
                if (open) {
                    items.add(button(DeskActionStyle.icon("Preia " + call.id,
                            "dispatch-accept:" + call.id), "dispatch-accept:" + call.id));
                    items.add(button(DeskActionStyle.icon("Refuză " + call.id,
                            "dispatch-decline:" + call.id), "dispatch-decline:" + call.id));
                }
            }
        }
        if (items.isEmpty()) {
            items.add(button(new DeskIcon("minecraft:paper", "Tabloul e gol",
                    List.of("Liniște pe teren.")), null));
        }
        return DeskLayout.grid("Dispecerat",
                new DeskIcon("straja:alarm_whistle", "Apeluri",
                        List.of("Apelurile deschise așteaptă o echipă.")),
                items, page, true);
    }

    // ------------------------------------------------------------ missions / oferta

    /** An offer in-hand: detail first, claim after reading. */
    static DeskPage v2Offer(String missionId, String objective) {
        ArrayList<DeskButton> items = new ArrayList<>();
        // A null objective is replaced by an empty string before wrapping.
        items.add(button(new DeskIcon("straja:mission_carnet", "Ofertă " + missionId,
                DeskLayout.wrapLore(objective == null ? "" : objective, DeskLayout.LORE_WRAP)), null));
        // The claim action id appends the mission id after "v2-mission-claim:".
        items.add(button(DeskActionStyle.icon("Acceptă", "v2-mission-claim:" + missionId),
                "v2-mission-claim:" + missionId));
        return DeskLayout.grid("Ofertă profesională",
                new DeskIcon("straja:mission_carnet", "Comanda zilei",
                        List.of("Publicată pentru tine — o poți revendica acum.")),
                items, 0, true);
    }

    // ------------------------------------------------------------ the three oversight boards

    /** Active manhunts; senior viewers get a call-off button. */
    static DeskPage manhuntBoard(List<ManhuntRecord> hunts, boolean senior, long nowMs, int page) {
        ArrayList<DeskButton> items = new ArrayList<>();
        if (hunts != null) {
            for (ManhuntRecord h : hunts) {
                if (h == null) {
                    continue;
                }
                // Here the difference is floored at 0 before the division, which gives the same
                // result: 125000 ms until the warrant gives 2, and a time already passed gives 0.
                long left = Math.max(0L, h.coolAt - nowMs) / 60000L;
                ArrayList<String> lore = new ArrayList<>();
                // The count adds the plural ending for every count except exactly 1, including 0.
                lore.add(h.runners.size() + " fugitiv" + (h.runners.size() == 1 ? "" : "i")
                        + " — ~" + left + " min până la mandat");
                if (h.originLabel != null && !h.originLabel.isBlank()) {
                    lore.addAll(DeskLayout.wrapLore("Origine: " + h.originLabel, DeskLayout.LORE_WRAP));
                }
                StringBuilder names = new StringBuilder();
                // Null runners are skipped, and a comma goes only between names already written.
                for (ManhuntRecord.Runner r : h.runners) {
                    if (r == null) {
                        continue;
                    }
                    if (names.length() > 0) {
                        names.append(", ");
                    }
                    names.append(r.name);
                    // Appending stops once the text passes 30 characters, so at most one name
                    // crosses that mark.
                    if (names.length() > 30) {
                        break;
                    }
                }
                if (names.length() > 0) {
                    // The result is then cut to 34 characters with an ellipsis, which trims a long
                    // last name.
                    lore.add("Ținte: " + bounded(names.toString(), 34));
                }
                items.add(button(new DeskIcon("straja:alarm_whistle",
                        h.id + " — vânătoare activă", List.copyOf(lore)), null));
                // Senior viewers get a call-off entry right after each hunt's details.
                if (senior) {
                    items.add(button(DeskActionStyle.icon("Oprește vânătoarea " + h.id,
                            "manhunt-calloff:" + h.id), "manhunt-calloff:" + h.id));
                }
            }
        }
        if (items.isEmpty()) {
            items.add(button(new DeskIcon("minecraft:paper", "Nicio vânătoare",
                    List.of("Liniște — niciun dosar activ.")), null));
        }
        return DeskLayout.grid("Panou vânători",
                new DeskIcon("straja:alarm_whistle", "Vânători active",
                        List.of("Urmăririle în desfășurare.", "Un ofițer senior le poate opri.")),
                items, page, true);
    }

    /** Prisoner transfers; ordered ones can be joined, senior viewers can cancel. */
    static DeskPage transferBoard(List<TransferRecord> rides, String viewerUuid, boolean senior, long nowMs,
                                  int page) {
        ArrayList<DeskButton> items = new ArrayList<>();
        if (rides != null) {
            for (TransferRecord t : rides) {
                if (t == null) {
                    continue;
                }
                ArrayList<String> lore = new ArrayList<>();
                lore.add(t.prisonerName + " → " + t.destLabel);
                lore.add("Statut: " + t.status + " — escorte " + t.escorts.size());
                // Only transfers with status "ORDERED" show the escort deadline and the join
                // action.
                if ("ORDERED".equals(t.status)) {
                    // Minutes to the escort deadline: floored at 0, then divided by 60000, so
                    // 90000 ms gives 1.
                    long left = Math.max(0L, t.escortDeadlineAt - nowMs) / 60000L;
                    lore.add("Preluare în ~" + left + " min sau se întoarce.");
                }
                items.add(button(new DeskIcon("straja:cuffs", t.id + " — transfer",
                        List.copyOf(lore)), null));
                if ("ORDERED".equals(t.status)) {
                    items.add(button(DeskActionStyle.icon("Alătură-te escortei " + t.id,
                            "transfer-join:" + t.id), "transfer-join:" + t.id));
                    // The pickup action is added only when a viewer id is given and that viewer is
                    // already found among the escorts through t.escort.
                    if (viewerUuid != null && t.escort(viewerUuid) != null) {
                        items.add(button(DeskActionStyle.icon("Ia lanțul " + t.id,
                                "transfer-pickup:" + t.id), "transfer-pickup:" + t.id));
                    }
                }
                // Cancel is offered to senior viewers for every transfer, whatever its status.
                if (senior) {
                    items.add(button(DeskActionStyle.icon("Anulează transferul " + t.id,
                            "transfer-cancel:" + t.id), "transfer-cancel:" + t.id));
                }
            }
        }
        if (items.isEmpty()) {
            items.add(button(new DeskIcon("minecraft:paper", "Niciun transfer",
                    List.of("Liniște — nicio cursă în desfășurare.")), null));
        }
        return DeskLayout.grid("Panou transferuri",
                new DeskIcon("straja:cuffs", "Curse în desfășurare",
                        List.of("Deținuți mutați între unități.", "Escortele îi preiau de aici.")),
                items, page, true);
    }

    /** The public bounty board. */
    static DeskPage bountyBoard(List<BountyRecord> records, boolean senior, long nowMs, int page) {
        ArrayList<DeskButton> items = new ArrayList<>();
        if (records != null) {
            for (BountyRecord r : records) {
                if (r == null) {
                    continue;
                }
                // Hours left are cut down by integer division and raised to at least 1. For
                // example, 90 minutes gives 1h, 5h30 gives 5h, and an expiry already past still
                // reads 1h.
                long leftH = Math.max(1L, (r.expiresAt - nowMs) / 3600000L);
                ArrayList<String> lore = new ArrayList<>();
                lore.add(r.amount + " unități — expiră în " + leftH + "h");
                if (r.reason != null && !r.reason.isBlank()) {
                    lore.addAll(DeskLayout.wrapLore("Motiv: " + r.reason, DeskLayout.LORE_WRAP));
                }
                // The poster line comes last, after any wrapped reason.
                lore.add("Oferită de " + r.postedBy);
                items.add(button(new DeskIcon("straja:fine_notice",
                        r.id + " — " + bounded(r.targetName, 24), List.copyOf(lore)), null));
                // Senior viewers get a withdraw entry right after each bounty.
                if (senior) {
                    items.add(button(DeskActionStyle.icon("Retrage recompensa " + r.id,
                            "bounty-cancel:" + r.id), "bounty-cancel:" + r.id));
                }
            }
        }
        // The placeholder covers a null, empty or all-null record list.
        if (items.isEmpty()) {
            items.add(button(new DeskIcon("minecraft:paper", "Nicio recompensă",
                    List.of("Tabloul e gol — nimeni căutat", "pe recompensă acum.")), null));
        }
        return DeskLayout.grid("Panou recompense",
                new DeskIcon("straja:fine_notice", "Recompense active",
                        List.of("Capturile se plătesc la predare.", "Orice jucător poate captura.")),
                items, page, true);
    }

    // ------------------------------------------------------------ helpers

    private static DeskButton button(DeskIcon icon, String actionId) {
        // Every entry on these pages is built with 0 as the first DeskButton value, the given icon
        // and the action id, which may be null.
        return new DeskButton(0, icon, actionId);
    }

    /** Readable labels for parole check keys. */
    static String checkLabel(String key) {
        // A null key is turned into an empty string because switching on a null String throws;
        // empty and unknown keys both fall to the default label.
        return switch (key == null ? "" : key) {
            case "clean" -> "cazier curat";
            case "served" -> "timp ispășit";
            case "custody" -> "custodie";
            case "standing" -> "reputație";
            case "debts" -> "datorii";
            case "cooldown" -> "așteptare refuz";
            default -> "dosar liber";
        };
    }

    /**
     * Shortens display text for icon titles and lore lines; a null text becomes an empty string.
     */
    private static String bounded(String text, int max) {
        if (text == null) {
            return "";
        }
        // Text longer than max keeps max minus one characters plus an ellipsis, so the result is
        // exactly max long. For example, a 14-character name with max 10 becomes 9 characters plus
        // the ellipsis, and the Math.max guard keeps a max of 0 from giving a negative end index.
        return text.length() <= max ? text : text.substring(0, Math.max(0, max - 1)) + "…";
    }
}
