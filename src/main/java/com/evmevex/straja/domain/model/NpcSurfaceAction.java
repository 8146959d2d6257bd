package com.evmevex.straja.domain.model;

import java.util.List;

/** One action offered on an NPC surface; an action with inputs is a form. */
public record NpcSurfaceAction(NpcContentId actionId, String label, boolean enabled, List<InputField> inputs) {
    /** One form field of an action. */
    public record InputField(String key, String label, int maxLength, boolean required) {
    }
}
