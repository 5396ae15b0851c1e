// Stand-in for Minecraft's FenceBlock: a fence post, 1.5 blocks tall for collision.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class FenceBlock extends CrossCollisionBlock {
    public FenceBlock(BlockBehaviour.Properties p) { super(p, 2, 24); }
}
