package com.evmevex.straja.adapter.out.persistence;

import com.evmevex.straja.application.port.out.AuditRepository;
import com.evmevex.straja.domain.model.AuditEntry;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.List;

/** The audit log: one list in the {@code audit} namespace, in the order the entries were appended. */
public final class JsonAuditRepository implements AuditRepository {
    private final JsonStoreRepository<List<AuditEntry>> log;

    public JsonAuditRepository(StoreAccess access) {
        this.log = new JsonStoreRepository<>(access, "audit", new TypeToken<List<AuditEntry>>() { }.getType(), ArrayList::new);
    }

    @Override
    public void append(AuditEntry entry) {
        List<AuditEntry> entries = log.read();
        entries.add(entry);
        log.write(entries);
    }

    /** Every entry, oldest first. */
    @Override
    public List<AuditEntry> entries() {
        return log.read();
    }

    /** The newest {@code n} entries, oldest of them first (empty when {@code n <= 0}). */
    @Override
    public List<AuditEntry> tail(int n) {
        List<AuditEntry> entries = log.read();
        return new ArrayList<>(entries.subList(Math.max(0, entries.size() - Math.max(0, n)), entries.size()));
    }
}
