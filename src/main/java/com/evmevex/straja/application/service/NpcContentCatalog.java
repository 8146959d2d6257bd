package com.evmevex.straja.application.service;

import com.evmevex.straja.domain.model.NpcContentProfile;

import java.util.List;
import java.util.Locale;

/** The bundled NPC content profiles, loaded once at server start; looked up by role id. */
public final class NpcContentCatalog {

    private final List<NpcContentProfile> profiles;

    public NpcContentCatalog(List<NpcContentProfile> profiles) {
        this.profiles = profiles == null ? List.of() : List.copyOf(profiles);
    }

    /** Every profile, in load order. */
    public List<NpcContentProfile> profiles() {
        return profiles;
    }

    /** The first profile serving this role id (case-insensitive), or null. */
    public NpcContentProfile forRole(String roleId) {
        if (roleId == null) {
            return null;
        }
        String key = roleId.strip().toLowerCase(Locale.ROOT);
        for (NpcContentProfile profile : profiles) {
            if (profile.roles().contains(key)) {
                return profile;
            }
        }
        return null;
    }
}
