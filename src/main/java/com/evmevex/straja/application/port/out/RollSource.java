package com.evmevex.straja.application.port.out;

import java.util.concurrent.ThreadLocalRandom;

/** A source of random rolls, injectable so that tests can fix them. */
public interface RollSource {
    /** A number in [0, 1). */
    double roll();

    static RollSource system() {
        return () -> ThreadLocalRandom.current().nextDouble();
    }
}
