/*
 * Mutable record of one evidence reference tied to a mission id, with submitter, time and version.
 */
package com.evmevex.straja.domain.model;

/** Evidence reference submitted for a mission. */
public class MissionEvidence {
    public String evidenceId = "";
    public String missionId = "";
    public String submittedBy = "";
    public String type = "";
    public String reference = "";
    public long submittedAt;
    public long version;
}
