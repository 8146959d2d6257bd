/*
 * Runs the prison and law jobs end to end on a test server. Each test starts its own server, sets
 * up players as wanted prisoners or on-duty guards through the runtime, then acts through "/straja
 * act" commands, server ticks and host actions such as dig, use, move and talk. Checks read back
 * the stores in the context (prison, dispatch, escapes, ledgers, manhunts, paroles, jobs) and
 * search the chat each player has received. Policy values are lowered first where a test would
 * otherwise have to wait, and store fields are rewound by hand to stand in for time passing.
 */
package com.evmevex.straja.application.service;

import static org.junit.jupiter.api.Assertions.*;

import com.evmevex.straja.TestServer;
import com.evmevex.straja.adapter.in.npc.StrajaNpcEntity;
import com.evmevex.straja.adapter.out.minecraft.MinecraftPlayerGateway;
import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.bootstrap.StrajaItems;
import com.evmevex.straja.bootstrap.StrajaRuntime;
import com.evmevex.straja.domain.model.*;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The prison, corruption, frisk, dispatch, manhunt, parole, job and poster jobs, driven as players do. */
class LawAndPrisonJobsTest {

    /**
     * JUnit builds a new instance for each test, so every test starts its own server. The runtime
     * and context are taken after it, in field order.
     */
    private final TestServer srv = TestServer.start();
    private final StrajaRuntime rt = StrajaRuntime.get();
    private final StrajaContext ctx = rt.context();

    @AfterEach
    void stop() { srv.stop(); }

    private void act(ServerPlayer p, String line) { srv.host().command(p, "/straja act " + line); }

    /**
     * Searches every message the player has had, so a line from earlier in the test also counts.
     */
    private static boolean saw(ServerPlayer p, String text) {
        return p.receivedMessages().stream().anyMatch(m -> m.contains(text));
    }

    /**
     * Saves a guard state at the given rank, already on duty.
     */
    private ServerPlayer guard(String name, Rank rank) {
        ServerPlayer p = srv.join(name);
        GuardState g = new GuardState(); g.rank = rank.level(); g.duty = true;
        rt.playerQueries().save(p.getUUID(), g);
        return p;
    }

    /** A wanted player who surrenders into a new cell {@code id} (box x0..x0+2, 64..66, 0..2; door at z -3). */
    private ServerPlayer jailed(String name, String id, int x0) {
        // The cell is written to the prison store before the player joins and surrenders. With it
        // the wanted flag and the surrender leave the player in that cell.
        PrisonStore s = ctx.prison().read();
        Cell c = new Cell();
        c.id = id; c.minX = x0; c.maxX = x0 + 2; c.minY = 64; c.maxY = 66; c.maxZ = 2;
        c.doorX = x0 + 1; c.doorY = 64; c.doorZ = -3;
        s.cells.add(c);
        ctx.prison().write(s);
        ServerPlayer p = srv.join(name);
        rt.bolos().flagSystem(p.getStringUUID(), name, "test");
        // The test stops here unless the surrender succeeds.
        assertTrue(rt.surrender().surrender(new MinecraftPlayerGateway(srv.server(), p.getUUID())));
        return p;
    }

    private PrisonerRegisterRecord rec(ServerPlayer p) { return ctx.prisonerRegister().read().prisoner(p.getStringUUID()); }

    /**
     * Returns null when no call has that source id, which lets tests use assertNotNull as a check
     * that a call was raised.
     */
    private DispatchCall call(String sourceId) {
        return ctx.dispatch().read().calls.stream().filter(c -> c.sourceId.equals(sourceId)).findFirst().orElse(null);
    }

