/*
 * Turns NPC roles and action ids into what players see and what happens when they click.
 * orderedSurfaceFor builds a role's action list from its content profile, keeping only what usable
 * allows, and talk shows that list as a desk menu or in chat. Desk buttons, chat links and the
 * /straja act command all come back through performAction. It checks whether a form action still
 * needs values, then dispatches through route and, for ids that carry a record id, routePrefixed
 * to the runtime's services. Each call fetches the StrajaRuntime singleton and wraps the
 * ServerPlayer in a new MinecraftPlayerGateway, so nothing but the constant tables lives between
 * calls.
 */
package com.evmevex.straja.adapter.in.npc;

import com.evmevex.straja.adapter.in.StrajaText;
import com.evmevex.straja.adapter.in.menu.DeskMenuService;
import com.evmevex.straja.adapter.out.minecraft.MinecraftPlayerGateway;
import com.evmevex.straja.application.port.in.DelegationUseCase;
import com.evmevex.straja.application.port.out.MissionRepository;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.application.service.ArmyService;
import com.evmevex.straja.application.service.EscapeService;
import com.evmevex.straja.application.service.PlayerService;
import com.evmevex.straja.bootstrap.StrajaRuntime;
import com.evmevex.straja.domain.model.ArmyOperation;
import com.evmevex.straja.domain.model.ArmyUnit;
import com.evmevex.straja.domain.model.BountyRecord;
import com.evmevex.straja.domain.model.CareerGrade;
import com.evmevex.straja.domain.model.DelegableAction;
import com.evmevex.straja.domain.model.DelegatedDecision;
import com.evmevex.straja.domain.model.DelegationMode;
import com.evmevex.straja.domain.model.DispatchCall;
import com.evmevex.straja.domain.model.GuardState;
import com.evmevex.straja.domain.model.JoinRequest;
import com.evmevex.straja.domain.model.LaborCampRecord;
import com.evmevex.straja.domain.model.Mission;
import com.evmevex.straja.domain.model.MissionStatus;
import com.evmevex.straja.domain.model.MissionStore;
import com.evmevex.straja.domain.model.NpcContentProfile;
import com.evmevex.straja.domain.model.PersonnelRecord;
import com.evmevex.straja.domain.model.PersonnelStatus;
import com.evmevex.straja.domain.model.Text;
import com.evmevex.straja.domain.model.TransferRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * The NPC layer's one router and surface source: what each role offers a player now, and what
 * every action id does. Every id goes to one operation of an existing service; a service's
 * refusal or IllegalStateException code reaches the player as a refusal line, an unknown id is
 * refused, and a form action run without values answers with its fields and the command that
 * submits them.
 */
public final class NpcRoles {

    /** How long chat links sent by the router stay clickable. */
    private static final long LINK_TTL_MS = 10L * 60_000L;
    /** How many delegated decisions the ledger shows. */
    private static final int LEDGER_LIMIT = 10;

    /** Form actions and their fields, by exact id. */
    private static final Map<String, String> FORMS = Map.of(
            "parole-file", "<motiv>",
            "parole-appeal", "<motiv>",
            "parole-advocate", "<avocat>",
            "trade-offer", "<cumpărător> <preț>",
            "iou-issue", "<creditor> <text>",
            "inspect-player", "<jucător>",
            "admin-authorize", "<jucător> <ZILIER|STAGIAR|AGENT|LOCOTENENT>",
            "transfer-order", "<deținut> <lagăr> [motiv]");

    /** Form actions and their fields, by id prefix. */
    private static final Map<String, String> FORM_PREFIXES = Map.of(
            "trades-enroll:", "<motiv>",
            "join-review:", "aprob | resping <motiv>");

    /**
     * Static-only holder; the private constructor keeps it from being instantiated.
     */
    private NpcRoles() {
    }

    // ------------------------------------------------------------------ surfaces

    /** The role's surface for this player now, or null when the role has no content. */
    public static NpcPlayerSurface.OrderedSurface orderedSurfaceFor(String roleId, ServerPlayer player,
                                                                    ServerLevel level) {
        // StrajaRuntime.get() can return null; then no profile is looked up and the method returns
        // null, exactly as for a role without content, so callers need only one null check.
        StrajaRuntime runtime = StrajaRuntime.get();
        NpcContentProfile profile = runtime == null ? null : runtime.content().forRole(roleId);
        if (profile == null || player == null) {
            return null;
        }
        // A fresh gateway per call, keyed by the player's server and UUID, is what every service
        // below receives.
        PlayerGateway gw = gateway(player);
        List<NpcPlayerSurface.ChatAction> actions = new ArrayList<>();
        // The list keeps the profile's order, dropping actions usable rejects; delegation entries
        // are appended after them and the FAQ entry always comes last.
        for (NpcContentProfile.Action action : profile.actions()) {
            if (usable(action.id(), runtime, gw)) {
                actions.add(new NpcPlayerSurface.ChatAction(action.label(), action.id()));
            }
        }
        // Only roles routed as SECRETARY get the delegation window; other roles never see ledger,
        // digest or policy entries.
        if (NpcPlayerSurface.routeFor(roleId) == NpcPlayerSurface.RoleRoute.SECRETARY) {
            addDelegationWindow(actions, runtime.delegation().surface(gw));
        }
        if (!profile.faq().isEmpty()) {
            // roleId is passed to forRole as given, but stripped and lower-cased for the FAQ root
            // id, so " Secretary " and "secretary" lead to the same FAQ root.
            actions.add(new NpcPlayerSurface.ChatAction("Întrebări frecvente",
                    NpcFaqSurface.rootActionId(roleId.strip().toLowerCase(Locale.ROOT))));
        }
        // The same action list backs both the role surface and the ordered surface, so desk and
        // chat show identical entries in identical order.
        return new NpcPlayerSurface.OrderedSurface(
                new NpcPlayerSurface.RoleSurface(profile.title(), profile.guidance(), actions), actions);
    }

