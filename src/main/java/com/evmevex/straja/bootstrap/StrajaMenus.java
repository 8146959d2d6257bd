package com.evmevex.straja.bootstrap;

import com.evmevex.straja.StrajaMod;
import com.evmevex.straja.adapter.in.menu.DeskGuiMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's menu types; {@link #MENUS} is registered on the mod bus by {@link StrajaMod}. */
public final class StrajaMenus {

    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, StrajaMod.MOD_ID);

    /** The NPC desk; the client copy is read from the page in the open packet. */
    public static final DeferredHolder<MenuType<?>, MenuType<DeskGuiMenu>> DESK =
            MENUS.register("desk", () -> IMenuTypeExtension.create(DeskGuiMenu::client));

    private StrajaMenus() {}
}
