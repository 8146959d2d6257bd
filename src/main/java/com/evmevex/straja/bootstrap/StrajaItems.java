package com.evmevex.straja.bootstrap;

import com.evmevex.straja.StrajaMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's items that the services hand out or look for by id; {@link #ITEMS} is registered on
 * the mod bus by {@link StrajaMod}.
 */
public final class StrajaItems {

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, StrajaMod.MOD_ID);

    /** {@code straja:guard_uniform}: worn out of the cell to blend in (EscapeService). */
    public static final DeferredHolder<Item, Item> GUARD_UNIFORM =
            ITEMS.register("guard_uniform", () -> new Item(new Item.Properties().stacksTo(1)));

    /** {@code straja:iou_note}: the written debt a prisoner issues (PrisonJobService). */
    public static final DeferredHolder<Item, Item> IOU_NOTE =
            ITEMS.register("iou_note", () -> new Item(new Item.Properties()));

    private StrajaItems() {}
}
