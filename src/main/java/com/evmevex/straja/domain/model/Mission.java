package com.evmevex.straja.domain.model;

/** A mission offered to a professional. */
public class Mission {
    public String id = "";
    public String objective = "";
    public MissionStatus v2Status = MissionStatus.AVAILABLE;
    /** The professional the mission is offered to and who claims it. */
    public String assigneeUuid = "";
}
