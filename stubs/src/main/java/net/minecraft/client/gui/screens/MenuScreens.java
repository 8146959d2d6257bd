// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import java.util.HashMap;
import java.util.Map;

/** The screen each menu type opens on the client. */
public final class MenuScreens {
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        U create(T menu, Inventory inventory, Component title);
    }

    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {}

    public static synchronized <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        if (SCREENS.containsKey(type)) throw new IllegalStateException("Duplicate attempt to register a screen: " + type);
        SCREENS.put(type, constructor);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T extends AbstractContainerMenu> ScreenConstructor<T, ?> getConstructor(MenuType<?> type) {
        return (ScreenConstructor<T, ?>) SCREENS.get(type);
    }

    /** Forgets every registration (between runs in one process). */
    public static synchronized void standInReset() { SCREENS.clear(); }
}
