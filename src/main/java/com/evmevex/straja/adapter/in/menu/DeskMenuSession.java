/*
 * Runs one player's server-side desk menu: it opens a container, keeps a DeskNavigation stack of
 * page sources, builds a DeskPage from the current source, and sends slot clicks to navigation,
 * confirmation, a surface bridge or NpcRoles actions. A session must be opened with one of the
 * open methods before clicks do anything; that sets the page and creates the menu. After that,
 * each handled click ends in render, which rebuilds the page, raises seq and pushes a Page payload
 * tagged with sessionId and seq. Every render is gated by isAlive, and onRemoved ends the session
 * for good. A failure while building a page yields an error info page instead of an exception.
 */
package com.evmevex.straja.adapter.in.menu;

import com.evmevex.straja.StrajaMod;
import com.evmevex.straja.adapter.in.StrajaText;
import com.evmevex.straja.adapter.in.npc.NpcFaqSurface;
import com.evmevex.straja.adapter.in.npc.NpcPlayerSurface;
import com.evmevex.straja.adapter.in.npc.NpcRoles;
import com.evmevex.straja.adapter.out.minecraft.MinecraftPlayerGateway;
import com.evmevex.straja.application.port.out.DeskSurfaceBridge;
import com.evmevex.straja.application.service.ArmyService;
import com.evmevex.straja.bootstrap.StrajaRuntime;
import com.evmevex.straja.domain.model.NpcActionResult;
import com.evmevex.straja.domain.model.NpcBinding;
import com.evmevex.straja.domain.model.NpcSurfaceAction;
import com.evmevex.straja.domain.model.NpcSurfaceSnapshot;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Holds one player's desk state: the open menu, the shown page, the view sequence counter and the
 * navigation stack. Instances are made through the constructor for role desks or the static
 * factories for list, surface and dynamic desks.
 */
final class DeskMenuSession {

    /**
     * openContainer cuts the container title to this many characters, so a 75-character page title
     * keeps only its first 60. The page in the view payload is passed on as it is.
     */
    private static final int MAX_TITLE = 60;

    /**
     * 150,000,000 ns is 150 ms. Each render sets clickGraceUntilNanos to now plus this, so onClick
     * drops clicks that arrive within 150 ms of a page change.
     */
    private static final long CLICK_GRACE_NANOS = 150_000_000L;

    private final ServerPlayer player;
    private final String roleId;
    private final DeskNavigation nav;
    private final DeskSurfaceBridge surfaceBridge;
    /**
     * A random id made once per session. It is given to DeskGuiMenu and put into every view
     * payload, so client views can be tied to this session.
     */
    private final String sessionId = UUID.randomUUID().toString();
    /**
     * Set only by the menu factory inside openContainer. It stays null until the container opens
     * and is reset to null when opening fails; isAlive compares the player's open container
     * against it.
     */
    private DeskGuiMenu menu;
    /**
     * The layout currently on screen. onClick resolves slots against it, so it must be replaced
     * before each new view is sent.
     */
    private DeskPage page;
    /**
     * 0 for the view sent with openContainer. render raises it before each later send, so the
     * first re-render goes out as 1.
     */
    private int seq;
    /**
     * Cleared by onRemoved or a failed open and never set back to true, so a dead session cannot
     * be revived.
     */
    private boolean alive = true;

    // Clicks arriving before this moment (right after a re-render) are ignored.
    private long clickGraceUntilNanos;

    /**
     * Role desk: navigation starts at DeskNavigation's default source, and with no surface bridge
     * any desk:surface: click only re-renders.
     */
    DeskMenuSession(ServerPlayer player, String roleId) {
        this(player, roleId, new DeskNavigation(), null);
    }

    /**
     * Shared by all constructors and factories. Only forSurface passes a non-null surfaceBridge.
     */
    private DeskMenuSession(ServerPlayer player, String roleId,
                            DeskNavigation nav, DeskSurfaceBridge surfaceBridge) {
        this.player = player;
        this.roleId = roleId;
        this.nav = nav;
        this.surfaceBridge = surfaceBridge;
    }

    String sessionId() {
        return sessionId;
    }

    int seq() {
        return seq;
    }

    /**
     * Current page as text: title, then each button's slot, action id and icon name.
     */
    public java.util.List<String> describeButtons() {
        // Reads page once, so the null check and the loop use the same page.
        DeskPage current = page;
        // Before the first open, page is null and the result is an empty list with no title line.
        if (current == null) {
            return java.util.List.of();
        }
        java.util.ArrayList<String> lines = new java.util.ArrayList<>(current.buttons().size() + 1);
        lines.add("title=" + current.title());
        for (DeskButton button : current.buttons()) {
            // For example, slot 12 holding "desk:back" with an icon named "Înapoi" gives
            // "12|desk:back|Înapoi".
            lines.add(button.slot() + "|" + button.actionId() + "|" + button.icon().name());
        }
        return lines;
    }

