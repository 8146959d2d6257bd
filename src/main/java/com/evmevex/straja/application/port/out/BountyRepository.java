/*
 * Port for reading and writing the whole bounty store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.BountyStore;

public interface BountyRepository {
    BountyStore read();

    void write(BountyStore store);
}
