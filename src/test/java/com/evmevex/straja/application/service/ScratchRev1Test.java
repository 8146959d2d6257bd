package com.evmevex.straja.application.service;

import static org.junit.jupiter.api.Assertions.*;

import com.evmevex.straja.TestServer;
import com.evmevex.straja.adapter.out.minecraft.MinecraftPlayerGateway;
import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.bootstrap.StrajaRuntime;
import com.evmevex.straja.domain.model.*;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ScratchRev1Test {
    private final TestServer srv = TestServer.start();
    private final StrajaRuntime rt = StrajaRuntime.get();
    private final StrajaContext ctx = rt.context();
    @AfterEach void stop() { srv.stop(); }
    private PlayerGateway gw(ServerPlayer p) { return new MinecraftPlayerGateway(srv.server(), p.getUUID()); }
    private PlayerGateway wanted(String name) {
        PlayerGateway p = gw(srv.join(name));
        rt.bolos().flagSystem(p.uuid().toString(), name, "test");
        return p;
    }
    private void cell(String id) {
        PrisonStore s = ctx.prison().read();
        Cell c = new Cell();
        c.id = id; c.maxX = 2; c.minY = 64; c.maxY = 66; c.maxZ = 2;
        c.doorX = 1; c.doorY = 64; c.doorZ = -3;
        s.cells.add(c);
        ctx.prison().write(s);
    }
    private PrisonerStatus status(PlayerGateway p) { return ctx.prisonerRegister().read().prisoner(p.uuid().toString()).status; }

    @Test
    void waitingGetsCellWhenFreed() throws Exception {
        cell("C1");
        PlayerGateway a = wanted("Ion"), b = wanted("Ana");
        assertTrue(rt.surrender().surrender(a));
        assertTrue(rt.surrender().surrender(b));
        PrisonStore s = ctx.prison().read();
        s.activeSentenceFor(a.uuid().toString()).remainingActiveMs = 1;
        ctx.prison().write(s);
        srv.tick(20); Thread.sleep(5); srv.tick(20);
        System.out.println("A status " + status(a) + " B " + status(b));
        srv.tick(20);
        Sentence sb = ctx.prison().read().activeSentenceFor(b.uuid().toString());
        System.out.println("B sentence " + sb.status + " cell " + sb.cellId + " cuffed " + rt.custody().isCuffed(b) + " pos " + b.x() + "," + b.y() + "," + b.z());
        srv.tick(40);
        System.out.println("B after " + status(b));
    }

    @Test
    void brokenRideRecapture() {
        cell("C1");
        ctx.policies().prisonDefaultSentenceDays = 5;
        PlayerGateway p = wanted("Ion"), escort = gw(srv.join("Paznic"));
        rt.surrender().surrender(p);
        GuardState g = new GuardState(); g.rank = Rank.AGENT.level(); g.duty = true;
        rt.playerQueries().save(escort.uuid(), g);
        escort.teleport(p.dimension(), 1, 64, -3);
        LaborCampRecord camp = new LaborCampRecord();
        camp.id = "L1"; camp.intakeSpawn = new StoragePoint(200, 64, 0);
        LaborCampStore cs = ctx.laborCamps().read(); cs.camps().put("L1", camp); ctx.laborCamps().write(cs);
        TransferRecord t = rt.transfers().order(escort, p, camp, "", "celula C1", "test");
        rt.transfers().join(escort, t.id);
        rt.transfers().pickup(escort, t.id);
        rt.custody().releaseChainSilently(p);
        p.teleport(p.dimension(), 50, 64, 0);
        srv.tick(20);
        System.out.println("after break " + status(p) + " wanted " + rt.bolos().active().size() + " hunts " + rt.manhunts().activeHunts().size());
        Sentence s = ctx.prison().read().activeSentenceFor(p.uuid().toString());
        System.out.println("sentence " + s.status + " cell '" + s.cellId + "' days " + s.sentenceDays);
        assertTrue(rt.surrender().surrender(p));
        System.out.println("after surrender " + status(p) + " hunts " + rt.manhunts().activeHunts().size() + " cuffed " + rt.custody().isCuffed(p));
        s = ctx.prison().read().activeSentenceFor(p.uuid().toString());
        System.out.println("sentence " + s.status + " cell '" + s.cellId + "' days " + s.sentenceDays);
        srv.tick(40);
        System.out.println("later " + status(p));
    }
}
