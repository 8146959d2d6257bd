package com.evmevex.straja.domain.model;

/** An axis-aligned block box in one dimension, edges inclusive. */
public record LawBounds(String dimension, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {

    public boolean contains(String dimension, int x, int y, int z) {
        return this.dimension != null && this.dimension.equals(dimension)
                && x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }
}
