package com.evmevex.straja.adapter.in.menu;

import com.evmevex.straja.adapter.in.npc.NpcFaqSurface;
import com.evmevex.straja.domain.model.NpcBinding;

import java.util.List;

/**
 * What a desk page is <em>built from</em> — a recipe, not rendered slots. Navigation
 * stores these and the page is laid out when it is shown.
 */
public sealed interface DeskPageSource
        permits DeskPageSource.RolePage, DeskPageSource.SectionPage, DeskPageSource.FaqPage,
        DeskPageSource.ConfirmPage, DeskPageSource.ListPage, DeskPageSource.SurfacePage,
        DeskPageSource.DynamicPage {

    /** Fixed desk action ids. */
    String BACK = "desk:back";
    /**
     * These must match the literal ids DeskLayout writes into its control buttons.
     */
    String PREV = "desk:prev";
    String NEXT = "desk:next";
    String INFO = "desk:info";
    String YES = "desk:yes";
    String NO = "desk:no";

    /** Prefix for actions of a binding-owned surface. */
    String SURFACE_PREFIX = "desk:surface:";

    /** The role's page. */
    record RolePage(int page) implements DeskPageSource {}

    /** One section's page. */
    record SectionPage(String section, int page) implements DeskPageSource {}

    /** The role's FAQ browser. */
    record FaqPage(NpcFaqSurface.Target target) implements DeskPageSource {}

    /** A confirmation for an action, with its label and detail lines. */
    record ConfirmPage(String actionId, String label, List<String> detail) implements DeskPageSource {
        public ConfirmPage {
            // Copied because navigation keeps sources and rebuilds pages from them later; changes
            // to the caller's list must not leak in.
            detail = detail == null ? List.of() : List.copyOf(detail);
        }
    }

    /** A titled page of prepared choices. */
    record ListPage(String title, List<DeskButton> items, int page) implements DeskPageSource {
        public ListPage {
            // Copied for the same reason; goToPage hands this list on to the next page number.
            items = items == null ? List.of() : List.copyOf(items);
        }
    }

    /** A binding-owned sheet and its page number. */
    record SurfacePage(NpcBinding binding, int page) implements DeskPageSource {}

    /** A dynamic page of some kind for a record id. */
    record DynamicPage(String kind, String id, int page) implements DeskPageSource {
        public DynamicPage {
            // openDynamic already maps a null id to empty; this covers every other caller too.
            kind = kind == null ? "" : kind;
            id = id == null ? "" : id;
        }
    }
}
