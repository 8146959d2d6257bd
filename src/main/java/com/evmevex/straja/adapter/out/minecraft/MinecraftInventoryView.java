package com.evmevex.straja.adapter.out.minecraft;

import com.evmevex.straja.application.port.out.InventoryView;
import com.evmevex.straja.application.port.out.ItemView;
import com.evmevex.straja.domain.model.ItemSpec;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

/**
 * A player's inventory by container slot: 0-35 the items (0-8 the hotbar), 36-39 the armour, 40
 * the off hand.
 */
public final class MinecraftInventoryView implements InventoryView {

    private final Inventory inventory;

    public MinecraftInventoryView(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public boolean contains(String itemId) {
        return countOf(itemId) > 0;
    }

    @Override
    public int countOf(String itemId) {
        Item item = itemOf(itemId);
        return item == Items.AIR ? 0 : inventory.countItem(item);
    }

    @Override
    public int slots() {
        return inventory.getContainerSize();
    }

    @Override
    public ItemView stackAt(int slot) {
        if (slot < 0 || slot >= slots() || inventory.getItem(slot).isEmpty()) {
            return null;
        }
        return MinecraftItemView.of(inventory.getItem(slot));
    }

    @Override
    public ItemView extract(int slot, int count) {
        if (slot < 0 || slot >= slots()) {
            return MinecraftItemView.of(ItemStack.EMPTY);
        }
        return MinecraftItemView.of(inventory.removeItem(slot, count));
    }

    /** Fills a copy of the item slots as {@link Inventory#add} would; false on an unknown item. */
    @Override
    public boolean canReceive(List<ItemSpec> stacks) {
        List<ItemStack> slots = new ArrayList<>();
        for (ItemStack s : inventory.items) {
            slots.add(s.copy());
        }
        for (ItemSpec spec : stacks) {
            ItemStack stack = stackOf(spec.itemId(), spec.count(), spec.customData());
            if (stack.isEmpty()) {
                return false;
            }
            for (int i = 0; i < slots.size() && !stack.isEmpty(); i++) {
                ItemStack here = slots.get(i);
                if (here.isEmpty()) {
                    slots.set(i, stack.split(stack.getMaxStackSize()));
                } else if (ItemStack.isSameItemSameComponents(here, stack)) {
                    int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                    here.grow(Math.max(0, moved));
                    stack.shrink(Math.max(0, moved));
                }
            }
            if (!stack.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String snbtAt(int slot) {
        if (slot < 0 || slot >= slots() || inventory.getItem(slot).isEmpty()) {
            return null;
        }
        return inventory.getItem(slot).save(inventory.player.level().registryAccess()).toString();
    }

    /**
     * {@code count} of the item, carrying the custom data of {@code itemSnbt}, a whole stack as
     * SNBT (as {@link #snbtAt} gives it); none when null, blank or not SNBT.
     */
    static ItemStack stackOfItemSnbt(String itemId, int count, String itemSnbt, HolderLookup.Provider registries) {
        ItemStack stack = stackOf(itemId, count, null);
        if (!stack.isEmpty() && itemSnbt != null && !itemSnbt.isBlank()) {
            try {
                CustomData data = ItemStack.parseOptional(registries, TagParser.parseTag(itemSnbt))
                        .get(DataComponents.CUSTOM_DATA);
                if (data != null) {
                    stack.set(DataComponents.CUSTOM_DATA, data);
                }
            } catch (CommandSyntaxException notSnbt) {
                // the stack goes without custom data
            }
        }
        return stack;
    }

    /** The item with this id, or air when the id is malformed or unknown. */
    static Item itemOf(String itemId) {
        ResourceLocation id = itemId == null ? null : ResourceLocation.tryParse(itemId);
        return id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
    }

    /**
     * {@code count} of the item with the SNBT as its custom data (none when null, blank or not
     * SNBT); empty when the item is unknown.
     */
    static ItemStack stackOf(String itemId, int count, String snbt) {
        Item item = itemOf(itemId);
        if (item == Items.AIR || count <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = new ItemStack(item, count);
        if (snbt != null && !snbt.isBlank()) {
            try {
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(TagParser.parseTag(snbt)));
            } catch (CommandSyntaxException notSnbt) {
                // the stack goes without custom data
            }
        }
        return stack;
    }
}
