package com.evmevex.straja.domain.model;

/** An arrest task raised for an unpaid fine. */
public class FineTask {
    public String id = "";
    public String fineId = "";
}
