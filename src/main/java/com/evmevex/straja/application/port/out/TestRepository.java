/*
 * Port that reads the test store as one object and takes a whole store.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.TestStore;

/** Store for tests (loader-agnostic). */
public interface TestRepository {
    TestStore read();

    void write(TestStore store);
}
