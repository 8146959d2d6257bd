package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.AuditEntry;

import java.util.List;

/** Append-only admin audit log (loader-agnostic). */
public interface AuditRepository {
    /**
     * Adds one entry; this port has no way to edit or delete entries.
     */
    void append(AuditEntry entry);

    /** Every entry. */
    List<AuditEntry> entries();

    /** The newest {@code n} entries. */
    List<AuditEntry> tail(int n);
}
