package com.evmevex.straja.domain.model;

/** A prison cell: an inclusive block box, its door, and the lock-jam marks. */
public class Cell {
    public String id = "";
    public String dimension = "minecraft:overworld";
    public int minX, minY, minZ, maxX, maxY, maxZ;
    public double doorX, doorY, doorZ;
    /** Epoch ms until which the lock stays jammed; 0 for none. */
    public long jammedUntil;
    public String jammedByUuid = "";
    public String jammedByName = "";

    /** Whether the position lies in one of the box's blocks (bounds inclusive, in either order). */
    public boolean contains(double x, double y, double z) {
        return in(x, minX, maxX) && in(y, minY, maxY) && in(z, minZ, maxZ);
    }

    private static boolean in(double v, int a, int b) {
        return v >= Math.min(a, b) && v < Math.max(a, b) + 1;
    }
}