    @Test
    void aDugTunnelIsFoundByTheInspection() {
        // Two clicks with no cooldown: the first dig leaves the dirt in place and the second opens
        // the block.
        ctx.policies().escapeDigClicks = 2;
        ctx.policies().escapeDigCooldownMs = 0;
        ServerPlayer ion = jailed("Ion", "C1", 0);
        srv.tick(20);
        // A tick after jailing raises an open inspection call for the cell.
        assertEquals("OPEN", call("inspect:C1").status);
        BlockPos pos = new BlockPos(0, 64, 0);
        ion.serverLevel().setBlock(pos, Blocks.DIRT.defaultBlockState(), 3);
        assertFalse(srv.host().dig(ion, pos));
        assertEquals("minecraft:dirt", ctx.world().blockAt("minecraft:overworld", 0, 64, 0).id());
        srv.host().dig(ion, pos);
        assertEquals("minecraft:air", ctx.world().blockAt("minecraft:overworld", 0, 64, 0).id());
        TunnelRecord t = ctx.escapes().read().tunnels.get(0);
        assertNotNull(call("tunnel:" + t.id));

        // The remaining sentence is noted now so the penalty from the search can be checked
        // exactly.
        long left = ctx.prison().read().activeSentenceFor(ion.getStringUUID()).remainingActiveMs;
        ServerPlayer g = guard("Paznic", Rank.AGENT);
        act(g, "cell-search");
        assertTrue(saw(g, "Săpături la C1"));
        assertTrue(ctx.escapes().read().tunnels.get(0).discoveredAt > 0);
        // Finding the tunnel adds 600,000 to the remaining sentence, drops standing to -5 and
        // closes the cell's inspection call.
        assertEquals(left + 600_000, ctx.prison().read().activeSentenceFor(ion.getStringUUID()).remainingActiveMs);
        assertEquals(-5, rec(ion).standing);
        assertNotNull(call("tunnel_found:" + t.id));
        assertEquals("CLOSED", call("inspect:C1").status);
        // A second search finds the same tunnel but adds no further time and no further standing
        // loss.
        act(g, "cell-search"); // found again, charged once
        assertEquals(left + 600_000, ctx.prison().read().activeSentenceFor(ion.getStringUUID()).remainingActiveMs);
        assertEquals(-5, rec(ion).standing);
    }

    @Test
    void anAcceptedBribeOpensTheDoorAndLeavesATrail() {
        ServerPlayer ion = jailed("Ion", "C1", 0);
        ion.getInventory().add(new ItemStack(Items.COPPER_INGOT, 50));
        ServerPlayer g = guard("Paznic", Rank.AGENT);
        // The guard stands at (1.5, 64, 5), close to the cell door at (1, 64, -3).
        srv.host().move(g, 1.5, 64, 5);
        act(ion, "bribe-offer");
        assertTrue(rt.escapes().pendingBribeFor(g.getStringUUID()));
        act(g, "bribe-accept");
        assertEquals(0, ion.getInventory().countItem(Items.COPPER_INGOT));
        assertEquals(50, g.getInventory().countItem(Items.COPPER_INGOT));
        // All 50 coins pass to the guard and the prisoner is put at the door's z of -3.
        assertEquals(-3.0, ion.getZ());
        List<CorruptionService.BribeEvidence> trail = rt.corruption().trailFor(g.getStringUUID());
        assertEquals(1, trail.size());
        assertEquals(50, trail.get(0).amount());
        // No one else was near, so the single bribe on record is marked unwitnessed.
        assertFalse(trail.get(0).witnessed());
        srv.tick(20);
        // Once outside the cell, the next ticks mark the prisoner FUGITIVE.
        assertEquals(PrisonerStatus.FUGITIVE, rec(ion).status);
    }

    @Test
    void aPatrolNpcTakesOrRefusesABribeByItsPercentAndIsDischargedOnDenunt() {
        ServerPlayer ion = jailed("Ion", "C1", 0), ana = srv.join("Ana");
        ion.getInventory().add(new ItemStack(Items.COPPER_INGOT, 50));
        StrajaNpcEntity npc = srv.host().spawnNpc("patrulier", "Gheorghe", 20, 64, 20);
        srv.host().talk(ana, npc);
        // Ana is not a jailed prisoner, so the NPC turns her away.
        assertTrue(saw(ana, "Doar un deținut aflat în celulă"));
        // At 0 percent the NPC always refuses and raises a dispatch call keyed by the NPC's and
        // the prisoner's UUIDs. At 100 it always accepts.
        ctx.policies().npcBribeAcceptPercent = 0;
        srv.host().talk(ion, npc);
        assertTrue(saw(ion, "Gheorghe a refuzat mita — ești raportat."));
        assertNotNull(call("bribe:" + npc.getStringUUID() + ":" + ion.getStringUUID()));
        ctx.policies().npcBribeAcceptPercent = 100;
        srv.host().talk(ion, npc);
        assertTrue(saw(ion, "Gheorghe a luat 50 B — ușa celulei s-a deschis."));
        assertEquals(0, ion.getInventory().countItem(Items.COPPER_INGOT));
        // Denouncing the NPC that took the bribe removes the entity from the world.
        srv.host().command(ana, "/straja denunt Gheorghe");
        assertTrue(saw(ana, "Oficerul a fost destituit."));
        assertTrue(npc.isRemoved());
    }

