package com.evmevex.straja;

import com.evmevex.straja.example.ExampleHost;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * A server on the stand-in, started the way the example host starts it (StrajaMod loaded with a
 * mod bus and container, then the server over a fresh temporary world folder).
 */
public final class TestServer implements AutoCloseable {

    private final Path worldDir;
    private final ExampleHost host;
    private boolean stopped;

    private TestServer(Path worldDir, ExampleHost host) {
        this.worldDir = worldDir;
        this.host = host;
    }

    public static TestServer start() {
        try {
            Path world = Files.createTempDirectory("straja-test-world");
            return new TestServer(world, ExampleHost.start(world));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Path worldDir() {
        return worldDir;
    }

    public ExampleHost host() {
        return host;
    }

    public MinecraftServer server() {
        return host.server();
    }

    public ServerPlayer join(String name) {
        return host.join(name, false);
    }

    public ServerPlayer joinOp(String name) {
        return host.join(name, true);
    }

    public void tick(int n) {
        host.tick(n);
    }

    /** Stops the server once. */
    public void stop() {
        if (!stopped) {
            stopped = true;
            host.stop();
        }
    }

    @Override
    public void close() {
        stop();
    }
}
