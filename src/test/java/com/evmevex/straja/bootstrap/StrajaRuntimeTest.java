/*
 * Starts a test server and checks that the runtime exposes each desk service and that its clock
 * agrees with the context clock to within a second. It then shows that a bounty already past its
 * expiry stays ACTIVE through 19 ticks and turns EXPIRED on the 20th. Closing the server must also
 * clear the runtime singleton.
 */
package com.evmevex.straja.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evmevex.straja.TestServer;
import com.evmevex.straja.domain.model.BountyRecord;
import com.evmevex.straja.domain.model.BountyStatus;
import com.evmevex.straja.domain.model.BountyStore;

import java.util.List;

import org.junit.jupiter.api.Test;

class StrajaRuntimeTest {

    @Test
    void startedServerHasEveryDeskServiceAndTicksThemOnceASecond() {
        try (TestServer server = TestServer.start()) {
            StrajaRuntime rt = StrajaRuntime.get();
            for (Object desk : List.of(rt.parole(), rt.playerQueries(), rt.dispatch(), rt.manhunts(), rt.transfers(),
                    rt.bounties(), rt.army(), rt.v2Personnel(), rt.v2JoinRequests(), rt.v2Missions(), rt.patrols())) {
                assertNotNull(desk);
            }
            assertTrue(Math.abs(rt.nowMillis() - rt.context().clock().nowMillis()) < 1000);

            BountyStore bounties = rt.context().bounties().read();
            BountyRecord due = new BountyRecord();
            due.id = bounties.nextBountyId();
            due.targetUuid = "00000000-0000-0000-0000-000000000001";
            // The bounty is one millisecond past due, so only the tick count decides when it
            // flips. The get(0) calls below rely on it being the store's first record.
            due.expiresAt = rt.nowMillis() - 1;
            bounties.records.add(due);
            rt.context().bounties().write(bounties);

            server.tick(19);
            assertEquals(BountyStatus.ACTIVE, rt.context().bounties().read().records.get(0).status);
            server.tick(1);
            assertEquals(BountyStatus.EXPIRED, rt.context().bounties().read().records.get(0).status);
        }
        assertNull(StrajaRuntime.get());
    }
}