    @Test
    void aConsentedFriskIsScannedIntoTheLedger() {
        // Paznic joins with no guard state, so this frisk request comes from an ordinary player.
        ServerPlayer g = srv.join("Paznic"), ana = srv.join("Ana");
        ana.getInventory().add(new ItemStack(Items.IRON_PICKAXE));
        act(g, "inspect-player Ana");
        assertTrue(saw(ana, "Paznic cere să te percheziționeze"));
        // F1 is the id of the first frisk request; accepting it writes a ledger entry with Ana's
        // inventory.
        act(ana, "frisk-accept:F1");
        InspectionLedgerEntry e = ctx.inspectionLedger().read().entries.get(0);
        assertEquals(ana.getStringUUID(), e.subjectUuid);
        assertEquals("frisk", e.site);
        assertTrue(e.inventorySnapshot.stream().anyMatch(i -> i.itemId.equals("minecraft:iron_pickaxe")));
        assertTrue(saw(g, "Percheziția lui Ana (fișa " + e.id + ")"));
        // Accepting the same request again adds no second entry.
        act(ana, "frisk-accept:F1");
        assertEquals(1, ctx.inspectionLedger().read().entries.size());
    }

    @Test
    void aDispatchCallIsPushedToAnEnlistedGuardAndAccepted() {
        ServerPlayer g = guard("Paznic", Rank.AGENT), lt = guard("Locotenent", Rank.LOCOTENENT);
        ServerPlayer ion = guard("Ion", Rank.AGENT);
        // The call targets the ENLISTED tier, with Ion as its subject.
        DispatchCall c = rt.dispatch().raise("PATROL", "p-1", "Scandal", "", "minecraft:overworld", 0, 64, 0,
                "poarta", ion.getStringUUID(), "Ion", "", "ROUTINE", "ENLISTED");
        assertTrue(saw(g, "Apel " + c.id + ": Scandal — poarta — subiect: Ion"));
        // Only the enlisted guard who is not the subject is notified: not the lieutenant, and not
        // Ion, who is named in the call.
        assertFalse(saw(lt, "Apel") || saw(ion, "Apel"));
        srv.host().command(lt, "/straja dispatch accept " + c.id);
        assertTrue(saw(lt, "Apelul nu e încă pentru gradul tău."));
        srv.host().command(ion, "/straja dispatch accept " + c.id);
        // Ion has an enlisted rank but is refused because he is the call's subject.
        assertTrue(saw(ion, "Nu poți prelua un apel despre tine însuți."));
        srv.host().command(g, "/straja dispatch accept " + c.id);
        DispatchCall done = ctx.dispatch().read().find(c.id);
        assertEquals("ACCEPTED", done.status);
        assertEquals(g.getStringUUID(), done.acceptedByUuid);
        // Accepting a call sets a response credit on the accepting guard.
        assertNotNull(rt.playerQueries().state(g.getUUID()).responseCreditUntil);
        // The same call accepted later through the act router is refused because it is no longer
        // open.
        act(lt, "dispatch-accept:" + c.id);
        assertTrue(saw(lt, "Apelul nu mai e deschis."));
    }

    @Test
    void aManhuntIsHintedAndCalledOffByALieutenant() {
        ServerPlayer ion = srv.join("Ion"), g = guard("Paznic", Rank.AGENT), lt = guard("Locotenent", Rank.LOCOTENENT);
        ManhuntRecord.Runner r = new ManhuntRecord.Runner();
        r.uuid = ion.getStringUUID(); r.name = "Ion"; r.wasPrisoner = true;
        ManhuntRecord h = rt.manhunts().begin(List.of(r), "minecraft:overworld", 0, 64, 0, "penitenciar", "escape:" + r.uuid);
        assertTrue(saw(ion, "Ești vânat!"));
        assertTrue(saw(g, "Apel " + h.dispatchCallId + ": Vânătoare: 1 fugitiv — penitenciar — subiect: Ion"));
        ManhuntStore s = ctx.manhunts().read();
        // Setting lastHintAt to 0 makes the next tick send a location hint.
        s.find(h.id).lastHintAt = 0; // the hint interval has passed
        ctx.manhunts().write(s);
        srv.tick(20);
        assertTrue(saw(g, "Vânătoare " + h.id + ": Ion semnalat spre"));
        act(g, "manhunt-calloff:" + h.id);
        // An agent cannot call off a manhunt; the lieutenant's call-off also closes its dispatch
        // call and tells the runner.
        assertTrue(saw(g, "Doar un locotenent sau comisarul"));
        act(lt, "manhunt-calloff:" + h.id);
        assertEquals("CALLED_OFF", ctx.manhunts().read().find(h.id).status);
        assertEquals("CLOSED", ctx.dispatch().read().find(h.dispatchCallId).status);
        assertTrue(saw(ion, "Vânătoarea " + h.id + " a fost oprită."));
        act(lt, "manhunt-calloff:" + h.id);
        assertTrue(saw(lt, "Vânătoarea nu mai e activă."));
    }