    /**
     * Tool-list desk: roleId is null and the first source is the given items at page 0, with no
     * surface bridge.
     */
    static DeskMenuSession forList(ServerPlayer player, String title,
                                   java.util.List<DeskButton> items) {
        return new DeskMenuSession(player, null,
                new DeskNavigation(new DeskPageSource.ListPage(title, items, 0)), null);
    }

    /**
     * The only factory that keeps a DeskSurfaceBridge, which both surfacePage and dispatchSurface
     * need.
     */
    static DeskMenuSession forSurface(ServerPlayer player, NpcBinding binding,
                                      DeskSurfaceBridge surfaceBridge) {
        return new DeskMenuSession(player, null,
                new DeskNavigation(new DeskPageSource.SurfacePage(binding, 0)), surfaceBridge);
    }

    /**
     * Starts directly on a dynamic page of the given kind and record id at page 0. Whether the
     * viewer may see it is checked only when dynamicPage renders.
     */
    static DeskMenuSession forDynamic(ServerPlayer player, String kind, String recordId) {
        return new DeskMenuSession(player, null,
                new DeskNavigation(new DeskPageSource.DynamicPage(kind, recordId, 0)), null);
    }

    /**
     * Builds the first page from an ordered surface the caller already has, at page 0, without
     * asking nav for its current source.
     */
    boolean open(NpcPlayerSurface.OrderedSurface ordered) {
        return openContainer(rolePage(ordered, 0));
    }

    boolean open() {
        // Builds the first page from nav.current(), that is, the factory's starting source or the
        // navigation default.
        return openContainer(renderPage(nav.current()));
    }

    /**
     * Sets page before the container opens, so a click handled right after opening already finds
     * its buttons. The first view is written into the open packet with the current seq, which is 0
     * on a first open.
     */
    private boolean openContainer(DeskPage first) {
        page = first;
        String title = page.title().length() > MAX_TITLE
                ? page.title().substring(0, MAX_TITLE) : page.title();
        // Uses the openMenu overload that writes extra data to the client. The factory lambda runs
        // only when the container is really created, and that is the only place menu gets its
        // value.
        java.util.OptionalInt opened = player.openMenu(
                new SimpleMenuProvider((containerId, inv, p) -> {
                    menu = new DeskGuiMenu(containerId, inv, this, sessionId);
                    return menu;
                }, Component.literal(title)),
                buf -> DeskGuiMenu.writeView(buf, DeskWire.viewOf(sessionId, seq, first)));
        // An empty OptionalInt or a factory that never ran both count as failure. The session is
        // then marked dead so later clicks and renders do nothing.
        if (opened.isEmpty() || menu == null) {
            alive = false;
            menu = null;
            return false;
        }
        return true;
    }

    boolean isAlive() {
        // Alive only if onRemoved has not run, the menu was created, the player's open container
        // is still this menu (another screen replacing it makes this false), and the player is
        // still connected.
        return alive && menu != null && player.containerMenu == menu && !player.hasDisconnected();
    }

    void onRemoved() {
        alive = false;
    }

    /**
     * Checks run in order: liveness, the grace window after a re-render, then a slot with a
     * non-null action id. Fixed desk ids are handled before routeAction sees the rest.
     */
    void onClick(int slotId) {
        if (!isAlive() || page == null) {
            return;
        }
        if (System.nanoTime() < clickGraceUntilNanos) {
            return;
        }
        DeskButton clicked = page.buttonAt(slotId);
        if (clicked == null || clicked.actionId() == null) {
            return;
        }
        try {
            switch (clicked.actionId()) {
                case "desk:back" -> render(nav.back());
                // Page numbers come from pageIndex() of the current source, so prev and next ask
                // nav for one page below or above it.
                case "desk:prev" -> render(nav.goToPage(pageIndex() - 1));
                case "desk:next" -> render(nav.goToPage(pageIndex() + 1));
                case "desk:yes" -> confirmYes();
                // "No" on a confirm page does the same as back, returning to the page that opened
                // it.
                case "desk:no" -> render(nav.back());
                case "desk:info" -> {
                }
                default -> routeAction(clicked);
            }
        } catch (RuntimeException clickFailed) {
            StrajaMod.LOGGER.warn("[Straja] Desk click failed", clickFailed);
            if (isAlive()) {
                render(nav.current());
            }
        }
    }

