package com.evmevex.straja.adapter.in.menu;

import com.evmevex.straja.StrajaMod;
import com.evmevex.straja.adapter.in.npc.NpcPlayerSurface;
import com.evmevex.straja.application.port.in.AdminToolsUseCase;
import com.evmevex.straja.application.port.out.DeskSurfaceBridge;
import com.evmevex.straja.bootstrap.StrajaRuntime;
import com.evmevex.straja.config.StrajaServerConfig;
import com.evmevex.straja.domain.model.NpcBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Entry points for opening the desk sheet.
 *
 * <p><b>Contractual:</b> each opener returns {@code true} only when an interactive
 * menu was actually opened. Anything else — a disabled config, a non-server player, a
 * role with no menu, a failure mid-open — returns {@code false} so the caller can fall
 * back to the chat surface.
 *
 * <p>Four surfaces ride this: role pages ({@link #tryOpen}), tool lists
 * ({@link #openList}, {@link #openToolMenu}), dynamic pages ({@link #openDynamic}) and
 * binding-owned surfaces ({@link #openBoundSurface}).
 */
public final class DeskMenuService {

    /** The roles whose NPC conversations open the desk. */
    static final Set<NpcPlayerSurface.RoleRoute> ENABLED_ROUTES = Set.of(
            NpcPlayerSurface.RoleRoute.RECEPTIONIST,
            NpcPlayerSurface.RoleRoute.SECRETARY,
            NpcPlayerSurface.RoleRoute.TRAINER,
            NpcPlayerSurface.RoleRoute.RECRUITER,
            NpcPlayerSurface.RoleRoute.JAILER,
            NpcPlayerSurface.RoleRoute.INSPECTOR,
            NpcPlayerSurface.RoleRoute.ARCHIVIST,
            NpcPlayerSurface.RoleRoute.ARMORER,
            NpcPlayerSurface.RoleRoute.COMMANDER);

    private DeskMenuService() {}

    /**
     * Open the desk page for {@code ordered} under {@code roleId} to {@code player}.
     * Returns {@code true} if the menu opened (the caller should suppress the chat text)
     * and {@code false} otherwise (the caller must emit the normal chat Surface).
     */
    public static boolean tryOpen(Player player, String roleId, NpcPlayerSurface.OrderedSurface ordered) {
        // Every guard sits inside the try, so any failure ends in false and the caller falls back
        // to chat.
        try {
            if (!(player instanceof ServerPlayer serverPlayer) || ordered == null) return false;
            if (!enabled() || StrajaRuntime.get() == null) return false;
            // Roles outside ENABLED_ROUTES keep the chat surface.
            if (!ENABLED_ROUTES.contains(NpcPlayerSurface.routeFor(roleId))) return false;
            return new DeskMenuSession(serverPlayer, roleId).open(ordered);
        } catch (Throwable openFailed) {
            // A menu problem must never take the chat surface down with it.
            StrajaMod.LOGGER.warn("[Straja] Desk menu failed to open; chat surface used instead", openFailed);
            return false;
        }
    }

    /** An action presented in a list desk page. */
    public record ListItem(String label, String actionId) {}

    /**
     * Open a list page of actions. Items without an action id are skipped; if none
     * remain, nothing opens.
     */
    public static boolean openList(Player player, String title, List<ListItem> items) {
        try {
            if (!(player instanceof ServerPlayer serverPlayer) || items == null || items.isEmpty()) return false;
            if (!enabled() || StrajaRuntime.get() == null) return false;
            ArrayList<DeskButton> buttons = new ArrayList<>();
            for (ListItem item : items) {
                // Null or blank action ids are dropped; a list of only such items opens nothing
                // (see the check below).
                if (item == null || item.actionId() == null || item.actionId().isBlank()) continue;
                // The icon is built from the rewritten id, so it matches the action the button
                // will send.
                String actionId = toolActionFor(item.actionId());
                buttons.add(new DeskButton(DeskActionStyle.icon(item.label(), actionId), actionId));
            }
            if (buttons.isEmpty()) return false;
            return DeskMenuSession.forList(serverPlayer, cleanTitle(title), buttons).open();
        } catch (Throwable openFailed) {
            StrajaMod.LOGGER.warn("[Straja] Desk list failed to open; chat surface used instead", openFailed);
            return false;
        }
    }

    /** Opens one of the admin tool menus as a desk list page. */
    public static boolean openToolMenu(Player player, AdminToolsUseCase.Menu menu) {
        if (menu == null) return false;
        ArrayList<ListItem> items = new ArrayList<>();
        // Null actions are skipped here; remaining filtering and the chat fallback are handled by
        // openList.
        for (var action : menu.actions()) {
            if (action != null) items.add(new ListItem(action.label(), action.actionId()));
        }
        return openList(player, menu.title(), items);
    }

    /** Open a dynamic page of the given kind for a record id. */
    public static boolean openDynamic(Player player, String kind, String recordId) {
        try {
            if (!(player instanceof ServerPlayer serverPlayer) || kind == null || kind.isBlank()) return false;
            if (!enabled() || StrajaRuntime.get() == null) return false;
            // A null record id becomes empty rather than refusing the open.
            return DeskMenuSession.forDynamic(serverPlayer, kind, recordId == null ? "" : recordId).open();
        } catch (Throwable openFailed) {
            StrajaMod.LOGGER.warn("[Straja] Dynamic desk page failed to open", openFailed);
            return false;
        }
    }

    /** Open a binding-owned desk surface through the given bridge. */
    public static boolean openBoundSurface(Player player, NpcBinding binding, DeskSurfaceBridge bridge) {
        try {
            if (!(player instanceof ServerPlayer serverPlayer) || binding == null || bridge == null) return false;
            if (!enabled() || StrajaRuntime.get() == null) return false;
            return DeskMenuSession.forSurface(serverPlayer, binding, bridge).open();
        } catch (Throwable openFailed) {
            StrajaMod.LOGGER.warn("[Straja] Bound desk surface failed to open", openFailed);
            return false;
        }
    }

    /** A binding-removal action is turned into its confirmation action. */
    private static String toolActionFor(String actionId) {
        // "tool-npc-remove:abc" becomes "tool-npc-remove-confirm:abc"; any other id passes through
        // unchanged.
        return actionId.startsWith("tool-npc-remove:") && !actionId.startsWith("tool-npc-remove-confirm:")
                ? "tool-npc-remove-confirm:" + actionId.substring("tool-npc-remove:".length()) : actionId;
    }

    private static String cleanTitle(String title) {
        // For example, "[Straja] Tools:" becomes "Tools".
        String cleaned = title == null ? "" : title.strip();
        if (cleaned.startsWith("[Straja] ")) cleaned = cleaned.substring("[Straja] ".length()).strip();
        if (cleaned.endsWith(":")) cleaned = cleaned.substring(0, cleaned.length() - 1).strip();
        // Fall back to the mod name when nothing is left.
        return cleaned.isBlank() ? "Straja" : cleaned;
    }

    /**
     * The server config may not be loaded yet. A menu we cannot gate safely must not
     * open — the chat surface is used instead.
     */
    private static boolean enabled() {
        try {
            // Any RuntimeException while reading the value counts as disabled.
            return StrajaServerConfig.NPC_MENUS_ENABLED.get();
        } catch (RuntimeException configNotLoaded) {
            return false;
        }
    }

}
