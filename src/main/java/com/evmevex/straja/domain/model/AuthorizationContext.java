package com.evmevex.straja.domain.model;

/** A request to authorize one action: who acts, on whom, for whose benefit. */
public class AuthorizationContext {
    public final String actorUuid;
    /** Action name, e.g. "AUTHORIZE_PERSONNEL". */
    public final String action;
    public String subjectUuid = "";
    public String beneficiaryUuid = "";
    /** The actor may not approve what benefits themselves. */
    public boolean requiresIndependentApproval;

    private AuthorizationContext(String actorUuid, String action) {
        this.actorUuid = actorUuid == null ? "" : actorUuid;
        this.action = action == null ? "" : action;
    }

    public static AuthorizationContext of(String actorUuid, String action) {
        return new AuthorizationContext(actorUuid, action);
    }
}
