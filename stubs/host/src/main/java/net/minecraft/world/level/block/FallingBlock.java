// Stand-in for Minecraft's FallingBlock: sand and gravel (they do not fall in the stand-in).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class FallingBlock extends Block {
    public FallingBlock(BlockBehaviour.Properties p) { super(p); }
}
