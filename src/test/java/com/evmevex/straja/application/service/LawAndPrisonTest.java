/*
 * Exercises the law-and-prison services through the runtime on a test server that each test
 * instance starts and stops. The helpers build the usual preconditions: a wanted player, a cell,
 * an on-duty guard, and a transfer ordered to a labor camp. The tests then drive kills and
 * bounties, surrender, fines, cuffs, parole, tunnel escapes and escorted rides. Results are read
 * back from the runtime's services and the context's stores.
 */
package com.evmevex.straja.application.service;

import static org.junit.jupiter.api.Assertions.*;

import com.evmevex.straja.TestServer;
import com.evmevex.straja.adapter.out.minecraft.MinecraftPlayerGateway;
import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.bootstrap.StrajaRuntime;
import com.evmevex.straja.domain.model.*;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The law-and-prison services as the runtime joins them on a started server. */
class LawAndPrisonTest {

    /**
     * Field initializers run in declaration order, so rt and ctx are taken from the runtime only
     * after this instance's server has started.
     */
    private final TestServer srv = TestServer.start();
    private final StrajaRuntime rt = StrajaRuntime.get();
    private final StrajaContext ctx = rt.context();

    /**
     * Every test gets a new instance and a new server, so stores written by one test never reach
     * another.
     */
    @AfterEach
    void stop() { srv.stop(); }

    /**
     * Wraps a joined player in the gateway the services take, addressed by server and UUID.
     */
    private PlayerGateway gw(ServerPlayer p) { return new MinecraftPlayerGateway(srv.server(), p.getUUID()); }

    /**
     * Surrender only accepts a wanted player (the last check in the surrender test relies on
     * this), so the player is flagged with a system BOLO right after joining.
     */
    private PlayerGateway wanted(String name) {
        PlayerGateway p = gw(srv.join(name));
        rt.bolos().flagSystem(p.uuid().toString(), name, "test");
        return p;
    }

    /**
     * Reads the prison store, adds one cell and writes it back. Within one test each id must only
     * be added once. minX and minZ are left unset; the cell reaches up to x 2 and z 2 over y 64 to
     * 66. Its door at (1,64,-3) is where the escorts in order() stand.
     */
    private void cell(String id) {
        PrisonStore s = ctx.prison().read();
        Cell c = new Cell();
        c.id = id; c.maxX = 2; c.minY = 64; c.maxY = 66; c.maxZ = 2;
        c.doorX = 1; c.doorY = 64; c.doorZ = -3;
        s.cells.add(c);
        ctx.prison().write(s);
    }

    /**
     * The status comes from the prisoner register record kept for the player's UUID, not from the
     * sentence.
     */
    private PrisonerStatus status(PlayerGateway p) { return ctx.prisonerRegister().read().prisoner(p.uuid().toString()).status; }

    /**
     * Cuffing and escort duty are refused without this: before it is called, applyCuffsDirect
     * answers not_on_duty.
     */
    private void guardOnDuty(PlayerGateway p) {
        GuardState g = new GuardState(); g.rank = Rank.AGENT.level(); g.duty = true;
        rt.playerQueries().save(p.uuid(), g);
    }

    @Test
    void killMarksTheKillerWantedAndPostsABounty() {
        // With no waiting hours, the bounty is posted within the 20 ticks that follow.
        ctx.policies().autoBountyAfterHours = 0;
        PlayerGateway killer = gw(srv.join("Ion")), victim = gw(srv.join("Ana"));
        rt.marks().recordKill(killer, victim);
        assertEquals(killer.uuid().toString(), rt.bolos().active().get(0).subjectUuid);
        // The bolo is expected at once, but the bounty only after ticks have run.
        srv.tick(20);
        BountyRecord b = rt.bounties().activeBounties().get(0);
        assertEquals(killer.uuid().toString(), b.targetUuid);
        assertEquals("Straja", b.postedBy);
        // only a senior officer withdraws it
        assertFalse(rt.bounties().cancel(victim, b.id));
    }

