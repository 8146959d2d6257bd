package com.evmevex.straja.application.port.in;

import java.util.List;

/** Application input port — admin tool menus, shown as desk list pages. */
public interface AdminToolsUseCase {
    /** One tool menu: a title and its actions in display order. */
    record Menu(String title, List<Action> actions) {}

    /** One button of a tool menu; the action id goes to the action router. */
    record Action(String label, String actionId) {}
}
