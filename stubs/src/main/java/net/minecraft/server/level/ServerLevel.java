// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** A server dimension: entities by UUID, ticked by the server. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private long gameTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    /** The live entity with this UUID, or null. */
    public Entity getEntity(UUID uuid) {
        Entity e = uuid == null ? null : entities.get(uuid);
        return e == null || e.isRemoved() ? null : e;
    }

    /** Adds a new entity; false when it was removed or its UUID is taken. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || getEntity(entity.getUUID()) != null) return false;
        entities.put(entity.getUUID(), entity);
        return true;
    }

    /** Adds a player arriving from another dimension or joining. */
    public void addDuringTeleport(Entity entity) {
        entities.put(entity.getUUID(), entity);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        entities.remove(player.getUUID(), player);
    }

    public Iterable<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) if (!e.isRemoved()) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e.isRemoved() || !type.isInstance(e)) continue;
            T t = type.cast(e);
            if (e.getBoundingBox().intersects(area) && filter.test(t)) out.add(t);
        }
        return out;
    }

    /** One game tick: every entity ticks, removed ones leave. */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        for (Entity e : new ArrayList<>(entities.values())) {
            if (!e.isRemoved()) e.tick();
        }
        entities.values().removeIf(Entity::isRemoved);
    }

    @Override public String toString() { return "ServerLevel[" + dimension().location() + "]"; }
}