    @Test
    void surrenderGoesToAFreeCellThenToWaitingCell() {
        // Only one cell exists, so the first surrender fills it and the second has nowhere to go.
        cell("C1");
        PlayerGateway a = wanted("Ion"), b = wanted("Ana");
        assertTrue(rt.surrender().surrender(a));
        Sentence s = ctx.prison().read().activeSentenceFor(a.uuid().toString());
        assertEquals("C1", s.cellId);
        assertEquals(PrisonerStatus.IN_CELL, status(a));
        assertFalse(rt.custody().isCuffed(a));
        assertTrue(rt.bolos().active().stream().noneMatch(r -> r.subjectUuid.equals(a.uuid().toString())));
        // With C1 taken, Ana's sentence waits for a cell and she stays cuffed, while Ion, who got
        // the cell, is uncuffed.
        assertTrue(rt.surrender().surrender(b));
        assertEquals(Sentence.WAITING_CELL, ctx.prison().read().activeSentenceFor(b.uuid().toString()).status);
        assertTrue(rt.custody().isCuffed(b));
        assertFalse(rt.surrender().surrender(a)); // not wanted any more
    }

    @Test
    void finesAreSettledOnADebtSurrenderAndAShortPurseIsRefused() {
        PlayerGateway p = wanted("Ion");
        FineStore fs = ctx.fines().read();
        // No amount is set on this fine, so settling it on surrender is not blocked by the purse.
        Fine free = new Fine(); free.id = "F1"; free.targetUuid = p.uuid().toString();
        fs.fines.add(free);
        ctx.fines().write(fs);
        BoloStore bs = ctx.bolos().read();
        // The first record is the one wanted() just flagged; linking it to F1 makes surrender
        // settle that fine.
        bs.records.get(0).linkedFineId = "F1";
        ctx.bolos().write(bs);
        assertTrue(rt.surrender().surrender(p));
        assertEquals("PAID", ctx.fines().read().find("F1").status);
        assertTrue(rt.bolos().active().isEmpty());

        PlayerGateway q = gw(srv.join("Ana"));
        Fine dear = new Fine(); dear.id = "F2"; dear.targetUuid = q.uuid().toString(); dear.amount = 500;
        // The store is read again because surrender has marked F1 PAID; writing the copy from
        // before would put back the stale F1.
        fs = ctx.fines().read(); fs.fines.add(dear); ctx.fines().write(fs);
        // Ana is not wanted, so the fine service is called directly, with AuditService.NONE.
        FineService.SettleResult r = new FineService(ctx, AuditService.NONE).settleAllFor(q);
        // The whole record is compared: a refusal, the reason, 500 and 0.
        assertEquals(new FineService.SettleResult(false, "insufficient_funds", 500, 0), r);
        assertEquals("ISSUED", ctx.fines().read().find("F2").status);
    }

    @Test
    void cuffsBlockActionsUntilReleased() {
        PlayerGateway guard = gw(srv.join("Paznic")), p = gw(srv.join("Ion"));
        CustodyService custody = rt.custody();
        assertEquals("not_on_duty", custody.applyCuffsDirect(guard, p, "x").reason());
        guardOnDuty(guard);
        assertTrue(custody.applyCuffsDirect(guard, p, "x").ok());
        // A system cuff on a player already cuffed by a guard is refused rather than stacked.
        assertEquals("already_cuffed", custody.applyCuffsSystem(p, "y").reason());
        assertTrue(custody.actionBlocked(p, "dig"));
        // Release removes the cuffs and with them the block on digging.
        custody.releaseChainSilently(p.uuid().toString());
        assertFalse(custody.isCuffed(p));
        assertFalse(custody.actionBlocked(p, "dig"));
    }

    @Test
    void aDelegatedParoleReleasesThePrisoner() {
        cell("C1");
        // Both thresholds at 0, so a prisoner just jailed may file at once.
        ctx.policies().paroleMinStanding = 0;
        ctx.policies().paroleMinServedPercent = 0;
        PlayerGateway p = wanted("Ion");
        rt.surrender().surrender(p);
        assertTrue(rt.parole().file(p, "PAROLE", "bună purtare"));
        String hearing = rt.parole().pendingDocket().get(0).id;
        // Decided by an actor passed only as id and name, so no joined player is needed for the
        // decision.
        assertTrue(rt.parole().decideDelegated("comisar", "Comisar", hearing));
        assertEquals(PrisonerStatus.PAROLED, status(p));
        // Parole ends the active sentence and frees the cell assignment as well as changing the
        // register status.
        assertNull(ctx.prison().read().activeSentenceFor(p.uuid().toString()));
        assertTrue(ctx.prison().read().assignments.isEmpty());
    }

