/*
 * Declares the mod's deferred registries and their entries: the mission board and weapon bench
 * blocks with their items, the operative NPC entity type and a creative tab listing both items.
 * register attaches the registries and the NPC attribute listener to the mod event bus. ArmedMod
 * calls it from its constructor.
 */
package nl.caltevel.armed;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class Content {
    /**
     * Entries are suppliers, so blocks, items, the entity type and the tab are created only when
     * their registry fires. Each BlockItem calls BOARD.get() or BENCH.get() at that point. Both
     * blocks copy the properties of one vanilla block; the board then gets the strength values 4
     * and 1200, and the bench the value 4. The operative is 0.6 by 1.8 in size with a tracking
     * range of 10, and the tab uses the board item as its icon.
     */
    public static final DeferredRegister<Block> BLOCKS=DeferredRegister.create(ForgeRegistries.BLOCKS,ArmedMod.ID);public static final DeferredRegister<Item> ITEMS=DeferredRegister.create(ForgeRegistries.ITEMS,ArmedMod.ID);public static final DeferredRegister<EntityType<?>> ENTITIES=DeferredRegister.create(ForgeRegistries.ENTITY_TYPES,ArmedMod.ID); public static final DeferredRegister<CreativeModeTab> TABS=DeferredRegister.create(Registries.f_279569_,ArmedMod.ID); public static final RegistryObject<Block> BOARD=BLOCKS.register("mission_board",()->new MissionBoard(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60913_(4f,1200f).m_60955_()));public static final RegistryObject<Block> BENCH=BLOCKS.register("weapon_bench",()->new WeaponBench(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60978_(4f).m_60955_()));public static final RegistryObject<Item>BENCH_ITEM=ITEMS.register("weapon_bench",()->new BlockItem(BENCH.get(),new Item.Properties()));public static final RegistryObject<Item>BOARD_ITEM=ITEMS.register("mission_board",()->new BlockItem(BOARD.get(),new Item.Properties()));public static final RegistryObject<EntityType<ArmedNPC>> NPC=ENTITIES.register("operative",()->EntityType.Builder.m_20704_(ArmedNPC::new,MobCategory.CREATURE).m_20699_(.6f,1.8f).m_20702_(10).m_20712_(ArmedMod.ID+":operative")); public static final RegistryObject<CreativeModeTab> TAB=TABS.register("contracts",()->CreativeModeTab.builder().m_257941_(Component.m_237113_("CalteVel Armed NPCs")).m_257737_(()->new ItemStack(BOARD_ITEM.get())).m_257501_((parameters,output)->{output.m_246326_(BOARD_ITEM.get());output.m_246326_(BENCH_ITEM.get());}).m_257652_());
    public static void register(IEventBus bus){BLOCKS.register(bus);ITEMS.register(bus);ENTITIES.register(bus);TABS.register(bus);bus.addListener(Content::attributes);}
    /**
     * Supplies the operative's attribute set, built from ArmedNPC.attributes(), when Forge asks
     * mods to create entity attributes.
     */
    private static void attributes(EntityAttributeCreationEvent e){e.put(NPC.get(), ArmedNPC.attributes().m_22265_());}
}
