package com.evmevex.straja.adapter.out.persistence;

import com.evmevex.straja.application.port.out.PlayerStateRepository;
import com.evmevex.straja.domain.model.GuardState;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/** One {@link GuardState} per player, keyed by the player's UUID in the {@code players} namespace. */
public final class JsonPlayerStateRepository implements PlayerStateRepository {
    private final KeyValueStore kv;

    public JsonPlayerStateRepository(StoreAccess access) {
        this.kv = access.store("players");
    }

    /** A fresh copy; a player never written reads as a new {@code GuardState} (rank 0, off duty). */
    @Override
    public GuardState read(UUID playerUuid) {
        String json = kv.get(playerUuid.toString());
        GuardState state = json == null ? null : JsonStoreRepository.GSON.fromJson(json, GuardState.class);
        return state == null ? new GuardState() : state;
    }

    @Override
    public void write(UUID playerUuid, GuardState state) {
        kv.put(playerUuid.toString(), JsonStoreRepository.GSON.toJson(state, GuardState.class));
    }

    /** The players that have a saved state. */
    @Override
    public Set<UUID> knownIds() {
        Set<UUID> ids = new LinkedHashSet<>();
        for (String key : kv.keys()) ids.add(UUID.fromString(key));
        return ids;
    }
}
