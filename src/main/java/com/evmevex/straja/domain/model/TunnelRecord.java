/*
 * Plain mutable data holder for one dig site, its location, digger, progress counts and
 * timestamps.
 */
package com.evmevex.straja.domain.model;

public class TunnelRecord {

    /**
     * String fields start empty rather than null, and dimension defaults to the overworld.
     */
    public String id = "";
    public String cellId = "";
    public String dimension = "minecraft:overworld";
    public int x, y, z;

    public String diggerUuid = "";
    public String diggerName = "";

    public int progress;
    public int required;

    public long startedAt;
    public long lastDigAt;
    public long discoveredAt;
}
