package com.evmevex.straja.domain.model;

/** An activity report filed by a guard for review. */
public class ActivityReport {
    public String id = "";
    public String authorUuid = "";
    public String authorName = "";
    /** "SUBMITTED" until a reviewer decides it. */
    public String status = "SUBMITTED";
    public long submittedAt;
}
