package com.evmevex.straja.domain.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One call awaiting response, with its location, subject, severity,
 * escalation band, status and the responders it was offered to.
 */
public class DispatchCall {
    /**
     * Ids from DispatchStore.nextCallId take the form "DC-" plus a counter, e.g. DC-7.
     */
    public String id = "";
    /** What generated this call. */
    public String sourceType = "";
    public String sourceId = "";
    public String title = "";
    public String detail = "";
    /** Location: dimension + approximate coordinates. */
    public String dimension = "";
    public double x;
    public double y;
    public double z;
    public String placeLabel = "";
    /** Subject of the call, if any. */
    public String subjectUuid = "";
    public String subjectName = "";
    /**
     * These string defaults match the ones DispatchStore.ensureCalls restores for null fields, so
     * change both together.
     */
    public String severity = "ROUTINE";
    /** Current working band. */
    public String band = "ENLISTED";
    public String status = "OPEN";
    /** Players the call has gone out to. */
    public List<String> offeredTo = new ArrayList<>();
    /** Players who declined. */
    public List<String> declined = new ArrayList<>();
    public String acceptedByUuid = "";
    public String acceptedByName = "";
    /** UUID of the player who created this call. */
    public String createdByUuid = "";
    public long acceptedAt;
    public long createdAt;
    /** When the current band's response window closes. */
    public long bandExpiresAt;
}
