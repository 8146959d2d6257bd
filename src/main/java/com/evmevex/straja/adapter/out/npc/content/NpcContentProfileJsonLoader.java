package com.evmevex.straja.adapter.out.npc.content;

import com.evmevex.straja.domain.model.NpcContentProfile;
import com.google.gson.Gson;

import java.io.Reader;

/** Parses one NPC content profile from its JSON document. */
public final class NpcContentProfileJsonLoader {

    private final Gson gson = new Gson();

    /** The profile in {@code reader}; an empty document or one without an id throws. */
    public NpcContentProfile load(Reader reader) {
        NpcContentProfile profile = gson.fromJson(reader, NpcContentProfile.class);
        if (profile == null || profile.id().isBlank()) {
            throw new IllegalStateException("NPC profile without an id");
        }
        return profile;
    }
}
