/*
 * Pins the rules the domain model types keep for the services, using plain objects and no server.
 * It checks box and radius containment at the edges, look-ups that return only live records,
 * append and prune limits that keep the newest and spare live records, the order of grades, ranks
 * and permission levels, and values derived by the policies. Each test fills its stores by hand
 * through public fields and the helpers sentence, hunt and tunnel. The list order set up here is
 * therefore exactly what the look-ups and prunes see.
 */
package com.evmevex.straja.domain.model;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The rules the model types hold for the services: bounds, look-ups, prune limits and rank order. */
class ModelRulesTest {

    @Test
    void boxesAndRadiiIncludeTheirEdgesOnly() {
        Cell c = new Cell();
        // Corners are given in reverse on x and are equal on z. The asserts below show that each
        // axis covers whole blocks, from the lower corner up to just below the higher one plus
        // one: x spans [0, 3), y [64, 66) and z [-1, 0).
        c.minX = 2; c.maxX = 0; c.minY = 64; c.maxY = 65; c.minZ = -1; c.maxZ = -1;
        assertTrue(c.contains(0, 64, -1));
        assertTrue(c.contains(2.99, 65.5, -0.01)); // last block of each axis, corners in either order
        assertFalse(c.contains(3, 64, -1));
        assertFalse(c.contains(-0.01, 64, -1));
        assertFalse(c.contains(1, 66, -1));
        assertFalse(c.contains(1, 64, 0));

        // Unlike Cell, these bounds stop at the exact edge coordinates. x = 5 and z = 10 are
        // inside, while 6, 59 and 11 are outside, and the dimension name must also match.
        LawBounds b = new LawBounds("camp", -5, 60, 0, 5, 70, 10);
        assertTrue(b.contains("camp", -5, 60, 0) && b.contains("camp", 5, 70, 10));
        assertFalse(b.contains("camp", 6, 65, 5) || b.contains("camp", 0, 59, 5) || b.contains("camp", 0, 65, 11));
        assertFalse(b.contains("minecraft:overworld", 0, 65, 5));

        SetupData.BribePost post = new SetupData.BribePost();
        post.dimension = "d"; post.x = 10; post.radius = 3;
        // (13,0,0) lies exactly at distance 3 from (10,0,0) and counts. (12,0,2.3) lies sqrt(4 +
        // 5.29) ≈ 3.05 away, which is over the radius even though each axis alone is within 3.
        assertTrue(post.contains("d", 13, 0, 0));
        assertFalse(post.contains("d", 12, 0, 2.3)); // 3D distance, not per axis
        assertFalse(post.contains("e", 10, 0, 0));
        SetupData.JobPost job = new SetupData.JobPost();
        job.dimension = "d"; job.radius = 2;
        assertTrue(job.contains("d", 0, -2, 0));
        assertFalse(job.contains("d", 0, 2.01, 0));
        SetupData.RiskZone zone = new SetupData.RiskZone();
        zone.dimension = "d"; zone.radius = 4;
        assertTrue(zone.contains("d", 0, 0, 4));
        // A null dimension simply fails to match "d" and returns false instead of throwing.
        assertFalse(zone.contains(null, 0, 0, 0));
    }

    private static Sentence sentence(String id, String uuid, String status) {
        Sentence s = new Sentence();
        s.id = id; s.targetUuid = uuid; s.status = status;
        return s;
    }

