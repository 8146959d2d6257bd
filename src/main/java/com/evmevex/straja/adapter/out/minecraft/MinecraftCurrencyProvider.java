/*
 * Moves bronze coins in and out of an online player's inventory for the currency port. Both
 * operations first resolve the player by UUID through online. Withdraw counts every listed coin
 * item before touching any slot, so it removes either the full amount or nothing. Deposit
 * simulates the add with a MinecraftInventoryView before adding one stack of the first listed
 * coin. Coin ids are resolved through MinecraftInventoryView.itemOf, so an id that names no item
 * counts for nothing.
 */
package com.evmevex.straja.adapter.out.minecraft;

import com.evmevex.straja.application.port.out.CurrencyProvider;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.ItemSpec;
import com.evmevex.straja.domain.model.StrajaPolicies;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Bronze coins as items: one of any item named in {@link StrajaPolicies#coinItemIds} is worth 1 B.
 * Payments go in the first coin item.
 */
public final class MinecraftCurrencyProvider implements CurrencyProvider {

    private final MinecraftServer server;
    private final StrajaPolicies policies;

    public MinecraftCurrencyProvider(MinecraftServer server, StrajaPolicies policies) {
        this.server = server;
        this.policies = policies;
    }

    /** Takes the whole amount, or nothing when the player is offline or holds fewer coins. */
    @Override
    public Withdrawal withdraw(PlayerGateway player, int amount) {
        ServerPlayer sp = online(player);
        if (sp == null || amount <= 0) {
            // An offline player gives success false; a non-positive amount for an online player
            // succeeds with 0 taken.
            return new Withdrawal(sp != null, 0);
        }
        Inventory inv = sp.getInventory();
        List<String> coins = policies.coinItemIds;
        int held = 0;
        for (String id : coins) {
            Item coin = MinecraftInventoryView.itemOf(id);
            if (coin != Items.AIR) {
                held += inv.countItem(coin);
            }
        }
        // Checking the total before removing anything keeps a short payment from taking part of
        // the coins. Example: 3 of one coin item and 4 of another together cover an amount of 6.
        if (held < amount) {
            return new Withdrawal(false, 0);
        }
        int left = amount;
        // Drains coin slots in container order, asking each slot for the whole remainder.
        // removeItem gives back at most what the slot holds, so with amount 6 and slots of 4 and 3
        // coins, the first gives 4 and the second gives 2.
        for (int slot = 0; slot < inv.getContainerSize() && left > 0; slot++) {
            ItemStack stack = inv.getItem(slot);
            if (!stack.isEmpty() && isCoin(stack.getItem(), coins)) {
                left -= inv.removeItem(slot, left).getCount();
            }
        }
        // Reports what was actually removed, amount - left.
        return new Withdrawal(true, amount - left);
    }

    /** Pays in the first coin item when all of it fits the player's inventory. */
    @Override
    public Deposit deposit(PlayerGateway player, int amount, String reference) {
        ServerPlayer sp = online(player);
        if (sp == null || amount <= 0 || policies.coinItemIds.isEmpty()) {
            return new Deposit(false);
        }
        String coinId = policies.coinItemIds.get(0);
        MinecraftInventoryView inv = new MinecraftInventoryView(sp.getInventory());
        // Simulating the add first makes a full inventory refuse the payment instead of receiving
        // only what fits.
        if (!inv.canReceive(List.of(new ItemSpec(coinId, amount, null, null)))) {
            return new Deposit(false);
        }
        sp.getInventory().add(MinecraftInventoryView.stackOf(coinId, amount, null));
        return new Deposit(true);
    }

    private ServerPlayer online(PlayerGateway player) {
        // A null gateway, a null UUID, or a player not on the server all read as offline (null).
        return player == null || player.uuid() == null ? null : server.getPlayerList().getPlayer(player.uuid());
    }

    /**
     * Matches by item identity, so a stack of any listed coin, in any slot, counts toward a
     * withdrawal.
     */
    private static boolean isCoin(Item item, List<String> coins) {
        for (String id : coins) {
            if (MinecraftInventoryView.itemOf(id) == item) {
                return true;
            }
        }
        return false;
    }
}
