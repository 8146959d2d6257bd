package com.evmevex.straja.application.port.out;

/** Block access by coordinates. */
public interface WorldGateway {
    /** The block at the position, or null when the dimension or position is not loaded. */
    BlockInfo blockAt(String dimension, int x, int y, int z);

    /** Breaks the block at the position, leaving air, without drops. */
    void removeBlock(String dimension, int x, int y, int z);

    /** A block by its id, e.g. "minecraft:dirt". */
    record BlockInfo(String id) {}
}
