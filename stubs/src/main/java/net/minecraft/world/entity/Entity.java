// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/** Anything in a level with a position, a UUID and persistent data. */
public abstract class Entity {
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private final int id = NEXT_ID.incrementAndGet();
    private Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private Component customName;
    public int tickCount;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public UUID getUUID() { return uuid; }

    public String getStringUUID() { return uuid.toString(); }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public Level level() { return level; }

    protected void setLevel(Level level) { this.level = level; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getBbWidth() { return type.getWidth(); }

    public float getBbHeight() { return type.getHeight(); }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean isAlive() { return removalReason == null; }

    public boolean isRemoved() { return removalReason != null; }

    /** Marks the entity removed; its level drops it. */
    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public void discard() { remove(RemovalReason.DISCARDED); }

    /** Data kept with the entity across saves, for mods. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public Component getCustomName() { return customName; }

    public void setCustomName(Component name) { this.customName = name; }

    public boolean hasCustomName() { return customName != null; }

    public Component getName() {
        // Without a custom name this gives the registry key as literal text, where the game gives
        // the type's translated name.
        return customName != null ? customName : Component.literal(String.valueOf(EntityType.getKey(type)));
    }

    public DamageSources damageSources() { return level.damageSources(); }

    /**
     * In this stub tick only counts, while in the game the level raises tickCount before calling
     * tick and Entity.tick runs the base updates.
     */
    public void tick() { tickCount++; }

    public boolean hurt(DamageSource source, float amount) { return false; }

    /** Reads position, rotation, UUID, name and persistent data, then the subclass data. */
    public void load(CompoundTag tag) {
        // The game throws on a non-finite saved position, but this stub accepts any three values.
        ListTag pos = tag.getList("Pos", CompoundTag.TAG_DOUBLE);
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        // The game saves Rotation as a list of floats, but this stub reads it as a list of
        // doubles.
        ListTag rot = tag.getList("Rotation", CompoundTag.TAG_DOUBLE);
        if (rot.size() == 2) {
            yRot = (float) rot.getDouble(0);
            xRot = (float) rot.getDouble(1);
        }
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        // Unlike the game, which catches and logs a malformed name, this parse is not guarded.
        if (tag.contains("CustomName")) customName = Component.Serializer.fromJson(tag.getString("CustomName"), RegistryAccess.BUILT_IN);
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData").copy();
        readAdditionalSaveData(tag);
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
