// Stand-in for Minecraft's GoalSelector (net.minecraft.world.entity.ai.goal): runs a mob's goals by priority each tick.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }

    /**
     * Stops goals that may not go on, starts usable goals whose flags no running goal of equal or better (lower) priority
     * holds (interrupting worse ones that share a flag), then ticks the running goals.
     */
    public void m_25373_() {
        for (Entry e : goals) if (e.running && !e.goal.m_8045_()) e.stop();
        for (Entry e : goals) {
            if (e.running || !free(e) || !e.goal.m_8036_()) continue;
            for (Entry o : goals) if (o.running && o.priority > e.priority && !Collections.disjoint(o.goal.m_7684_(), e.goal.m_7684_())) o.stop();
            e.running = true;
            e.goal.m_8056_();
        }
        for (Entry e : goals) if (e.running) e.goal.m_8037_();
    }

    private boolean free(Entry e) {
        for (Entry o : goals) if (o.running && o.priority <= e.priority && !Collections.disjoint(o.goal.m_7684_(), e.goal.m_7684_())) return false;
        return true;
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;
        Entry(int priority, Goal goal) { this.priority = priority; this.goal = goal; }
        void stop() { running = false; goal.m_8041_(); }
    }
}
