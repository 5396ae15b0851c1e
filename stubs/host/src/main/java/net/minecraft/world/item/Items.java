// Stand-in for Minecraft's Items: the vanilla items the mod names or lists by id, plus a block item for every vanilla block.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item f_41852_ = reg("air", new Item(new Item.Properties()));
    public static final Item f_42384_ = reg("iron_shovel", new DiggerItem(BlockTags.f_144283_, 2, new Item.Properties().durability(250)));
    public static final Item f_42385_ = reg("iron_pickaxe", new DiggerItem(BlockTags.f_144282_, 2, new Item.Properties().durability(250)));
    public static final Item f_42386_ = reg("iron_axe", new DiggerItem(BlockTags.f_144280_, 2, new Item.Properties().durability(250)));
    public static final Item f_42390_ = reg("diamond_pickaxe", new DiggerItem(BlockTags.f_144282_, 3, new Item.Properties().durability(1561)));
    public static final Item f_42427_ = reg("stone_pickaxe", new DiggerItem(BlockTags.f_144282_, 1, new Item.Properties().durability(131)));
    /**
     * This is a plain Item, so it is the right tool for no block. Vanilla's shears are the right
     * tool for cobwebs, redstone wire and tripwire.
     */
    public static final Item f_42574_ = reg("shears", new Item(new Item.Properties().durability(238)));
    public static final Item f_42408_ = reg("leather_chestplate", new ArmorItem(3, new Item.Properties().durability(80)));
    public static final Item f_42465_ = reg("chainmail_chestplate", new ArmorItem(5, new Item.Properties().durability(240)));
    public static final Item f_42469_ = reg("iron_chestplate", new ArmorItem(6, new Item.Properties().durability(240)));
    public static final Item f_42406_ = reg("bread", new Item(new Item.Properties()));
    public static final Item f_42436_ = reg("golden_apple", new Item(new Item.Properties()));
    public static final Item f_42580_ = reg("cooked_beef", new Item(new Item.Properties()));
    public static final Item f_42616_ = reg("emerald", new Item(new Item.Properties()));

    static {
        // Apart from the fields above, only these ids and the block items below get registered.
        // Every other vanilla item id is unknown in this stub.
        for (String id : "blaze_rod coal diamond echo_shard enchanted_golden_apple gold_ingot iron_ingot nether_star nether_wart netherite_scrap netherite_upgrade_smithing_template paper".split(" "))
            reg(id, new Item(new Item.Properties()));
        for (String id : "ender_eye ender_pearl".split(" ")) reg(id, new Item(new Item.Properties().stacksTo(16)));
        for (String id : "crossbow totem_of_undying".split(" ")) reg(id, new Item(new Item.Properties().stacksTo(1)));
        Set<Block> none = Set.of(Blocks.f_50016_, Blocks.f_49990_, Blocks.f_50570_);
        for (Block b : toList(BuiltInRegistries.f_256975_)) {
            ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(b);
            // Every other minecraft-namespace block that has no item yet gets a plain BlockItem
            // under the block's own name. Vanilla gives no item to some blocks, such as wall
            // torches, and uses other item classes for others.
            if (id.m_135827_().equals("minecraft") && !none.contains(b) && !Item.BY_BLOCK.containsKey(b)) reg(id.m_135815_(), new BlockItem(b, new Item.Properties()));
        }
    }

    private static ArrayList<Block> toList(Iterable<Block> all) { ArrayList<Block> l = new ArrayList<>(); all.forEach(l::add); return l; }
    private static Item reg(String name, Item item) { return Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", name), item); }
}