    @Test
    void aParoleHearingHearsTheVictimAndDenies() {
        // Both parole thresholds set to 0 let a freshly jailed prisoner file at once.
        ctx.policies().paroleMinStanding = 0;
        ctx.policies().paroleMinServedPercent = 0;
        ServerPlayer ion = jailed("Ion", "C1", 0), ana = srv.join("Ana"), lt = guard("Locotenent", Rank.LOCOTENENT);
        ComplaintStore cs = ctx.complaints().read();
        // Ana's complaint against Ion makes her a party who can object at his hearing.
        Complaint c = new Complaint(); c.complainantUuid = ana.getStringUUID(); c.accusedUuid = ion.getStringUUID();
        cs.complaints.add(c);
        ctx.complaints().write(cs);
        act(ion, "parole-file am muncit");
        String id = rt.parole().pendingDocket().get(0).id;
        act(ana, "parole-open:" + id);
        assertTrue(saw(ana, "Doar un ofițer poate face asta."));
        act(lt, "parole-open:" + id);
        // Opening the hearing lists it among Ana's open objections.
        assertEquals(List.of(id), rt.parole().openObjectionsFor(ana.getStringUUID()));
        act(lt, "parole-decide-denied:" + id);
        // A decision is refused while the objection window is still open.
        assertTrue(saw(lt, "Fereastra de obiecții e încă deschisă."));
        act(ana, "parole-object:" + id);
        assertEquals(1, rt.parole().findHearing(id).objections);
        ParoleStore ps = ctx.paroles().read();
        // objectionUntil set to 0 closes the window without waiting.
        ps.hearing(id).objectionUntil = 0; // the window has run out
        ctx.paroles().write(ps);
        act(lt, "parole-decide-denied:" + id);
        HearingRecord d = rt.parole().findHearing(id);
        assertEquals("DENIED", d.status);
        // A denial sets a refile time in the future, so filing again straight away is refused and
        // Ion stays in his cell.
        assertTrue(d.refileAfter > System.currentTimeMillis());
        act(ion, "parole-file din nou");
        assertTrue(saw(ion, "Nu îndeplinești încă toate condițiile."));
        assertEquals(PrisonerStatus.IN_CELL, rec(ion).status);
    }

