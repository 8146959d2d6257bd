package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.PrisonerRegisterStore;

/** Store for the prisoner register (loader-agnostic). */
public interface PrisonerRegisterRepository {
    /**
     * Returns the whole register; write takes the full register back.
     */
    PrisonerRegisterStore read();

    void write(PrisonerRegisterStore store);
}
