// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A living entity with goals and navigation; server-side ticks run both. */
public abstract class Mob extends LivingEntity {
    /** Damage of a melee hit (the stand-in has no attributes). */
    public static final float ATTACK_DAMAGE = 2.0f;

    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    private final PathNavigation navigation;
    private float speed = 0.25f;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = createNavigation(level);
        if (level != null && !level.isClientSide) {
            registerGoals();
        }
    }

    protected void registerGoals() {
    }

    /** The base attributes of a mob type, for its {@code EntityAttributeCreationEvent} entry. */
    public static AttributeSupplier.Builder createMobAttributes() {
        return new AttributeSupplier.Builder();
    }

    protected PathNavigation createNavigation(Level level) { return new PathNavigation(this, level); }

    public PathNavigation getNavigation() { return navigation; }

    /** Blocks per tick at speed modifier 1. */
    public float getSpeed() { return speed; }

    public void setPersistenceRequired() { this.persistenceRequired = true; }

    @Override
    public void tick() {
        super.tick();
        if (level() != null && !level().isClientSide && isAlive()) {
            targetSelector.tick();
            goalSelector.tick();
            navigation.tick();
        }
    }

    /** A melee hit on {@code target}. */
    public boolean doHurtTarget(Entity target) {
        return target.hurt(damageSources().mobAttack(this), ATTACK_DAMAGE);
    }

    public final InteractionResult interact(Player player, InteractionHand hand) {
        if (!isAlive()) return InteractionResult.PASS;
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }
}
