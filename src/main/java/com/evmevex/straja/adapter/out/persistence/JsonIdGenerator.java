package com.evmevex.straja.adapter.out.persistence;

import com.evmevex.straja.application.port.out.IdGenerator;
import java.util.UUID;

/**
 * Ids of the form {@code <prefix>-<n>}, with one counter per prefix saved in the {@code ids}
 * namespace, so ids stay unique across restarts: the first {@code newId("JOIN")} is
 * {@code "JOIN-1"}.
 */
public final class JsonIdGenerator implements IdGenerator {
    private final KeyValueStore kv;

    public JsonIdGenerator(StoreAccess access) {
        this.kv = access.store("ids");
    }

    @Override
    public synchronized String newId(String prefix) {
        String last = kv.get(prefix);
        long next = last == null ? 1 : Long.parseLong(last) + 1;
        kv.put(prefix, Long.toString(next));
        return prefix + "-" + next;
    }

    /** A random, unguessable token (32 hex digits). */
    @Override
    public String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
