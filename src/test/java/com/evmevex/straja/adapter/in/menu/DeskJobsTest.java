/*
 * Drives the NPC desks end to end. Each test spawns a role NPC, talks to it, and reads the page
 * the client shows back as a DeskWire.View, then asserts on its title and tile names. Clicks go
 * through host.clickDesk with the slot of the first tile whose name starts with a given prefix.
 * Form tiles only print their command usage, so those flows then type the /straja act command
 * themselves. State is seeded directly through the StrajaRuntime services (guard rank, cells,
 * wanted flags, hunts, camps, bounties) and checked through the same services after the clicks.
 */
package com.evmevex.straja.adapter.in.menu;

import static org.junit.jupiter.api.Assertions.*;

import com.evmevex.straja.TestServer;
import com.evmevex.straja.adapter.out.client.StrajaDeskScreen;
import com.evmevex.straja.adapter.out.minecraft.MinecraftPlayerGateway;
import com.evmevex.straja.application.port.in.AdminToolsUseCase;
import com.evmevex.straja.application.port.out.DeskSurfaceBridge;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.bootstrap.StrajaRuntime;
import com.evmevex.straja.domain.model.*;
import com.evmevex.straja.example.ExampleHost;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The desk's jobs, opened and clicked on the stand-in client the way a player does it. */
class DeskJobsTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own server and temporary
     * world folder. The runtime must be read after the start, because it is null once a server has
     * stopped.
     */
    private final TestServer srv = TestServer.start();
    private final ExampleHost host = srv.host();
    private final StrajaRuntime rt = StrajaRuntime.get();
    /**
     * Counts the NPCs spawned in this test so that each one gets a distinct name, the role plus a
     * number, e.g. "jailer1" then "jailer2".
     */
    private int npcs;

    @AfterEach
    void stop() { srv.stop(); }

    /**
     * Every call spawns a new NPC at (2.5, 64, 0.5) rather than reusing one, so reopening a desk
     * always starts from its root page.
     */
    private void open(ServerPlayer p, String role) {
        host.talk(p, host.spawnNpc(role, role + ++npcs, 2.5, 64, 0.5));
    }

    /**
     * The cast throws ClassCastException when the player's open screen is not a desk, which is how
     * a test notices that a desk failed to open.
     */
    private DeskWire.View view(ServerPlayer p) { return ((StrajaDeskScreen) host.screen(p)).getMenu().view(); }

    private String title(ServerPlayer p) { return view(p).title(); }

    private List<String> names(ServerPlayer p) { return view(p).tiles().stream().map(DeskWire.Tile::name).toList(); }

    /**
     * Tiles are searched in page order. When none matches, the AssertionError lists every current
     * tile name, so a failure shows what the page did offer.
     */
    private DeskWire.Tile tile(ServerPlayer p, String prefix) {
        return view(p).tiles().stream().filter(t -> t.name().startsWith(prefix)).findFirst()
                .orElseThrow(() -> new AssertionError(prefix + " not in " + names(p)));
    }

    /** Clicks the tile whose name starts with {@code prefix}, past the redraw grace. */
    private void click(ServerPlayer p, String prefix) {
        int slot = tile(p, prefix).slot();
        // An interrupt during the wait becomes an unchecked IllegalStateException, so click needs
        // no throws clause.
        try { Thread.sleep(160); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        // clickDesk reports whether the click was taken; the prefix serves as the failure message.
        assertTrue(host.clickDesk(p, slot), prefix);
    }

    /**
     * Throws IndexOutOfBoundsException when the player has no messages yet; form prompts and
     * command replies are checked through this newest message.
     */
    private String last(ServerPlayer p) { List<String> m = p.receivedMessages(); return m.get(m.size() - 1); }

    /**
     * A new gateway is built over the running server from the player's uuid on each call, for the
     * services that take a PlayerGateway.
     */
    private PlayerGateway gw(ServerPlayer p) { return new MinecraftPlayerGateway(srv.server(), p.getUUID()); }

    /**
     * Writes the guard state directly with duty on, skipping authorization; the rank is the level
     * of the given Rank.
     */
    private void guard(ServerPlayer p, Rank rank) {
        GuardState g = new GuardState(); g.rank = rank.level(); g.duty = true;
        rt.playerQueries().save(p.getUUID(), g);
    }

    /**
     * The player joins as an operator and then pins themselves as commissioner by name through the
     * setup command.
     */
    private ServerPlayer commissioner(String name) {
        ServerPlayer p = srv.joinOp(name);
        host.command(p, "/straja setup commissioner " + name);
        return p;
    }

    /** A wanted player surrenders into cell C1. */
    private ServerPlayer prisoner(String name) {
        PrisonStore s = rt.context().prison().read();
        // Cell C1 is added only when the prison has no cells, so several prisoners in one test
        // share one cell. It spans up to 2 on x and z and 64 to 66 on y, with the other bounds
        // left at their defaults.
        if (s.cells.isEmpty()) {
            Cell c = new Cell(); c.id = "C1"; c.maxX = 2; c.minY = 64; c.maxY = 66; c.maxZ = 2;
            s.cells.add(c); rt.context().prison().write(s);
        }
        ServerPlayer p = srv.join(name);
        // The player is flagged first so that, per the helper's contract, surrender has a wanted
        // player to take in. The assert stops the test if surrender returns false.
        rt.bolos().flagSystem(p.getUUID().toString(), name, "test");
        assertTrue(rt.surrender().surrender(gw(p)));
        return p;
    }

    /** A commissioner authorizes {@code p} through the form command. */
    private void authorize(ServerPlayer p, CareerGrade grade) {
        // Each call joins an operator named Comisar, pins them as commissioner, and runs the
        // authorize form naming p by scoreboard name and the grade by its enum name.
        host.command(commissioner("Comisar"), "/straja act admin-authorize " + p.getScoreboardName() + " " + grade);
    }

    @Test
    void everyRoleOpensItsDeskOnTheClient() {
        ServerPlayer ion = srv.join("Ion");
        // One player opens all nine role desks in turn. Each title must match the role's content
        // title, each root must offer the FAQ tile, and the role is the assertion message.
        for (String role : List.of("receptionist", "secretary", "trainer", "recruiter", "jailer", "inspector",
                "archivist", "armorer", "commander")) {
            open(ion, role);
            assertEquals(rt.content().forRole(role).title(), title(ion), role);
            assertTrue(names(ion).contains("Întrebări frecvente"), role);
        }
    }

    @Test
    void secretaryDrawersOpenASectionAndComeBack() {
        ServerPlayer ion = srv.join("Ion");
        guard(ion, Rank.AGENT);
        open(ion, "secretary");
        // The root tiles are kept so the test can check that the back button restores exactly the
        // same tiles, slots included.
        List<DeskWire.Tile> root = view(ion).tiles();
        assertTrue(names(ion).containsAll(List.of("Serviciu și tură", "Panou operațional", "Încheie tura")));
        click(ion, "Panou operațional");
        assertEquals("Secretariatul Străjii — Panou operațional", title(ion));
        // The panel section must start with these four tiles, in this order.
        assertEquals(List.of("Dispecerat", "Panou vânători", "Panou transferuri", "Panou recompense"),
                names(ion).subList(0, 4));
        click(ion, "« Înapoi");
        assertEquals(root, view(ion).tiles());
    }

    @Test
    void aConfirmedActionRunsOnceAfterYesAndNotAfterNo() {
        ServerPlayer ion = srv.join("Ion");
        authorize(ion, CareerGrade.AGENT);
        open(ion, "commander");
        click(ion, "Înrolează-te");
        assertNotNull(rt.army().unitFor(ion.getUUID().toString()));
        // Leaving is guarded by a confirm page. NU returns to the commander root with the
        // membership kept; DA runs the action, and a single leave message proves it ran once.
        click(ion, "Părăsește unitatea");
        assertEquals("Confirmă: Părăsește unitatea", title(ion));
        click(ion, "NU");
        assertEquals("Comandantul gărzii", title(ion));
        assertNotNull(rt.army().unitFor(ion.getUUID().toString()));
        click(ion, "Părăsește unitatea");
        click(ion, "DA");
        assertNull(rt.army().unitFor(ion.getUUID().toString()));
        assertEquals(1, ion.receivedMessages().stream().filter(m -> m.contains("Ai părăsit unitatea")).count());
        // After leaving, the root offers enlisting again.
        assertTrue(names(ion).contains("Înrolează-te"));
    }

    @Test
    void faqGoesFromRootToATopicToAnAnswer() {
        ServerPlayer ion = srv.join("Ion");
        open(ion, "jailer");
        click(ion, "Întrebări frecvente");
        List<String> topics = names(ion);
        // Goes down three levels: the FAQ root lists topics, the first topic lists questions, and
        // a question opens its answer page.
        click(ion, topics.get(0));
        String question = names(ion).get(0);
        // The question list must differ from the topic list, which shows that the topic click
        // changed the page.
        assertNotEquals(topics, names(ion));
        click(ion, question);
        assertEquals("FAQ — " + question, title(ion));
        assertTrue(String.join(" ", tile(ion, question).lore()).startsWith("Muncește"));
    }

    @Test
    void paroleStatusDocketAndHearing() {
        // Both parole floors drop to 0 so that a fresh prisoner qualifies at once. The policies
        // are read on each use, so no restart is needed.
        rt.context().policies().paroleMinStanding = 0;
        rt.context().policies().paroleMinServedPercent = 0;
        ServerPlayer ion = prisoner("Ion");
        open(ion, "jailer");
        click(ion, "Eliberare condiționată");
        assertTrue(title(ion).startsWith("Eliberare condiționată — statut"));
        // Used only as an existence check: tile throws when no such tile is shown.
        tile(ion, "timp ispășit ✓");
        click(ion, "Cere eliberarea condiționată");
        // Filing is a form, so the click only sends the command usage and the typed command does
        // the filing.
        assertTrue(last(ion).contains("/straja act parole-file <motiv>"));
        host.command(ion, "/straja act parole-file bună purtare");
        // This test files only one request, so it is the first pending docket entry.
        String id = rt.parole().pendingDocket().get(0).id;

        ServerPlayer ana = commissioner("Ana");
        open(ana, "secretary");
        click(ana, "Comisar");
        click(ana, "Dosare de eliberare");
        assertEquals("Dosare de eliberare", title(ana));
        click(ana, id);
        assertEquals("Dosar " + id, title(ana));
        // Opening the hearing goes through a confirm page. After DA the hearing's status is
        // HEARING and the page offers release.
        click(ana, "Deschide ședința");
        click(ana, "DA");
        assertEquals("HEARING", rt.parole().findHearing(id).status);
        assertTrue(names(ana).contains("Eliberează"));
    }

    @Test
    void armyStatusAndHistory() {
        ServerPlayer ion = srv.join("Ion");
        authorize(ion, CareerGrade.LOCOTENENT);
        open(ion, "commander");
        // As LOCOTENENT, Ion can enlist and plan a drill. The status page then names unit hq with
        // Ion as commander and shows a scheduled entry.
        click(ion, "Înrolează-te");
        click(ion, "Planifică o instrucție");
        click(ion, "Statutul unității");
        assertEquals("Armata — Garda hq", title(ion));
        assertTrue(tile(ion, "Garda hq").lore().contains("Comandant: Ion"));
        tile(ion, "Programată: ");
        click(ion, "« Înapoi");
        click(ion, "Istoricul operațiilor");
        // An empty history shows a single marker tile first.
        assertEquals(List.of("Istoric gol"), names(ion).subList(0, 1));
    }

    @Test
    void tradesEnrolmentThenAnOfferIsClaimed() {
        ServerPlayer ion = srv.join("Ion");
        open(ion, "receptionist");
        click(ion, "Meserii");
        assertEquals("Meserii", title(ion));
        click(ion, "Meseria miner");
        assertTrue(last(ion).contains("/straja act trades-enroll:MINER <motiv>"));
        host.command(ion, "/straja act trades-enroll:MINER vreau la mină");
        // The open request is looked up by the player's uuid; the reopened trades page must show
        // its id in a pending tile.
        String request = rt.v2JoinRequests().findOpen(ion.getUUID().toString()).requestId;
        open(ion, "receptionist");
        click(ion, "Meserii");
        tile(ion, "Cerere în așteptare: " + request);

        ServerPlayer ana = srv.join("Ana");
        // Ana is enrolled as a miner directly through the personnel service, without the request
        // flow, so the receptionist offers her the day's order.
        rt.v2Personnel().enrollProfessional("test", ana.getUUID().toString(), "MINER", "TEST", "t");
        open(ana, "receptionist");
        click(ana, "Comanda zilei");
        assertEquals("Ofertă profesională", title(ana));
        // The mission id is the tile name with its "Ofertă " prefix cut off.
        String mission = tile(ana, "Ofertă ").name().substring("Ofertă ".length());
        click(ana, "Acceptă");
        assertEquals(MissionStatus.CLAIMED, rt.v2Missions().find(mission).v2Status);
        assertEquals(List.of("Ofertă acceptată"), names(ana).subList(0, 1));
    }

    @Test
    void dispatchCallIsAcceptedFromTheBoard() {
        ServerPlayer ion = srv.join("Ion"), fugitive = srv.join("Fugar");
        guard(ion, Rank.AGENT);
        ManhuntRecord.Runner r = new ManhuntRecord.Runner(); r.uuid = fugitive.getUUID().toString(); r.name = "Fugar";
        // begin starts a hunt for one runner at (0, 64, 0); the returned record's dispatch call id
        // is what the board tiles name.
        String call = rt.manhunts().begin(List.of(r), null, 0, 64, 0, "piața", "t").dispatchCallId;
        open(ion, "secretary");
        click(ion, "Panou operațional");
        click(ion, "Dispecerat");
        assertEquals("Dispecerat", title(ion));
        click(ion, "Preia " + call);
        // The board holds only this one call, so its first entry must now read ACCEPTED.
        assertEquals("ACCEPTED", rt.dispatch().board().get(0).status);
        assertTrue(tile(ion, call).lore().contains("Preluat de Ion"));
    }

    @Test
    void manhuntTransferAndBountyBoardsRunTheirButtons() {
        // prisoner() jails Vasile in cell C1, which the transfer order below also names.
        ServerPlayer ion = srv.join("Ion"), fugitive = srv.join("Fugar"), convict = prisoner("Vasile");
        guard(ion, Rank.LOCOTENENT);
        ManhuntRecord.Runner r = new ManhuntRecord.Runner(); r.uuid = fugitive.getUUID().toString(); r.name = "Fugar";
        String hunt = rt.manhunts().begin(List.of(r), null, 0, 64, 0, "piața", "t").id;
        LaborCampRecord camp = new LaborCampRecord(); camp.id = "L1"; camp.intakeSpawn = new StoragePoint(200, 64, 0);
        // The camp must be in the store before the transfer is ordered to it.
        LaborCampStore cs = rt.context().laborCamps().read(); cs.camps().put("L1", camp); rt.context().laborCamps().write(cs);
        String ride = rt.transfers().order(gw(ion), gw(convict), camp, "", "C1", "test").id;
        String bounty = rt.bounties().postSystem(fugitive.getUUID().toString(), "Fugar", 50, "fugă").id;
        open(ion, "secretary");
        click(ion, "Panou operațional");

        click(ion, "Panou vânători");
        click(ion, "Oprește vânătoarea " + hunt);
        // Stopping a hunt goes through a confirm page; after DA no hunts are active and the board
        // shows its empty marker.
        click(ion, "DA");
        assertTrue(rt.manhunts().activeHunts().isEmpty());
        assertEquals(List.of("Nicio vânătoare"), names(ion).subList(0, 1));
        click(ion, "« Înapoi");

        click(ion, "Panou transferuri");
        click(ion, "Alătură-te escortei " + ride);
        assertNotNull(rt.transfers().liveTransfer(ride).escort(ion.getUUID().toString()));
        // Only an existence check: once Ion is an escort, the take-chain tile for the ride
        // appears.
        tile(ion, "Ia lanțul " + ride);
        click(ion, "Anulează transferul " + ride);
        // Cancelling also needs DA; afterwards no transfers are live.
        click(ion, "DA");
        assertTrue(rt.transfers().liveTransfers().isEmpty());
        click(ion, "« Înapoi");

        click(ion, "Panou recompense");
        // Withdrawing needs DA too; afterwards no bounties are active.
        click(ion, "Retrage recompensa " + bounty);
        click(ion, "DA");
        assertTrue(rt.bounties().activeBounties().isEmpty());
    }

    @Test
    void aFormActionTellsItsFieldsAndRunsThroughStrajaAct() {
        ServerPlayer ana = commissioner("Ana"), ion = srv.join("Ion");
        open(ana, "secretary");
        click(ana, "Comisar");
        click(ana, "Autorizează personal");
        // The form tile only prints usage, listing the grades accepted; the typed command then
        // sets Ion's rank, read back through a gateway.
        assertTrue(last(ana).contains("/straja act admin-authorize <jucător> <ZILIER|STAGIAR|AGENT|LOCOTENENT>"));
        host.command(ana, "/straja act admin-authorize Ion AGENT");
        assertEquals(Rank.AGENT.level(), rt.playerQueries().state(gw(ion)).rank);
        assertTrue(last(ana).contains("Ion a fost autorizat ca AGENT"));
    }

    @Test
    void listToolDynamicAndBoundSurfacesOpenAndRun() {
        ServerPlayer ion = srv.join("Ion");
        // Rank 1 with duty left off, so the duty-start action below has something to change.
        GuardState g = new GuardState(); g.rank = 1; rt.playerQueries().save(ion.getUUID(), g);
        // A list whose only item has a blank action id opens nothing. With one real action among
        // blank ones it opens, and the title "[Straja] Unelte:" is shown as "Unelte".
        assertFalse(DeskMenuService.openList(ion, "x", List.of(new DeskMenuService.ListItem("gol", " "))));
        assertTrue(DeskMenuService.openList(ion, "[Straja] Unelte:", List.of(
                new DeskMenuService.ListItem("Începe tura", "duty-start"), new DeskMenuService.ListItem("gol", null))));
        assertEquals("Unelte", title(ion));
        click(ion, "Începe tura");
        assertTrue(rt.playerQueries().isOnDutyGuard(gw(ion)));

        // A tool menu action and openDynamic("bounty", null) both lead to the same bounty board.
        assertTrue(DeskMenuService.openToolMenu(ion, new AdminToolsUseCase.Menu("Meniu",
                List.of(new AdminToolsUseCase.Action("Recompense", "bounty-board")))));
        click(ion, "Recompense");
        assertEquals("Panou recompense", title(ion));
        assertTrue(DeskMenuService.openDynamic(ion, "bounty", null));
        assertEquals("Panou recompense", title(ion));

        // The list is mutable and resolve reads it on every call, so clearing it below removes the
        // action without reopening the page.
        List<NpcSurfaceAction> actions = new ArrayList<>(List.of(
                new NpcSurfaceAction(new NpcContentId("ring"), "Sună clopotul", true, List.of())));
        List<String> submitted = new ArrayList<>();
        // The bridge records each submitted command and always rejects it, so the test can check
        // that the rejection reason reaches the player.
        DeskSurfaceBridge bridge = new DeskSurfaceBridge() {
            public NpcSurfaceSnapshot resolve(UUID player, NpcBinding binding) { return new NpcSurfaceSnapshot("Clopotnița", actions); }
            public NpcActionResult submit(UUID player, NpcBinding binding, String command) {
                submitted.add(command);
                return new NpcActionResult(NpcActionResult.Status.REJECTED, "clopotul e spart");
            }
        };
        assertTrue(DeskMenuService.openBoundSurface(ion, new NpcBinding("receptionist"), bridge));
        assertEquals("Clopotnița", title(ion));
        click(ion, "Sună clopotul");
        assertEquals(List.of("ring"), submitted);
        assertTrue(last(ion).contains("clopotul e spart"));
        actions.clear();
        // With the action gone, submit is not called again and the player is told the action is no
        // longer available.
        click(ion, "Sună clopotul"); // the page still shows the button; the action is gone
        assertEquals(List.of("ring"), submitted);
        assertTrue(last(ion).contains("Acțiunea nu mai este disponibilă"));
    }
}
