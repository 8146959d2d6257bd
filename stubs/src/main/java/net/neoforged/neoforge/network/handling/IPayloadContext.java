// Stand-in for NeoForge 21.1, not the real code: written from this project's calls, not from the real source.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

import java.util.concurrent.CompletableFuture;

/** Where a payload arrived: the player of the connection, and the game thread to run work on. */
public interface IPayloadContext {
    /** Runs {@code task} on the game thread (the stand-in runs it at once: everything is on one thread). */
    CompletableFuture<Void> enqueueWork(Runnable task);

    /** On the server the sending player; on a client that client's player. */
    Player player();
}
