package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.AdminToolStore;

/** Store for the admin-tool state (loader-agnostic). */
public interface AdminToolRepository {
    /**
     * Returns the whole admin-tool state; write takes the full store back.
     */
    AdminToolStore read();

    void write(AdminToolStore store);
}
