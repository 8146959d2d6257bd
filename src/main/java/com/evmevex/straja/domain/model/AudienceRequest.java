package com.evmevex.straja.domain.model;

/** A player's request for an audience with the command. */
public class AudienceRequest {
    public String id = "";
    public String requesterUuid = "";
    public String reason = "";
    /** "PENDING" until the request is resolved. */
    public String status = "PENDING";
    public long createdAt;
}