    /** A player talks to an NPC: its desk opens, or its surface goes to chat. */
    public static void talk(String roleId, ServerPlayer player, ServerLevel level) {
        // A null surface means no runtime, no content or no player, and then the player gets no
        // message at all.
        NpcPlayerSurface.OrderedSurface ordered = orderedSurfaceFor(roleId, player, level);
        // Chat is the fallback only when DeskMenuService.tryOpen reports it could not open the
        // desk; the && ensures a successful desk open sends nothing to chat.
        if (ordered != null && !DeskMenuService.tryOpen(player, roleId, ordered)) {
            NpcPlayerSurface.sendToChat(gateway(player), ordered);
        }
    }

    /** A player's bribe to a patrol NPC; whether this NPC takes it is the same every time. */
    public static void bribe(StrajaNpcEntity npc, ServerPlayer player) {
        // Without a runtime the bribe is dropped silently, with no refusal line.
        StrajaRuntime runtime = StrajaRuntime.get();
        if (runtime != null) {
            String uuid = npc.getStringUUID();
            // Acceptance comes from EscapeService.corruptible applied to this NPC's UUID and the
            // policy percentage, not from a random roll per attempt, which is why the same NPC
            // answers the same way each time.
            runtime.escapes().bribeNpc(gateway(player), uuid, npc.getName().getString(),
                    EscapeService.corruptible(uuid, runtime.context().policies().npcBribeAcceptPercent));
        }
    }

    /** The FAQ context for this player, or null without a runtime. */
    public static NpcFaqSurface.Context faqContextFor(ServerPlayer player, ServerLevel level) {
        StrajaRuntime runtime = StrajaRuntime.get();
        // The context holds only the runtime's content, so it is identical for every player.
        return runtime == null ? null : new NpcFaqSurface.Context(runtime.content());
    }

    /**
     * The professions this player may apply to, sorted; null when the player may not apply (a
     * suspended or dismissed member, or a sworn guard).
     */
    public static List<String> tradesFor(StrajaRuntime runtime, PlayerGateway player) {
        // A player with no personnel record passes and gets the list; the check only refuses
        // records that exist.
        PersonnelRecord record = runtime.v2Personnel().find(player.uuid().toString());
        // Because && binds tighter than ||, this reads: suspended, or terminated, or (active with
        // a non-null grade that is not professional); an inactive record with another status still
        // gets the list.
        if (record != null && (record.membershipStatus == PersonnelStatus.SUSPENDED
                || record.membershipStatus == PersonnelStatus.TERMINATED
                || record.active() && record.careerGrade != null && !record.careerGrade.isProfessional())) {
            return null;
        }
        // Sorted in natural String order into a fresh list on each call; an empty list means
        // allowed but nothing to join.
        return runtime.professions().stream().sorted().toList();
    }

    /**
     * Publishes a work order (an AVAILABLE mission) for a professional and returns it; an offer
     * still open for the player is handed out again. Null, with a refusal, for anyone else.
     */
    public static Mission publishV2Offer(StrajaRuntime runtime, PlayerGateway player) {
        String uuid = player.uuid().toString();
        PersonnelRecord record = runtime.v2Personnel().find(uuid);
        // Only an active record with a professional grade may take work; a missing record, an
        // inactive one or a null grade all take the same refusal.
        if (record == null || !record.active() || record.careerGrade == null
                || !record.careerGrade.isProfessional()) {
            player.refuse("straja.mission.professionals_only", "straja.remedy.trades");
            return null;
        }
        MissionRepository missions = runtime.v2Missions();
        MissionStore store = missions.read();
        // Searching first means repeated clicks hand back the player's existing AVAILABLE mission
        // instead of piling up duplicates; a CLAIMED one does not count, so after claiming a new
        // offer can be made.
        for (Mission open : store.missions) {
            if (uuid.equals(open.assigneeUuid) && open.v2Status == MissionStatus.AVAILABLE) {
                return open;
            }
        }
        Mission mission = new Mission();
        // The id comes from the store that was just read, and the whole store is written back
        // after the add, so the new mission and its id are saved together.
        mission.id = store.nextMissionId();
        mission.objective = "Comandă pentru meseria " + Text.displayLower(record.role)
                + ": lucrează o tură în meserie și predă marfa la Recepție.";
        mission.v2Status = MissionStatus.AVAILABLE;
        mission.assigneeUuid = uuid;
        store.missions.add(mission);
        missions.write(store);
        return mission;
    }

    // ------------------------------------------------------------------ the router

    /** Runs an action id without values (desk buttons, confirmations, chat links). */
    public static void performAction(String actionId, ServerPlayer player, ServerLevel level) {
        // Passing null makes the input empty, so a form action clicked from a desk or link answers
        // with its fields rather than running.
        performAction(actionId, null, player, level);
    }

