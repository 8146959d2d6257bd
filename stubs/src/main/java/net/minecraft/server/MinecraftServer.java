// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.server;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The game server over one world folder: the overworld, the nether and the end, the player list
 * and the command dispatcher. The host drives it: {@link #initServer()}, then
 * {@link #tickServer} once per game tick (20 a second), then {@link #stopServer()}.
 */
public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Commands commands;
    private int tickCount;

    /** Builds the levels and the player list, then the commands (posting the command registration). */
    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        for (ResourceKey<Level> key : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
        this.playerList = new PlayerList(this);
        this.commands = new Commands();
    }

    /** Loads the server configs (about-to-start); the host then posts the started event. */
    public boolean initServer() {
        ServerLifecycleHooks.handleServerAboutToStart(this);
        return true;
    }

    /** One game tick: pre-tick event, every level ticks its entities, post-tick event. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tick(hasTimeLeft);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    /** Posts stopping, logs every player out, then unloads the server configs. */
    public void stopServer() {
        ServerLifecycleHooks.handleServerStopping(this);
        playerList.removeAll();
        ServerLifecycleHooks.handleServerStopped(this);
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public Iterable<ServerLevel> getAllLevels() { return new ArrayList<>(levels.values()); }

    public PlayerList getPlayerList() { return playerList; }

    @Deprecated
    public GameProfileCache getProfileCache() { return profileCache; }

    public Commands getCommands() { return commands; }

    public RegistryAccess registryAccess() { return RegistryAccess.BUILT_IN; }

    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.getId()).normalize(); }
}
