// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Who runs a command: a player or the console, with a permission level. */
public class CommandSourceStack {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommandSourceStack.class);

    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;
    private final String textName;

    /**
     * The level argument is ignored in this stub, unlike Minecraft, which keeps it as the level
     * the command runs in.
     */
    public CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, int permissionLevel, String textName) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
    }

    public MinecraftServer getServer() { return server; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public void sendSystemMessage(Component message) {
        if (entity instanceof ServerPlayer p) {
            p.sendSystemMessage(message);
        } else {
            LOGGER.info("[{}] {}", textName, message.getString());
        }
    }

    public void sendFailure(Component message) {
        sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
}
