/*
 * Input port that authorizes a player's personnel record at a grade, mode, station and role, and
 * finds records by identifier.
 */
package com.evmevex.straja.application.port.in;

import com.evmevex.straja.domain.model.CareerGrade;
import com.evmevex.straja.domain.model.EmploymentMode;
import com.evmevex.straja.domain.model.PersonnelRecord;

public interface PersonnelV2UseCase {
    PersonnelRecord authorize(String playerUuid, String name, CareerGrade grade, EmploymentMode mode, String station, String role, String authorizedBy);
    PersonnelRecord find(String identifier);
}
