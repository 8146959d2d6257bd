// Stand-in for NeoForge 21.1, not the real code: written from this project's calls, not from the real source.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import java.util.HashMap;
import java.util.Map;

/** Records, per payload id, its codec and the handler of the side that receives it. */
public class PayloadRegistrar {
    /** A registered payload. */
    public record Registration<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler,
            String version) {
    }

    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new HashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new HashMap<>();

    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        put(TO_CLIENT, new Registration<>(type, codec, handler, version));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        put(TO_SERVER, new Registration<>(type, codec, handler, version));
        return this;
    }

    private static synchronized void put(Map<ResourceLocation, Registration<?>> map, Registration<?> r) {
        if (map.containsKey(r.type().id())) throw new IllegalStateException("Payload " + r.type().id() + " is already registered");
        map.put(r.type().id(), r);
    }

    /** The client-bound registration of {@code id}, or null. */
    public static synchronized Registration<?> toClient(ResourceLocation id) { return TO_CLIENT.get(id); }

    /** The server-bound registration of {@code id}, or null. */
    public static synchronized Registration<?> toServer(ResourceLocation id) { return TO_SERVER.get(id); }

    /** Forgets every registration (between runs in one process). */
    public static synchronized void standInReset() {
        TO_CLIENT.clear();
        TO_SERVER.clear();
    }
}