    /**
     * The order of the checks decides routing. A section-navigation id is checked first, so it
     * opens a SectionPage even when it carries a desk: prefix. The desk:surface: prefix is
     * stripped before dispatch, so "desk:surface:accept" becomes "accept". Actions that need
     * confirmation push a ConfirmPage carrying the exec id, and all other ids go to dispatch.
     */
    private void routeAction(DeskButton clicked) {
        String actionId = clicked.actionId();
        String section = DeskSections.sectionOfNav(actionId);
        if (section != null) {
            render(nav.open(new DeskPageSource.SectionPage(section, 0)));
        } else if (actionId.startsWith("desk:surface:")) {
            dispatchSurface(actionId.substring("desk:surface:".length()));
        } else if (actionId.startsWith("desk:")) {
            // Other desk: actions are ignored.
        } else if (actionId.startsWith("main:")) {
            render(nav.home());
        } else if (actionId.startsWith("more:")) {
            render(nav.goToPage(pageIndex() + 1));
        } else if (actionId.startsWith("faq:")) {
            openFaq(actionId);
        } else if (DeskActionStyle.needsConfirm(actionId)) {
            // The confirm label uses the button's icon name, or "Acțiune" when the button has no
            // icon.
            render(nav.open(new DeskPageSource.ConfirmPage(DeskActionStyle.confirmExecId(actionId),
                    clicked.icon() == null ? "Acțiune" : clicked.icon().name(),
                    DeskActionStyle.consequence(actionId))));
        } else {
            dispatch(actionId);
        }
    }

    /**
     * Works only while a ConfirmPage is on top. It pops that page first so origin is the page
     * beneath, runs the stored exec id, logs any failure, and then shows origin. A stale "yes" on
     * any other page only re-renders it.
     */
    private void confirmYes() {
        if (nav.current() instanceof DeskPageSource.ConfirmPage confirm) {
            DeskPageSource origin = nav.back();
            try {
                NpcRoles.performAction(confirm.actionId(), player, player.serverLevel());
            } catch (RuntimeException actionFailed) {
                StrajaMod.LOGGER.warn("[Straja] Desk confirm action failed", actionFailed);
            }
            if (isAlive()) {
                render(origin);
            }
        } else {
            render(nav.current());
        }
    }

    /**
     * The id "v2-professional-work" is routed to the offer flow. Ids that DeskDynamicPages maps to
     * a page open it only when dynamicGate passes; a failed gate falls through to
     * NpcRoles.performAction like any plain action. The current page is then rebuilt so it shows
     * the action's effect.
     */
    private void dispatch(String actionId) {
        if ("v2-professional-work".equals(actionId)) {
            dispatchV2Offer();
            return;
        }
        DeskPageSource.DynamicPage dynamic = DeskDynamicPages.sourceFor(actionId);
        if (dynamic != null && dynamicGate(dynamic)) {
            render(nav.open(dynamic));
            return;
        }
        try {
            NpcRoles.performAction(actionId, player, player.serverLevel());
        } catch (RuntimeException actionFailed) {
            StrajaMod.LOGGER.warn("[Straja] Desk action failed", actionFailed);
        }
        if (isAlive()) {
            render(nav.current());
        }
    }

    /**
     * With no runtime nothing is rendered and the click gets no response. When no offer is
     * published the current page is rebuilt. Otherwise a v2-offer page keyed by the mission id is
     * pushed.
     */
    private void dispatchV2Offer() {
        StrajaRuntime runtime = StrajaRuntime.get();
        if (runtime == null) {
            return;
        }
        MinecraftPlayerGateway gw = new MinecraftPlayerGateway(player.getServer(), player.getUUID());
        com.evmevex.straja.domain.model.Mission offer =
                NpcRoles.publishV2Offer(runtime, gw);
        if (offer == null) {
            render(nav.current());
            return;
        }
        render(nav.open(new DeskPageSource.DynamicPage("v2-offer", offer.id, 0)));
    }

    /**
     * Needs a SurfacePage on top and a bridge. The snapshot is resolved again at click time, and
     * the stripped id is matched against each action's id value, so a withdrawn or disabled action
     * gets the stale refusal message. Actions that need inputs go through dispatch instead of the
     * bridge. A result that is null or ACCEPTED shows no message; any other status shows its
     * message with a warning sign.
     */
    private void dispatchSurface(String actionId) {
        if (!(nav.current() instanceof DeskPageSource.SurfacePage surface) || surfaceBridge == null) {
            render(nav.current());
            return;
        }
        NpcSurfaceSnapshot resolved = surfaceBridge.resolve(player.getUUID(), surface.binding());
        NpcSurfaceAction action = resolved == null ? null : resolved.actions().stream()
                .filter(candidate -> actionId.equals(candidate.actionId().value()))
                .findFirst().orElse(null);
        if (action == null || !action.enabled()) {
            player.sendSystemMessage(StrajaText.refusal(
                    "straja.npc.action_stale", "straja.remedy.retry"));
            render(nav.current());
            return;
        }
        if (!action.inputs().isEmpty()) {
            dispatch(actionId);
            return;
        }
        NpcActionResult result = surfaceBridge.submit(player.getUUID(), surface.binding(), actionId);
        if (result != null && result.status() != NpcActionResult.Status.ACCEPTED) {
            player.sendSystemMessage(Component.literal("⚠ " + result.message()));
        }
        if (isAlive()) {
            render(nav.current());
        }
    }