    /** Runs an action id with the values of its form ({@code /straja act <actionId> <values>}). */
    public static void performAction(String actionId, String values, ServerPlayer player, ServerLevel level) {
        // With no player there is nobody to answer, so the call does nothing.
        if (player == null) {
            return;
        }
        StrajaRuntime runtime = StrajaRuntime.get();
        if (runtime == null) {
            // Without a runtime the refusal goes straight through the ServerPlayer, since no
            // gateway is built yet.
            player.sendSystemMessage(StrajaText.refusal("straja.npc.unavailable", "straja.remedy.retry"));
            return;
        }
        PlayerGateway gw = gateway(player);
        // Both id and values are stripped and null becomes empty, so route and formFields never
        // see null or surrounding spaces.
        String id = actionId == null ? "" : actionId.strip();
        String input = values == null ? "" : values.strip();
        try {
            String fields = formFields(id);
            // Example: "trade-offer" with no values tells the player "<cumpărător> <preț>" and the
            // command "/straja act trade-offer <cumpărător> <preț>"; with values, or for any
            // non-form id, the id goes to route.
            if (fields != null && input.isEmpty()) {
                gw.tellKey("straja.form.fields", fields, "/straja act " + id + " " + fields);
            } else if (!route(runtime, gw, id, input)) {
                gw.refuse("straja.npc.unknown_action", "straja.remedy.retry", id);
            }
        } catch (IllegalStateException | IllegalArgumentException refused) {
            // Both exception kinds from any service or from parsing here become one refusal
            // carrying the message; String.valueOf turns a null message into the text "null"
            // instead of failing.
            gw.refuse("straja.npc.action_refused", "straja.remedy.retry", String.valueOf(refused.getMessage()));
        }
    }

    /**
     * Exact ids win over prefixes. A prefix matches only when something follows it, so
     * "join-review:R7" yields "aprob | resping <motiv>" while a bare "trades-enroll:" is no form
     * and later fails as unknown.
     */
    private static String formFields(String id) {
        String fields = FORMS.get(id);
        if (fields != null) {
            return fields;
        }
        // Map.of gives no iteration order; the two prefixes cannot both match one id, so the order
        // never changes the result.
        for (Map.Entry<String, String> prefix : FORM_PREFIXES.entrySet()) {
            if (id.startsWith(prefix.getKey()) && id.length() > prefix.getKey().length()) {
                return prefix.getValue();
            }
        }
        return null;
    }

    /** One operation per id; false for an id no route knows. */
    private static boolean route(StrajaRuntime runtime, PlayerGateway gw, String id, String input) {
        // Every exact id returns true once its operation runs, even when the service itself
        // refuses; only the default branch can report an unknown id, through routePrefixed's
        // answer.
        PlayerService players = runtime.playerQueries();
        ArmyService army = runtime.army();
        String uuid = gw.uuid().toString();
        switch (id) {
            case "duty-start" -> players.startDuty(gw);
            case "duty-stop" -> players.stopDuty(gw);
            case "parole-status" -> runtime.parole().status(gw);
            case "parole-docket" -> runtime.parole().docket(gw);
            // Filing and appealing share one parole operation and differ only in the kind string;
            // the form check guarantees input is not empty here.
            case "parole-file" -> runtime.parole().file(gw, "PAROLE", input);
            case "parole-appeal" -> runtime.parole().file(gw, "APPEAL", input);
            case "parole-advocate" -> runtime.parole().advocate(gw, input);
            case "parole-settle" -> runtime.parole().settle(gw);
            case "parole-checkin" -> runtime.parole().checkIn(gw);
            case "trades-list" -> tradesChat(runtime, gw);
            case "v2-professional-work" -> {
                // publishV2Offer already refuses non-professionals, so a null offer needs no
                // second message here.
                Mission offer = publishV2Offer(runtime, gw);
                if (offer != null) {
                    // The accept link carries "v2-mission-claim:<mission id>", which routePrefixed
                    // sends to claimMission; it stays clickable for LINK_TTL_MS, 10 × 60,000 =
                    // 600,000 ms.
                    gw.tellAction("straja.mission.offer", List.of(new PlayerGateway.ActionLink(
                            "Acceptă", "v2-mission-claim:" + offer.id, LINK_TTL_MS)), offer.objective);
                }
            }
            case "dispatch-board" -> dispatchChat(runtime, gw);
            case "manhunt-board" -> runtime.manhunts().board(gw);
            case "transfer-board" -> runtime.transfers().listFor(gw);
            case "bounty-board" -> bountyChat(runtime, gw);
            case "delegation-ledger" -> ledgerChat(runtime, gw);
            case "army-status" -> armyStatusChat(runtime, gw);
            case "army-history" -> armyHistoryChat(runtime, gw);
            // enlist, signup and report return the record whose name or kind label fills the
            // message; if the army service throws IllegalStateException, performAction turns it
            // into a refusal.
            case "army-enlist" -> gw.tellKey("straja.army.enlisted", army.enlist(uuid).name);
            case "army-signup" -> gw.tellKey("straja.army.signed_up", army.signup(uuid).kind.label);
            case "army-report" -> gw.tellKey("straja.army.reported", army.report(uuid).kind.label);
            // The confirmation id runs the same leave, so a confirm link behaves like the plain
            // action.
            case "army-leave", "army-leave-confirm" -> {
                if (army.leave(uuid)) {
                    gw.tellKey("straja.army.left");
                } else {
                    gw.refuse("straja.army.not_member", "straja.remedy.army");
                }
            }
            case "bribe-offer" -> runtime.escapes().bribe(gw);
            case "bribe-accept" -> runtime.escapes().bribeAnswer(gw, true);
            case "bribe-decline" -> runtime.escapes().bribeAnswer(gw, false);
            case "cell-search" -> runtime.escapes().inspect(gw);
            case "job-status" -> runtime.jobs().jobStatus(gw);
            case "trade-accept" -> runtime.jobs().tradeAnswer(gw, true);
            case "trade-decline" -> runtime.jobs().tradeAnswer(gw, false);
            case "trade-offer" -> {
                // Splitting into at most two parts: "Ion 50" gives buyer "Ion" and price 50; "Ion"
                // or "Ion abc" give a null price and the form refusal; "Ion 50 extra" leaves "50
                // extra", which does not parse and is refused too.
                String[] parts = input.split("\\s+", 2);
                Integer price = parts.length < 2 ? null : number(parts[1]);
                if (price == null) {
                    gw.refuse("straja.form.bad_value", "straja.remedy.fix_retry", FORMS.get(id));
                } else {
                    runtime.jobs().tradeOffer(gw, parts[0], price);
                }
            }
            case "iou-issue" -> {
                // The creditor is the first word and the note is everything after it: "Ion datorez
                // trei pâini" gives creditor "Ion" and text "datorez trei pâini"; a single word is
                // refused.
                String[] parts = input.split("\\s+", 2);
                if (parts.length < 2) {
                    gw.refuse("straja.form.bad_value", "straja.remedy.fix_retry", FORMS.get(id));
                } else {
                    runtime.jobs().iou(gw, parts[0], parts[1]);
                }
            }
            // "surrender:self" is matched here as a whole id, so it never reaches the prefix
            // routing.
            case "surrender", "surrender:self" -> runtime.surrender().surrender(gw);
            case "inspect-player" -> {
                // The whole stripped input is the name, compared case-insensitively by online();
                // an offline or misspelled player gets a refusal echoing the input.
                PlayerGateway target = online(runtime, input);
                if (target == null) {
                    gw.refuse("straja.npc.player_offline", "straja.remedy.fix_retry", input);
                } else {
                    runtime.frisk().request(gw, target);
                }
            }
            case "transfer-order" -> orderTransfer(runtime, gw, input);
            case "admin-authorize" -> authorize(runtime, gw, input);
            default -> {
                // Any id not listed above falls through, and route returns whatever routePrefixed
                // decides.
                return routePrefixed(runtime, gw, id, input);
            }
        }
        return true;
    }

