/*
 * Port that reads the audience store as one object and takes a whole store to write.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.AudienceStore;

/** Store for audiences (loader-agnostic). */
public interface AudienceRepository {
    AudienceStore read();

    void write(AudienceStore store);
}
