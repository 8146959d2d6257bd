package com.evmevex.straja.domain.model;

/** One stack found by an inventory scan; slot is the path DeepScanGateway.seizeAt takes. */
public class SnapshotItem {
    public String slot = "";
    public String itemId = "";
    public String name = "";
    public int count;
}
