/*
 * Persists each whole store as one JSON text in a string key-value store. The constructor binds a
 * namespace, a Gson type and a supplier of the empty store; read parses the text under the fixed
 * key, and write replaces it. Each static factory builds one such repository for a fixed namespace
 * and store class, and wraps it in an anonymous port whose read and write forward to it. Nothing
 * is cached between calls, so an edit to a read copy is lost unless the caller writes that same
 * object back: read, edit, then write.
 */
package com.evmevex.straja.adapter.out.persistence;

import com.evmevex.straja.application.port.out.ArmyRepository;
import com.evmevex.straja.application.port.out.AudienceRepository;
import com.evmevex.straja.application.port.out.BoloRepository;
import com.evmevex.straja.application.port.out.BountyRepository;
import com.evmevex.straja.application.port.out.ComplaintRepository;
import com.evmevex.straja.application.port.out.CustodyRepository;
import com.evmevex.straja.application.port.out.DelegationRepository;
import com.evmevex.straja.application.port.out.DispatchRepository;
import com.evmevex.straja.application.port.out.EscapeRepository;
import com.evmevex.straja.application.port.out.FineRepository;
import com.evmevex.straja.application.port.out.IncidentRepository;
import com.evmevex.straja.application.port.out.InspectionLedgerRepository;
import com.evmevex.straja.application.port.out.JobRepository;
import com.evmevex.straja.application.port.out.JoinRequestRepository;
import com.evmevex.straja.application.port.out.LaborCampRepository;
import com.evmevex.straja.application.port.out.ManhuntRepository;
import com.evmevex.straja.application.port.out.MissionRepository;
import com.evmevex.straja.application.port.out.ParoleRepository;
import com.evmevex.straja.application.port.out.PromotionRepository;
import com.evmevex.straja.application.port.out.PersonnelRepository;
import com.evmevex.straja.application.port.out.PrisonRepository;
import com.evmevex.straja.application.port.out.PrisonerRegisterRepository;
import com.evmevex.straja.application.port.out.ReportRepository;
import com.evmevex.straja.application.port.out.SetupRepository;
import com.evmevex.straja.application.port.out.TransferRepository;
import com.evmevex.straja.domain.model.ActivityReportStore;
import com.evmevex.straja.domain.model.ArmyStore;
import com.evmevex.straja.domain.model.AudienceStore;
import com.evmevex.straja.domain.model.BoloStore;
import com.evmevex.straja.domain.model.BountyStore;
import com.evmevex.straja.domain.model.ComplaintStore;
import com.evmevex.straja.domain.model.CustodyStore;
import com.evmevex.straja.domain.model.DelegationStore;
import com.evmevex.straja.domain.model.DispatchStore;
import com.evmevex.straja.domain.model.EscapeStore;
import com.evmevex.straja.domain.model.FineStore;
import com.evmevex.straja.domain.model.IncidentStore;
import com.evmevex.straja.domain.model.InspectionLedgerStore;
import com.evmevex.straja.domain.model.JobStore;
import com.evmevex.straja.domain.model.JoinRequestStore;
import com.evmevex.straja.domain.model.LaborCampStore;
import com.evmevex.straja.domain.model.ManhuntStore;
import com.evmevex.straja.domain.model.MissionStore;
import com.evmevex.straja.domain.model.ParoleStore;
import com.evmevex.straja.domain.model.PersonnelStore;
import com.evmevex.straja.domain.model.PromotionStore;
import com.evmevex.straja.domain.model.PrisonStore;
import com.evmevex.straja.domain.model.PrisonerRegisterStore;
import com.evmevex.straja.domain.model.SetupData;
import com.evmevex.straja.domain.model.TransferStore;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.lang.reflect.Type;
import java.util.function.Supplier;

