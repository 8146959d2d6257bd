/*
 * Port for reading and writing the whole job store as one object.
 */
package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.JobStore;

public interface JobRepository {
    JobStore read();

    void write(JobStore store);
}
