// Stand-in for NeoForge 21.1, not the real code: written from this project's calls, not from the real source.
package net.neoforged.neoforge.event.tick;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

import java.util.function.BooleanSupplier;

/** Posted before ({@link Pre}) and after ({@link Post}) each server tick. */
public abstract class ServerTickEvent extends Event {
    protected ServerTickEvent(BooleanSupplier hasTime, MinecraftServer server) {
    }

    public static class Pre extends ServerTickEvent {
        public Pre(BooleanSupplier hasTime, MinecraftServer server) {
            super(hasTime, server);
        }
    }

    public static class Post extends ServerTickEvent {
        public Post(BooleanSupplier hasTime, MinecraftServer server) {
            super(hasTime, server);
        }
    }
}
