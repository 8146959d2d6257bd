package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.ArtifactRegistryStore;

/** Store for the artifact registry (loader-agnostic). */
public interface ArtifactRegistryRepository {
    /**
     * The registry is read and written whole, never per artifact.
     */
    ArtifactRegistryStore read();

    void write(ArtifactRegistryStore store);
}
