package com.evmevex.straja.domain.model;

/** One detainee's register entry: where they are, their standing and labour account. */
public class PrisonerRegisterRecord {
    public String detaineeUuid = "";
    public String detaineeName = "";
    public PrisonerStatus status = PrisonerStatus.IN_CELL;
    public int standing;
    /** Labour credits earned in custody. */
    public int laborAccount;
    /** Epoch ms of the last escape; 0 or less for none. */
    public long lastEscapeAt;
}
