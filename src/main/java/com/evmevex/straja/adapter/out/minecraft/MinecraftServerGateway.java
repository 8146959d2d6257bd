/*
 * Gives the services access to the server's players and levels. onlinePlayers and findPlayer hand
 * out MinecraftPlayerGateway instances keyed by UUID, and the static level and parse helpers are
 * shared with the other Minecraft adapters.
 */
package com.evmevex.straja.adapter.out.minecraft;

import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.application.port.out.ServerGateway;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** The running server's players, each seen through a {@link MinecraftPlayerGateway}. */
public final class MinecraftServerGateway implements ServerGateway {

    private final MinecraftServer server;

    public MinecraftServerGateway(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public List<PlayerGateway> onlinePlayers() {
        List<PlayerGateway> out = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Each gateway holds only the UUID, so the list shows who was online at the call; a
            // gateway whose player later leaves falls into the offline case.
            out.add(new MinecraftPlayerGateway(server, player.getUUID()));
        }
        return out;
    }

    @Override
    public PlayerGateway findPlayer(String uuid) {
        UUID id = parse(uuid);
        // A malformed UUID and an offline player both give null, so any returned gateway points at
        // a player who was online at lookup.
        return id == null || server.getPlayerList().getPlayer(id) == null ? null : new MinecraftPlayerGateway(server, id);
    }

    /** The level whose id is {@code dimension} (e.g. "minecraft:overworld"), or null. */
    static ServerLevel level(MinecraftServer server, String dimension) {
        // A linear search by id text; an unknown or null dimension gives null.
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().location().toString().equals(dimension)) {
                return level;
            }
        }
        return null;
    }

    /** The UUID in {@code text}, or null when it is not one. */
    static UUID parse(String text) {
        try {
            return text == null ? null : UUID.fromString(text);
        } catch (IllegalArgumentException notUuid) {
            return null;
        }
    }
}
