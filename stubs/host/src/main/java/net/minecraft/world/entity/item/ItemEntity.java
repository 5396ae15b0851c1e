// Stand-in for Minecraft's ItemEntity (net.minecraft.world.entity.item): a dropped item stack; it falls, and a player within a block picks it up.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity implements TraceableEntity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay, age;
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        m_20256_(new Vec3(f_19796_.m_188500_() * 0.2 - 0.1, 0.2, f_19796_.m_188500_() * 0.2 - 0.1));
        item = stack;
    }

    public ItemStack m_32055_() { return item; }
    public void m_32010_(int ticks) { pickupDelay = ticks; }
    public void m_32060_() { pickupDelay = 10; }
    public void m_32052_(UUID id) { thrower = id; }

    @Override public Entity m_19749_() { return thrower != null && m_9236_() instanceof ServerLevel l ? l.m_8791_(thrower) : null; }

    /** Falls and slides to rest; after its pickup delay a player within a block takes what fits; gone when empty or after 5 minutes. */
    @Override public void m_8119_() {
        super.m_8119_();
        // Unlike Minecraft, the stack never merges with nearby item entities of the same kind.
        if (item.m_41619_() || ++age >= 6000) { m_146870_(); return; }
        if (pickupDelay > 0) pickupDelay--;
        Vec3 v = m_20184_();
        // Gravity applies even in water here, where Minecraft's item floats upward.
        move(new Vec3(v.f_82479_, v.f_82480_ - 0.04, v.f_82481_));
        // Ground friction is a fixed 0.6 here; Minecraft uses the slipperiness of the block
        // beneath.
        double friction = m_20096_() ? 0.6 * 0.98 : 0.98;
        v = m_20184_();
        m_20256_(new Vec3(v.f_82479_ * friction, v.f_82480_ * 0.98, v.f_82481_ * friction));
        if (pickupDelay > 0 || m_9236_().f_46443_) return;
        for (Player p : m_9236_().m_6907_()) {
            if (p.m_5833_() || !p.m_6084_() || !p.m_20191_().m_82377_(1, 0.5, 1).m_82381_(m_20191_())) continue;
            p.m_150109_().m_36054_(item);
            if (item.m_41619_()) { m_146870_(); return; }
        }
    }

    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
        tag.m_128405_("PickupDelay", pickupDelay);
        tag.m_128405_("Age", age);
        if (thrower != null) tag.m_128362_("Thrower", thrower);
    }

    @Override protected void m_7378_(CompoundTag tag) {
        item = ItemStack.m_41712_(tag.m_128469_("Item"));
        pickupDelay = tag.m_128451_("PickupDelay");
        age = tag.m_128451_("Age");
        thrower = tag.m_128403_("Thrower") ? tag.m_128342_("Thrower") : null;
    }
}
