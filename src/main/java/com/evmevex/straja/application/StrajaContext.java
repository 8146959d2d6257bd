package com.evmevex.straja.application;

import com.evmevex.straja.application.port.out.AudienceRepository;
import com.evmevex.straja.application.port.out.AuditRepository;
import com.evmevex.straja.application.port.out.BoloRepository;
import com.evmevex.straja.application.port.out.BountyRepository;
import com.evmevex.straja.application.port.out.Clock;
import com.evmevex.straja.application.port.out.ComplaintRepository;
import com.evmevex.straja.application.port.out.CurrencyProvider;
import com.evmevex.straja.application.port.out.CustodyRepository;
import com.evmevex.straja.application.port.out.DeepScanGateway;
import com.evmevex.straja.application.port.out.DispatchRepository;
import com.evmevex.straja.application.port.out.EscapeRepository;
import com.evmevex.straja.application.port.out.FineRepository;
import com.evmevex.straja.application.port.out.IncidentRepository;
import com.evmevex.straja.application.port.out.InspectionLedgerRepository;
import com.evmevex.straja.application.port.out.JobRepository;
import com.evmevex.straja.application.port.out.LaborCampRepository;
import com.evmevex.straja.application.port.out.ManhuntRepository;
import com.evmevex.straja.application.port.out.ParoleRepository;
import com.evmevex.straja.application.port.out.PlayerStateRepository;
import com.evmevex.straja.application.port.out.PrisonRepository;
import com.evmevex.straja.application.port.out.PrisonerRegisterRepository;
import com.evmevex.straja.application.port.out.ReportRepository;
import com.evmevex.straja.application.port.out.ServerGateway;
import com.evmevex.straja.application.port.out.SetupRepository;
import com.evmevex.straja.application.port.out.TransferRepository;
import com.evmevex.straja.application.port.out.WorldGateway;
import com.evmevex.straja.domain.model.StrajaPolicies;

/**
 * The application-scope dependencies shared by the services: stores, clock, policies and the
 * gateways to the server, world, money and deep scan. {@code policies} is the live, mutable
 * instance.
 */
public record StrajaContext(
        AudienceRepository audiences,
        AuditRepository audit,
        BoloRepository bolos,
        BountyRepository bounties,
        Clock clock,
        ComplaintRepository complaints,
        CurrencyProvider currency,
        CustodyRepository custody,
        DeepScanGateway deepScan,
        DispatchRepository dispatch,
        EscapeRepository escapes,
        FineRepository fines,
        IncidentRepository incidents,
        InspectionLedgerRepository inspectionLedger,
        JobRepository jobs,
        LaborCampRepository laborCamps,
        ManhuntRepository manhunts,
        ParoleRepository paroles,
        PlayerStateRepository players,
        StrajaPolicies policies,
        PrisonRepository prison,
        PrisonerRegisterRepository prisonerRegister,
        ReportRepository reports,
        ServerGateway server,
        SetupRepository setup,
        TransferRepository transfers,
        WorldGateway world) {
}
