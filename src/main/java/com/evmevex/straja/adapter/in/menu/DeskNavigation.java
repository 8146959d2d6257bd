package com.evmevex.straja.adapter.in.menu;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Where the player has been in the desk and where to go from here. Holds page
 * <em>sources</em>, not rendered pages.
 */
final class DeskNavigation {

    private final Deque<DeskPageSource> back = new ArrayDeque<>();
    /** Where "home" returns, and where "back" lands when there is nothing behind. */
    private final DeskPageSource root;
    private DeskPageSource current;

    DeskNavigation() {
        // The default root is the role's first page.
        this(new DeskPageSource.RolePage(0));
    }

    DeskNavigation(DeskPageSource root) {
        // A null root falls back to role page 0, so back() and home() always have somewhere to
        // land.
        this.root = root == null ? new DeskPageSource.RolePage(0) : root;
        this.current = this.root;
    }

    DeskPageSource current() {
        return current;
    }

    /** Pages behind the current one. */
    int depth() {
        return back.size();
    }

    /** Push the current page and make {@code next} the page shown. */
    DeskPageSource open(DeskPageSource next) {
        // The page being left is pushed so back() returns to it; each open raises depth() by one.
        back.push(current);
        current = next;
        return current;
    }

    /** Step back one page; resting at the root when there is nowhere behind to return to. */
    DeskPageSource back() {
        // An empty back stack means we return to the root.
        current = back.isEmpty() ? root : back.pop();
        return current;
    }

    /** Clear the back stack and return to the root page. */
    DeskPageSource home() {
        back.clear();
        current = root;
        return current;
    }

    /** Replace the current page with another page number of the same source, without pushing. */
    DeskPageSource goToPage(int page) {
        // Negative page numbers become 0, with no upper bound here. FAQ and confirm sources carry
        // no page and are left unchanged.
        if (current instanceof DeskPageSource.RolePage) {
            current = new DeskPageSource.RolePage(Math.max(0, page));
        } else if (current instanceof DeskPageSource.SectionPage section) {
            current = new DeskPageSource.SectionPage(section.section(), Math.max(0, page));
        } else if (current instanceof DeskPageSource.ListPage list) {
            current = new DeskPageSource.ListPage(list.title(), list.items(), Math.max(0, page));
        } else if (current instanceof DeskPageSource.SurfacePage surface) {
            current = new DeskPageSource.SurfacePage(surface.binding(), Math.max(0, page));
        } else if (current instanceof DeskPageSource.DynamicPage dynamic) {
            current = new DeskPageSource.DynamicPage(dynamic.kind(), dynamic.id(), Math.max(0, page));
        }
        return current;
    }
}
