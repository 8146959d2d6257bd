// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * A connected player on the server. What the player is sent ends up in {@link #receivedMessages()};
 * the player's client (menus and screens) is {@link Minecraft#standInClientOf(ServerPlayer)}.
 */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    /** Prefix of action-bar lines in {@link #receivedMessages()}. */
    public static final String ACTION_BAR_PREFIX = "[actionbar] ";

    private final MinecraftServer server;
    private final List<String> receivedMessages = new ArrayList<>();
    private final List<Component> receivedComponents = new ArrayList<>();
    private boolean disconnected;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    /** The offline-mode UUID of a player name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public MinecraftServer getServer() { return server; }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public boolean hasDisconnected() { return disconnected; }

    /** Marks the connection closed (the player list does this when the player leaves). */
    public void disconnect() { disconnected = true; }

    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    /** Records the message as the player's client would show it: chat, or the action bar. */
    public void sendSystemMessage(Component message, boolean overlay) {
        receivedComponents.add(message);
        receivedMessages.add((overlay ? ACTION_BAR_PREFIX : "") + message.getString());
    }

    public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }

    /** Every message this player was sent, rendered to text, oldest first. */
    public List<String> receivedMessages() { return Collections.unmodifiableList(receivedMessages); }

    /** The same messages as components (styles and click events included). */
    public List<Component> receivedComponents() { return Collections.unmodifiableList(receivedComponents); }

    public boolean hasPermissions(int level) {
        return (server.getPlayerList().isOp(getGameProfile()) ? 4 : 0) >= level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, serverLevel(), this, server.getPlayerList().isOp(getGameProfile()) ? 4 : 0,
                getGameProfile().getName());
    }

    /**
     * Opens a container: closes the open one, builds the server menu from the provider, writes the
     * extra data and hands it to the player's client, which builds its menu copy through the menu
     * type's factory and opens the screen registered for that type. Empty when the provider made
     * no menu.
     */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(server.registryAccess());
        extraDataWriter.accept(buf);
        containerMenu = menu;
        Minecraft.standInOpenScreen(this, menu.getType(), containerCounter, provider.getDisplayName(), buf.toByteArray());
        return OptionalInt.of(containerCounter);
    }

    /** Closes the container on both sides. */
    public void closeContainer() {
        Minecraft.standInCloseScreen(this);
        doCloseContainer();
    }

    /** Server side of closing: the menu is told, the player is back in their inventory. */
    public void doCloseContainer() {
        AbstractContainerMenu open = containerMenu;
        containerMenu = inventoryMenu;
        if (open != inventoryMenu) open.removed(this);
    }

    /** Ticks, and closes the open container once it is no longer valid. */
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
    }

    /** Moves the player, into another level if needed. */
    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        if (target != level()) {
            serverLevel().removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
            setLevel(target);
            target.addDuringTeleport(this);
        }
        moveTo(x, y, z, yRot, xRot);
    }
}
