/*
 * Port that reads the mobilization store as one object and takes a whole store to write.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.MobilizationStore;

/** Store for mobilizations (loader-agnostic). */
public interface MobilizationRepository {
    MobilizationStore read();

    void write(MobilizationStore store);
}
