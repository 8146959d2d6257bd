package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.Incident;
import com.evmevex.straja.domain.model.IncidentStatus;
import com.evmevex.straja.domain.model.IncidentStore;

/** Incidents: one is opened for each marked kill and led by the guard who takes its dispatch call. */
public class IncidentService {

    private final StrajaContext ctx;
    private final AuditService audit;
    /** Optional; without it an incident raises no dispatch call. */
    private DispatchService dispatch;

    public IncidentService(StrajaContext ctx, AuditService audit) {
        this.ctx = ctx;
        this.audit = audit;
    }

    public void useDispatch(DispatchService dispatch) {
        this.dispatch = dispatch;
    }

    /** OPEN and ASSIGNED are the live states. */
    public static boolean isActive(IncidentStatus status) {
        return status == IncidentStatus.OPEN || status == IncidentStatus.ASSIGNED;
    }

    /** Opens an incident for a player kill and raises its dispatch call at the killer's position. */
    public synchronized Incident createAutoMark(PlayerGateway killer, PlayerGateway victim) {
        if (killer == null || victim == null) return null;
        IncidentStore data = ctx.incidents().read();
        Incident incident = new Incident();
        incident.id = data.nextIncidentId();
        data.incidents.add(incident);
        ctx.incidents().write(data);
        String killerUuid = killer.uuid() == null ? "" : killer.uuid().toString();
        audit.record("incident_create", "Straja", "", killer.name(), killerUuid, "SUCCESS",
                incident.id + " kill victim=" + victim.name());
        if (dispatch != null) {
            dispatch.raise(DispatchService.SOURCE_INCIDENT, incident.id, "Crimă: " + victim.name(),
                    "ucis de " + killer.name(), killer.dimension(), killer.x(), killer.y(), killer.z(), "",
                    killerUuid, killer.name(), "", "URGENT", "ENLISTED");
        }
        return incident;
    }

    /** The guard who accepted the incident's call leads it. */
    public synchronized boolean accept(PlayerGateway guard, String incidentId) {
        if (guard == null || guard.uuid() == null) return false;
        IncidentStore data = ctx.incidents().read();
        Incident incident = data.find(incidentId);
        if (incident == null || !isActive(incident.status)) return false;
        incident.leadGuardUuid = guard.uuid().toString();
        incident.leadGuardName = guard.name();
        incident.status = IncidentStatus.ASSIGNED;
        ctx.incidents().write(data);
        audit.record("incident_accept", guard.name(), incident.leadGuardUuid, incident.id, "", "SUCCESS", "lead");
        return true;
    }
}
