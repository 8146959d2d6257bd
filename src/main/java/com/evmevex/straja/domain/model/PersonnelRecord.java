package com.evmevex.straja.domain.model;

/** One member of staff: grade, status and home station. */
public class PersonnelRecord {
    public String playerUuid = "";
    public String playerName = "";
    public PersonnelStatus membershipStatus = PersonnelStatus.CIVIL;
    /** Null until a grade is given. */
    public CareerGrade careerGrade;
    public EmploymentMode employmentMode = EmploymentMode.PART_TIME;
    /** Null or blank means "hq". */
    public String homeStationId = "";
    /** The role or, for a professional, the profession. */
    public String role = "";
    public String authorizedBy = "";
    public long authorizedAt;

    /** An authorized member in service. */
    public boolean active() {
        return membershipStatus == PersonnelStatus.AUTHORIZED_ACTIVE;
    }
}