/**
 * One whole store kept as JSON under one key of a {@link KeyValueStore} namespace. {@link #read()}
 * parses the saved text each time, so every caller gets its own copy and changes reach the saved
 * store only through {@link #write}; a namespace never written reads as the empty store. The static
 * factories below adapt it to each whole-store port.
 */
public final class JsonStoreRepository<T> {
    /** Shared by the persistence adapters; nulls are kept so a store reads back exactly as written. */
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /**
     * Every store sits under this one key, so only the namespace tells stores apart, and a
     * namespace holds at most one saved store.
     */
    private static final String KEY = "store";

    /**
     * The namespace's store from StoreAccess, fetched once in the constructor and used for every
     * read and write.
     */
    private final KeyValueStore kv;
    /**
     * Used both to parse and to serialize, so the saved text follows the declared type rather than
     * the object's runtime class. A generic store such as a list needs a full Type here, as the
     * audit log's TypeToken shows; a plain class is enough for the store classes below.
     */
    private final Type type;
    /**
     * Called afresh on each read that finds nothing saved, so two callers of an unsaved store
     * never share one empty object.
     */
    private final Supplier<T> empty;

    public JsonStoreRepository(StoreAccess access, String namespace, Type type, Supplier<T> empty) {
        // The namespace string is the persisted name. Changing it in a factory leaves the old data
        // behind, and the store then reads as empty.
        this.kv = access.store(namespace);
        this.type = type;
        this.empty = empty;
    }

    /** A fresh copy of the saved store, or {@code empty.get()} when none was saved. */
    public T read() {
        // A null result is taken as never saved, and parsing is skipped.
        String json = kv.get(KEY);
        // Gson also gives null for the text "null", which is what write saves for a null store, so
        // writing null and reading back yields a fresh empty store rather than null.
        T value = json == null ? null : GSON.fromJson(json, type);
        // For example, with nothing saved under bolos, read returns new BoloStore(). After
        // write(store), the next read parses the saved text into a separate BoloStore with the
        // same content but not the same object.
        return value == null ? empty.get() : value;
    }

    /** Saves the whole store. */
    public void write(T store) {
        // Replaces the whole saved text with no merge, so the last write decides the entire store,
        // including parts that writer never changed.
        kv.put(KEY, GSON.toJson(store, type));
    }

    /**
     * Every factory follows this pattern: a new repository for its namespace and store class, the
     * class's no-argument constructor as the empty store, and an anonymous port that forwards read
     * and write unchanged. Each call builds a new wrapper, but wrappers for one namespace read and
     * write the same saved text.
     */
    public static ArmyRepository army(StoreAccess access) {
        // The Class object serves as the Gson type, and ArmyStore::new is what read returns while
        // nothing is saved under army.
        var r = new JsonStoreRepository<>(access, "army", ArmyStore.class, ArmyStore::new);
        return new ArmyRepository() {
            // Each read gives a freshly parsed store, so the caller owns that object and may edit
            // it before passing it to write.
            @Override public ArmyStore read() { return r.read(); }
            @Override public void write(ArmyStore store) { r.write(store); }
        };
    }

    public static AudienceRepository audiences(StoreAccess access) {
        var r = new JsonStoreRepository<>(access, "audiences", AudienceStore.class, AudienceStore::new);
        return new AudienceRepository() {
            @Override public AudienceStore read() { return r.read(); }
            @Override public void write(AudienceStore store) { r.write(store); }
        };
    }

    public static BoloRepository bolos(StoreAccess access) {
        var r = new JsonStoreRepository<>(access, "bolos", BoloStore.class, BoloStore::new);
        return new BoloRepository() {
            @Override public BoloStore read() { return r.read(); }
            @Override public void write(BoloStore store) { r.write(store); }
        };
    }

    public static BountyRepository bounties(StoreAccess access) {
        var r = new JsonStoreRepository<>(access, "bounties", BountyStore.class, BountyStore::new);
        return new BountyRepository() {
            @Override public BountyStore read() { return r.read(); }
            @Override public void write(BountyStore store) { r.write(store); }
        };
    }