    @Test
    void aDugTunnelOpensAndLeavingTheCellMakesAFugitive() {
        cell("C1");
        // One swing is enough to open a tunnel.
        ctx.policies().escapeDigClicks = 1;
        ServerPlayer sp = srv.join("Ion");
        PlayerGateway p = gw(sp);
        rt.bolos().flagSystem(p.uuid().toString(), "Ion", "test");
        rt.surrender().surrender(p);
        // Places dirt at (0,64,0), inside cell C1, with flag 3, which updates neighbors and sends
        // the change to clients.
        sp.serverLevel().setBlock(new BlockPos(0, 64, 0), Blocks.DIRT.defaultBlockState(), 3);
        assertTrue(rt.escapes().onDigSwing(p, p.dimension(), 0, 64, 0));
        assertEquals("minecraft:air", ctx.world().blockAt(p.dimension(), 0, 64, 0).id());
        // (10,64,10) lies outside the cell, which reaches at most x 2 and z 2; after 40 ticks the
        // prisoner is expected to be a fugitive and wanted again.
        p.teleport(p.dimension(), 10, 64, 10);
        srv.tick(40);
        assertEquals(PrisonerStatus.FUGITIVE, status(p));
        assertTrue(new WantedService(ctx).isWanted(p.uuid()));
    }

    /** The jailed prisoner's ride to camp L1 (x 200), picked up by the on-duty escort at the cell door. */
    private TransferRecord ride(PlayerGateway p, PlayerGateway escort) {
        TransferRecord t = order(p, escort);
        assertTrue(rt.transfers().pickup(escort, t.id));
        return t;
    }

    /** The same ride ordered and joined by the escort at the cell door, not yet picked up. */
    private TransferRecord order(PlayerGateway p, PlayerGateway escort) {
        // The caller must pass a wanted player so that the surrender here jails them in C1.
        cell("C1");
        rt.surrender().surrender(p);
        guardOnDuty(escort);
        // The escort stands at C1's door, (1,64,-3).
        escort.teleport(p.dimension(), 1, 64, -3);
        LaborCampRecord camp = new LaborCampRecord();
        camp.id = "L1"; camp.intakeSpawn = new StoragePoint(200, 64, 0);
        // The camp is put in the store before the order, keyed by the same id L1.
        LaborCampStore cs = ctx.laborCamps().read(); cs.camps().put("L1", camp); ctx.laborCamps().write(cs);
        TransferRecord t = rt.transfers().order(escort, p, camp, "", "celula C1", "test");
        assertTrue(rt.transfers().join(escort, t.id));
        return t;
    }

    @Test
    void theEscortWhoCuffsThePrisonerLeadsTheRide() {
        PlayerGateway p = wanted("Ion"), first = gw(srv.join("Paznic")), second = gw(srv.join("Straja2"));
        TransferRecord t = order(p, first);
        guardOnDuty(second);
        // A second on-duty guard joins the same order from the cell door.
        second.teleport(p.dimension(), 1, 64, -3);
        assertTrue(rt.transfers().join(second, t.id));
        assertTrue(rt.custody().applyCuffsDirect(second, p, "transfer:" + t.id).ok());
        // The ride starts on cuffing, and the guard who cuffed leads it, even though the first
        // escort joined earlier.
        rt.transfers().onCuffed(second, p);
        TransferRecord started = rt.transfers().liveTransfer(t.id);
        assertEquals("IN_PROGRESS", started.status);
        assertEquals(second.uuid().toString(), started.lead().uuid);
    }

