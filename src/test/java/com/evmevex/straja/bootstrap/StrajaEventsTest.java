/*
 * Checks that server events reach the right services: a kill reaches the mark and transfer
 * records, digging, placing and using reach escapes and job posts, and logging in delivers decided
 * join requests. Each test starts its own server in try-with-resources, sets up stores directly
 * through the context and then drives the event through the host. The jail helper builds a cell, a
 * sentence and a register record for one prisoner.
 */
package com.evmevex.straja.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evmevex.straja.TestServer;
import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.domain.model.Cell;
import com.evmevex.straja.domain.model.GuardState;
import com.evmevex.straja.domain.model.JoinRequest;
import com.evmevex.straja.domain.model.PrisonStore;
import com.evmevex.straja.domain.model.PrisonerRegisterRecord;
import com.evmevex.straja.domain.model.PrisonerRegisterStore;
import com.evmevex.straja.domain.model.Sentence;
import com.evmevex.straja.domain.model.TransferRecord;
import com.evmevex.straja.domain.model.TransferStore;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class StrajaEventsTest {

    @Test
    void killReachesMarksAndTransfers() {
        try (TestServer server = TestServer.start()) {
            ServerPlayer ana = server.join("Ana");
            ServerPlayer ion = server.join("Ion");
            StrajaContext ctx = StrajaRuntime.get().context();
            TransferStore transfers = ctx.transfers().read();
            // A bare ride with only an id and a prisoner is enough for the death to end it.
            TransferRecord ride = new TransferRecord();
            ride.id = "tr-1";
            ride.prisonerUuid = ion.getStringUUID();
            transfers.transfers.add(ride);
            ctx.transfers().write(transfers);

            // Ana kills Ion; the ride, the audit log and Ana's messages are all expected to record
            // it.
            server.host().kill(ana, ion);

            assertEquals("prisoner_died", ctx.transfers().read().transfers.get(0).endedReason);
            assertTrue(ctx.audit().entries().stream()
                    .anyMatch(e -> e.action.equals("auto_mark") && e.actor.equals("Ana")));
            assertTrue(String.join("\n", ana.receivedMessages()).contains("Uciderea lui Ion a fost înregistrată"));
        }
    }

    @Test
    void digPlaceAndUseReachEscapesAndJobs() {
        try (TestServer server = TestServer.start()) {
            ServerPlayer ana = server.joinOp("Ana");
            ServerPlayer ion = server.join("Ion");
            StrajaContext ctx = StrajaRuntime.get().context();
            jail(ctx, ion);
            BlockPos wall = new BlockPos(12, 62, 12);

            // The wall block at (12,62,12) is inside cell c1, so the dig is refused and counted as
            // one step of escape progress.
            assertFalse(server.host().dig(ion, wall));
            assertEquals(1, ctx.escapes().read().at("minecraft:overworld", 12, 62, 12).progress);
            // (30,62,30) is outside any cell, so the dig goes ahead.
            assertTrue(server.host().dig(ion, new BlockPos(30, 62, 30)));

            GuardState guard = ctx.players().read(ana.getUUID());
            // Ana is given rank 1 in the player store, and her block placed on the wall is then
            // expected to clear the escape progress there.
            guard.rank = 1;
            ctx.players().write(ana.getUUID(), guard);
            server.host().place(ana, wall);
            assertNull(ctx.escapes().read().at("minecraft:overworld", 12, 62, 12));

            // The post is added without a name; a use at (1,63,1) is expected to return true and
            // one at (40,63,40) false.
            server.host().command(ana, "/straja setup jobpost add j1 piatra 5");
            assertTrue(server.host().use(ion, new BlockPos(1, 63, 1)));
            assertFalse(server.host().use(ion, new BlockPos(40, 63, 40)));
        }
    }

    @Test
    void loginDeliversDecidedJoinRequests() {
        try (TestServer server = TestServer.start()) {
            ServerPlayer ana = server.joinOp("Ana");
            server.host().command(ana, "/straja setup commissioner Ana");
            StrajaRuntime rt = StrajaRuntime.get();
            // The request is filed under the offline-mode UUID for the name Ion before he joins,
            // so the rejection waits for him.
            String ionUuid = ServerPlayer.offlineUuid("Ion").toString();
            JoinRequest request = rt.v2JoinRequests().submit(ionUuid, "MINER", "vreau de lucru");
            rt.v2JoinRequests().reject(ana.getStringUUID(), request.requestId, request.version, "fără locuri");

            // The outcome is delivered on login, with the reason given at rejection.
            ServerPlayer ion = server.join("Ion");
            assertTrue(String.join("\n", ion.receivedMessages()).contains("a fost respinsă: fără locuri"));
        }
    }

    /** Ion serves a sentence in cell c1, (10,60,10)-(14,64,14). */
    private static void jail(StrajaContext ctx, ServerPlayer ion) {
        // The cell spans (10,60,10) to (14,64,14) with its door at (12,64,9), one block outside on
        // z. The sentence and the register record both name Ion, and the register is keyed by his
        // UUID.
        PrisonStore prison = ctx.prison().read();
        Cell cell = new Cell();
        cell.id = "c1";
        cell.minX = 10; cell.minY = 60; cell.minZ = 10;
        cell.maxX = 14; cell.maxY = 64; cell.maxZ = 14;
        cell.doorX = 12; cell.doorY = 64; cell.doorZ = 9;
        prison.cells.add(cell);
        Sentence sentence = new Sentence();
        sentence.id = "s1";
        sentence.targetUuid = ion.getStringUUID();
        sentence.cellId = "c1";
        prison.sentences.add(sentence);
        ctx.prison().write(prison);
        PrisonerRegisterStore register = ctx.prisonerRegister().read();
        PrisonerRegisterRecord record = new PrisonerRegisterRecord();
        record.detaineeUuid = ion.getStringUUID();
        register.prisoners.put(record.detaineeUuid, record);
        ctx.prisonerRegister().write(register);
    }
}
