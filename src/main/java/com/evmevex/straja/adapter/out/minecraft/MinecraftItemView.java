package com.evmevex.straja.adapter.out.minecraft;

import com.evmevex.straja.application.port.out.ItemView;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** A copy of one item stack as the services read it. */
public record MinecraftItemView(String id, int count, String customData) implements ItemView {

    /** The view of {@code stack} (an empty stack reads as "minecraft:air" with count 0). */
    public static MinecraftItemView of(ItemStack stack) {
        return new MinecraftItemView(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), stack.getCount(),
                customDataOf(stack));
    }

    /** The stack's custom data as SNBT, or null when it has none. */
    static String customDataOf(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null || data.isEmpty() ? null : data.copyTag().toString();
    }

    @Override
    public boolean isEmpty() {
        return count <= 0 || "minecraft:air".equals(id);
    }
}
