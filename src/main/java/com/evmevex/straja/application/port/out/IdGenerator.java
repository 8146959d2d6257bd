package com.evmevex.straja.application.port.out;

/** Generates domain ids and tokens. */
public interface IdGenerator {
    /** A new id with the given prefix. */
    String newId(String prefix);

    /** A new token. */
    String token();
}
