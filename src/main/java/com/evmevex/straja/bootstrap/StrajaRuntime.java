/*
 * Builds, for one running server, every repository and service behind the mod, joins them, and
 * keeps the result in a single static slot that event handlers such as StrajaEvents read through
 * get(). start() and stop() replace that slot. The constructor runs in a fixed order: config into
 * policies, then file-backed repositories under the world folder, the shared context, audit and
 * player services, and then two wiring phases. tick() is driven once per server tick and fans out
 * to the services once a second. The accessors hand the same instances to callers until the
 * runtime is dropped.
 */
package com.evmevex.straja.bootstrap;

import com.evmevex.straja.adapter.in.npc.StrajaNpcEntity;
import com.evmevex.straja.adapter.out.minecraft.MinecraftCurrencyProvider;
import com.evmevex.straja.adapter.out.minecraft.MinecraftDeepScanGateway;
import com.evmevex.straja.adapter.out.minecraft.MinecraftPosterBoard;
import com.evmevex.straja.adapter.out.minecraft.MinecraftServerGateway;
import com.evmevex.straja.adapter.out.minecraft.MinecraftWorldGateway;
import com.evmevex.straja.adapter.out.npc.content.NpcContentCatalogLoader;
import com.evmevex.straja.adapter.out.persistence.FileStoreAccess;
import com.evmevex.straja.adapter.out.persistence.JsonAuditRepository;
import com.evmevex.straja.adapter.out.persistence.JsonIdGenerator;
import com.evmevex.straja.adapter.out.persistence.JsonPlayerStateRepository;
import com.evmevex.straja.adapter.out.persistence.JsonStoreRepository;
import com.evmevex.straja.adapter.out.persistence.StoreAccess;
import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.out.ArmyRepository;
import com.evmevex.straja.application.port.out.AudienceRepository;
import com.evmevex.straja.application.port.out.AuditRepository;
import com.evmevex.straja.application.port.out.BoloRepository;
import com.evmevex.straja.application.port.out.Clock;
import com.evmevex.straja.application.port.out.BountyRepository;
import com.evmevex.straja.application.port.out.ComplaintRepository;
import com.evmevex.straja.application.port.out.CustodyRepository;
import com.evmevex.straja.application.port.out.DelegationRepository;
import com.evmevex.straja.application.port.out.DispatchRepository;
import com.evmevex.straja.application.port.out.EscapeRepository;
import com.evmevex.straja.application.port.out.FineRepository;
import com.evmevex.straja.application.port.out.IdGenerator;
import com.evmevex.straja.application.port.out.IncidentRepository;
import com.evmevex.straja.application.port.out.InspectionLedgerRepository;
import com.evmevex.straja.application.port.out.JobRepository;
import com.evmevex.straja.application.port.out.JoinRequestRepository;
import com.evmevex.straja.application.port.out.LaborCampRepository;
import com.evmevex.straja.application.port.out.ManhuntRepository;
import com.evmevex.straja.application.port.out.MissionRepository;
import com.evmevex.straja.application.port.out.ParoleRepository;
import com.evmevex.straja.application.port.out.PersonnelRepository;
import com.evmevex.straja.application.port.out.PlayerStateRepository;
import com.evmevex.straja.application.port.out.PrisonRepository;
import com.evmevex.straja.application.port.out.PrisonerRegisterRepository;
import com.evmevex.straja.application.port.out.ReportRepository;
import com.evmevex.straja.application.port.out.SetupRepository;
import com.evmevex.straja.application.port.out.TransferRepository;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.application.service.ArmyService;
import com.evmevex.straja.application.service.AudienceService;
import com.evmevex.straja.application.service.AuditService;
import com.evmevex.straja.application.service.AuthorizationService;
import com.evmevex.straja.application.service.CommissionerBootstrapService;
import com.evmevex.straja.application.service.CorruptionService;
import com.evmevex.straja.application.service.DelegationService;
import com.evmevex.straja.application.service.JoinRequestService;
import com.evmevex.straja.application.service.PersonnelService;
import com.evmevex.straja.application.service.PromotionService;
import com.evmevex.straja.application.service.ReportService;
import com.evmevex.straja.application.service.BoloService;
import com.evmevex.straja.application.service.BountyService;
import com.evmevex.straja.application.service.CustodyService;
import com.evmevex.straja.application.service.DispatchService;
import com.evmevex.straja.application.service.EscapeService;
import com.evmevex.straja.application.service.FineService;
import com.evmevex.straja.application.service.FriskService;
import com.evmevex.straja.application.service.IncidentService;
import com.evmevex.straja.application.service.ManhuntService;
import com.evmevex.straja.application.service.NpcContentCatalog;
import com.evmevex.straja.application.service.MarkService;
import com.evmevex.straja.application.service.ParoleService;
import com.evmevex.straja.application.service.PatrolService;
import com.evmevex.straja.application.service.PlayerService;
import com.evmevex.straja.application.service.PosterService;
import com.evmevex.straja.application.service.PrisonJobService;
import com.evmevex.straja.application.service.PrisonService;
import com.evmevex.straja.application.service.ReputationService;
import com.evmevex.straja.application.service.SurrenderService;
import com.evmevex.straja.application.service.TransferService;
import com.evmevex.straja.application.service.WantedService;
import com.evmevex.straja.config.StrajaServerConfig;
import com.evmevex.straja.domain.model.StrajaPolicies;
import com.evmevex.straja.domain.model.Text;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The server-side runtime: created when the server starts, dropped when it stops. It is the one
 * place where repositories and services are created and joined; {@link #get()} is null outside a
 * running server.
 */
public final class StrajaRuntime {

    /** Server ticks between two service ticks (one second). */
    private static final int SERVICE_TICK_INTERVAL = 20;

    /**
     * Volatile, so a reader calling get() on any thread sees the latest assignment without taking
     * the lock. Only start() and stop(), which are synchronized with each other, write it. Between
     * a stop and the next start it is null.
     */
    private static volatile StrajaRuntime instance;

    private final MinecraftServer server;
    /**
     * Counts server ticks since this runtime was built. Only tick() changes it, so a new runtime
     * after a restart begins again at zero.
     */
    private int ticks;

    // Persistence over <world>/data/straja (created in the constructor).
    private final StoreAccess storeAccess;
    /**
     * Each repository below is built once in the constructor over the same storeAccess. Most are
     * handed to the context; the army, personnel and join-request ones go straight to the services
     * that need them.
     */
    private final ArmyRepository armyRepository;
    private final AudienceRepository audienceRepository;
    private final BoloRepository boloRepository;
    private final BountyRepository bountyRepository;
    private final ComplaintRepository complaintRepository;
    private final CustodyRepository custodyRepository;
    private final DelegationRepository delegationRepository;
    private final DispatchRepository dispatchRepository;
    private final EscapeRepository escapeRepository;
    private final FineRepository fineRepository;
    private final IncidentRepository incidentRepository;
    private final InspectionLedgerRepository inspectionLedgerRepository;
    private final JobRepository jobRepository;
    private final JoinRequestRepository joinRequestRepository;
    private final LaborCampRepository laborCampRepository;
    private final ManhuntRepository manhuntRepository;
    private final MissionRepository missionRepository;
    private final ParoleRepository paroleRepository;
    private final PersonnelRepository personnelRepository;
    private final PrisonRepository prisonRepository;
    private final PrisonerRegisterRepository prisonerRegisterRepository;
    private final ReportRepository reportRepository;
    private final SetupRepository setupRepository;
    private final TransferRepository transferRepository;
    private final PlayerStateRepository playerStateRepository;
    private final AuditRepository auditRepository;
    /**
     * A single generator shared by join requests and the army, so both draw ids from the same
     * store.
     */
    private final IdGenerator idGenerator;

    /** The bundled NPC content, loaded at start (all or nothing). */
    private final NpcContentCatalog content = NpcContentCatalogLoader.load();

    // Application scope: the live policies and the context every service shares.
    private final StrajaPolicies policies = new StrajaPolicies();
    /**
     * Built after all repositories and gateways exist. Every service takes this same instance, so
     * policies, clock and stores are shared rather than copied per service.
     */
    private final StrajaContext ctx;
    /**
     * Created before either wiring phase because services in both phases take it as a constructor
     * argument.
     */
    private final AuditService audit;
    private final PlayerService players;

    // The law-and-prison side (joined in joinLawAndPrison).
    private WantedService wanted;
    /**
     * Not final: assigned in joinLawAndPrison rather than in the constructor body. Each stays null
     * until that call has run during construction.
     */
    private BoloService bolos;
    private BountyService bounties;
    private IncidentService incidents;
    private FineService fines;
    private CustodyService custody;
    private PrisonService prison;
    private ReputationService reputation;
    private DispatchService dispatch;
    private ManhuntService manhunts;
    private TransferService transfers;
    private PrisonJobService jobs;
    private EscapeService escapes;
    private FriskService frisk;
    private MarkService marks;
    private ParoleService parole;
    private PatrolService patrols;
    private PosterService posters;
    private SurrenderService surrender;

    // The people side: personnel, join requests, commissioner, army, delegation, corruption
    // (joined in joinPeople).
    private PersonnelService personnel;
    /**
     * Assigned in joinPeople, which runs after joinLawAndPrison and reads parole, bolos and
     * escapes from that first phase.
     */
    private PromotionService promotions;
    private JoinRequestService joinRequests;
    private CommissionerBootstrapService commissioner;
    private ArmyService army;
    private DelegationService delegation;
    private CorruptionService corruption;

    /**
     * Field initializers run before this body, so content is already loaded and policies already
     * exists here. A failure in either one aborts construction, and start() then never assigns the
     * instance.
     */
    private StrajaRuntime(MinecraftServer server) {
        this.server = server;
        // Config is copied into the policies object first. That same object is later passed to the
        // currency provider and the context, so anything they read while being built already sees
        // the configured values.
        StrajaServerConfig.applyTo(policies);
        // The world's root folder is the base for every store built below.
        this.storeAccess = new FileStoreAccess(server.getWorldPath(LevelResource.ROOT));
        this.armyRepository = JsonStoreRepository.army(storeAccess);
        this.audienceRepository = JsonStoreRepository.audiences(storeAccess);
        this.boloRepository = JsonStoreRepository.bolos(storeAccess);
        this.bountyRepository = JsonStoreRepository.bounties(storeAccess);
        this.complaintRepository = JsonStoreRepository.complaints(storeAccess);
        this.custodyRepository = JsonStoreRepository.custody(storeAccess);
        this.delegationRepository = JsonStoreRepository.delegations(storeAccess);
        this.dispatchRepository = JsonStoreRepository.dispatch(storeAccess);
        this.escapeRepository = JsonStoreRepository.escapes(storeAccess);
        this.fineRepository = JsonStoreRepository.fines(storeAccess);
        this.incidentRepository = JsonStoreRepository.incidents(storeAccess);
        this.inspectionLedgerRepository = JsonStoreRepository.inspectionLedger(storeAccess);
        this.jobRepository = JsonStoreRepository.jobs(storeAccess);
        this.joinRequestRepository = JsonStoreRepository.joinRequests(storeAccess);
        this.laborCampRepository = JsonStoreRepository.laborCamps(storeAccess);
        this.manhuntRepository = JsonStoreRepository.manhunts(storeAccess);
        this.missionRepository = JsonStoreRepository.missions(storeAccess);
        this.paroleRepository = JsonStoreRepository.paroles(storeAccess);
        this.personnelRepository = JsonStoreRepository.personnel(storeAccess);
        this.prisonRepository = JsonStoreRepository.prison(storeAccess);
        this.prisonerRegisterRepository = JsonStoreRepository.prisonerRegister(storeAccess);
        this.reportRepository = JsonStoreRepository.reports(storeAccess);
        this.setupRepository = JsonStoreRepository.setup(storeAccess);
        this.transferRepository = JsonStoreRepository.transfers(storeAccess);
        // These three are standalone classes rather than JsonStoreRepository factories, but they
        // share the same storeAccess.
        this.playerStateRepository = new JsonPlayerStateRepository(storeAccess);
        this.auditRepository = new JsonAuditRepository(storeAccess);
        this.idGenerator = new JsonIdGenerator(storeAccess);
        // Three gateways and the currency provider are created inline here, each bound to this
        // server. They are reachable afterwards only through ctx.
        this.ctx = new StrajaContext(audienceRepository, auditRepository, boloRepository, bountyRepository,
                Clock.system(), complaintRepository, new MinecraftCurrencyProvider(server, policies), custodyRepository,
                new MinecraftDeepScanGateway(server),
                dispatchRepository, escapeRepository, fineRepository, incidentRepository, inspectionLedgerRepository,
                jobRepository, laborCampRepository, manhuntRepository, paroleRepository, playerStateRepository,
                policies, prisonRepository, prisonerRegisterRepository, reportRepository,
                new MinecraftServerGateway(server),
                setupRepository, transferRepository, new MinecraftWorldGateway(server));
        // Audit and player services come first because both wiring phases pass them to the
        // services they create.
        this.audit = new AuditService(ctx);
        this.players = new PlayerService(ctx, personnelRepository);
        // Order matters: joinPeople links parole, bolos and escapes, which exist only after this
        // call.
        joinLawAndPrison(ctx, players, audit);
        joinPeople(ctx, players, audit);
    }

    /** The running runtime, or null before the server starts and after it stops. */
    public static StrajaRuntime get() {
        // Callers must null-check. Before the first start and after stop this is null.
        return instance;
    }

    /** Builds the runtime for {@code server}. */
    public static synchronized void start(MinecraftServer server) {
        // Construction happens inside the lock. Because the field is volatile, get() never sees a
        // half-built runtime, only the old value or the finished one. If the constructor throws,
        // the previous value stays in place. A runtime already present is replaced without any
        // call on it.
        instance = new StrajaRuntime(server);
    }

    /** Drops the runtime. */
    public static synchronized void stop() {
        // After this, every event listener that checks get() returns early until the next start().
        instance = null;
    }

    /** Called once per server tick; services tick once every {@value #SERVICE_TICK_INTERVAL}. */
    public void tick() {
        // Pre-increment means the first service tick is on server tick 20, not 0. Ticks 1 to 19
        // return here, 20 runs the services, then 40, 60, and so on.
        if (++ticks % SERVICE_TICK_INTERVAL != 0) {
            return;
        }
        tickServices();
    }

    /**
     * Creates the wanted, BOLO, bounty, incident, fine, custody and prison services and the
     * services that rest on them, and hands each its collaborators.
     */
    private void joinLawAndPrison(StrajaContext ctx, PlayerService players, AuditService audit) {
        // Constructor order follows constructor arguments. Bolos must exist before bounties,
        // prison, marks and surrender. Custody must exist before prison and reputation. Wanted
        // must exist before reputation, marks, patrols and surrender.
        wanted = new WantedService(ctx);
        bolos = new BoloService(ctx, audit);
        bounties = new BountyService(ctx, players, audit, bolos);
        incidents = new IncidentService(ctx, audit);
        fines = new FineService(ctx, audit);
        custody = new CustodyService(ctx, players, audit);
        prison = new PrisonService(ctx, audit, custody, bolos);
        reputation = new ReputationService(players, custody, wanted);
        dispatch = new DispatchService(ctx, players, audit);
        manhunts = new ManhuntService(ctx, players, audit);
        transfers = new TransferService(ctx, players, audit);
        jobs = new PrisonJobService(ctx, players, audit);
        escapes = new EscapeService(ctx, players, audit);
        frisk = new FriskService(ctx, audit);
        marks = new MarkService(ctx, audit, incidents, bolos, bounties, wanted, reputation);
        parole = new ParoleService(ctx, players, audit);
        patrols = new PatrolService(ctx, audit, wanted, custody, prison, reputation);
        posters = new PosterService(ctx, bounties, audit);
        // The poster service gets a board bound to this server right after it is built, separate
        // from its constructor arguments.
        posters.useBoard(new MinecraftPosterBoard(server));
        surrender = new SurrenderService(ctx, audit, wanted, custody, prison, fines, bolos);

        // Links that go both ways, such as incidents↔dispatch, transfers↔custody and
        // escapes↔prison, cannot all be constructor arguments. They are set here once every
        // service in this phase exists.
        incidents.useDispatch(dispatch);
        prison.useManhunts(manhunts);
        prison.useEscapes(escapes);
        dispatch.useIncidents(incidents);
        dispatch.useTransfers(transfers);
        manhunts.useDispatch(dispatch);
        manhunts.useBolos(bolos);
        transfers.useDispatch(dispatch);
        transfers.useCustody(custody);
        transfers.usePrison(prison);
        transfers.useManhunts(manhunts);
        custody.useTransfers(transfers);
        jobs.useDispatch(dispatch);
        escapes.usePrison(prison);
        escapes.useCustody(custody);
        escapes.useDispatch(dispatch);
        escapes.useManhunts(manhunts);
        escapes.useJobs(jobs);
        frisk.useCustody(custody);
        parole.usePrison(prison);
        patrols.useDispatch(dispatch);
    }

    /**
     * Creates the personnel, promotion, join-request, commissioner, army, delegation and
     * corruption services and hands each its collaborators; the commissioner pin is written to the
     * server config.
     */
    private void joinPeople(StrajaContext ctx, PlayerService players, AuditService audit) {
        // Kept local, not as a field. The same instance is shared by personnel and promotions and
        // by join requests.
        AuthorizationService authorization = new AuthorizationService(ctx, players);
        personnel = new PersonnelService(ctx, personnelRepository, players, authorization, audit);
        // The promotions repository is built here from storeAccess and is held only by this
        // service.
        promotions = new PromotionService(ctx, JsonStoreRepository.promotions(storeAccess),
                personnel, authorization, audit);
        // Passed as a method reference, so each use reads the policies' profession list at that
        // moment rather than a copy taken at startup.
        joinRequests = new JoinRequestService(joinRequestRepository, personnel, authorization,
                this::professions, ctx.clock(), idGenerator);
        joinRequests.useAuditService(audit);
        // Writer for the commissioner pin. It sets uuid and name in the server config and saves
        // the spec, and it returns true without checking the save.
        commissioner = new CommissionerBootstrapService(ctx, audit, (uuid, name) -> {
            StrajaServerConfig.COMMISSIONER_UUID.set(uuid);
            StrajaServerConfig.COMMISSIONER_NAME.set(name);
            StrajaServerConfig.SPEC.save();
            return true;
        }, () -> StrajaServerConfig.SPEC.isLoaded() ? StrajaServerConfig.COMMISSIONER_UUID.get() : null);
        army = new ArmyService(armyRepository, personnelRepository, ctx.clock(), idGenerator);
        // Awards are deposited only when the member is currently found on the server. For a member
        // who is not found, this hook does nothing.
        army.useAwardHook((uuid, blocks) -> {
            PlayerGateway member = ctx.server().findPlayer(uuid);
            if (member != null) ctx.currency().deposit(member, blocks, "army:" + uuid + ":" + nowMillis());
        });
        // The audience and report services are created inline for delegation only and are not kept
        // on the runtime.
        delegation = new DelegationService(ctx, players, audit, delegationRepository, joinRequests,
                promotions, new AudienceService(ctx, audit), new ReportService(ctx, audit),
                this::professions, ctx.clock());
        // Parole comes from the first phase, which is why joinPeople must run after
        // joinLawAndPrison.
        delegation.useParole(parole);
        corruption = new CorruptionService(ctx, audit, players, bolos);
        // NPC staff discipline is routed back to dischargeNpc below, which needs the server's
        // levels.
        corruption.useNpcDiscipline(this::dischargeNpc);
        // A cross-phase link. Escapes exists from the first phase, but corruption exists only now.
        escapes.useCorruptions(corruption);
    }

    /** NPC staff discipline: the Straja NPC with this uuid is discharged (removed from the world). */
    private boolean dischargeNpc(String uuid) {
        // Searches every level and stops at the first match. It returns false if no level has the
        // entity. UUID.fromString throws IllegalArgumentException on a malformed string, and that
        // escapes to the caller.
        for (ServerLevel level : server.getAllLevels()) {
            // The pattern match also skips a null lookup and any entity with that uuid that is not
            // a Straja NPC, so only that entity type is removed.
            if (level.getEntity(UUID.fromString(uuid)) instanceof StrajaNpcEntity npc) {
                npc.discard();
                return true;
            }
        }
        return false;
    }

    /** Each service that has a tick() runs it here. */
    private void tickServices() {
        // Prison stands in as the marker for the whole set. It is assigned in the first wiring
        // phase together with the others here, so once construction finishes the guard passes.
        // Services run one after another in this fixed order on each service tick.
        if (prison != null) {
            prison.tick();
            bounties.tick();
            dispatch.tick();
            manhunts.tick();
            custody.tick();
            transfers.tick();
            jobs.tick();
            escapes.tick();
            marks.tick();
            parole.tick();
            posters.tick();
            surrender.tick();
            army.tick();
            delegation.tick();
        }
    }

    /** The current time in epoch milliseconds. */
    public long nowMillis() {
        // Read through ctx, so it uses the same Clock.system() the services use.
        return ctx.clock().nowMillis();
    }

    public MinecraftServer server() {
        return server;
    }

    /**
     * Plain getters used by listeners and other callers. Each returns the instance built at start;
     * it can be null only during construction.
     */
    public ParoleService parole() { return parole; }
    public StrajaContext context() { return ctx; }
    public NpcContentCatalog content() { return content; }
    public MissionRepository v2Missions() { return missionRepository; }
    public DispatchService dispatch() { return dispatch; }
    public ManhuntService manhunts() { return manhunts; }
    public TransferService transfers() { return transfers; }
    public BountyService bounties() { return bounties; }
    public PatrolService patrols() { return patrols; }
    public EscapeService escapes() { return escapes; }
    public PrisonJobService jobs() { return jobs; }
    public SurrenderService surrender() { return surrender; }
    public FriskService frisk() { return frisk; }
    public MarkService marks() { return marks; }
    public PosterService posters() { return posters; }
    public BoloService bolos() { return bolos; }
    public PrisonService prison() { return prison; }
    public CustodyService custody() { return custody; }
    /**
     * Returns the PlayerService created in the constructor, the same one every service was given.
     */
    public PlayerService playerQueries() { return players; }
    public PersonnelService v2Personnel() { return personnel; }
    public JoinRequestService v2JoinRequests() { return joinRequests; }
    public PromotionService promotions() { return promotions; }
    public CommissionerBootstrapService commissioner() { return commissioner; }
    public ArmyService army() { return army; }
    public DelegationService delegation() { return delegation; }
    public CorruptionService corruption() { return corruption; }

    /** The professions open to join requests: the policies' list, normalized to upper case. */
    public java.util.Set<String> professions() {
        // A fresh TreeSet on every call keeps results sorted and collapses duplicates. Callers can
        // change the returned set without touching policies.
        java.util.Set<String> out = new java.util.TreeSet<>();
        // Entries that normalize to empty are dropped. Two entries that normalize to the same
        // string end up as a single member.
        for (String p : policies.professions) if (!Text.normalize(p).isEmpty()) out.add(Text.normalize(p));
        return out;
    }
}
