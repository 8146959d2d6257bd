// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.world.entity.ai.goal;

/** One behaviour of a mob, run by its {@link GoalSelector}. */
public abstract class Goal {
    public abstract boolean canUse();

    public boolean canContinueToUse() { return canUse(); }

    public void start() {
    }

    public void stop() {
    }

    public boolean requiresUpdateEveryTick() { return false; }

    public void tick() {
    }
}
