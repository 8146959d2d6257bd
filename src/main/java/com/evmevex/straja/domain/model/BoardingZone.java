/*
 * Models a boarding area as an x/z rectangle in one dimension at height y; a null or blank
 * dimension becomes minecraft:overworld, and other names are trimmed.
 */
package com.evmevex.straja.domain.model;

public record BoardingZone(String dimension, double x1, double z1, double x2, double z2, double y) {

    private static final double Y_TOLERANCE = 6.0;

    public BoardingZone {
        if (dimension == null || dimension.isBlank()) dimension = "minecraft:overworld";
        else dimension = dimension.trim();
    }

    /**
     * With corners (10,0),(0,20) and y 64, the point (5,66,15) is inside: edges count, and |66-64|
     * is within 6.
     */
    public boolean contains(String dimension, double x, double py, double z) {
        if (!this.dimension.equals(dimension)) return false;
        double lx = Math.min(x1, x2);
        double hx = Math.max(x1, x2);
        double lz = Math.min(z1, z2);
        double hz = Math.max(z1, z2);
        if (x < lx || x > hx || z < lz || z > hz) return false;
        return Math.abs(py - y) <= Y_TOLERANCE;
    }
}
