// Stand-in for NeoForge 21.1, not the real code: written from this project's calls, not from the real source.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import java.util.concurrent.CompletableFuture;

/**
 * Sends payloads over the in-process connection: each payload is encoded with its registered
 * codec into bytes, decoded again (a decoder that leaves bytes unread fails, as on a real
 * connection) and handed to the handler registered for the receiving side.
 */
public final class PacketDistributor {
    private PacketDistributor() {}

    /** Server to the client of {@code player} (dropped once the player has left). */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (player.hasDisconnected()) return;
        Minecraft client = Minecraft.standInClientOf(player);
        client.standInRun(() -> {
            deliver(PayloadRegistrar.toClient(payload.type().id()), payload, player);
            for (CustomPacketPayload p : payloads) deliver(PayloadRegistrar.toClient(p.type().id()), p, player);
        });
    }

    /** The running client to the server, as that client's player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = Minecraft.getInstance().standInPlayer();
        if (sender.hasDisconnected()) return;
        deliver(PayloadRegistrar.toServer(payload.type().id()), payload, sender);
        for (CustomPacketPayload p : payloads) deliver(PayloadRegistrar.toServer(p.type().id()), p, sender);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(PayloadRegistrar.Registration<?> registration,
                                                                 CustomPacketPayload payload, Player player) {
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for this direction");
        }
        PayloadRegistrar.Registration<T> r = (PayloadRegistrar.Registration<T>) registration;
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = r.codec();
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf(RegistryAccess.BUILT_IN);
        codec.encode(out, (T) payload);
        RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(out.toByteArray(), RegistryAccess.BUILT_IN);
        T decoded = codec.decode(in);
        if (in.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " was larger than I expected, found "
                    + in.readableBytes() + " bytes extra");
        }
        IPayloadHandler<T> handler = r.handler();
        handler.handle(decoded, new IPayloadContext() {
            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }

            @Override
            public Player player() { return player; }
        });
    }
}
