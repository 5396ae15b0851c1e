// Stand-in for Minecraft's Heightmap (net.minecraft.world.level.levelgen): which blocks count for a column's height.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE(s -> !s.m_60795_());

        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) { this.counts = counts; }

        public Predicate<BlockState> m_64299_() { return counts; }
    }
}
