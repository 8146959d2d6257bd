/*
 * Draws and removes wanted posters at a spot as floating display entities: a player head, with a
 * text panel just below it. Each public call first turns the dimension id into a loaded level and
 * does nothing when there is no match. Every render first discards nearby displays whose
 * persistent data carries the spot id, then spawns a new head and text, each stamped with that id,
 * so repeated renders replace the old pair instead of stacking. The head's profile comes from the
 * online player, then from the profile cache by UUID, then by name. watchersNear counts live
 * players in a cube around a point.
 */
package com.evmevex.straja.adapter.out.minecraft;

import com.evmevex.straja.application.port.out.PosterBoardGateway;
import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Renders wanted posters as floating {@code minecraft:item_display} /
 * {@code minecraft:text_display} entities — player heads via
 * {@code ResolvableProfile} — tagged with a {@code strajaPoster} id in their
 * persistent data so re-renders clear the previous frame without touching
 * unrelated entities.
 */
public final class MinecraftPosterBoard implements PosterBoardGateway {

    /**
     * Persistent-data key that stores the spot id. clear matches on it, so displays that belong to
     * other spots, or that carry no tag, are left alone.
     */
    private static final String TAG = "strajaPoster";
    /**
     * AABB.ofSize takes full edge lengths, so doubling gives a 5-block cube centred on the spot; a
     * tagged display that has moved outside that cube is not cleared.
     */
    private static final double CLEAR_RADIUS = 2.5;
    /** Text sits just below the head. */
    private static final double TEXT_OFFSET = 0.62;

    private final MinecraftServer server;

    public MinecraftPosterBoard(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public void renderFace(String spotId, String dimension, double x, double y, double z,
                           String targetUuid, String targetName, int reward) {
        // An unknown dimension is logged and the call returns before clear, so any poster already
        // at the spot stays as it was.
        ServerLevel level = level(dimension);
        if (level == null) {
            LogUtils.getLogger().error("[Straja] poster {} skipped — no level for dimension '{}'", spotId, dimension);
            return;
        }
        // Clearing comes before spawning, so the new head and text are not yet in the level and
        // cannot match the clear.
        clear(level, spotId, x, y, z);
        spawn(level, headTag(level, targetUuid, targetName), x, y, z, spotId);
        // The text sits TEXT_OFFSET below the head: with the head at y = 65.0, the text spawns at
        // 64.38.
        spawn(level, textTag(level, Component.literal("§c§lCĂUTAT\n§f" + targetName
                + "\n§eRecompensă: " + reward + " B")), x, y - TEXT_OFFSET, z, spotId);
    }

    @Override
    public void renderIdle(String spotId, String dimension, double x, double y, double z) {
        ServerLevel level = level(dimension);
        if (level == null) {
            return;
        }
        clear(level, spotId, x, y, z);
        // Null uuid and name make profileFor return empty, so the idle poster shows a plain player
        // head with no profile.
        spawn(level, headTag(level, null, null), x, y, z, spotId);
        spawn(level, textTag(level, Component.literal("§7Nimic de căutat")), x, y - TEXT_OFFSET, z, spotId);
    }

    @Override
    public void remove(String spotId, String dimension, double x, double y, double z) {
        ServerLevel level = level(dimension);
        if (level == null) {
            return;
        }
        clear(level, spotId, x, y, z);
    }

    @Override
    public int watchersNear(String dimension, double x, double y, double z, double radius) {
        ServerLevel level = level(dimension);
        if (level == null) {
            return 0;
        }
        // The search area is a cube of edge 2 × radius, not a sphere: radius 8 gives a 16-block
        // cube, so players near its corners are counted even though they are farther than 8 away.
        return level.getEntitiesOfClass(ServerPlayer.class,
                AABB.ofSize(new Vec3(x, y, z), radius * 2, radius * 2, radius * 2),
                LivingEntity::isAlive).size();
    }

    /**
     * A null or blank id falls back to the overworld; any other id must equal a level's dimension
     * location string exactly (for example "minecraft:the_nether"), otherwise the result is null.
     */
    private ServerLevel level(String dimension) {
        if (dimension == null || dimension.isBlank()) {
            return server.overworld();
        }
        for (ServerLevel level : server.getAllLevels()) {
            if (dimension.equals(level.dimension().location().toString())) {
                return level;
            }
        }
        return null;
    }

    /** Removes previously-placed displays for one spot within {@link #CLEAR_RADIUS} of the block. */
    private void clear(ServerLevel level, String spotId, double x, double y, double z) {
        level.getEntitiesOfClass(Display.class,
                        AABB.ofSize(new Vec3(x, y, z), CLEAR_RADIUS * 2, CLEAR_RADIUS * 2, CLEAR_RADIUS * 2),
                        e -> spotId.equals(e.getPersistentData().getString(TAG)))
                .forEach(Entity::discard);
    }

    /** Builds a display entity from the given tag and adds it to the level. */
    private void spawn(ServerLevel level, CompoundTag tag, double x, double y, double z, String spotId) {
        try {
            // The type comes from the "id" that baseTag wrote; an id that names no entity type
            // leads to the logged early return.
            Entity entity = EntityType.byString(tag.getString("id"))
                    .map(type -> type.create(level))
                    .orElse(null);
            if (entity == null) {
                LogUtils.getLogger().error("[Straja] poster spawn failed: unknown display type {}", tag.getString("id"));
                return;
            }
            // load applies the whole tag (billboard, item or text) first; moveTo then sets the
            // position and keeps the rotation that load set.
            entity.load(tag);
            entity.moveTo(x, y, z, entity.getYRot(), entity.getXRot());
            // The spot tag is set after load, so the tag contents cannot overwrite it, and it is
            // in place before the entity enters the level, where clear will later look for it.
            entity.getPersistentData().putString(TAG, spotId);
            if (!level.addFreshEntity(entity)) {
                LogUtils.getLogger().error("[Straja] poster spawn rejected by level at {},{},{}", x, y, z);
            }
        } catch (RuntimeException | Error ex) {
            // Failures are logged and swallowed, so in the render methods the text spawn still
            // runs when the head spawn fails.
            LogUtils.getLogger().error("[Straja] poster spawn failed at {},{},{}", x, y, z, ex);
        }
    }

    /**
     * A "center" billboard turns the display to face each viewer, so the poster can be read from
     * any side.
     */
    private static CompoundTag baseTag(String entityId) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", entityId);
        tag.putString("billboard", "center");
        return tag;
    }

