// Stand-in for Minecraft's Inventory (net.minecraft.world.entity.player): a player's 36 main slots, armour and offhand.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) { f_35978_ = player; }

    public ItemStack m_36056_() { return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_; }

    public int m_36062_() {
        for (int i = 0; i < f_35974_.size(); i++) if (f_35974_.get(i).m_41619_()) return i;
        return -1;
    }

    /** Merges into matching stacks, then fills free slots; the stack shrinks by what went in. True when all of it did (always in creative). */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // Merging scans only the 36 main slots in order; Minecraft first tries the selected hotbar
        // slot, then the offhand.
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack slot = f_35974_.get(i);
            if (slot.m_41619_() || !ItemStack.m_150942_(slot, stack)) continue;
            int n = Math.min(stack.m_41613_(), slot.m_41741_() - slot.m_41613_());
            if (n > 0) { slot.m_41769_(n); stack.m_41774_(n); }
        }
        for (int i = m_36062_(); i >= 0 && !stack.m_41619_(); i = m_36062_()) {
            ItemStack part = stack.m_41777_();
            part.m_41764_(Math.min(stack.m_41613_(), stack.m_41741_()));
            f_35974_.set(i, part);
            stack.m_41774_(part.m_41613_());
        }
        if (!stack.m_41619_() && f_35978_.m_7500_()) stack.m_41764_(0);
        return stack.m_41619_();
    }

    public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }

    public ItemStack m_8020_(int slot) {
        if (slot < f_35974_.size()) return f_35974_.get(slot);
        slot -= f_35974_.size();
        return slot < f_35975_.size() ? f_35975_.get(slot) : f_35976_.get(slot - f_35975_.size());
    }

    public void m_6836_(int slot, ItemStack stack) {
        if (slot < f_35974_.size()) { f_35974_.set(slot, stack); return; }
        slot -= f_35974_.size();
        if (slot < f_35975_.size()) f_35975_.set(slot, stack); else f_35976_.set(slot - f_35975_.size(), stack);
    }

    /** Slots 0-35 main, 100-103 armour, 150 offhand (as vanilla numbers them in NBT). */
    public ListTag m_36026_(ListTag list) {
        for (int i = 0; i < m_6643_(); i++) {
            if (m_8020_(i).m_41619_()) continue;
            CompoundTag t = m_8020_(i).m_41739_(new CompoundTag());
            t.m_128344_("Slot", (byte) (i < 36 ? i : i < 40 ? i - 36 + 100 : 150));
            list.add(t);
        }
        return list;
    }

    public void m_36035_(ListTag list) {
        for (int i = 0; i < m_6643_(); i++) m_6836_(i, ItemStack.f_41583_);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            int slot = t.m_128445_("Slot") & 255;
            if (slot < 36) m_6836_(slot, ItemStack.m_41712_(t));
            else if (slot >= 100 && slot < 104) m_6836_(slot - 100 + 36, ItemStack.m_41712_(t));
            else if (slot == 150) m_6836_(40, ItemStack.m_41712_(t));
        }
    }
}
