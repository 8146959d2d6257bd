/*
 * Port for reading and writing the whole campaign store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.CampaignStore;

public interface CampaignRepository {
    CampaignStore read();

    void write(CampaignStore store);
}
