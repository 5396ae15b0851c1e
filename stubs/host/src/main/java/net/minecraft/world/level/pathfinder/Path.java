// Stand-in for Minecraft's Path (net.minecraft.world.level.pathfinder): a route to a target as the cells to walk through.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;

public class Path {
    private final List<BlockPos> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int next;

    public Path(BlockPos target, boolean reached) { this(List.of(target), target, reached); }

    /** nodes run from the mob's cell to the last cell the search got to (the target's when reached). */
    public Path(List<BlockPos> nodes, BlockPos target, boolean reached) { this.nodes = nodes; this.target = target; this.reached = reached; }

    public BlockPos m_77406_() { return target; }
    public boolean m_77403_() { return reached; }

    /** The cell walked to now; null once the last is passed. */
    public BlockPos node() { return next < nodes.size() ? nodes.get(next) : null; }
    public void advance() { next++; }
}