    @Test
    void aJobPostPaysLabourCreditThatBuysATrade() {
        ServerPlayer admin = srv.joinOp("Admin");
        // Sets up job post "j1" through the setup command; the bench used below at (1, 64, 1) lies
        // inside cell C1.
        srv.host().command(admin, "/straja setup jobpost add j1 piatra 5 Cariera");
        ServerPlayer ion = jailed("Ion", "C1", 0), ana = jailed("Ana", "C2", 4);
        BlockPos bench = new BlockPos(1, 64, 1);
        assertTrue(srv.host().use(ion, bench));
        // Without materials the bench only names what it needs: 32 cobblestone.
        assertTrue(saw(ion, "Spart piatră cere 32×"));
        ion.getInventory().add(new ItemStack(Items.COBBLESTONE, 32));
        srv.host().use(ion, bench);
        assertEquals(0, ion.getInventory().countItem(Items.COBBLESTONE));
        // 32 cobblestone are taken for 20 labour credit and one point of standing.
        assertEquals(20, rec(ion).laborAccount);
        assertEquals(1, rec(ion).standing);
        ion.getInventory().add(new ItemStack(Items.COBBLESTONE, 32));
        srv.host().use(ion, bench);
        // Using the bench again before its wait is over takes nothing and pays nothing; the 32
        // cobblestone stay, as checked at the end.
        assertTrue(saw(ion, "Spart piatră: mai așteaptă"));
        assertEquals(20, rec(ion).laborAccount);

        ItemStack bread = new ItemStack(Items.BREAD, 3);
        // The baker tag is custom data that must survive the trade unchanged.
        CompoundTag baker = new CompoundTag();
        baker.putString("baker", "Ana");
        bread.set(DataComponents.CUSTOM_DATA, CustomData.of(baker));
        ana.getInventory().add(bread);
        act(ana, "trade-offer Admin 15");
        // Admin is not a prisoner, so an offer to him is refused.
        assertTrue(saw(ana, "Admin nu e un deținut online."));
        act(ana, "trade-offer Ion 15");
        act(ion, "trade-accept");
        assertEquals(3, ion.getInventory().countItem(Items.BREAD));
        assertEquals(baker, ion.getInventory().items.stream().filter(i -> i.is(Items.BREAD)).findFirst().orElseThrow()
                .get(DataComponents.CUSTOM_DATA).copyTag());
        assertEquals(0, ana.getInventory().countItem(Items.BREAD));
        // The price of 15 moves from Ion's 20 to Ana's 0, leaving 5 and 15, and one trade is
        // recorded.
        assertEquals(5, rec(ion).laborAccount);
        assertEquals(15, rec(ana).laborAccount);
        assertEquals(1, ctx.jobs().read().trades.size());
        act(ion, "trade-offer Ana 0"); // a favour; Ana is paroled before she answers
        assertTrue(rt.prison().releaseForParole(ana.getStringUUID(), "PAR-1"));
        // Ana is paroled before she accepts, so the acceptance is refused and nothing changes
        // hands.
        act(ana, "trade-accept");
        assertTrue(saw(ana, "Ana nu e un deținut online."));
        assertEquals(32, ion.getInventory().countItem(Items.COBBLESTONE));
    }

    @Test
    void aUniformWalkOutIsSpottedNearAGuardAndRunsOutAwayFromOne() throws InterruptedException {
        // A one-second grace lets the test wait it out with a short sleep.
        ctx.policies().blendGraceSeconds = 1;
        ServerPlayer ion = jailed("Ion", "C1", 0), ana = jailed("Ana", "C2", 4), g = guard("Paznic", Rank.AGENT);
        // Armor slot 2 is the chest slot, so Ion is wearing the uniform, while Ana only carries
        // hers.
        ion.getInventory().armor.set(2, new ItemStack(StrajaItems.GUARD_UNIFORM.get())); // worn
        ana.getInventory().add(new ItemStack(StrajaItems.GUARD_UNIFORM.get()));          // held
        // Ion is moved to just outside the cell, near the guard at spawn; Ana is moved far away.
        srv.host().move(ion, 1.5, 64, 6);
        srv.host().move(ana, 60, 64, 60);
        srv.tick(20);
        assertEquals(PrisonerStatus.FUGITIVE, rec(ion).status);
        // When Ion is spotted, the uniform is taken off him, he turns fugitive, a manhunt starts
        // from the prison and the guard is told.
        assertEquals(0, ion.getInventory().countItem(StrajaItems.GUARD_UNIFORM.get()));
        assertTrue(saw(g, "Ion e căutat acum"));
        ManhuntRecord h = ctx.manhunts().read().activeForRunner(ion.getStringUUID());
        assertEquals("penitenciar", h.originLabel);
        // Ana is still in her grace period, so she keeps IN_CELL after the same ticks.
        assertEquals(PrisonerStatus.IN_CELL, rec(ana).status); // still in her grace
        Thread.sleep(1100);
        srv.tick(20);
        // Once her grace runs out far from any guard, she becomes FUGITIVE with no manhunt and
        // keeps her uniform.
        assertEquals(PrisonerStatus.FUGITIVE, rec(ana).status);
        assertNull(ctx.manhunts().read().activeForRunner(ana.getStringUUID()));
        assertEquals(1, ana.getInventory().countItem(StrajaItems.GUARD_UNIFORM.get()));
    }

    @Test
    void anIouNoteReachesTheCreditorWithTheDebtAsCustomData() {
        ServerPlayer ion = jailed("Ion", "C1", 0), ana = jailed("Ana", "C2", 4);
        // The note text carries double quotes, which the stored custom data holds as single
        // quotes: two "pâini" becomes two 'pâini'.
        act(ion, "iou-issue Ana două \"pâini\"");
        ItemStack note = ana.getInventory().items.stream().filter(i -> i.is(StrajaItems.IOU_NOTE.get())).findFirst().orElseThrow();
        CompoundTag want = new CompoundTag();
        want.putString("debtor", "Ion");
        want.putString("note", "două 'pâini'");
        assertEquals(1, ana.getInventory().countItem(StrajaItems.IOU_NOTE.get()));
        assertEquals(want, note.get(DataComponents.CUSTOM_DATA).copyTag());
    }