    /**
     * A target is parsed only from action ids whose operation is "faq". A missing target, no
     * context or an unavailable branch sends the refusal message and re-renders. A root target
     * while already on an FAQ page goes back instead of pushing another root, so the stack does
     * not grow with repeated root pages.
     */
    private void openFaq(String actionId) {
        NpcFaqSurface.Target target = null;
        java.util.Optional<NpcPlayerSurface.ActionRef> ref = NpcPlayerSurface.parseActionId(actionId);
        if (ref.isPresent() && "faq".equals(ref.get().operation())) {
            target = NpcFaqSurface.parseTarget(ref.get().recordId()).orElse(null);
        }
        NpcFaqSurface.Context context = NpcRoles.faqContextFor(player, player.serverLevel());
        if (target == null || context == null || !NpcFaqSurface.targetAvailable(target, context)) {
            player.sendSystemMessage(StrajaText.refusal(
                    "straja.npc.faq_branch_gone", "straja.remedy.faq"));
            render(nav.current());
            return;
        }
        if ("root".equals(target.kind()) && nav.current() instanceof DeskPageSource.FaqPage) {
            render(nav.back());
            return;
        }
        render(nav.open(new DeskPageSource.FaqPage(target)));
    }

    /**
     * Does nothing for a dead session. Otherwise it builds the page, raises seq, sends the view
     * and only then starts the grace window, so the window is measured from the moment the view
     * goes out.
     */
    private void render(DeskPageSource source) {
        if (!isAlive()) {
            return;
        }
        page = renderPage(source);
        seq++;
        PacketDistributor.sendToPlayer(player, new DeskPayloads.Page(DeskWire.viewOf(sessionId, seq, page)));
        clickGraceUntilNanos = System.nanoTime() + CLICK_GRACE_NANOS;
    }

    /**
     * Each source kind maps to its builder. Role and section pages fetch the ordered surface again
     * with roleId on every render, so they reflect current state. Any runtime failure while
     * building becomes an "Eroare" info page that still allows going back.
     */
    private DeskPage renderPage(DeskPageSource source) {
        try {
            return switch (source) {
                case DeskPageSource.RolePage role -> rolePage(
                        NpcRoles.orderedSurfaceFor(roleId, player, player.serverLevel()), role.page());
                case DeskPageSource.SectionPage section -> sectionPage(
                        NpcRoles.orderedSurfaceFor(roleId, player, player.serverLevel()),
                        section.section(), section.page());
                case DeskPageSource.FaqPage faq -> faqPage(faq.target());
                case DeskPageSource.ConfirmPage confirm -> DeskLayout.confirm(
                        "Confirmă: " + confirm.label(),
                        new DeskIcon(DeskActionStyle.itemFor(confirm.actionId()),
                                confirm.label(), confirm.detail()), true);
                case DeskPageSource.ListPage list -> listPage(list);
                case DeskPageSource.SurfacePage surface -> surfacePage(surface);
                case DeskPageSource.DynamicPage dynamic -> dynamicPage(
                        dynamic.kind(), dynamic.id(), dynamic.page());
            };
        } catch (RuntimeException renderFailed) {
            StrajaMod.LOGGER.warn("[Straja] Desk menu render failed", renderFailed);
            return DeskLayout.info("Straja",
                    new DeskIcon("minecraft:paper", "Eroare",
                            java.util.List.of("Reîncearcă.")), true);
        }
    }

    /**
     * Secretary roles get their own root layout. For other roles there is one button per content
     * action in surface order, and a null ordered surface gives the title "Straja", empty guidance
     * and no buttons. A back control is offered only when nav is below its root.
     */
    private DeskPage rolePage(NpcPlayerSurface.OrderedSurface ordered, int pageIndex) {
        if (NpcPlayerSurface.routeFor(roleId)
                == NpcPlayerSurface.RoleRoute.SECRETARY) {
            return secretaryRootPage(ordered, pageIndex);
        }
        NpcPlayerSurface.RoleSurface surface = ordered == null ? null : ordered.surface();
        java.util.ArrayList<DeskButton> content = new java.util.ArrayList<>();
        if (ordered != null) {
            for (NpcPlayerSurface.ChatAction action : ordered.contentActions()) {
                content.add(new DeskButton(
                        DeskActionStyle.icon(action.label(), action.actionId()),
                        action.actionId()));
            }
        }
        return DeskLayout.grid(
                surface == null ? "Straja" : surface.title(),
                DeskActionStyle.header(roleId,
                        surface == null ? "Straja" : surface.title(),
                        surface == null ? "" : surface.guidance()),
                content, pageIndex, nav.depth() > 0);
    }

