// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Runs a mob's goals by priority (lower number first). Each tick: running goals that may not
 * continue stop; goals that can use start; then running goals tick — those that ask for it every
 * tick, the others every second tick.
 */
public class GoalSelector {
    private static final class Wrapped {
        final int priority;
        final Goal goal;
        boolean running;

        Wrapped(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }

    private final List<Wrapped> goals = new ArrayList<>();
    private int ticks;

    public void addGoal(int priority, Goal goal) {
        goals.add(new Wrapped(priority, goal));
        goals.sort(Comparator.comparingInt(w -> w.priority));
    }

    public void tick() {
        ticks++;
        for (Wrapped w : goals) {
            if (w.running && !w.goal.canContinueToUse()) {
                w.running = false;
                w.goal.stop();
            }
        }
        for (Wrapped w : goals) {
            if (w.running || !w.goal.canUse()) continue;
            w.running = true;
            w.goal.start();
        }
        for (Wrapped w : new ArrayList<>(goals)) {
            if (w.running && (w.goal.requiresUpdateEveryTick() || ticks % 2 == 0)) w.goal.tick();
        }
    }
}
