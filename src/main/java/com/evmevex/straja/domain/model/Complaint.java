package com.evmevex.straja.domain.model;

/** A complaint filed by one player against another. */
public class Complaint {
    public String id = "";
    /** e.g. REPORT_SUBMITTED, UNDER_REVIEW, CANCELLED, WITHDRAWN. */
    public String status = "REPORT_SUBMITTED";
    public String complainantUuid = "";
    public String accusedUuid = "";
    public String category = "";
    public long createdAt;
}