    /**
     * Buttons go in this order: section drawer buttons built from every action id, then actions in
     * the "general" section, then duty-start, then duty-stop. Other actions are reachable only
     * through their drawers. If duty-start or duty-stop appears more than once, the last one is
     * kept.
     */
    private DeskPage secretaryRootPage(NpcPlayerSurface.OrderedSurface ordered, int pageIndex) {
        NpcPlayerSurface.RoleSurface surface = ordered == null ? null : ordered.surface();
        String title = surface == null ? "Straja" : surface.title();
        java.util.ArrayList<DeskButton> content = new java.util.ArrayList<>();
        java.util.ArrayList<String> allIds = new java.util.ArrayList<>();
        java.util.ArrayList<NpcPlayerSurface.ChatAction> general = new java.util.ArrayList<>();
        NpcPlayerSurface.ChatAction dutyStart = null;
        NpcPlayerSurface.ChatAction dutyStop = null;
        if (ordered != null) {
            for (NpcPlayerSurface.ChatAction action : ordered.contentActions()) {
                allIds.add(action.actionId());
                if ("general".equals(DeskSections.sectionFor(action.actionId()))) {
                    general.add(action);
                } else if ("duty-start".equals(action.actionId())) {
                    dutyStart = action;
                } else if ("duty-stop".equals(action.actionId())) {
                    dutyStop = action;
                }
            }
        }
        content.addAll(DeskSections.drawerButtons(allIds));
        for (NpcPlayerSurface.ChatAction action : general) {
            content.add(new DeskButton(
                    DeskActionStyle.icon(action.label(), action.actionId()),
                    action.actionId()));
        }
        if (dutyStart != null) {
            content.add(new DeskButton(
                    DeskActionStyle.icon(dutyStart.label(), dutyStart.actionId()),
                    dutyStart.actionId()));
        }
        if (dutyStop != null) {
            content.add(new DeskButton(
                    DeskActionStyle.icon(dutyStop.label(), dutyStop.actionId()),
                    dutyStop.actionId()));
        }
        return DeskLayout.grid(title, secretaryHeader(ordered, title, allIds),
                content, pageIndex, nav.depth() > 0);
    }

    /**
     * Keeps only the content actions that DeskSections puts in the given section, in surface
     * order. The title joins the role title and the section title, for example "Straja — Tură".
     * The header counts the kept buttons, and the duty section adds the duty hint when it is not
     * blank.
     */
    private DeskPage sectionPage(NpcPlayerSurface.OrderedSurface ordered,
                                 String section, int pageIndex) {
        NpcPlayerSurface.RoleSurface surface = ordered == null ? null : ordered.surface();
        String baseTitle = surface == null ? "Straja" : surface.title();
        java.util.ArrayList<DeskButton> content = new java.util.ArrayList<>();
        java.util.ArrayList<String> ids = new java.util.ArrayList<>();
        if (ordered != null) {
            for (NpcPlayerSurface.ChatAction action : ordered.contentActions()) {
                if (section.equals(DeskSections.sectionFor(action.actionId()))) {
                    ids.add(action.actionId());
                    content.add(new DeskButton(
                            DeskActionStyle.icon(action.label(), action.actionId()),
                            action.actionId()));
                }
            }
        }
        DeskIcon header = DeskSections.header(section, content.size());
        if ("duty".equals(section)) {
            String hint = DeskSections.dutyHint(ids);
            if (!hint.isBlank()) {
                // The header's lore is copied into a new list and the icon is rebuilt, instead of
                // changing the existing header.
                java.util.ArrayList<String> lore = new java.util.ArrayList<>(header.lore());
                lore.add(hint);
                header = new DeskIcon(header.itemId(), header.name(), lore);
            }
        }
        return DeskLayout.grid(baseTitle + " — " + DeskSections.title(section),
                header, content, pageIndex, nav.depth() > 0);
    }

    /**
     * Adds the same duty hint as the duty section, built from every action id on the surface; a
     * blank hint leaves the role header as it is.
     */
    private DeskIcon secretaryHeader(NpcPlayerSurface.OrderedSurface ordered,
                                     String title, java.util.List<String> actionIds) {
        String guidance = ordered == null || ordered.surface() == null ? ""
                : ordered.surface().guidance();
        DeskIcon header = DeskActionStyle.header(roleId, title, guidance);
        String hint = DeskSections.dutyHint(actionIds);
        if (hint.isBlank()) {
            return header;
        }
        java.util.ArrayList<String> lore = new java.util.ArrayList<>(header.lore());
        lore.add(hint);
        return new DeskIcon(header.itemId(), header.name(), lore);
    }

    /**
     * Shows the stored items as they are, at the page index held by the ListPage source.
     */
    private DeskPage listPage(DeskPageSource.ListPage list) {
        return DeskLayout.grid(list.title(), toolHeader(list.title()),
                list.items(), list.page(), nav.depth() > 0);
    }

