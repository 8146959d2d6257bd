// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The game client. The stand-in runs one client per joined player in the same process:
 * {@link #getInstance()} is the client whose code is running now (set by the in-process network
 * while it hands that client a packet, or by the host through {@link #standInRun}).
 */
public class Minecraft {
    private static final Logger LOGGER = LoggerFactory.getLogger(Minecraft.class);
    private static final Map<UUID, Minecraft> CLIENTS = new LinkedHashMap<>();
    private static Minecraft current;

    /** The open screen, or null. */
    public Screen screen;
    public final Font font = new Font();
    private final Window window = new Window(427, 240);
    private final ServerPlayer player;

    private Minecraft(ServerPlayer player) {
        this.player = player;
    }

    public static Minecraft getInstance() {
        if (current == null) throw new IllegalStateException("no client code is running");
        return current;
    }

    public Window getWindow() { return window; }

    /** Replaces the open screen; a new screen is laid out for the window. */
    public void setScreen(Screen next) {
        Screen old = this.screen;
        if (old != null && old != next) old.removed();
        this.screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** The client of {@code player} (made on first use). */
    public static synchronized Minecraft standInClientOf(ServerPlayer player) {
        return CLIENTS.computeIfAbsent(player.getUUID(), id -> new Minecraft(player));
    }

    /** The server-side player this client plays (the in-process connection). */
    public ServerPlayer standInPlayer() { return player; }

    /** Runs {@code work} as this client's code. */
    public void standInRun(Runnable work) {
        Minecraft previous = current;
        current = this;
        try {
            work.run();
        } finally {
            current = previous;
        }
    }

    /** Forgets every client (between runs in one process). */
    public static synchronized void standInReset() {
        CLIENTS.clear();
        current = null;
    }

    /**
     * The client side of opening a container: the menu copy is built by the type's factory from
     * the extra data, and the screen registered for the type is opened. Unknown types are ignored.
     */
    public static void standInOpenScreen(ServerPlayer player, MenuType<?> type, int containerId, Component title, byte[] extraData) {
        Minecraft mc = standInClientOf(player);
        mc.standInRun(() -> {
            MenuScreens.ScreenConstructor<AbstractContainerMenu, ?> constructor = MenuScreens.getConstructor(type);
            if (constructor == null) {
                LOGGER.warn("Failed to create screen for menu type: {}", type);
                return;
            }
            AbstractContainerMenu menu = type.create(containerId, player.getInventory(),
                    new RegistryFriendlyByteBuf(extraData, RegistryAccess.BUILT_IN));
            mc.setScreen(constructor.create(menu, player.getInventory(), title));
        });
    }

    /** The client side of the server closing the container. */
    public static void standInCloseScreen(ServerPlayer player) {
        Minecraft mc;
        synchronized (Minecraft.class) {
            mc = CLIENTS.get(player.getUUID());
        }
        if (mc != null && mc.screen != null) mc.standInRun(() -> mc.setScreen(null));
    }
}
