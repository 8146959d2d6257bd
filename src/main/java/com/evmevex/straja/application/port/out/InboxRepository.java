/*
 * Port that reads and writes inbox messages as one whole list, with no per-message access.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.InboxMessage;

import java.util.List;

public interface InboxRepository {
    List<InboxMessage> read();

    void write(List<InboxMessage> messages);
}
