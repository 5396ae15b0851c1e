// Stand-in for Minecraft's EntityGetter (net.minecraft.world.level): entity queries by box, class and nearest player.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    /** Live entities other than except whose bounding box meets the box and that pass the filter. */
    List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter);

    List<? extends Player> m_6907_();

    default <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : m_6249_(null, box, e -> type.isInstance(e) && filter.test(type.cast(e)))) out.add(type.cast(e));
        return out;
    }

    default List<Entity> m_45933_(Entity except, AABB box) { return m_6249_(except, box, e -> !e.m_5833_()); }

    /** With creativeExcluded true, creative players do not count; spectators never do. A negative distance means any. */
    default Player m_45924_(double x, double y, double z, double distance, boolean creativeExcluded) {
        Player best = null;
        double bestD = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            if (p.m_5833_() || creativeExcluded && p.m_7500_()) continue;
            double d = p.m_20275_(x, y, z);
            if ((distance < 0 || d < distance * distance) && d < bestD) { best = p; bestD = d; }
        }
        return best;
    }

    default Player m_45930_(Entity entity, double distance) { return m_45924_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), distance, false); }
}
