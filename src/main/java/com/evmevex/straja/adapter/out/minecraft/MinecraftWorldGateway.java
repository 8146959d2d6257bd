/*
 * Reads and clears single blocks in a level named by its dimension id, which is resolved with
 * MinecraftServerGateway.level. An unknown dimension gives null from blockAt and makes removeBlock
 * do nothing.
 */
package com.evmevex.straja.adapter.out.minecraft;

import com.evmevex.straja.application.port.out.WorldGateway;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/** Blocks of the server's levels, by dimension id and position. */
public final class MinecraftWorldGateway implements WorldGateway {

    private final MinecraftServer server;

    public MinecraftWorldGateway(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public BlockInfo blockAt(String dimension, int x, int y, int z) {
        ServerLevel level = MinecraftServerGateway.level(server, dimension);
        if (level == null) {
            return null;
        }
        // Reports the block's registry id, e.g. "minecraft:chest", without its state properties.
        return new BlockInfo(BuiltInRegistries.BLOCK.getKey(level.getBlockState(new BlockPos(x, y, z)).getBlock()).toString());
    }

    @Override
    public void removeBlock(String dimension, int x, int y, int z) {
        ServerLevel level = MinecraftServerGateway.level(server, dimension);
        if (level != null) {
            // isMoving is false, so this is an ordinary removal and not part of a piston move.
            level.removeBlock(new BlockPos(x, y, z), false);
        }
    }
}
