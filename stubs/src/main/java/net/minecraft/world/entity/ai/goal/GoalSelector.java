// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Runs a mob's goals by priority (lower number first). Each tick: running goals that may not
 * continue stop; goals that can use start unless a running goal of equal or higher priority holds
 * one of their flags (a lower-priority holder is interrupted); then running goals tick — those
 * that ask for it every tick, the others every second tick.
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

    public void removeGoal(Goal goal) {
        goals.removeIf(w -> {
            if (w.goal != goal) return false;
            if (w.running) w.goal.stop();
            return true;
        });
    }

    /** The goals currently running. */
    public List<Goal> getRunningGoals() {
        List<Goal> out = new ArrayList<>();
        for (Wrapped w : goals) if (w.running) out.add(w.goal);
        return Collections.unmodifiableList(out);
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
            if (w.running || !w.goal.canUse() || !mayStart(w)) continue;
            w.running = true;
            w.goal.start();
        }
        for (Wrapped w : new ArrayList<>(goals)) {
            if (w.running && (w.goal.requiresUpdateEveryTick() || ticks % 2 == 0)) w.goal.tick();
        }
    }

    private boolean mayStart(Wrapped candidate) {
        List<Wrapped> toInterrupt = new ArrayList<>();
        for (Wrapped other : goals) {
            if (!other.running || other == candidate) continue;
            if (Collections.disjoint(other.goal.getFlags(), candidate.goal.getFlags())) continue;
            if (other.priority <= candidate.priority || !other.goal.isInterruptable()) return false;
            toInterrupt.add(other);
        }
        for (Wrapped w : toInterrupt) {
            w.running = false;
            w.goal.stop();
        }
        return true;
    }
}
