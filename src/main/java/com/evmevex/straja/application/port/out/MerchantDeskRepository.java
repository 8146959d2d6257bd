package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.MerchantDeskStore;

/** Store for merchant desks (loader-agnostic). */
public interface MerchantDeskRepository {
    /**
     * Returns all merchant desks in one store; write takes one store.
     */
    MerchantDeskStore read();

    void write(MerchantDeskStore store);
}