    @Test
    void lookupsFindTheLiveRecordAndIgnoreEndedOnes() {
        PrisonStore prison = new PrisonStore();
        prison.sentences.add(sentence("S-1", "u", Sentence.ACTIVE));
        prison.sentences.add(sentence("S-2", "u", Sentence.WAITING_CELL));
        prison.sentences.add(sentence("S-3", "u", "RELEASED"));
        prison.sentences.add(sentence("S-4", "v", Sentence.ACTIVE));
        // With both S-1 (ACTIVE) and S-2 (WAITING_CELL) live for u, the look-up returns S-2, not
        // the first ACTIVE one. This pins which of two live sentences wins.
        assertEquals("S-2", prison.activeSentenceFor("u").id);
        prison.sentences.get(0).status = "RELEASED";
        prison.sentences.get(1).status = "PAROLED";
        // Both RELEASED and PAROLED count as ended, so u is left with no active sentence.
        assertNull(prison.activeSentenceFor("u"));
        Cell cell = new Cell();
        cell.id = "c2";
        // A cell with no id sits ahead of c2, so the look-up must pass over a null id without
        // failing.
        prison.cells.add(new Cell());
        prison.cells.add(cell);
        assertSame(cell, prison.cell("c2"));
        assertNull(prison.cell("c3"));

        BountyStore bounties = new BountyStore();
        BountyRecord old = new BountyRecord();
        old.targetUuid = "u"; old.status = BountyStatus.CAPTURED;
        BountyRecord live = new BountyRecord();
        live.targetUuid = "u";
        bounties.records.addAll(List.of(old, live));
        // live never sets status, so the default status counts as live, while CAPTURED does not.
        assertSame(live, bounties.activeFor("u"));
        assertNull(bounties.activeFor("v"));

        FineStore fines = new FineStore();
        Fine f = new Fine();
        f.id = "F-2";
        fines.fines.add(f);
        assertSame(f, fines.find("F-2"));
        MissionStore missions = new MissionStore();
        Mission m = new Mission();
        m.id = missions.nextMissionId();
        missions.missions.add(m);
        // The first id nextMissionId hands out is "1", so find("1") reaches the mission.
        // find(null) gives null rather than matching a mission.
        assertSame(m, missions.find("1"));
        assertNull(missions.find(null));

        ManhuntStore hunts = new ManhuntStore();
        ManhuntRecord ended = hunt("MH-1", "ENDED", "r");
        ManhuntRecord active = hunt("MH-2", "ACTIVE", "r");
        hunts.hunts.addAll(List.of(ended, active));
        assertSame(active, hunts.activeForRunner("r"));
        assertNull(hunts.activeForRunner("x"));
    }

    private static ManhuntRecord hunt(String id, String status, String runner) {
        ManhuntRecord h = new ManhuntRecord();
        h.id = id; h.status = status;
        ManhuntRecord.Runner r = new ManhuntRecord.Runner();
        r.uuid = runner;
        h.runners.add(r);
        return h;
    }

    @Test
    void limitsKeepTheNewestAndSpareLiveRecords() {
        InspectionLedgerStore ledger = new InspectionLedgerStore();
        for (int i = 1; i <= 4; i++) ledger.append(new InspectionLedgerEntry("I-" + i, i, "", "", "", null, null), 2);
        assertEquals(List.of("I-3", "I-4"), ledger.entries.stream().map(e -> e.id).toList());
        // A limit of 0 still keeps the entry just appended and drops everything older.
        ledger.append(new InspectionLedgerEntry("I-5", 5, "", "", "", null, null), 0);
        assertEquals(List.of("I-5"), ledger.entries.stream().map(e -> e.id).toList());

        JobStore jobs = new JobStore();
        for (int i = 1; i <= 5; i++) { JobStore.JobRun r = new JobStore.JobRun(); r.token = "t" + i; jobs.runs.add(r); }
        // Negative limits remove nothing. After prune(2, 2), t3 is gone while t4 and t5 remain.
        jobs.prune(-1, -1);
        assertEquals(5, jobs.runs.size());
        jobs.prune(2, 2);
        assertTrue(jobs.hasRun("t5") && jobs.hasRun("t4") && !jobs.hasRun("t3"));

        TransferStore transfers = new TransferStore();
        for (String s : List.of("DONE", "ORDERED", "ABORTED", "IN_PROGRESS", "DONE")) {
            TransferRecord t = new TransferRecord();
            t.id = transfers.nextId(); t.status = s;
            transfers.transfers.add(t);
        }
        // The ids run TR-1 to TR-5, and the terminal ones are TR-1 (DONE), TR-3 (ABORTED) and TR-5
        // (DONE). Three terminal records are within a limit of 3, so nothing goes and false comes
        // back. A limit of 0 removes TR-1 and TR-3, leaving the live TR-2 and TR-4.
        assertFalse(transfers.pruneTerminal(3));
        assertTrue(transfers.pruneTerminal(0)); // keeps one terminal record, the last
        assertEquals(List.of("TR-2", "TR-4", "TR-5"), transfers.transfers.stream().map(t -> t.id).toList());

        EscapeStore escapes = new EscapeStore();
        escapes.tunnels = new ArrayList<>(List.of(tunnel("a", 1, 0), tunnel("b", 9, 5), tunnel("c", 3, 0), tunnel("d", 4, 0)));
        // A limit of 0 removes nothing here, since prune(3) afterwards drops only b. The prune
        // works on lastDigAt values a = 1, b = 9, c = 3, d = 4, with only b discovered.
        assertFalse(escapes.prune(0));
        assertTrue(escapes.prune(3)); // the discovered tunnel goes first, though dug last
        assertEquals(List.of("a", "c", "d"), escapes.tunnels.stream().map(t -> t.id).toList());
        // With a limit of 1, the oldest digs go in order, first a at 1 and then c at 3, leaving d
        // at 4.
        assertTrue(escapes.prune(1)); // then the oldest dig
        assertEquals("d", escapes.tunnels.get(0).id);
    }

