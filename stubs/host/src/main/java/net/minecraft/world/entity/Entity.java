// Stand-in for Minecraft's Entity (net.minecraft.world.entity): anything with a position in a level, an id, NBT and a tick.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * Holds position, rotation, motion, box and removal state, and offers a collision move, a chunk
 * save format and a command source. It keeps far less than Minecraft's Entity: a tick only counts
 * age, and NBT holds only the fields written below.
 */
public abstract class Entity implements CommandSource {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private final int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    public int f_19797_;
    /** Ticks left in which a weaker hit is ignored (LivingEntity.hurt). */
    public int f_19802_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    private Vec3 position = Vec3.f_82478_, deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    protected float eyeHeight;
    private AABB bb;
    private boolean onGround, shiftKeyDown, customNameVisible;
    /** Set by move when a horizontal move was cut short by a block. */
    public boolean f_19862_;
    private RemovalReason removalReason;
    private Component customName;
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        eyeHeight = type.m_20679_() * 0.85F;
        bb = box(position);
        f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    protected void m_8097_() {}
    protected abstract void m_7378_(CompoundTag tag);
    protected abstract void m_7380_(CompoundTag tag);

    public Level m_9236_() { return level; }
    /** Plumbing: the level an entity moves to (ServerPlayer.teleportTo across dimensions). */
    protected void setLevel(Level level) { this.level = level; }
    public MinecraftServer m_20194_() { return level.m_7654_(); }
    public DamageSources m_269291_() { return level.m_269111_(); }
    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID id) { uuid = id; }
    public RandomSource m_217043_() { return f_19796_; }

    // Position, rotation, motion and size
    public Vec3 m_20182_() { return position; }
    public BlockPos m_20183_() { return BlockPos.m_274561_(position.f_82479_, position.f_82480_, position.f_82481_); }
    public double m_20185_() { return position.f_82479_; }
    public double m_20186_() { return position.f_82480_; }
    public double m_20189_() { return position.f_82481_; }
    public int m_146903_() { return (int) Math.floor(position.f_82479_); }
    public int m_146904_() { return (int) Math.floor(position.f_82480_); }
    public int m_146907_() { return (int) Math.floor(position.f_82481_); }
    public float m_20192_() { return eyeHeight; }
    public double m_20188_() { return position.f_82480_ + eyeHeight; }
    public Vec3 m_146892_() { return new Vec3(position.f_82479_, m_20188_(), position.f_82481_); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yaw) { if (Float.isFinite(yaw)) yRot = yaw; }
    public void m_146926_(float pitch) { if (Float.isFinite(pitch)) xRot = Math.max(-90F, Math.min(90F, pitch % 360F)); }
    public Direction m_6350_() { return Direction.m_122364_(yRot); }
    /** The unit vector the entity looks along. */
    public Vec3 m_20252_(float partialTicks) { return Vec3.m_82498_(xRot, yRot); }
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { deltaMovement = motion; }
    public AABB m_20191_() { return bb; }
    public float m_20205_() { return type.m_20678_(); }
    private AABB box(Vec3 p) {
        double w = type.m_20678_() / 2;
        return new AABB(p.f_82479_ - w, p.f_82480_, p.f_82481_ - w, p.f_82479_ + w, p.f_82480_ + type.m_20679_(), p.f_82481_ + w);
    }
    public boolean m_20096_() { return onGround; }

    public void m_6034_(double x, double y, double z) { position = new Vec3(x, y, z); bb = box(position); }
    public void m_7678_(double x, double y, double z, float yaw, float pitch) { m_6034_(x, y, z); m_146922_(yaw); m_146926_(pitch); }
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }

    public double m_20275_(double x, double y, double z) { return position.m_82531_(x, y, z); }
    public double m_20238_(Vec3 p) { return position.m_82557_(p); }
    public double m_20280_(Entity e) { return position.m_82557_(e.position); }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }

    /**
     * Plumbing: moves by the vector as far as block collisions allow, y first, then x and z, and sets onGround.
     * An entity already stuck in a block moves freely sideways so that it can walk out.
     */
    protected void move(Vec3 v) {
        if (!level.m_45756_(this, bb)) {
            m_6034_(position.f_82479_ + v.f_82479_, position.f_82480_, position.f_82481_ + v.f_82481_);
            deltaMovement = new Vec3(v.f_82479_, 0, v.f_82481_);
            onGround = true;
            return;
        }
        double dy = slide(0, v.f_82480_, 0), dx = slide(v.f_82479_, 0, 0), dz = slide(0, 0, v.f_82481_);
        onGround = v.f_82480_ < 0 && dy != v.f_82480_;
        f_19862_ = dx != v.f_82479_ || dz != v.f_82481_;
        deltaMovement = new Vec3(dx == v.f_82479_ ? v.f_82479_ : 0, dy == v.f_82480_ ? v.f_82480_ : 0, dz == v.f_82481_ ? v.f_82481_ : 0);
    }

    /** Moves along one axis as far as it is free (to within a few hundredths of a block) and returns how far it went. */
    private double slide(double x, double y, double z) {
        if (x == 0 && y == 0 && z == 0) return 0;
        double lo = 0, hi = 1;
        // Eight halvings leave the stop point within 1/256 of the requested move, about 0.002
        // block for a 0.5-block fall. Minecraft computes the exact gap to the collision shapes and
        // lets a grounded entity step up low ledges, which this does not.
        if (!level.m_45756_(this, bb.m_82386_(x, y, z)))
            for (int i = 0; i < 8; i++) { double mid = (lo + hi) / 2; if (level.m_45756_(this, bb.m_82386_(x * mid, y * mid, z * mid))) lo = mid; else hi = mid; }
        else lo = 1;
        m_6034_(position.f_82479_ + x * lo, position.f_82480_ + y * lo, position.f_82481_ + z * lo);
        return (x + y + z) * lo;
    }

    /**
     * Any non-empty fluid counts here, lava included, tested only at the block of the feet.
     * Minecraft instead checks water over the bounding box each tick and returns that flag.
     */
    public boolean m_20069_() { return !level.m_6425_(m_20183_()).m_76178_(); }

    // Life cycle
    public void m_8119_() { f_19797_++; }
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    public boolean m_6084_() { return removalReason == null; }
    public boolean m_213877_() { return removalReason != null; }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_142687_(RemovalReason reason) { if (removalReason == null) removalReason = reason; }
    public void m_146912_() { removalReason = null; }
    public boolean m_5833_() { return false; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean sneaking) { shiftKeyDown = sneaking; }

    // Names
    public void m_6593_(Component name) { customName = name; }
    public void m_20340_(boolean visible) { customNameVisible = visible; }
    public Component m_7755_() { return customName != null ? customName : type.m_20676_(); }
    /**
     * Gives the plain name only, without the team formatting and hover text Minecraft adds.
     */
    public Component m_5446_() { return m_7755_(); }

    /** Forge: data of other mods, kept across save and load. */
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }

    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, m_20185_(), m_20186_(), m_20189_(), stack);
        item.m_32060_();
        level.m_7967_(item);
        return item;
    }

    /** What the entity looks at within the distance: the first block hit, or a miss. */
    public HitResult m_19907_(double distance, float partialTicks, boolean fluids) {
        Vec3 eye = m_146892_();
        // The fluids flag and partialTicks are ignored: the ray always skips fluids and starts
        // from the current eye and rotation. Minecraft uses ClipContext.Fluid.ANY when fluids is
        // true and interpolates between ticks.
        return level.m_45547_(new ClipContext(eye, eye.m_82549_(m_20252_(partialTicks).m_82490_(distance)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, this));
    }

    // Commands
    @Override public void m_213846_(Component message) {}
    protected int m_8088_() { return 0; }
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, position, new Vec2(xRot, yRot), level instanceof ServerLevel s ? s : null, m_8088_(), m_7755_().getString(), m_5446_(), m_20194_(), this);
    }

    // NBT
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128365_("Pos", doubles(position.f_82479_, position.f_82480_, position.f_82481_));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.m_128566_(yRot));
        rotation.add(FloatTag.m_128566_(xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128379_("OnGround", onGround);
        tag.m_128362_("UUID", uuid);
        // Stored as plain text, where Minecraft stores JSON text, so styling is lost on save.
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (customNameVisible) tag.m_128379_("CustomNameVisible", true);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    /** Saves with the type's "id" (what a chunk stores); false, writing nothing, for an entity removed other than to its chunk. */
    public boolean m_20223_(CompoundTag tag) {
        if (removalReason != null && removalReason != RemovalReason.UNLOADED_TO_CHUNK) return false;
        tag.m_128359_("id", EntityType.m_20613_(type).toString());
        m_20240_(tag);
        return true;
    }

    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6), motion = tag.m_128437_("Motion", 6), rotation = tag.m_128437_("Rotation", 5);
        m_6034_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2));
        deltaMovement = new Vec3(motion.m_128772_(0), motion.m_128772_(1), motion.m_128772_(2));
        m_146922_(rotation.m_128775_(0));
        m_146926_(rotation.m_128775_(1));
        onGround = tag.m_128471_("OnGround");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        customName = tag.m_128441_("CustomName") ? Component.m_237113_(tag.m_128461_("CustomName")) : null;
        customNameVisible = tag.m_128471_("CustomNameVisible");
        persistentData = tag.m_128441_("ForgeData") ? tag.m_128469_("ForgeData").m_6426_() : null;
        m_7378_(tag);
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.m_128500_(v));
        return list;
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + m_20185_() + ", y=" + m_20186_() + ", z=" + m_20189_() + "]";
    }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }
}