    private static CompoundTag headTag(ServerLevel level, String uuidStr, String name) {
        ItemStack head = new ItemStack(Items.PLAYER_HEAD);
        Optional<GameProfile> profile = profileFor(level, uuidStr, name);
        profile.ifPresent(p -> head.set(DataComponents.PROFILE, new ResolvableProfile(p)));
        CompoundTag tag = baseTag("minecraft:item_display");
        // The item is saved with the level's registry access, because item components need
        // registries to serialise.
        tag.put("item", head.save(level.registryAccess()));
        return tag;
    }

    /**
     * Resolves a renderable profile: live online player first, then profile
     * cache by UUID or name.
     */
    private static Optional<GameProfile> profileFor(ServerLevel level, String uuidStr, String name) {
        // Lookup order: the online player by UUID, then the cache by UUID. A malformed UUID throws
        // IllegalArgumentException, which is caught, so the name lookup below still runs.
        if (uuidStr != null && !uuidStr.isBlank()) {
            try {
                UUID uuid = UUID.fromString(uuidStr);
                ServerPlayer online = level.getServer().getPlayerList().getPlayer(uuid);
                if (online != null) {
                    return Optional.of(online.getGameProfile());
                }
                @SuppressWarnings("deprecation")
                GameProfileCache cache = level.getServer().getProfileCache();
                if (cache != null) {
                    Optional<GameProfile> byUuid = cache.get(uuid);
                    if (byUuid.isPresent()) {
                        return byUuid;
                    }
                }
            } catch (IllegalArgumentException ignored) {
                // fall through to name lookup
            }
        }
        @SuppressWarnings("deprecation")
        GameProfileCache cache = level.getServer().getProfileCache();
        // The name lookup needs both a cache and a non-blank name; otherwise the result is empty
        // and the head has no profile.
        if (cache != null && name != null && !name.isBlank()) {
            return cache.get(name);
        }
        return Optional.empty();
    }

    private static CompoundTag textTag(ServerLevel level, Component text) {
        CompoundTag tag = baseTag("minecraft:text_display");
        // The component is stored as a JSON string under the "text" key, which load reads in
        // spawn.
        tag.putString("text", Component.Serializer.toJson(text, level.registryAccess()));
        tag.putString("alignment", "center");
        return tag;
    }
}