    @Test
    void aTransferRideDeliversThePrisonerToTheCampOnlyBesideHisEscort() {
        PlayerGateway p = wanted("Ion"), escort = gw(srv.join("Paznic"));
        TransferRecord t = ride(p, escort);
        assertEquals(PrisonerStatus.ESCORTED, status(p));
        p.teleport(p.dimension(), 200, 64, 0); // alone, outside any risk zone: the chain holds
        srv.tick(20);
        // The escort is still at the cell door, so matching z shows the prisoner was pulled back
        // beside the escort and the ride did not end.
        assertEquals(escort.z(), p.z(), 0.01);
        assertEquals("IN_PROGRESS", rt.transfers().liveTransfer(t.id).status);
        // The escort now stands 4 blocks from the camp intake at (200,64,0), and the prisoner is
        // placed on it.
        escort.teleport(p.dimension(), 196, 64, 0);
        p.teleport(p.dimension(), 200, 64, 0);
        srv.tick(20);
        // Delivery ends the ride, uncuffs the prisoner and frees the cell assignment.
        assertTrue(rt.transfers().liveTransfers().isEmpty());
        assertEquals(PrisonerStatus.IN_CAMP, status(p));
        assertFalse(rt.custody().isCuffed(p));
        assertTrue(ctx.prison().read().assignments.isEmpty());
    }

    @Test
    void aPrisonerWhoRunsInsideARiskZoneBreaksTheChainAndTheRide() {
        PlayerGateway p = wanted("Ion"), escort = gw(srv.join("Paznic"));
        TransferRecord t = ride(p, escort);
        // The escort adds zone z1 with radius 40 while standing at the cell door; the run to
        // (30,64,-3) is expected to count as inside it.
        assertTrue(rt.transfers().zoneAdd(escort, "z1", 40, "Pădurea"));
        p.teleport(p.dimension(), 30, 64, -3);
        srv.tick(20);
        assertFalse(rt.custody().isCuffed(p));
        // The ended ride is looked up in the transfer store rather than through liveTransfer.
        TransferRecord done = ctx.transfers().read().find(t.id);
        assertEquals("chain_broken", done.endedReason);
        // Breaking the chain also opens a manhunt with the prisoner as runner.
        assertNotNull(ctx.manhunts().read().activeForRunner(p.uuid().toString()));
    }

    @Test
    void aRideCalledOffAfterTheEscortIsLostTakesThePrisonerBack() {
        PlayerGateway p = wanted("Ion");
        ServerPlayer sp = srv.join("Paznic");
        PlayerGateway escort = gw(sp), lt = gw(srv.join("Locotenent"));
        TransferRecord t = ride(p, escort);
        // A lieutenant rank, on duty, is what lets this guard call off the ride at 228.
        GuardState g = new GuardState(); g.rank = Rank.LOCOTENENT.level(); g.duty = true;
        rt.playerQueries().save(lt.uuid(), g);
        p.teleport(p.dimension(), 100, 64, 0);
        srv.server().getPlayerList().remove(sp); // the lead escort goes offline, no one takes over
        srv.tick(20);
        // With the lead offline and nobody taking over, the ride falls back from IN_PROGRESS to
        // ORDERED.
        assertEquals("ORDERED", rt.transfers().liveTransfer(t.id).status);
        assertTrue(rt.transfers().cancel(lt, t.id));
        // Calling off puts the prisoner back at the ride's stored origin x and z at once; the
        // status and record are expected to follow after further ticks.
        assertEquals(t.originX, p.x(), 0.01);
        assertEquals(t.originZ, p.z(), 0.01);
        srv.tick(20);
        assertEquals(PrisonerStatus.IN_CELL, status(p));
        TransferRecord done = ctx.transfers().read().find(t.id);
        assertEquals("RETURNED", done.status);
        assertEquals("called_off", done.endedReason);
    }

    @Test
    void prisonRefusesWhatItCannotDo() {
        // Every call names a prisoner with no record, so each is expected to return false.
        PrisonService prison = rt.prison();
        assertFalse(prison.extendSentence("nobody", 1000, "x"));
        assertFalse(prison.releaseForParole("nobody", "PAR-1"));
        assertFalse(prison.completeRideDelivery("nobody", "no-camp", "T-1"));
        assertFalse(prison.flagFugitive("nobody", null, "x"));
    }
}
