// Stand-in for Minecraft's Explosion (net.minecraft.world.level): the blocks a blast breaks and the entities it hurts.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final BlockInteraction interaction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction interaction) {
        this.level = level; this.source = source; this.x = x; this.y = y; this.z = z; this.radius = radius; this.interaction = interaction;
    }

    /** Rays from the centre lose strength with distance and with the resistance of what they cross; hit blocks and entities are then hurt. */
    public void m_46061_() {
        Set<BlockPos> blocks = new LinkedHashSet<>();
        if (interaction != BlockInteraction.KEEP)
            for (int i = 0; i < 16; i++) for (int j = 0; j < 16; j++) for (int k = 0; k < 16; k++) {
                if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) continue;
                double dx = i / 7.5 - 1, dy = j / 7.5 - 1, dz = k / 7.5 - 1, len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                dx /= len; dy /= len; dz /= len;
                double px = x, py = y, pz = z;
                for (float power = radius * (0.7F + level.f_46441_.m_188501_() * 0.6F); power > 0; power -= 0.22500001F) {
                    BlockPos p = BlockPos.m_274561_(px, py, pz);
                    if (level.m_151570_(p)) break;
                    BlockState s = level.m_8055_(p);
                    if (!s.m_60795_()) power -= (Math.max(s.m_60734_().m_7325_(), 0) + 0.3F) * 0.3F;
                    if (power > 0 && !s.m_60795_() && s.m_60800_(level, p) >= 0) blocks.add(p);
                    px += dx * 0.3; py += dy * 0.3; pz += dz * 0.3;
                }
            }
        toBlow.addAll(blocks);
        double r = radius * 2;
        List<Entity> hit = level.m_6249_(source, new AABB(x - r - 1, y - r - 1, z - r - 1, x + r + 1, y + r + 1, z + r + 1), e -> true);
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, hit, toBlow));
        for (Entity e : hit) {
            // Exposure is not sampled, so blocks between the blast and an entity never lessen the
            // damage or the push. The offset uses the entity's position, where vanilla uses eye
            // height for most entities.
            double dx = e.m_20185_() - x, dy = e.m_20186_() - y, dz = e.m_20189_() - z, d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (d / r > 1 || d == 0) continue;
            double impact = 1 - d / r;
            e.m_6469_(level.m_269111_().m_269093_(this), (float) ((impact * impact + impact) / 2 * 7 * r + 1));
            e.m_20256_(e.m_20184_().m_82549_(new Vec3(dx / d * impact, dy / d * impact, dz / d * impact)));
        }
    }

    /** Removes the blocks left on the list, dropping their loot. */
    public void m_46075_(boolean particles) {
        // The fire flag given to the constructor is never read, so no fire is set. No sound or
        // particles follow, unlike vanilla.
        for (BlockPos p : toBlow) level.m_46953_(p, true, source);
    }

    public enum BlockInteraction { KEEP, DESTROY }
}
