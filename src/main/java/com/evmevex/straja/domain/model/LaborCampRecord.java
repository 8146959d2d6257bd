package com.evmevex.straja.domain.model;

/** A labour camp: where transferred prisoners arrive and the area they must stay in. */
public class LaborCampRecord {
    public String id = "";
    public String name = "";
    public String dimension = "minecraft:overworld";
    /** Arrival point; the dormitory spawn is the fallback. Both may be null. */
    public StoragePoint intakeSpawn;
    public StoragePoint dormitorySpawn;
    /** Camp area; null when the camp has none. */
    public LawBounds boundary;
}