    /**
     * Wraps the title to LORE_WRAP lines, appends a fixed instruction line, and returns the lore
     * as an unmodifiable copy.
     */
    private DeskIcon toolHeader(String title) {
        java.util.ArrayList<String> lore = new java.util.ArrayList<>(
                DeskLayout.wrapLore(title, DeskLayout.LORE_WRAP));
        lore.add("Alege o acțiune — se execută direct.");
        return new DeskIcon("straja:npc_wand", "Instrumente", java.util.List.copyOf(lore));
    }

    /**
     * The snapshot is resolved on every render. Without a bridge, or when it resolves to null, a
     * withdrawn notice with no buttons is shown. Disabled actions are left out, and each button id
     * gets the desk:surface: prefix so routeAction sends it to dispatchSurface. A null or blank
     * snapshot title becomes "Straja".
     */
    private DeskPage surfacePage(DeskPageSource.SurfacePage surface) {
        NpcSurfaceSnapshot resolved = surfaceBridge == null ? null
                : surfaceBridge.resolve(player.getUUID(), surface.binding());
        if (resolved == null) {
            return DeskLayout.grid("Suprafață retrasă",
                    new DeskIcon("minecraft:paper", "Suprafață retrasă",
                            java.util.List.of("Legătura a fost retrasă sau s-a",
                                    "schimbat. Închide meniul.")),
                    java.util.List.of(), 0, nav.depth() > 0);
        }
        java.util.ArrayList<DeskButton> content = new java.util.ArrayList<>();
        for (NpcSurfaceAction action : resolved.actions()) {
            if (!action.enabled()) {
                continue;
            }
            content.add(new DeskButton(
                    DeskActionStyle.icon(action.label(), action.actionId().value()),
                    "desk:surface:" + action.actionId().value()));
        }
        String title = resolved.title() != null && !resolved.title().isBlank()
                ? resolved.title() : "Straja";
        return DeskLayout.grid(title,
                DeskActionStyle.header(surface.binding().roleId(), title,
                        "Alege o acțiune."), content, surface.page(), nav.depth() > 0);
    }

    /**
     * When the branch is no longer available, the role page at page 0 is shown while nav still
     * holds the FaqPage. Kinds "root" and "menu" become grids, "answer" becomes an info page with
     * the wrapped answer, and any other kind falls back to the root grid.
     */
    private DeskPage faqPage(NpcFaqSurface.Target target) {
        NpcFaqSurface.Context context = NpcRoles.faqContextFor(player, player.serverLevel());
        if (context == null || !NpcFaqSurface.targetAvailable(target, context)) {
            return rolePage(NpcRoles.orderedSurfaceFor(roleId, player, player.serverLevel()), 0);
        }
        return switch (target.kind()) {
            case "root" -> faqGrid(NpcFaqSurface.root(target.origin(), context));
            case "menu" -> faqGrid(NpcFaqSurface.menu(target.origin(), context, target.topic()));
            case "answer" -> {
                String answer = NpcFaqSurface.answer(target.origin(), target.topic(),
                        target.question(), context);
                String question = questionLabel(target, context);
                yield DeskLayout.info("FAQ — " + question, new DeskIcon(
                        "minecraft:writable_book", question,
                        DeskLayout.wrapLore(answer, DeskLayout.LORE_WRAP)), true);
            }
            default -> faqGrid(NpcFaqSurface.root(target.origin(), context));
        };
    }

    /**
     * Lists every surface action at page 0 and always offers back, since an FAQ page is always
     * reached from another page.
     */
    private DeskPage faqGrid(NpcPlayerSurface.RoleSurface surface) {
        java.util.ArrayList<DeskButton> content = new java.util.ArrayList<>();
        for (NpcPlayerSurface.ChatAction action : surface.actions()) {
            content.add(new DeskButton(
                    DeskActionStyle.icon(action.label(), action.actionId()), action.actionId()));
        }
        return DeskLayout.grid(surface.title(),
                DeskActionStyle.header(roleId, surface.title(), surface.guidance()),
                content, 0, true);
    }

    /**
     * Builds the id an answer button would carry from topic, question and role key. For example
     * topic "rules", question "2" and role key "guard" give "faq:answer_rules_2_guard". The topic
     * menu is then searched for that id, and "Răspuns" is used when nothing matches.
     */
    private String questionLabel(NpcFaqSurface.Target target, NpcFaqSurface.Context context) {
        String id = "faq:answer_"
                + target.topic() + "_" + target.question() + "_"
                + NpcFaqSurface.roleKey(target.origin());
        for (NpcPlayerSurface.ChatAction action
                : NpcFaqSurface.menu(target.origin(), context, target.topic()).actions()) {
            if (id.equals(action.actionId())) {
                return action.label();
            }
        }
        return "Răspuns";
    }

