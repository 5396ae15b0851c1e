// Stand-in for Minecraft's LivingEntity (net.minecraft.world.entity): health from attributes, damage, death and drops, equipment, plain physics.
package net.minecraft.world.entity;

import java.util.Arrays;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes;
    private final ItemStack[] equipment = new ItemStack[EquipmentSlot.values().length];
    private float health, lastHurt;
    private int deathTime;
    protected boolean f_20890_;
    public float f_20883_;
    protected boolean f_20899_;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = DefaultAttributes.m_22297_(type).instances();
        Arrays.fill(equipment, ItemStack.f_41583_);
        health = m_21233_();
    }

    /**
     * This stub adds only max health, movement speed and armor, whereas Minecraft's builder also
     * adds knockback resistance, armor toughness and others.
     */
    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_);
    }

    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }
    public double m_21133_(Attribute attribute) { AttributeInstance a = attributes.get(attribute); if (a == null) throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_()); return a.m_22135_(); }

    // Health
    public float m_21223_() { return health; }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public void m_21153_(float value) { health = Math.max(0, Math.min(m_21233_(), value)); }
    public void m_5634_(float amount) { if (health > 0) m_21153_(health + amount); }
    public boolean m_21224_() { return health <= 0; }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0; }
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }

    /** Nothing blocks the line between the eyes (within 128 blocks, same level). */
    public boolean m_142582_(Entity e) {
        if (e.m_9236_() != m_9236_()) return false;
        Vec3 from = m_146892_(), to = e.m_146892_();
        return from.m_82557_(to) <= 128 * 128 && m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    public LivingEntity m_21188_() { return lastHurtByMob; }
    public void m_6703_(LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTime = f_19797_; }

    /** A hit: refused while dead or within the invulnerable time of a stronger hit; armor reduces it; a fatal one kills. */
    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || m_21224_() || m_213877_()) return false;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
        }
        if (source.m_7639_() instanceof LivingEntity attacker) m_6703_(attacker);
        if (m_21224_()) m_6667_(source);
        return true;
    }

    protected void m_6475_(DamageSource source, float amount) {
        float armor = m_21230_(), reduced = Math.max(armor * 0.2F, Math.min(20F, armor - amount / 2F));
        m_21153_(health - amount * (1F - reduced / 25F));
    }

    /** Death: LivingDeathEvent may cancel it; otherwise drops follow and the body goes after 20 ticks. */
    public void m_6667_(DamageSource source) {
        if (m_213877_() || f_20890_ || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        f_20890_ = true;
        if (!m_9236_().f_46443_) m_6668_(source);
    }

    /**
     * Looting is always 0 here, and neither a loot table nor experience is dropped, unlike
     * Minecraft.
     */
    protected void m_6668_(DamageSource source) { m_7472_(source, 0, source.m_7639_() instanceof Player); }
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {}

    // Equipment
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment[slot.ordinal()]; }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment[slot.ordinal()] = stack; }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public void m_6674_(InteractionHand hand) {}
    public MobType m_6336_() { return MobType.f_21640_; }

    // Ticking
    @Override public void m_8119_() {
        super.m_8119_();
        if (f_19802_ > 0) f_19802_--;
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTime > 100)) lastHurtByMob = null;
        m_8107_();
        if (m_21224_() && ++deathTime >= 20 && !m_9236_().f_46443_) m_142687_(RemovalReason.KILLED);
    }

    /** One step of AI (unless dying) and of movement: gravity, a jump when asked for on the ground, then the move. */
    public void m_8107_() {
        if (!m_21224_()) m_6140_();
        Vec3 v = m_20184_();
        double vy = f_20899_ && m_20096_() ? 0.42 : (v.f_82480_ - 0.08) * 0.98;
        f_20899_ = false;
        move(new Vec3(v.f_82479_, vy, v.f_82481_));
        Vec3 after = m_20184_();
        // Horizontal speed is halved every tick, on the ground or in the air, where Minecraft
        // scales it by block friction.
        m_20256_(new Vec3(after.f_82479_ * 0.5, after.f_82480_, after.f_82481_ * 0.5));
    }

    protected void m_6140_() {}

    public void m_6862_(boolean jumping) { f_20899_ = jumping; }

    // NBT: health and attribute base values
    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
        ListTag list = new ListTag();
        // Name holds the attribute's translation key in this stub, where Minecraft writes its
        // registry id, and no modifiers are saved.
        attributes.forEach((a, i) -> { CompoundTag t = new CompoundTag(); t.m_128359_("Name", a.m_22087_()); t.m_128347_("Base", i.m_22115_()); list.add(t); });
        tag.m_128365_("Attributes", list);
    }

    @Override protected void m_7378_(CompoundTag tag) {
        ListTag list = tag.m_128437_("Attributes", 10);
        for (int i = 0; i < list.size(); i++)
            for (AttributeInstance a : attributes.values())
                if (a.m_22099_().m_22087_().equals(list.m_128728_(i).m_128461_("Name"))) a.m_22100_(list.m_128728_(i).m_128459_("Base"));
        if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
    }
}
