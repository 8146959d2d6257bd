package com.evmevex.straja.adapter.in.menu;

import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The desk's two payloads.
 *
 * <ul>
 *   <li><b>Page push.</b> The server sends the page to show to the client.</li>
 *   <li><b>Click.</b> Clicks travel to the server by payload, tagged with the sheet's
 *       session id and sequence number.</li>
 * </ul>
 */
public final class DeskPayloads {

    private DeskPayloads() {}

    /**
     * Receives pushed pages on the client. Unset (the default), arriving pages are
     * dropped. This module does not import client code.
     */
    private static volatile Consumer<Page> clientPageConsumer = p -> {};

    /** The client routes a pushed page with this; {@code null} unsets it. */
    public static void setClientPageConsumer(Consumer<Page> consumer) {
        // The field is volatile so a consumer set on one thread is seen by the handler. null
        // becomes a no-op, so handlePage never checks for null.
        clientPageConsumer = consumer == null ? p -> {} : consumer;
    }

    /** Registers both payloads under protocol version "1". */
    public static void register(RegisterPayloadHandlersEvent event) {
        // Change this version when either wire format changes, so sides with mismatched codecs are
        // not paired.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(Page.TYPE, Page.CODEC, DeskPayloads::handlePage);
        registrar.playToServer(Click.TYPE, Click.CODEC, DeskPayloads::handleClick);
    }

    // --- page push (server -> client) ---------------------------------------

    public record Page(DeskWire.View view) implements CustomPacketPayload {
        /**
         * The ids straja:desk_page and straja:desk_click must be identical on client and server.
         */
        public static final CustomPacketPayload.Type<Page> TYPE =
                new CustomPacketPayload.Type<>(
                        ResourceLocation.fromNamespaceAndPath("straja", "desk_page"));

        /** Encodes the view with the same wire format as the open packet. */
        public static final StreamCodec<RegistryFriendlyByteBuf, Page> CODEC =
                StreamCodec.of(
                        (buf, p) -> DeskWire.write(DeskGuiMenu.adaptFor(buf), p.view()),
                        buf -> new Page(DeskWire.read(DeskGuiMenu.adaptFor(buf))));

        @Override public CustomPacketPayload.Type<Page> type() {
            return TYPE;
        }
    }

    // --- click (client -> server) -------------------------------------------

    public record Click(String sessionId, int seq, int slot) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Click> TYPE =
                new CustomPacketPayload.Type<>(
                        ResourceLocation.fromNamespaceAndPath("straja", "desk_click"));

        public static final StreamCodec<RegistryFriendlyByteBuf, Click> CODEC =
                StreamCodec.of(
                    (buf, p) -> {
                        // 40 is the cap on both write and read, so a session id longer than that
                        // cannot be sent.
                        buf.writeUtf(p.sessionId(), DeskWire.MAX_SESSION_ID);
                        buf.writeVarInt(p.seq());
                        buf.writeVarInt(p.slot());
                    },
                    buf -> {
                        String sessionId = buf.readUtf(DeskWire.MAX_SESSION_ID);
                        int seq = buf.readVarInt();
                        int slot = buf.readVarInt();
                        // Checked while decoding, before handleClick ever sees seq or slot.
                        DeskWire.checkClickBounds(seq, slot);
                        return new Click(sessionId, seq, slot);
                    });

        @Override public CustomPacketPayload.Type<Click> type() {
            return TYPE;
        }
    }

    // --- handlers ------------------------------------------------------------

    private static void handlePage(Page payload, IPayloadContext context) {
        // Deferred with enqueueWork, so the consumer runs on the game thread rather than the
        // network thread.
        context.enqueueWork(() -> clientPageConsumer.accept(payload));
    }

    private static void handleClick(Click payload, IPayloadContext context) {
        // Clicks whose context player is not a server player are dropped.
        if (!(context.player() instanceof ServerPlayer player)) return;
        // Only the menu the player is actually inside may be fed; it checks the ids itself.
        if (player.containerMenu instanceof DeskGuiMenu menu) {
            menu.acceptClick(payload.sessionId(), payload.seq(), payload.slot());
        }
    }
}
