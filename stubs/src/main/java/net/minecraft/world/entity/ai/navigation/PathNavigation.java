// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Walks a mob toward an entity or a point in a straight line (the stand-in has no terrain to path
 * around): each tick the mob steps {@code mob.getSpeed() * speedModifier} blocks. Walking to an
 * entity ends within {@link #ENTITY_REACH} blocks of it; walking to a point ends on it.
 */
public class PathNavigation {
    public static final double ENTITY_REACH = 1.0;

    protected final Mob mob;
    private Entity targetEntity;
    private Vec3 targetPos;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        this.targetEntity = entity;
        this.targetPos = null;
        this.speedModifier = speedModifier;
        return entity != null;
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        this.targetEntity = null;
        this.targetPos = new Vec3(x, y, z);
        this.speedModifier = speedModifier;
        return true;
    }

    public void stop() {
        targetEntity = null;
        targetPos = null;
    }

    public boolean isDone() { return targetEntity == null && targetPos == null; }

    /** Where the mob is heading, or null. */
    public Vec3 getTargetPos() {
        return targetEntity != null ? targetEntity.position() : targetPos;
    }

    public void tick() {
        if (isDone()) return;
        if (targetEntity != null && targetEntity.isRemoved()) {
            stop();
            return;
        }
        Vec3 goal = getTargetPos();
        double reach = targetEntity != null ? ENTITY_REACH : 0.0;
        Vec3 here = mob.position();
        Vec3 delta = goal.subtract(here);
        double distance = delta.length();
        double step = mob.getSpeed() * speedModifier;
        if (distance - reach <= step) {
            Vec3 end = distance <= reach ? here : here.add(delta.normalize().scale(distance - reach));
            mob.setPos(end.x, end.y, end.z);
            stop();
            return;
        }
        Vec3 next = here.add(delta.normalize().scale(step));
        mob.setPos(next.x, next.y, next.z);
        mob.setYRot((float) (Math.toDegrees(Math.atan2(delta.z, delta.x)) - 90.0));
    }
}
