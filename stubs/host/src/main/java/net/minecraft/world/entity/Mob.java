// Stand-in for Minecraft's Mob (net.minecraft.world.entity): a living entity with goals, a target, navigation and controls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector f_21345_ = new GoalSelector();
    protected final GoalSelector f_21346_ = new GoalSelector();
    protected LookControl f_21365_;
    protected MoveControl f_21342_;
    protected JumpControl f_21343_;
    protected PathNavigation f_21344_;
    private final Sensing sensing;
    protected int f_21364_;
    private final float[] dropChances = new float[EquipmentSlot.values().length];
    private LivingEntity target;
    private boolean persistenceRequired, canPickUpLoot, noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        f_21365_ = new LookControl(this);
        f_21342_ = new MoveControl(this);
        f_21343_ = new JumpControl(this);
        f_21344_ = m_6037_(level);
        sensing = new Sensing(this);
        java.util.Arrays.fill(dropChances, 0.085F);
        if (level != null && !level.f_46443_) m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() { return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16); }

    protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this, level); }
    protected void m_8099_() {}

    public PathNavigation m_21573_() { return f_21344_; }
    public LookControl m_21563_() { return f_21365_; }
    public MoveControl m_21566_() { return f_21342_; }
    public JumpControl m_21569_() { return f_21343_; }
    public Sensing m_21574_() { return sensing; }

    public LivingEntity m_5448_() { return target; }
    public void m_6710_(LivingEntity target) { this.target = target; }

    public void m_21530_() { persistenceRequired = true; }
    public void m_21553_(boolean canPickUp) { canPickUpLoot = canPickUp; }
    public void m_21409_(EquipmentSlot slot, float chance) { dropChances[slot.ordinal()] = chance; }
    public void m_21557_(boolean noAi) { this.noAi = noAi; }

    /** A melee hit for the mob's attack damage. */
    public boolean m_7327_(Entity target) {
        // This stub deals plain attack damage only, without the knockback, enchantment bonus or
        // fire that Minecraft's melee hit adds.
        return target.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
    }

    /** A mob without AI neither thinks nor moves. */
    @Override public void m_8107_() { if (!noAi) super.m_8107_(); }

    /** Target and goal selectors, then navigation and the move, look and jump controls. */
    @Override protected void m_6140_() {
        // The sensing cache is not ticked here, though Minecraft ticks it before the selectors.
        f_21346_.m_25373_();
        f_21345_.m_25373_();
        f_21344_.m_7638_();
        f_21342_.m_8126_();
        f_21365_.m_8128_();
        f_21343_.m_8124_();
    }

    /** Equipment falls by its drop chance (recently hit, or a chance above 1). */
    @Override protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            float chance = dropChances[slot.ordinal()];
            // Looting, the curse of vanishing and random damage to the dropped item are ignored
            // here, unlike Minecraft.
            if (!stack.m_41619_() && (recentlyHit || chance > 1) && f_19796_.m_188501_() < chance) { m_19983_(stack); m_8061_(slot, ItemStack.f_41583_); }
        }
    }

    /**
     * The hand and armor drop chances are not saved in this stub, where Minecraft writes both.
     */
    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("HandItems", stacks(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND));
        tag.m_128365_("ArmorItems", stacks(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD));
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        tag.m_128379_("CanPickUpLoot", canPickUpLoot);
        if (noAi) tag.m_128379_("NoAI", true);
    }

    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        load(tag.m_128437_("HandItems", 10), EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND);
        load(tag.m_128437_("ArmorItems", 10), EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        canPickUpLoot = tag.m_128471_("CanPickUpLoot");
        noAi = tag.m_128471_("NoAI");
    }

    private ListTag stacks(EquipmentSlot... slots) {
        ListTag list = new ListTag();
        for (EquipmentSlot s : slots) list.add(m_6844_(s).m_41739_(new CompoundTag()));
        return list;
    }

    private void load(ListTag list, EquipmentSlot... slots) {
        for (int i = 0; i < slots.length && i < list.size(); i++) m_8061_(slots[i], ItemStack.m_41712_(list.m_128728_(i)));
    }
}