    /**
     * Pages that do not page (FAQ and confirm sources) report 0.
     */
    private int pageIndex() {
        if (nav.current() instanceof DeskPageSource.RolePage role) {
            return role.page();
        }
        if (nav.current() instanceof DeskPageSource.SectionPage section) {
            return section.page();
        }
        if (nav.current() instanceof DeskPageSource.ListPage list) {
            return list.page();
        }
        if (nav.current() instanceof DeskPageSource.SurfacePage surface) {
            return surface.page();
        }
        if (nav.current() instanceof DeskPageSource.DynamicPage dynamic) {
            return dynamic.page();
        }
        return 0;
    }

    /**
     * With no runtime every gate fails, so dispatch falls back to performAction. Parole pages need
     * officer capability, and a hearing also needs status FILED or HEARING. Dispatch needs a rank
     * prefix, trades needs a non-null trade list, and manhunt and transfer need an on-duty guard.
     * Other kinds always pass.
     */
    private boolean dynamicGate(DeskPageSource.DynamicPage dynamic) {
        StrajaRuntime runtime = StrajaRuntime.get();
        if (runtime == null) {
            return false;
        }
        MinecraftPlayerGateway gw =
                new MinecraftPlayerGateway(
                        player.getServer(), player.getUUID());
        return switch (dynamic.kind()) {
            case "parole-docket" -> runtime.parole().officerCapable(gw);
            case "parole-hearing" -> {
                com.evmevex.straja.domain.model.HearingRecord hearing =
                        runtime.parole().findHearing(dynamic.id());
                yield hearing != null && runtime.parole().officerCapable(gw)
                        && ("FILED".equals(hearing.status) || "HEARING".equals(hearing.status));
            }
            case "dispatch" -> runtime.playerQueries().rankPrefixFor(gw)
                    != null;
            case "trades" -> NpcRoles.tradesFor(runtime, gw)
                    != null;
            case "manhunt", "transfer" -> runtime.playerQueries().isOnDutyGuard(gw);
            default -> true;
        };
    }

    /**
     * Docket, hearing, manhunt and transfer check access again at render time and show deniedPage
     * when it is refused, since a page can stay on the stack after the player's status changes.
     * Unknown kinds get an info page instead of an exception.
     */
    private DeskPage dynamicPage(String kind, String id, int pageIndex) {
        StrajaRuntime runtime = StrajaRuntime.get();
        if (runtime == null) {
            return DeskLayout.info("Straja",
                    new DeskIcon("minecraft:paper", "Indisponibil",
                            java.util.List.of("Serviciul nu rulează.")), nav.depth() > 0);
        }
        String uuid = player.getUUID().toString();
        return switch (kind) {
            case "parole-status" -> DeskDynamicPages.paroleStatus(
                    runtime.parole().eligibility(uuid),
                    runtime.parole().surface(uuid), pageIndex);
            case "parole-docket" -> officerCapable(runtime)
                    ? DeskDynamicPages.paroleDocket(runtime.parole().reviewDocket(), pageIndex)
                    : deniedPage("ofițeri");
            case "parole-hearing" -> officerCapable(runtime)
                    ? DeskDynamicPages.paroleHearing(runtime.parole().findHearing(id),
                    runtime.nowMillis())
                    : deniedPage("ofițeri");
            case "army-status" -> armyStatusPage(runtime, uuid);
            case "army-history" -> armyHistoryPage(runtime, uuid, pageIndex);
            case "trades" -> tradesPage(runtime, uuid, pageIndex);
            case "dispatch" -> DeskDynamicPages.dispatch(runtime.dispatch().board(), pageIndex);
            case "manhunt" -> onDutyGuard(runtime)
                    ? DeskDynamicPages.manhuntBoard(runtime.manhunts().activeHunts(),
                    seniorOfficer(runtime), runtime.nowMillis(), pageIndex)
                    : deniedPage("gardieni în tură");
            case "transfer" -> onDutyGuard(runtime)
                    ? DeskDynamicPages.transferBoard(runtime.transfers().liveTransfers(), uuid,
                    seniorOfficer(runtime), runtime.nowMillis(), pageIndex)
                    : deniedPage("gardieni în tură");
            case "bounty" -> DeskDynamicPages.bountyBoard(
                    runtime.bounties().activeBounties(),
                    seniorOfficer(runtime), runtime.nowMillis(), pageIndex);
            case "v2-offer" -> v2OfferPage(runtime, id);
            default -> DeskLayout.info("Straja",
                    new DeskIcon("minecraft:paper", "Pagină necunoscută",
                            java.util.List.of("Reîncearcă.")), nav.depth() > 0);
        };
    }

