/*
 * Checks the mod runtime's lifetime across one server start and stop. While the server runs,
 * StrajaRuntime.get() must return a runtime bound to that same server, the server config must be
 * loaded and written under the world folder, and the same runtime must survive a player joining
 * and 40 ticks. Once stopped, the runtime is cleared and reading a config value throws
 * IllegalStateException.
 */
package com.evmevex.straja;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evmevex.straja.bootstrap.StrajaRuntime;
import com.evmevex.straja.config.StrajaServerConfig;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StrajaStartTest {

    @Test
    void runtimeLivesFromServerStartToServerStop() {
        TestServer server = TestServer.start();
        try {
            StrajaRuntime runtime = StrajaRuntime.get();
            assertNotNull(runtime);
            assertSame(server.server(), runtime.server());
            assertTrue(StrajaServerConfig.NPC_MENUS_ENABLED.get());
            assertTrue(Files.exists(server.worldDir().resolve("serverconfig/straja-server.toml")));
            server.join("Ion");
            server.tick(40);
            assertSame(runtime, StrajaRuntime.get());
        } finally {
            // Stopping in finally shuts the server down even when an assertion above fails, before
            // the exception leaves the test.
            server.stop();
        }
        assertNull(StrajaRuntime.get());
        assertThrows(IllegalStateException.class, StrajaServerConfig.NPC_MENUS_ENABLED::get);
    }
}