    private static TunnelRecord tunnel(String id, long lastDig, long discovered) {
        TunnelRecord t = new TunnelRecord();
        t.id = id; t.lastDigAt = lastDig; t.discoveredAt = discovered;
        return t;
    }

    @Test
    void gradesRanksAndPermissionsFollowCareerOrder() {
        // ZILIER sits below every guard rank at level 0. The other grades share their names with
        // Rank and take that rank's level.
        assertEquals(0, CareerGrade.ZILIER.rankLevel());
        for (CareerGrade g : List.of(CareerGrade.STAGIAR, CareerGrade.AGENT, CareerGrade.LOCOTENENT))
            assertEquals(Rank.valueOf(g.name()).level(), g.rankLevel());
        assertTrue(Rank.STAGIAR.level() < Rank.AGENT.level() && Rank.AGENT.level() < Rank.LOCOTENENT.level());
        assertTrue(Rank.STAGIAR.level() >= 1); // 0 means "not a guard"
        assertTrue(CareerGrade.LOCOTENENT.isOfficer() && !CareerGrade.AGENT.isOfficer());
        assertTrue(CareerGrade.ZILIER.isProfessional() && !CareerGrade.STAGIAR.isProfessional());
        PermissionLevel lt = PermissionLevel.LIEUTENANT;
        assertTrue(PermissionLevel.COMMISSIONER.atLeast(lt) && lt.atLeast(lt));
        assertFalse(PermissionLevel.GUARD.atLeast(lt) || PermissionLevel.NONE.atLeast(PermissionLevel.GUARD));
    }

    @Test
    void policiesDeriveWagesNamesEnvironmentAndHintRadius() {
        StrajaPolicies p = new StrajaPolicies();
        // A count of 0 earns nothing, and these three points pin the default wage table.
        assertEquals(List.of(0, 25, 55), List.of(p.salaryPerHour(0), p.salaryPerHour(1), p.salaryPerHour(3)));
        assertEquals(List.of("Locotenent", "?"), List.of(p.rankName(CareerGrade.LOCOTENENT), p.rankName(null)));
        // Only a non-null environment such as "DEV" counts as local. The default and null both
        // give false, without throwing on null.
        assertFalse(p.isLocalEnvironment());
        p.environment = "DEV";
        assertTrue(p.isLocalEnvironment());
        p.environment = null;
        assertFalse(p.isLocalEnvironment());
        // ManhuntService: (int) min(500, base + ageMinutes * growth) must stay >= 1 from the start on
        assertTrue((int) Math.min(500, p.manhuntHintBaseRadius) >= 1 && p.manhuntHintGrowthPerMinute >= 0);
    }
}
