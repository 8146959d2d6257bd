/*
 * Lists every non-empty slot of an online player's inventory for a scan, looking the player up by
 * UUID and copying each stack into a SnapshotItem.
 */
package com.evmevex.straja.adapter.out.minecraft;

import com.evmevex.straja.application.port.out.DeepScanGateway;
import com.evmevex.straja.domain.model.SnapshotItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Scans every slot of an online player's inventory (items, armour, off hand). */
public final class MinecraftDeepScanGateway implements DeepScanGateway {

    private final MinecraftServer server;

    public MinecraftDeepScanGateway(MinecraftServer server) {
        this.server = server;
    }

    /** One entry per non-empty slot, its slot the container slot number; empty when offline. */
    @Override
    public List<SnapshotItem> deepScan(UUID playerUuid) {
        List<SnapshotItem> out = new ArrayList<>();
        // A null UUID and an offline player both give the empty list, which is the same result as
        // an empty inventory.
        ServerPlayer player = playerUuid == null ? null : server.getPlayerList().getPlayer(playerUuid);
        if (player == null) {
            return out;
        }
        Inventory inv = player.getInventory();
        for (int slot = 0; slot < inv.getContainerSize(); slot++) {
            ItemStack stack = inv.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            SnapshotItem item = new SnapshotItem();
            // The slot is kept as text holding the container slot number, e.g. "40" for the off
            // hand.
            item.slot = String.valueOf(slot);
            // itemId is the registry key such as "minecraft:stone", while name is the displayed
            // name, which changes when the stack is renamed.
            item.itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            item.name = stack.getHoverName().getString();
            item.count = stack.getCount();
            out.add(item);
        }
        return out;
    }
}
