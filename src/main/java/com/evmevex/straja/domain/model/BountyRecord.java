package com.evmevex.straja.domain.model;

/** A bounty posted on a wanted player. */
public class BountyRecord {
    public String id = "";
    public String targetUuid = "";
    public String targetName = "";
    public String reason = "";
    /** Issuer name; system bounties carry "Straja". */
    public String postedBy = "";
    public int amount;
    public long postedAt;
    public long expiresAt;
    public BountyStatus status = BountyStatus.ACTIVE;
}