    /**
     * Uses the player's own unit first. Otherwise it falls back to the unit of the home station in
     * the personnel record, using "hq" when there is no record or the station is blank. The
     * commander shows as "—" when there is no unit or the commander uuid is blank, and the next
     * operation is looked up only when a unit exists.
     */
    private DeskPage armyStatusPage(StrajaRuntime runtime, String uuid) {
        com.evmevex.straja.domain.model.ArmyUnit unit = runtime.army().unitFor(uuid);
        if (unit == null) {
            com.evmevex.straja.domain.model.PersonnelRecord record =
                    runtime.v2Personnel().find(uuid);
            String station = record != null && record.homeStationId != null
                    && !record.homeStationId.isBlank() ? record.homeStationId : "hq";
            unit = runtime.army().unitForStationId(station);
        }
        String commander = unit == null || unit.commanderUuid.isBlank() ? "—"
                : runtime.playerQueries().displayName(unit.commanderUuid);
        return DeskDynamicPages.armyStatus(unit,
                unit == null ? null : runtime.army().nextOpFor(unit.unitId),
                commander, runtime.nowMillis());
    }

    /**
     * Finds the unit the same way as armyStatusPage. With no unit the history is empty; otherwise
     * it is capped at ArmyService.HISTORY_LIMIT entries.
     */
    private DeskPage armyHistoryPage(StrajaRuntime runtime, String uuid, int pageIndex) {
        com.evmevex.straja.domain.model.ArmyUnit unit = runtime.army().unitFor(uuid);
        if (unit == null) {
            com.evmevex.straja.domain.model.PersonnelRecord record =
                    runtime.v2Personnel().find(uuid);
            String station = record != null && record.homeStationId != null
                    && !record.homeStationId.isBlank() ? record.homeStationId : "hq";
            unit = runtime.army().unitForStationId(station);
        }
        return DeskDynamicPages.armyHistory(unit == null ? java.util.List.of()
                : runtime.army().historyFor(unit.unitId, ArmyService.HISTORY_LIMIT), pageIndex);
    }

    /**
     * With no open join request an empty request id is passed on.
     */
    private DeskPage tradesPage(StrajaRuntime runtime, String uuid, int pageIndex) {
        java.util.List<String> professions = NpcRoles.tradesFor(runtime,
                new MinecraftPlayerGateway(
                        player.getServer(), player.getUUID()));
        com.evmevex.straja.domain.model.JoinRequest open =
                runtime.v2JoinRequests().findOpen(uuid);
        return DeskDynamicPages.trades(professions, open == null ? "" : open.requestId, pageIndex);
    }

    /**
     * A mission that is gone, or whose v2Status is anything other than AVAILABLE, shows an info
     * page instead of the offer.
     */
    private DeskPage v2OfferPage(StrajaRuntime runtime, String missionId) {
        com.evmevex.straja.domain.model.Mission mission = runtime.v2Missions().find(missionId);
        boolean claimed = mission != null
                && mission.v2Status != com.evmevex.straja.domain.model.MissionStatus.AVAILABLE;
        if (mission == null || claimed) {
            return DeskLayout.info("Ofertă profesională",
                    new DeskIcon("straja:mission_carnet",
                            mission == null ? "Ofertă dispărută" : "Ofertă acceptată",
                            java.util.List.of(mission == null ? "Oferta nu mai există."
                                    : "Misiunea e deja a ta.")), true);
        }
        return DeskDynamicPages.v2Offer(mission.id, mission.objective);
    }

    private boolean officerCapable(StrajaRuntime runtime) {
        return runtime.parole().officerCapable(
                new MinecraftPlayerGateway(
                        player.getServer(), player.getUUID()));
    }

    private boolean onDutyGuard(StrajaRuntime runtime) {
        return runtime.playerQueries().isOnDutyGuard(
                new MinecraftPlayerGateway(
                        player.getServer(), player.getUUID()));
    }

    /**
     * Senior means a guard rank of at least BountyService.MIN_POSTER_RANK, or commissioner status.
     * With a null state only the commissioner check counts.
     */
    private boolean seniorOfficer(StrajaRuntime runtime) {
        MinecraftPlayerGateway gw =
                new MinecraftPlayerGateway(
                        player.getServer(), player.getUUID());
        com.evmevex.straja.domain.model.GuardState state =
                runtime.playerQueries().readState(gw);
        return (state != null && state.rank >= com.evmevex.straja.application.service.BountyService.MIN_POSTER_RANK)
                || runtime.playerQueries().isCommissioner(gw);
    }

    /**
     * Shared refusal page for role-restricted dynamic pages. It keeps back enabled so the player
     * can leave it.
     */
    private DeskPage deniedPage(String who) {
        return DeskLayout.info("Acces restricționat",
                new DeskIcon("minecraft:barrier", "Doar pentru " + who,
                        java.util.List.of("Pagina aceasta e lucrul lor.",
                                "Gradul și tura se cer",
                                "la Secretariat.")), true);
    }
}
