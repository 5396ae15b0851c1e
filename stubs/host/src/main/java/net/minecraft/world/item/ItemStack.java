// Stand-in for Minecraft's ItemStack (with Forge's placement event): an item, a count and an optional NBT tag.
package net.minecraft.world.item;

import java.util.Objects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.level.BlockEvent;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);
    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this.item = item == null ? null : item.m_5456_(); this.count = count; }

    public boolean m_41619_() { return item == null || item == Items.f_41852_ || count <= 0; }
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    public boolean m_150930_(Item i) { return m_41720_() == i; }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int n) { count = n; }
    public void m_41769_(int n) { count += n; }
    public void m_41774_(int n) { count -= n; }
    public int m_41741_() { return m_41720_().m_41459_(); }
    public boolean m_41735_(BlockState s) { return m_41720_().isCorrectToolForDrops(s); }
    public Component m_41786_() { return m_41720_().getName(this); }

    public CompoundTag m_41783_() { return tag; }
    public void m_41751_(CompoundTag t) { tag = t; }
    public CompoundTag m_41784_() { if (tag == null) tag = new CompoundTag(); return tag; }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack s = new ItemStack(item, count);
        s.tag = tag == null ? null : tag.m_6426_();
        return s;
    }

    public static boolean m_150942_(ItemStack a, ItemStack b) { return a.m_150930_(b.m_41720_()) && (a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag)); }

    /** Writes id, Count (byte) and tag into t. */
    public CompoundTag m_41739_(CompoundTag t) {
        t.m_128359_("id", String.valueOf(BuiltInRegistries.f_257033_.m_7981_(m_41720_())));
        t.m_128344_("Count", (byte) count);
        if (tag != null) t.m_128365_("tag", tag.m_6426_());
        return t;
    }

    /** Reads a stack written by m_41739_; an unknown or bad id gives EMPTY. */
    public static ItemStack m_41712_(CompoundTag t) {
        try {
            ResourceLocation id = ResourceLocation.m_135820_(t.m_128461_("id"));
            if (id == null || !BuiltInRegistries.f_257033_.m_7804_(id)) return f_41583_;
            ItemStack s = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(id), t.m_128445_("Count"));
            if (t.m_128425_("tag", 10)) s.tag = t.m_128469_("tag").m_6426_();
            return s;
        } catch (RuntimeException e) {
            return f_41583_;
        }
    }

    /**
     * Uses this stack on a block (a player's right click): the item's own use; when a block item places a block on the
     * server, BlockEvent.EntityPlaceEvent is posted and a cancel puts the old block and the item back.
     */
    public InteractionResult m_41661_(UseOnContext c) {
        Level l = c.m_43725_();
        // Unlike Forge, which on the server records every block change made by any item's use and
        // posts a place event for each one, this stub checks only block items and only the single
        // target cell that BlockPlaceContext picks.
        if (l.f_46443_ || !(m_41720_() instanceof BlockItem)) return m_41720_().useOn(c);
        BlockPos p = new BlockPlaceContext(c).m_8083_();
        BlockState before = l.m_8055_(p), against = l.m_8055_(c.m_8083_());
        BlockSnapshot snapshot = BlockSnapshot.create(l.m_46472_(), l, p);
        int n = count;
        InteractionResult r = m_41720_().useOn(c);
        if (r.m_19077_() && l.m_8055_(p) != before && MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, against, c.m_43723_()))) {
            l.m_7731_(p, before, 3);
            // Only the count is put back on a cancel. Forge also restores the stack's tag.
            count = n;
            return InteractionResult.FAIL;
        }
        return r;
    }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