    private String poster() {
        // Takes the first text display in the box around the spot; it throws if there is none.
        return srv.server().overworld().getEntitiesOfClass(Display.TextDisplay.class,
                AABB.ofSize(new Vec3(0.5, 65.6, 0.5), 6, 6, 6), d -> true).get(0).getText().getString();
    }

    @Test
    void thePosterCyclesTheBountiesThenGoesIdle() throws InterruptedException {
        // A one-second cycle lets the poster advance after a short sleep. The admin is then moved
        // away from the spot.
        ctx.policies().posterCycleSeconds = 1;
        ctx.policies().posterHoldRadius = 1;
        ServerPlayer admin = srv.joinOp("Admin");
        srv.host().command(admin, "/straja setup poster add p1");
        // Naming the admin commissioner gives him the right to cancel bounties.
        srv.host().command(admin, "/straja setup commissioner Admin");
        srv.host().move(admin, 20, 64, 20);
        BountyRecord a = rt.bounties().postSystem(ServerPlayer.offlineUuid("Vasile").toString(), "Vasile", 150, "omor");
        BountyRecord b = rt.bounties().postSystem(ServerPlayer.offlineUuid("Ion").toString(), "Ion", 100, "furt");
        srv.tick(20);
        // The first bounty posted is shown first, and the second after one cycle has passed.
        assertTrue(poster().contains("Vasile"), poster());
        Thread.sleep(1100);
        srv.tick(20);
        assertTrue(poster().contains("Ion") && poster().contains("100 B"), poster());
        act(admin, "bounty-cancel:" + a.id);
        act(admin, "bounty-cancel:" + b.id);
        srv.tick(20);
        // With no bounty left, the poster shows its idle text.
        assertTrue(poster().contains("Nimic de căutat"), poster());
    }

    @Test
    void escapesAndFrisksAreRefusedWhereTheRulesSayNo() {
        ServerPlayer ion = jailed("Ion", "C1", 0), ana = srv.join("Ana");
        // The guard starts at spawn, within reach of the cell door, so the dig is refused and no
        // tunnel is recorded.
        ServerPlayer g = guard("Paznic", Rank.AGENT); // at the spawn, near the cell door
        BlockPos pos = new BlockPos(0, 64, 0);
        ion.serverLevel().setBlock(pos, Blocks.DIRT.defaultBlockState(), 3);
        srv.host().dig(ion, pos);
        assertTrue(saw(ion, "Un străjer e lângă ușa celulei"));
        assertTrue(ctx.escapes().read().tunnels.isEmpty());
        // With the guard moved far off, the bribe fails because no guard is near. Ana's fails
        // because she is not in a cell, and accepting with no pending offer reports it as expired.
        srv.host().move(g, 40, 64, 40);
        act(ion, "bribe-offer");
        assertTrue(saw(ion, "Niciun străjer în apropiere"));
        act(ana, "bribe-offer");
        assertTrue(saw(ana, "Doar un deținut aflat în celulă"));
        act(g, "bribe-accept");
        assertTrue(saw(g, "Oferta de mită a expirat."));

        act(ana, "inspect-player Ana");
        assertTrue(saw(ana, "Nu te poți percheziționa singur."));
        act(ana, "inspect-player Paznic");
        // Paznic is still at (40, 64, 40), out of range for a frisk.
        assertTrue(saw(ana, "Persoana e prea departe."));
        ServerPlayer vlad = srv.join("Vlad");
        act(ana, "inspect-player Vlad");
        srv.host().move(g, 0.5, 64, 1.5);
        act(g, "inspect-player Vlad");
        // Ana's request to Vlad is still pending, so the guard's second request is refused.
        assertTrue(saw(g, "Persoana are deja o cerere de percheziție în așteptare."));
        srv.host().move(ana, 30, 64, 0);
        // Ana has moved away before Vlad accepts F1, and no ledger entry is written.
        act(vlad, "frisk-accept:F1");
        assertTrue(ctx.inspectionLedger().read().entries.isEmpty());
    }
}
