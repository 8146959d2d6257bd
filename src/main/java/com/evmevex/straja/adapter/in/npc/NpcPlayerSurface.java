package com.evmevex.straja.adapter.in.npc;

import com.evmevex.straja.application.port.out.PlayerGateway;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * What a Straja NPC offers a player: the role's title, guidance and actions. The desk renders it
 * as pages; when the desk does not open, {@link #sendToChat} renders it as chat lines, one
 * clickable line per action.
 */
public final class NpcPlayerSurface {

    /** How long a chat line of the surface stays clickable. */
    static final long CHAT_LINK_TTL_MS = 10L * 60_000L;

    private NpcPlayerSurface() {
    }

    /** The desk route of a role id: one per desk role, {@link #OTHER} for every other role. */
    public enum RoleRoute {
        RECEPTIONIST("receptionist"),
        SECRETARY("secretary"),
        TRAINER("trainer"),
        RECRUITER("recruiter"),
        JAILER("jailer"),
        INSPECTOR("inspector"),
        ARCHIVIST("archivist"),
        ARMORER("armorer"),
        COMMANDER("commander"),
        OTHER("");

        private final String roleId;

        RoleRoute(String roleId) {
            this.roleId = roleId;
        }
    }

    /** The route of a role id (case-insensitive); never null, {@link RoleRoute#OTHER} when unknown. */
    public static RoleRoute routeFor(String roleId) {
        String key = roleId == null ? "" : roleId.strip().toLowerCase(Locale.ROOT);
        for (RoleRoute route : RoleRoute.values()) {
            if (route != RoleRoute.OTHER && route.roleId.equals(key)) {
                return route;
            }
        }
        return RoleRoute.OTHER;
    }

    /** One action a surface offers: its label and the id the router runs. */
    public record ChatAction(String label, String actionId) {
    }

    /** A titled surface with guidance and its actions in display order. */
    public record RoleSurface(String title, String guidance, List<ChatAction> actions) {
        public RoleSurface {
            title = title == null ? "" : title;
            guidance = guidance == null ? "" : guidance;
            actions = actions == null ? List.of() : List.copyOf(actions);
        }
    }

    /** A role surface and the content actions shown for it, in display order. */
    public record OrderedSurface(RoleSurface surface, List<ChatAction> contentActions) {
        public OrderedSurface {
            contentActions = contentActions == null ? List.of() : List.copyOf(contentActions);
        }
    }

    /** An action id split at its first colon: {@code "faq:root_x"} gives ("faq", "root_x"). */
    public record ActionRef(String operation, String recordId) {
    }

    /** Splits an action id; empty for a null or blank id. An id without a colon has an empty record id. */
    public static Optional<ActionRef> parseActionId(String actionId) {
        if (actionId == null || actionId.isBlank()) {
            return Optional.empty();
        }
        int colon = actionId.indexOf(':');
        return Optional.of(colon < 0
                ? new ActionRef(actionId, "")
                : new ActionRef(actionId.substring(0, colon), actionId.substring(colon + 1)));
    }

    /**
     * The chat form of a surface: the title, the guidance, then one clickable line per action;
     * each line runs {@code /straja act <actionId>}.
     */
    public static void sendToChat(PlayerGateway player, OrderedSurface ordered) {
        if (player == null || ordered == null) {
            return;
        }
        RoleSurface surface = ordered.surface();
        if (surface != null) {
            player.tell("§6[Straja] " + surface.title());
            if (!surface.guidance().isBlank()) {
                player.tell("§7" + surface.guidance());
            }
        }
        for (ChatAction action : ordered.contentActions()) {
            player.tellAction("straja.npc.surface_line",
                    List.of(new PlayerGateway.ActionLink(action.label(), action.actionId(), CHAT_LINK_TTL_MS)));
        }
    }
}