    /** The ids that carry a record id after their prefix. */
    private static boolean routePrefixed(StrajaRuntime runtime, PlayerGateway gw, String id, String input) {
        // The id splits at its first colon with the colon kept in the prefix: "parole-open:P7"
        // gives "parole-open:" and "P7", and "delegation-order:A:B" gives "delegation-order:" and
        // "A:B". Without a colon the prefix is the whole id and rest is empty.
        int colon = id.indexOf(':');
        String prefix = colon < 0 ? id : id.substring(0, colon + 1);
        String rest = colon < 0 ? "" : id.substring(colon + 1);
        // A prefix followed by nothing or only spaces has no record to act on, so it counts as
        // unknown rather than reaching a service with an empty id.
        if (colon >= 0 && rest.isBlank()) {
            return false;
        }
        switch (prefix) {
            // The review prefix ignores its record id and shows the whole docket.
            case "parole-review:" -> runtime.parole().docket(gw);
            case "parole-open:" -> runtime.parole().open(gw, rest);
            case "parole-decide-paroled:" -> runtime.parole().decide(gw, rest, "PAROLED");
            case "parole-decide-conditional:" -> runtime.parole().decide(gw, rest, "CONDITIONAL");
            case "parole-decide-denied:" -> runtime.parole().decide(gw, rest, "DENIED");
            case "parole-object:" -> runtime.parole().object(gw, rest);
            // Only an exact "accept" accepts; any other non-blank rest, including "Accept",
            // declines.
            case "parole-advocate-answer:" -> runtime.parole().advocateAnswer(gw, "accept".equals(rest));
            case "frisk-accept:" -> runtime.frisk().accept(gw, rest);
            case "frisk-decline:" -> runtime.frisk().decline(gw, rest);
            case "trades-enroll:" -> {
                // Here the id's rest is the profession and the form input is the reason, which
                // formFields made mandatory for this prefix.
                JoinRequest request = runtime.v2JoinRequests().submit(gw.uuid().toString(), rest, input);
                gw.tellKey("straja.trades.submitted", request.requestId, Text.displayLower(request.profession));
            }
            case "dispatch-accept:" -> runtime.dispatch().accept(gw, rest);
            case "dispatch-decline:" -> runtime.dispatch().decline(gw, rest);
            case "v2-mission-claim:" -> claimMission(runtime, gw, rest);
            // Called-off manhunts always carry this fixed desk reason.
            case "manhunt-calloff:" -> runtime.manhunts().callOff(gw, rest, "Oprită de la birou");
            case "transfer-join:" -> runtime.transfers().join(gw, rest);
            case "transfer-pickup:" -> runtime.transfers().pickup(gw, rest);
            case "transfer-cancel:" -> runtime.transfers().cancel(gw, rest);
            case "bounty-cancel:" -> runtime.bounties().cancel(gw, rest);
            case "join-read:" -> readJoinRequest(runtime, gw, rest);
            case "join-review:" -> reviewJoinRequest(runtime, gw, rest, input);
            case "delegation-mode:" -> runtime.delegation().cycleMode(gw, rest);
            case "delegation-timeout:" -> runtime.delegation().cycleTimeout(gw, rest);
            case "delegation-order:" -> {
                // The rest must be "<action>:<filter>" with a non-empty action name; no inner
                // colon or a leading one returns false and the player sees the unknown-action
                // refusal.
                int split = rest.indexOf(':');
                if (split <= 0) {
                    return false;
                }
                runtime.delegation().issueOrder(gw, rest.substring(0, split), rest.substring(split + 1));
            }
            case "delegation-revoke:" -> runtime.delegation().revokeOrder(gw, rest);
            case "faq:" -> faqChat(runtime, gw, rest);
            default -> {
                // army-plan ids carry no colon, so they arrive here with the whole id as prefix;
                // whatever follows "army-plan-" is resolved by ArmyOperation.Kind.byName, and a
                // null result makes the id unknown.
                ArmyOperation.Kind kind = id.startsWith("army-plan-")
                        ? ArmyOperation.Kind.byName(id.substring("army-plan-".length())) : null;
                if (kind == null) {
                    return false;
                }
                planOperation(runtime, gw, kind);
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ operations

    private static void claimMission(StrajaRuntime runtime, PlayerGateway gw, String missionId) {
        MissionRepository missions = runtime.v2Missions();
        MissionStore store = missions.read();
        // A missing mission and one assigned to someone else get the same "gone" refusal, so no
        // one can claim another player's work order.
        Mission mission = store.find(missionId);
        if (mission == null || !gw.uuid().toString().equals(mission.assigneeUuid)) {
            gw.refuse("straja.mission.gone", "straja.remedy.retry");
            return;
        }
        // Only AVAILABLE moves to CLAIMED, so a second click on an old link is refused instead of
        // claiming twice.
        if (mission.v2Status != MissionStatus.AVAILABLE) {
            gw.refuse("straja.mission.not_available", "straja.remedy.retry");
            return;
        }
        mission.v2Status = MissionStatus.CLAIMED;
        // The whole store read above is written back, carrying the changed status of this one
        // mission.
        missions.write(store);
        gw.tellKey("straja.mission.claimed", mission.id);
    }

    private static void planOperation(StrajaRuntime runtime, PlayerGateway gw, ArmyOperation.Kind kind) {
        // Planning needs membership in a unit; the officer check seen in usable is not repeated
        // here, so any rule beyond membership rests with ArmyService.schedule.
        ArmyUnit unit = runtime.army().unitFor(gw.uuid().toString());
        if (unit == null) {
            gw.refuse("straja.army.not_member", "straja.remedy.army");
            return;
        }
        ArmyOperation op = runtime.army().schedule(gw.uuid().toString(), unit.unitId, kind,
                ArmyService.MUSTER_DELAY_MS, ArmyService.ACTIVE_WINDOW_MS);
        // The delay is shown in whole minutes by integer division, so 90,000 ms would show as 1.
        gw.tellKey("straja.army.planned", op.kind.label, ArmyService.MUSTER_DELAY_MS / 60_000L);
    }

    private static void readJoinRequest(StrajaRuntime runtime, PlayerGateway gw, String requestId) {
        JoinRequest request = runtime.v2JoinRequests().find(requestId);
        if (request == null) {
            gw.refuse("straja.join.gone", "straja.remedy.retry");
            return;
        }
        // § codes are Minecraft colour codes: §6 for the heading line, §7 for the detail lines.
        gw.tell("§6Cererea " + request.requestId + " — " + runtime.playerQueries().displayName(request.subjectUuid));
        gw.tell("§7Meserie: " + Text.displayLower(request.profession) + " · Stare: " + request.status);
        // The reason line is skipped when blank, so a request without one prints two lines.
        if (!request.reason.isBlank()) {
            gw.tell("§7Motiv: " + request.reason);
        }
    }

    /** "aprob" approves, "resping <motiv>" rejects, at the version the reviewer sees now. */
    private static void reviewJoinRequest(StrajaRuntime runtime, PlayerGateway gw, String requestId, String input) {
        // The version read here is handed to approve or reject along with the verdict, tying the
        // decision to the request as this reviewer just loaded it.
        JoinRequest request = runtime.v2JoinRequests().find(requestId);
        if (request == null) {
            gw.refuse("straja.join.gone", "straja.remedy.retry");
            return;
        }
        // Only the first word decides, lower-cased: "Resping lipsă acte" rejects with reason
        // "lipsă acte", "aprob" ignores anything after it, and any other first word repeats the
        // form hint.
        String[] parts = input.split("\\s+", 2);
        String verdict = parts[0].toLowerCase(Locale.ROOT);
        String actor = gw.uuid().toString();
        if (verdict.equals("aprob")) {
            runtime.v2JoinRequests().approve(actor, requestId, request.version);
            gw.tellKey("straja.join.approved", requestId);
        } else if (verdict.equals("resping")) {
            runtime.v2JoinRequests().reject(actor, requestId, request.version, parts.length > 1 ? parts[1] : "");
            gw.tellKey("straja.join.rejected", requestId);
        } else {
            gw.refuse("straja.form.bad_value", "straja.remedy.fix_retry", FORM_PREFIXES.get("join-review:"));
            return;
        }
        // The outcome is delivered right away only to an applicant who is online; otherwise
        // nothing more happens here.
        PlayerGateway applicant = runtime.context().server().findPlayer(request.subjectUuid);
        if (applicant != null) {
            runtime.v2JoinRequests().deliverOutcome(applicant);
        }
    }

    /** The commissioner authorizes an online player at a grade. */
    private static void authorize(StrajaRuntime runtime, PlayerGateway gw, String input) {
        // The commissioner check comes before parsing, so others are refused without their input
        // being looked at.
        if (!runtime.playerQueries().isCommissioner(gw)) {
            gw.refuse("straja.npc.commissioner_only", "straja.remedy.ask_comisar");
            return;
        }
        // Split without a limit: the first token is the player and the second the grade, and any
        // further tokens are dropped.
        String[] parts = input.split("\\s+");
        PlayerGateway target = online(runtime, parts[0]);
        // grade() accepts any CareerGrade name ignoring case, not only the four listed in the form
        // hint.
        CareerGrade grade = parts.length < 2 ? null : grade(parts[1]);
        if (target == null || grade == null) {
            gw.refuse("straja.form.bad_value", "straja.remedy.fix_retry", FORMS.get("admin-authorize"));
            return;
        }
        PersonnelRecord record = runtime.v2Personnel().authorize(target.uuid().toString(), target.name(),
                grade, null, null, "", gw.uuid().toString());
        gw.tellKey("straja.personnel.authorized", record.playerName, grade.name());
    }

    /** An on-duty guard orders an online prisoner's transfer to a labour camp. */
    private static void orderTransfer(StrajaRuntime runtime, PlayerGateway gw, String input) {
        // Only an on-duty guard may order a transfer; the same test decides whether the action is
        // shown at all.
        if (!runtime.playerQueries().isOnDutyGuard(gw)) {
            gw.refuse("straja.npc.duty_only", "straja.remedy.duty");
            return;
        }
        // At most three parts: prisoner, camp key and reason, so "Ion lagar1 evadare repetată"
        // gives reason "evadare repetată"; the camp key must match a key of the camps map exactly.
        String[] parts = input.split("\\s+", 3);
        PlayerGateway prisoner = online(runtime, parts[0]);
        LaborCampRecord camp = parts.length < 2 ? null
                : runtime.context().laborCamps().read().camps().get(parts[1]);
        if (prisoner == null || camp == null) {
            gw.refuse("straja.form.bad_value", "straja.remedy.fix_retry", FORMS.get("transfer-order"));
            return;
        }
        TransferRecord ride = runtime.transfers().order(gw, prisoner, camp, "", "Ordin de la temnicer",
                parts.length > 2 ? parts[2] : "");
        // A null ride means the transfer service declined the order, reported with the prisoner's
        // name.
        if (ride == null) {
            gw.refuse("straja.transfer.not_ordered", "straja.remedy.fix_retry", prisoner.name());
        } else {
            gw.tellKey("straja.transfer.ordered", ride.id, prisoner.name(), camp.name);
        }
    }

    // ------------------------------------------------------------------ chat views of the pages

    private static void tradesChat(StrajaRuntime runtime, PlayerGateway gw) {
        // Three outcomes: null means not allowed, empty means allowed but no professions exist,
        // otherwise one link per profession.
        List<String> professions = tradesFor(runtime, gw);
        if (professions == null) {
            gw.refuse("straja.trades.not_allowed", "straja.remedy.ask_comisar");
            return;
        }
        if (professions.isEmpty()) {
            gw.tellKey("straja.trades.none");
            return;
        }
        List<PlayerGateway.ActionLink> links = new ArrayList<>();
        for (String profession : professions) {
            // Each link leads to the trades-enroll prefix, a form, so clicking it answers with the
            // <motiv> field until a reason is sent.
            links.add(new PlayerGateway.ActionLink(Text.displayLower(profession),
                    "trades-enroll:" + profession, LINK_TTL_MS));
        }
        gw.tellAction("straja.trades.list", links);
    }

    private static void dispatchChat(StrajaRuntime runtime, PlayerGateway gw) {
        // A non-null rank prefix marks staff, the same test usable applies to this action.
        if (runtime.playerQueries().rankPrefixFor(gw) == null) {
            gw.refuse("straja.npc.staff_only", "straja.remedy.ask_comisar");
            return;
        }
        List<DispatchCall> calls = runtime.dispatch().board();
        // After the empty message the loop runs zero times, so no return is needed.
        if (calls.isEmpty()) {
            gw.tellKey("straja.dispatch.board_empty");
        }
        for (DispatchCall call : calls) {
            // Only OPEN calls get take and refuse links; every other status is printed as already
            // taken, with the accepting player's name.
            if ("OPEN".equals(call.status)) {
                gw.tellAction("straja.dispatch.board_line", List.of(
                        new PlayerGateway.ActionLink("Preia", "dispatch-accept:" + call.id, LINK_TTL_MS),
                        new PlayerGateway.ActionLink("Refuză", "dispatch-decline:" + call.id, LINK_TTL_MS)),
                        call.id, call.title, call.severity);
            } else {
                gw.tell("§7" + call.id + " — " + call.title + " (preluat de " + call.acceptedByName + ")");
            }
        }
    }

    private static void bountyChat(StrajaRuntime runtime, PlayerGateway gw) {
        // The board is shown to whoever reaches this action, with no rank check in this method.
        List<BountyRecord> bounties = runtime.bounties().activeBounties();
        if (bounties.isEmpty()) {
            gw.tellKey("straja.bounty.board_empty");
        }
        for (BountyRecord bounty : bounties) {
            gw.tell("§e" + bounty.id + " — " + bounty.targetName + ": " + bounty.amount + " unități"
                    + (bounty.reason.isBlank() ? "" : " (" + bounty.reason + ")"));
        }
    }

    private static void ledgerChat(StrajaRuntime runtime, PlayerGateway gw) {
        // At most LEDGER_LIMIT (10) decisions are asked for.
        List<DelegatedDecision> decisions = runtime.delegation().recentDecisions(gw, LEDGER_LIMIT);
        // The empty-ledger notice goes only to the commissioner; anyone else with an empty ledger
        // gets no line at all.
        if (decisions.isEmpty() && runtime.playerQueries().isCommissioner(gw)) {
            gw.tellKey("straja.delegation.ledger_empty");
        }
        for (DelegatedDecision d : decisions) {
            // DelegableAction.valueOf throws IllegalArgumentException for a stored name with no
            // matching constant, which performAction reports as a refusal.
            gw.tellKey("straja.delegation.ledger_line", DelegableAction.valueOf(d.action).displayName(),
                    d.requestId, d.outcome, d.authorityName);
        }
    }

    private static void armyStatusChat(StrajaRuntime runtime, PlayerGateway gw) {
        ArmyUnit unit = runtime.army().unitFor(gw.uuid().toString());
        if (unit == null) {
            gw.refuse("straja.army.not_member", "straja.remedy.army");
            return;
        }
        ArmyOperation next = runtime.army().nextOpFor(unit.unitId);
        // Readiness is shown out of 100 next to the member count.
        gw.tell("§6" + unit.name + " — membri: " + unit.ensureMembers().size()
                + ", pregătire: " + unit.readiness + "/100");
        gw.tell("§7Operații reușite: " + unit.operationsCompleted + ", ratate: " + unit.operationsFailed);
        gw.tell("§7" + (next == null ? "Nicio operație programată."
                : "Următoarea operație: " + next.kind.label + " (" + next.status + ")"));
    }

    private static void armyHistoryChat(StrajaRuntime runtime, PlayerGateway gw) {
        ArmyUnit unit = runtime.army().unitFor(gw.uuid().toString());
        if (unit == null) {
            gw.refuse("straja.army.not_member", "straja.remedy.army");
            return;
        }
        // Capped at ArmyService.HISTORY_LIMIT entries.
        List<ArmyOperation> history = runtime.army().historyFor(unit.unitId, ArmyService.HISTORY_LIMIT);
        if (history.isEmpty()) {
            gw.tellKey("straja.army.history_empty");
        }
        for (ArmyOperation op : history) {
            // Any status other than COMPLETED is shown as failed.
            gw.tell("§7" + op.kind.label + " — "
                    + (op.status == ArmyOperation.Status.COMPLETED ? "reușită" : "ratată"));
        }
    }

    /** The FAQ in chat: topics and questions as links, answers as text. */
    private static void faqChat(StrajaRuntime runtime, PlayerGateway gw, String text) {
        NpcFaqSurface.Context context = new NpcFaqSurface.Context(runtime.content());
        // An id part that does not parse, or a branch the content no longer offers, gets one
        // refusal pointing back to the FAQ.
        NpcFaqSurface.Target target = NpcFaqSurface.parseTarget(text).orElse(null);
        if (target == null || !NpcFaqSurface.targetAvailable(target, context)) {
            gw.refuse("straja.npc.faq_branch_gone", "straja.remedy.faq");
            return;
        }
        // An answer target prints a single line; root and topic targets become a surface of
        // further links sent to chat.
        if (target.kind().equals("answer")) {
            gw.tell("§6" + NpcFaqSurface.answer(target.origin(), target.topic(), target.question(), context));
            return;
        }
        NpcPlayerSurface.RoleSurface surface = target.kind().equals("root")
                ? NpcFaqSurface.root(target.origin(), context)
                : NpcFaqSurface.menu(target.origin(), context, target.topic());
        NpcPlayerSurface.sendToChat(gw, new NpcPlayerSurface.OrderedSurface(surface, surface.actions()));
    }

    // ------------------------------------------------------------------ helpers

    /** Whether the player can use this surface action now. */
    private static boolean usable(String id, StrajaRuntime runtime, PlayerGateway gw) {
        // Only visibility depends on this gate; route runs an id without consulting it, so a stale
        // link still reaches the service.
        PlayerService players = runtime.playerQueries();
        String uuid = gw.uuid().toString();
        // Any id not listed here, and not an army-plan id, is always shown.
        return switch (id) {
            case "duty-start" -> {
                GuardState state = players.state(gw);
                // Starting duty needs a rank above zero and not already being on duty.
                yield state.rank > 0 && !state.duty;
            }
            case "duty-stop" -> players.state(gw).duty;
            case "dispatch-board" -> players.rankPrefixFor(gw) != null;
            case "manhunt-board", "transfer-board", "cell-search", "transfer-order" -> players.isOnDutyGuard(gw);
            case "parole-docket" -> runtime.parole().officerCapable(gw);
            case "admin-authorize" -> players.isCommissioner(gw);
            case "trades-list" -> tradesFor(runtime, gw) != null;
            case "v2-professional-work" -> {
                PersonnelRecord record = runtime.v2Personnel().find(uuid);
                yield record != null && record.active() && record.careerGrade != null
                        && record.careerGrade.isProfessional();
            }
            // These four actions show only to players the parole service reports as prisoners.
            case "job-status", "trade-offer", "iou-issue", "bribe-offer" -> runtime.parole().surface(uuid).prisoner();
            case "surrender" -> runtime.surrender().canSurrender(gw);
            case "army-enlist" -> {
                PersonnelRecord record = runtime.v2Personnel().find(uuid);
                // Enlisting needs no current unit and an active personnel record.
                yield runtime.army().unitFor(uuid) == null && record != null && record.active();
            }
            case "army-signup", "army-report", "army-leave" -> runtime.army().unitFor(uuid) != null;
            default -> {
                // Planning an operation needs a unit, an active record and an officer grade, all
                // three.
                if (id.startsWith("army-plan-")) {
                    PersonnelRecord record = runtime.v2Personnel().find(uuid);
                    yield runtime.army().unitFor(uuid) != null && record != null && record.active()
                            && record.careerGrade != null && record.careerGrade.isOfficer();
                }
                yield true;
            }
        };
    }

    /**
     * The delegation window for those allowed: the ledger of delegated decisions, the join
     * requests and parole hearings waiting in the digest, each policy's mode and timeout, and the
     * standing orders.
     */
    private static void addDelegationWindow(List<NpcPlayerSurface.ChatAction> actions,
                                            DelegationUseCase.SurfaceView view) {
        // The ledger entry appears only when at least one policy is listed.
        if (!view.policies().isEmpty()) {
            actions.add(new NpcPlayerSurface.ChatAction("Registrul delegărilor", "delegation-ledger"));
        }
        for (DelegationUseCase.DigestEntry entry : view.digest()) {
            // A join petition yields two entries, read and decide, a parole hearing one, and any
            // other digest action none.
            switch (entry.action()) {
                case JOIN_PETITION -> {
                    actions.add(new NpcPlayerSurface.ChatAction("Citește cererea lui " + entry.subjectName(),
                            "join-read:" + entry.requestId()));
                    actions.add(new NpcPlayerSurface.ChatAction("Decide cererea lui " + entry.subjectName(),
                            entry.reviewActionId()));
                }
                case PAROLE_HEARING -> actions.add(new NpcPlayerSurface.ChatAction(
                        "Dosar " + entry.requestId() + " — " + entry.subjectName(), entry.reviewActionId()));
                default -> {
                }
            }
        }
        for (DelegationUseCase.PolicyView policy : view.policies()) {
            String name = policy.action().name();
            String label = policy.action().displayName();
            actions.add(new NpcPlayerSurface.ChatAction(label + ": mod " + modeLabel(policy.mode()),
                    "delegation-mode:" + name));
            // The timeout entry appears only for actions that define a timeout outcome; the window
            // is shown in whole hours, so 5,400,000 ms shows "1h", and zero or less shows
            // "implicită".
            if (policy.action().timeoutOutcome() != null) {
                actions.add(new NpcPlayerSurface.ChatAction(label + ": fereastră "
                        + (policy.timeoutMillis() > 0 ? policy.timeoutMillis() / 3_600_000L + "h" : "implicită"),
                        "delegation-timeout:" + name));
            }
            // Order options and revoke links belong only to policies in STANDING_ORDER mode.
            if (policy.mode() != DelegationMode.STANDING_ORDER) {
                continue;
            }
            // Options are matched to a policy by action name; the id
            // "delegation-order:<name>:<filter>" is split at the first colon after the prefix, so
            // a filter may hold colons but the name may not.
            for (DelegationUseCase.OrderOption option : view.orderOptions()) {
                if (option.action().equals(name)) {
                    actions.add(new NpcPlayerSurface.ChatAction("Ordin: " + option.label(),
                            "delegation-order:" + name + ":" + option.filter()));
                }
            }
            // Inactive orders get no revoke entry.
            for (DelegationUseCase.OrderView order : policy.orders()) {
                if (order.active()) {
                    actions.add(new NpcPlayerSurface.ChatAction("Revocă " + order.orderId(),
                            "delegation-revoke:" + order.orderId()));
                }
            }
        }
    }

    private static String modeLabel(DelegationMode mode) {
        // A switch expression over an enum with no default must cover every constant, so adding a
        // DelegationMode constant fails compilation until it gets a label here.
        return switch (mode) {
            case MANUAL -> "manual";
            case DIGEST -> "rezumat";
            case STANDING_ORDER -> "ordine permanente";
            case TIMEOUT -> "fereastră";
        };
    }

    private static CareerGrade grade(String name) {
        // Linear search over every constant, ignoring case; no match gives null, which callers
        // turn into the form refusal.
        for (CareerGrade grade : CareerGrade.values()) {
            if (grade.name().equalsIgnoreCase(name)) {
                return grade;
            }
        }
        return null;
    }

    private static Integer number(String text) {
        try {
            // Leading and trailing spaces are stripped first; "-5" gives -5, while text or a value
            // beyond int range throws NumberFormatException and becomes null.
            return Integer.parseInt(text.strip());
        } catch (NumberFormatException notANumber) {
            return null;
        }
    }

    /** The online player with this name (case-insensitive), or null. */
    private static PlayerGateway online(StrajaRuntime runtime, String name) {
        // The first case-insensitive match among online players wins; an offline player is never
        // found.
        for (PlayerGateway player : runtime.context().server().onlinePlayers()) {
            if (player.name().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    private static PlayerGateway gateway(ServerPlayer player) {
        // The gateway holds only the server and the UUID, not the ServerPlayer object.
        return new MinecraftPlayerGateway(player.getServer(), player.getUUID());
    }
}
