package com.evmevex.straja.application.port.in;

import com.evmevex.straja.domain.model.DocumentRedemption;

/**
 * Holds only the Redemption result record and declares no operations.
 */
public interface DocumentV2UseCase {

    /** The result of redeeming a document. */
    record Redemption(boolean accepted, boolean replayed, String reason, DocumentRedemption redemption) {
    }
}
