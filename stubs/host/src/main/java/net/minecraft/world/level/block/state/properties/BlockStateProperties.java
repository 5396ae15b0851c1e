// Stand-in for Minecraft's BlockStateProperties: the shared block-state property constants.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/**
 * This stub defines only these few properties; Minecraft's class holds many more, such as those
 * for axis, age and redstone power.
 */
public class BlockStateProperties {
    public static final BooleanProperty f_61368_ = new BooleanProperty("north"), f_61369_ = new BooleanProperty("east"),
            f_61370_ = new BooleanProperty("south"), f_61371_ = new BooleanProperty("west");
    public static final EnumProperty<WallSide> f_61379_ = new EnumProperty<>("north", WallSide.class), f_61378_ = new EnumProperty<>("east", WallSide.class),
            f_61380_ = new EnumProperty<>("south", WallSide.class), f_61381_ = new EnumProperty<>("west", WallSide.class);
    public static final EnumProperty<DoubleBlockHalf> f_61401_ = new EnumProperty<>("half", DoubleBlockHalf.class);
    public static final DirectionProperty HORIZONTAL_FACING = new DirectionProperty("facing", Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
    public static final BooleanProperty OPEN = new BooleanProperty("open"), HANGING = new BooleanProperty("hanging"), PERSISTENT = new BooleanProperty("persistent");
    public static final IntegerProperty DISTANCE = new IntegerProperty("distance", 1, 7);
    public static final EnumProperty<SlabType> SLAB_TYPE = new EnumProperty<>("type", SlabType.class);
}
