package com.evmevex.straja.adapter.out.npc.customnpcs;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Resolves an item id to a Minecraft {@link ItemStack} for Custom NPCs gui
 * item slots.
 *
 * <p>Returns the stack as {@link Object} so callers need not import
 * Minecraft types.</p>
 */
public final class GuiItemIcons {

    private GuiItemIcons() {
    }

    /** The {@link ItemStack} for this {@code itemId}, or {@code null} if it resolves to no item. */
    public static Object mcItemStack(String itemId) {
        // A malformed id makes ResourceLocation.parse throw. An unknown id yields null or air, and
        // both return null, so callers must handle null.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
        return item == null || item == Items.AIR ? null : new ItemStack(item);
    }
}
