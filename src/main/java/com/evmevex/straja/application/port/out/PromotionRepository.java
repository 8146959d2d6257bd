/*
 * Port for reading and writing the whole promotion store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.PromotionStore;

public interface PromotionRepository {
    PromotionStore read();

    void write(PromotionStore store);
}
