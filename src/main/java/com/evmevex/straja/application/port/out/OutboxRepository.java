/*
 * Port that reads and writes outbox events as one whole list, with no per-event access.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.OutboxEvent;

import java.util.List;

public interface OutboxRepository {
    List<OutboxEvent> read();

    void write(List<OutboxEvent> events);
}
