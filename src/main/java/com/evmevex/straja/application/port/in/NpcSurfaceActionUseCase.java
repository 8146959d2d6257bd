/*
 * Input port that takes one NPC action request and returns its result.
 */
package com.evmevex.straja.application.port.in;

import com.evmevex.straja.domain.model.NpcActionRequest;
import com.evmevex.straja.domain.model.NpcActionResult;

public interface NpcSurfaceActionUseCase {
    NpcActionResult submit(NpcActionRequest request);
}
