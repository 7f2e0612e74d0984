// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Keeps goals by priority (lower runs first); a goal starts when its flags are free or held by a
 *  less important goal, which is then stopped. */
public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();
    private final Map<Goal.Flag, Entry> locks = new EnumMap<>(Goal.Flag.class);

    public void m_25352_(int priority, Goal goal) { goals.add(new Entry(priority, goal)); }

    public void m_262460_(Predicate<Goal> filter) {
        for (Entry e : List.copyOf(goals)) {
            if (!filter.test(e.goal)) continue;
            if (e.running) stop(e);
            goals.remove(e);
        }
    }

    public void m_25373_() {
        for (Entry e : List.copyOf(goals)) if (e.running && !e.goal.m_8045_()) stop(e);
        List<Entry> byPriority = new ArrayList<>(goals);
        byPriority.sort(Comparator.comparingInt(e -> e.priority));
        for (Entry e : byPriority) {
            if (e.running || !free(e) || !e.goal.m_8036_()) continue;
            for (Goal.Flag f : e.goal.m_7684_()) {
                Entry holder = locks.get(f);
                if (holder != null && holder.running) stop(holder);
                locks.put(f, e);
            }
            e.running = true;
            e.goal.m_8056_();
        }
        for (Entry e : List.copyOf(goals)) if (e.running) e.goal.m_8037_();
    }

    private boolean free(Entry e) {
        for (Goal.Flag f : e.goal.m_7684_()) {
            Entry holder = locks.get(f);
            if (holder != null && holder.running && holder.priority <= e.priority) return false;
        }
        return true;
    }

    private void stop(Entry e) {
        e.running = false;
        e.goal.m_8041_();
        locks.values().removeIf(h -> h == e);
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) { this.priority = priority; this.goal = goal; }
    }
}
