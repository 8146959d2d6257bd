// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import java.util.EnumMap;
import java.util.Map;

/** An entity with health and equipment; dying posts {@link LivingDeathEvent}. */
public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    public float getMaxHealth() { return 20.0f; }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.max(0.0f, Math.min(health, getMaxHealth())); }

    public boolean isDeadOrDying() { return health <= 0.0f; }

    @Override public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }

    /** Takes {@code amount} health; at zero the entity dies. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isRemoved() || isDeadOrDying() || amount <= 0) return false;
        setHealth(health - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Posts the death event; a cancelled event leaves the entity alive on half a heart. */
    public void die(DamageSource source) {
        if (dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            if (health <= 0) health = 1.0f;
            return;
        }
        dead = true;
        onDeath();
    }

    /** What happens after death: mobs are removed, players stay until they respawn. */
    protected void onDeath() {
        remove(RemovalReason.KILLED);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
}
