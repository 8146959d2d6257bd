package com.evmevex.straja.application.port.out;

/**
 * Wall-clock time in milliseconds. Injected so time-dependent decisions can be tested
 * deterministically.
 */
public interface Clock {
    /**
     * With system(), milliseconds since the Unix epoch, as System.currentTimeMillis gives.
     */
    long nowMillis();

    /** The real wall clock. */
    static Clock system() {
        return System::currentTimeMillis;
    }
}