    public static ComplaintRepository complaints(StoreAccess access) {
        var r = new JsonStoreRepository<>(access, "complaints", ComplaintStore.class, ComplaintStore::new);
        return new ComplaintRepository() {
            @Override public ComplaintStore read() { return r.read(); }
            @Override public void write(ComplaintStore store) { r.write(store); }
        };
    }

    public static CustodyRepository custody(StoreAccess access) {
        var r = new JsonStoreRepository<>(access, "custody", CustodyStore.class, CustodyStore::new);
        return new CustodyRepository() {
            @Override public CustodyStore read() { return r.read(); }
            @Override public void write(CustodyStore store) { r.write(store); }
        };
    }

    public static DelegationRepository delegations(StoreAccess access) {
        var r = new JsonStoreRepository<>(access, "delegations", DelegationStore.class, DelegationStore::new);
        return new DelegationRepository() {
            @Override public DelegationStore read() { return r.read(); }
            @Override public void write(DelegationStore store) { r.write(store); }
        };
    }

    public static DispatchRepository dispatch(StoreAccess access) {
        var r = new JsonStoreRepository<>(access, "dispatch", DispatchStore.class, DispatchStore::new);
        return new DispatchRepository() {
            @Override public DispatchStore read() { return r.read(); }
            @Override public void write(DispatchStore store) { r.write(store); }
        };
    }

    public static EscapeRepository escapes(StoreAccess access) {
        var r = new JsonStoreRepository<>(access, "escapes", EscapeStore.class, EscapeStore::new);
        return new EscapeRepository() {
            @Override public EscapeStore read() { return r.read(); }
            @Override public void write(EscapeStore store) { r.write(store); }
        };
    }

    public static FineRepository fines(StoreAccess access) {
        var r = new JsonStoreRepository<>(access, "fines", FineStore.class, FineStore::new);
        return new FineRepository() {
            @Override public FineStore read() { return r.read(); }
            @Override public void write(FineStore store) { r.write(store); }
        };
    }

    public static IncidentRepository incidents(StoreAccess access) {
        var r = new JsonStoreRepository<>(access, "incidents", IncidentStore.class, IncidentStore::new);
        return new IncidentRepository() {
            @Override public IncidentStore read() { return r.read(); }
            @Override public void write(IncidentStore store) { r.write(store); }
        };
    }

    public static InspectionLedgerRepository inspectionLedger(StoreAccess access) {
        // This namespace, like join_requests, labor_camps and prisoner_register, is spelled with
        // underscores, unlike the method name. These are the persisted names and must stay as they
        // are for existing data to be found.
        var r = new JsonStoreRepository<>(access, "inspection_ledger", InspectionLedgerStore.class, InspectionLedgerStore::new);
        return new InspectionLedgerRepository() {
            @Override public InspectionLedgerStore read() { return r.read(); }
            @Override public void write(InspectionLedgerStore store) { r.write(store); }
        };
    }

    public static JobRepository jobs(StoreAccess access) {
        var r = new JsonStoreRepository<>(access, "jobs", JobStore.class, JobStore::new);
        return new JobRepository() {
            @Override public JobStore read() { return r.read(); }
            @Override public void write(JobStore store) { r.write(store); }
        };
    }

    public static JoinRequestRepository joinRequests(StoreAccess access) {
        var r = new JsonStoreRepository<>(access, "join_requests", JoinRequestStore.class, JoinRequestStore::new);
        return new JoinRequestRepository() {
            @Override public JoinRequestStore read() { return r.read(); }
            @Override public void write(JoinRequestStore store) { r.write(store); }
        };
    }

    public static LaborCampRepository laborCamps(StoreAccess access) {
        var r = new JsonStoreRepository<>(access, "labor_camps", LaborCampStore.class, LaborCampStore::new);
        return new LaborCampRepository() {
            @Override public LaborCampStore read() { return r.read(); }
            @Override public void write(LaborCampStore store) { r.write(store); }
        };
    }

