/*
 * Port for reading and writing the whole mission template store as a single object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.MissionTemplateStore;

public interface MissionTemplateRepository {
    MissionTemplateStore read();

    void write(MissionTemplateStore store);
}
