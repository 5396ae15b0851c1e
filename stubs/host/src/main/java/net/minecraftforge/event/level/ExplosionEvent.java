// Stand-in for Forge's ExplosionEvent: an explosion starts (cancelable) and then detonates over a list of blocks.
package net.minecraftforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class ExplosionEvent extends Event {
    private final Level level;
    public ExplosionEvent(Level level, Explosion explosion) { this.level = level; }
    public Level getLevel() { return level; }

    @Cancelable
    public static class Start extends ExplosionEvent {
        public Start(Level level, Explosion explosion) { super(level, explosion); }
    }
    /** Real Forge reads the block list from the Explosion; here the exploding code passes its own mutable list. */
    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> blocks;
        public Detonate(Level level, Explosion explosion, List<Entity> entities, List<BlockPos> blocks) { super(level, explosion); this.blocks = blocks; }
        public List<BlockPos> getAffectedBlocks() { return blocks; }
    }
}