    public static ManhuntRepository manhunts(StoreAccess access) {
        var r = new JsonStoreRepository<>(access, "manhunts", ManhuntStore.class, ManhuntStore::new);
        return new ManhuntRepository() {
            @Override public ManhuntStore read() { return r.read(); }
            @Override public void write(ManhuntStore store) { r.write(store); }
        };
    }

    public static MissionRepository missions(StoreAccess access) {
        var r = new JsonStoreRepository<>(access, "missions", MissionStore.class, MissionStore::new);
        return new MissionRepository() {
            @Override public MissionStore read() { return r.read(); }
            @Override public void write(MissionStore store) { r.write(store); }
        };
    }

    public static ParoleRepository paroles(StoreAccess access) {
        var r = new JsonStoreRepository<>(access, "paroles", ParoleStore.class, ParoleStore::new);
        return new ParoleRepository() {
            @Override public ParoleStore read() { return r.read(); }
            @Override public void write(ParoleStore store) { r.write(store); }
        };
    }

    public static PersonnelRepository personnel(StoreAccess access) {
        var r = new JsonStoreRepository<>(access, "personnel", PersonnelStore.class, PersonnelStore::new);
        return new PersonnelRepository() {
            @Override public PersonnelStore read() { return r.read(); }
            @Override public void write(PersonnelStore store) { r.write(store); }
        };
    }

    public static PromotionRepository promotions(StoreAccess access) {
        var r = new JsonStoreRepository<>(access, "promotions", PromotionStore.class, PromotionStore::new);
        return new PromotionRepository() {
            @Override public PromotionStore read() { return r.read(); }
            @Override public void write(PromotionStore store) { r.write(store); }
        };
    }

    public static PrisonRepository prison(StoreAccess access) {
        var r = new JsonStoreRepository<>(access, "prison", PrisonStore.class, PrisonStore::new);
        return new PrisonRepository() {
            @Override public PrisonStore read() { return r.read(); }
            @Override public void write(PrisonStore store) { r.write(store); }
        };
    }

    public static PrisonerRegisterRepository prisonerRegister(StoreAccess access) {
        var r = new JsonStoreRepository<>(access, "prisoner_register", PrisonerRegisterStore.class, PrisonerRegisterStore::new);
        return new PrisonerRegisterRepository() {
            @Override public PrisonerRegisterStore read() { return r.read(); }
            @Override public void write(PrisonerRegisterStore store) { r.write(store); }
        };
    }

    public static ReportRepository reports(StoreAccess access) {
        // The port is named for reports, but its store class is ActivityReportStore, saved under
        // the reports namespace.
        var r = new JsonStoreRepository<>(access, "reports", ActivityReportStore.class, ActivityReportStore::new);
        return new ReportRepository() {
            @Override public ActivityReportStore read() { return r.read(); }
            @Override public void write(ActivityReportStore store) { r.write(store); }
        };
    }

    public static SetupRepository setup(StoreAccess access) {
        // SetupData goes through the same path: setup that was never saved reads as new
        // SetupData().
        var r = new JsonStoreRepository<>(access, "setup", SetupData.class, SetupData::new);
        return new SetupRepository() {
            @Override public SetupData read() { return r.read(); }
            @Override public void write(SetupData store) { r.write(store); }
        };
    }

    /**
     * A new port added in this style needs its own namespace, since two factories sharing one
     * would overwrite each other's store under the common key.
     */
    public static TransferRepository transfers(StoreAccess access) {
        var r = new JsonStoreRepository<>(access, "transfers", TransferStore.class, TransferStore::new);
        return new TransferRepository() {
            @Override public TransferStore read() { return r.read(); }
            @Override public void write(TransferStore store) { r.write(store); }
        };
    }
}
