package com.evmevex.straja.domain.model;

/** A dispatch incident, optionally led by one guard. */
public class Incident {
    public String id = "";
    public IncidentStatus status = IncidentStatus.OPEN;
    /** Blank while no guard leads the incident. */
    public String leadGuardUuid = "";
    public String leadGuardName = "";
    public String linkedFineId = "";
}
