package com.evmevex.straja.domain.model;

/**
 * One individually tracked piece of equipment.
 */
public class EquipmentAsset {
    public String assetId = "";
    /** Catalog item id. */
    public String itemId = "";
    public String serial = "";
    public String condition = "";
    /** Station the asset belongs to. */
    public String stationId = "hq";
    /** UUID of the player currently holding this unit; empty when none. */
    public String currentHolderUuid = "";
    /**
     * State and holder are separate fields, so changing one leaves the other as it was.
     */
    public String state = "AVAILABLE";
}
