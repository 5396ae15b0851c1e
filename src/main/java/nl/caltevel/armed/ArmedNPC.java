/*
 * Runs a gun-carrying mob on the server in one of two modes chosen by openWorld. In mission mode
 * it belongs to the mission whose id is in mission, is removed once that mission ends or reaches
 * CLEANUP or CONFLICT, and calls think every decisionTicks. In open-world mode ArmedMod.life
 * supplies its target, idle work, upkeep and deliveries. Countdown fields are lowered in m_8119_
 * and set by think, thinkCombat, cover and the damage handler, and the firing block reads them
 * each tick. Work actions put a tool in the main hand and keep the gun in workingGun until a
 * non-work action puts it back.
 */
package nl.caltevel.armed;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.resource.index.CommonGunIndex;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import nl.caltevel.armed.core.Contracts;
import nl.caltevel.armed.integration.BaseProtectionBridge;

public final class ArmedNPC extends PathfinderMob {
    /**
     * Three synced keys. VARIANT selects the role gun and the medic role. ACTION holds 0 for idle,
     * 1 for aiming, 2 for reloading and 3 for healing, set by the combat code, and 4, 7, 8 or 10
     * for work. WORKING is the flag that workPose toggles.
     */
    private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.m_135353_(ArmedNPC.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ACTION = SynchedEntityData.m_135353_(ArmedNPC.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> WORKING = SynchedEntityData.m_135353_(ArmedNPC.class, EntityDataSerializers.f_135035_);
    public boolean openWorld;
    /**
     * Makes sure ArmedMod.life.attached is called only once per entity.
     */
    private boolean lifeRegistered;
    /**
     * When it counts down to zero, m_20340_(false) and m_6593_(null) are called.
     */
    public int speechTicks;
    /**
     * Holds the gun while a work tool is in the main hand. An empty stack means no gun is stored.
     */
    private ItemStack workingGun = ItemStack.f_41583_;
    /**
     * Fixed tool stacks that are reused on every swap rather than created for each block.
     */
    private final ItemStack workShears = new ItemStack(Items.f_42574_);
    private final ItemStack workAxe = new ItemStack(Items.f_42386_);
    private final ItemStack workDiamondPickaxe = new ItemStack(Items.f_42390_);
    private final ItemStack workStonePickaxe = new ItemStack(Items.f_42427_);
    private final ItemStack workPickaxe = new ItemStack(Items.f_42385_);
    private final ItemStack workShovel = new ItemStack(Items.f_42384_);
    public boolean workSwing() { return f_19804_.m_135370_(WORKING); }
    /**
     * Turns the entity to face the block centre. With atan2(dz, dx) - 90, a target straight along
     * +x (dx 1, dz 0) gives a yaw of -90.
     */
    public void workPose(BlockPos target, boolean active) {
        f_19804_.m_135381_(WORKING, active);
        if (target != null) {
            m_21563_().m_24950_(target.m_123341_() + 0.5, target.m_123342_() + 0.5, target.m_123343_() + 0.5, 90F, 90F);
            double dx = target.m_123341_() + 0.5 - m_20185_(), dz = target.m_123343_() + 0.5 - m_20189_();
            float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90F;
            m_146922_(yaw); f_20883_ = yaw;
        }
    }
    /**
     * Setting decision to zero makes the next open-world tick run a new decision at once, because
     * --decision then gives -1.
     */
    public void reconsider() { decision = 0; }
    public ItemStack lifeWeapon() { return workingGun.m_41619_() ? m_21205_() : workingGun; }
    /**
     * Only the first work action copies the gun into workingGun, so switching between work actions
     * never overwrites it with a tool. A tool is placed only when the action changes. Action 7
     * gets the pickaxe, 10 the shovel, and 4 and 8 the axe. Clearing initialized makes the tick
     * run initialialData and draw again for the restored gun.
     */
    public void lifeAction(int action) {
        if (action != 4 && action != 7 && action != 8 && action != 10) f_19804_.m_135381_(WORKING, false);
        int old = f_19804_.m_135370_(ACTION);
        f_19804_.m_135381_(ACTION, action);
        // Actions 4, 7, 8 and 10 swap the gun for a work tool until a non-work action restores it
        boolean workAction = action == 4 || action == 7 || action == 8 || action == 10;
        if (workAction) {
            if (workingGun.m_41619_()) workingGun = m_21205_().m_41777_();
            if (old != action) m_21008_(InteractionHand.MAIN_HAND, action == 7 ? workPickaxe : action == 10 ? workShovel : workAxe);
        } else if (!workingGun.m_41619_()) {
            m_21008_(InteractionHand.MAIN_HAND, workingGun);
            workingGun = ItemStack.f_41583_;
            initialized = false;
        }
    }
    /**
     * Foliage gets shears, and other tag matches get the shovel or axe. Anything else counts as
     * action 7 with a pickaxe chosen by tag. The explicit item checks are needed because
     * lifeAction skips the tool swap when the action number is unchanged. For example, moving from
     * foliage to an f_144280_ block keeps action 4, so the axe would not otherwise replace the
     * shears.
     */
    public void equipWorkTool(BlockState block) {
        if (TreeWork.foliage(block)) { lifeAction(4); if (m_21205_().m_41720_() != Items.f_42574_) m_21008_(InteractionHand.MAIN_HAND, workShears); return; }
        if (block.m_204336_(BlockTags.f_144283_)) { lifeAction(10); return; }
        if (block.m_204336_(BlockTags.f_144280_)) { lifeAction(4); if (m_21205_().m_41720_() != workAxe.m_41720_()) m_21008_(InteractionHand.MAIN_HAND, workAxe); return; }
        lifeAction(7);
        ItemStack tool = block.m_204336_(BlockTags.f_144284_) ? workDiamondPickaxe : block.m_204336_(BlockTags.f_144285_) ? workPickaxe : workStonePickaxe;
        if (m_21205_().m_41720_() != tool.m_41720_()) m_21008_(InteractionHand.MAIN_HAND, tool);
    }

    /**
     * Key into service.state.missions, and null in the open world unless it is set elsewhere.
     */
    public UUID mission;
    public String faction = "bandits";
    public boolean prisoner;
    public boolean commander;
    public boolean freed;
    /**
     * Anchor for patrol and for the range limits in thinkCombat and cover. Both compare m_123331_
     * against 4096, which is 64 squared.
     */
    public BlockPos home = BlockPos.f_121853_;
    /**
     * Set only by the medic branch. At the end of healTicks the heal goes to this entity instead
     * of self.
     */
    private UUID healingAlly;
    private int upkeepAt;
    private int workDecision;
    /**
     * Per-tick countdowns and counters. firePause blocks shots, reloadRetry throttles reload,
     * redraw and melee, and repositionTicks keeps a started path from being replaced. healRetreat
     * lasts while moving to cover before a heal, and stuckDecisions counts decisions with almost
     * no movement.
     */
    private int burstShots;
    private int firePause;
    private int reloadRetry;
    private int repositionTicks;
    private int healRetreat;
    private int stuckDecisions;
    private Vec3 lastTacticalPosition;
    /**
     * Remaining heal charges. configure replaces it with the faction value, and refillMedicine
     * adds back at most one at a time.
     */
    private int heals = 2;
    private int healTicks;
    private int healCooldown;
    /**
     * Countdown to the next decision. It holds ticks in both modes, but is reloaded from
     * decisionTicks in mission mode and from 40 plus id mod 20 in the open world.
     */
    private int decision;
    /**
     * Ticks to wait after taking a new target before the first shot.
     */
    private int reaction;
    /**
     * Set to 60 on every hit. While above zero it widens spread and lengthens burst pauses.
     */
    private int suppressed;
    /**
     * Tracks whether the gun operator has run initialData and draw for the current weapon.
     */
    private boolean initialized;
    private boolean canFire;
    /**
     * Not stored in the tag, so after loading it stays null until m_8119_, refillMedicine or
     * veterancy look it up again by faction.
     */
    private Settings.Faction settings;

    public ArmedNPC(EntityType<? extends ArmedNPC> type, Level level) {
        super(type, level);
        // Calls m_26477_(true) only when the navigation is a GroundPathNavigation, and leaves
        // other navigation types untouched.
        if (m_21573_() instanceof GroundPathNavigation navigation) navigation.m_26477_(true);
        m_21530_();
        m_21553_(false);
        m_21409_(EquipmentSlot.MAINHAND, 0F);
        f_21364_ = 0;
    }

    /**
     * Base values 30, 0.28, 48, 4 and 3. configure overwrites f_22276_ and f_22284_, and veterancy
     * also overwrites f_22281_.
     */
    public static AttributeSupplier.Builder attributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 30D).m_22268_(Attributes.f_22279_, 0.28D).m_22268_(Attributes.f_22277_, 48D).m_22268_(Attributes.f_22284_, 4D).m_22268_(Attributes.f_22281_, 3D);
    }
    @Override protected void m_8099_() {
        f_21345_.m_25352_(0, new FloatGoal(this));
        // The door goal is wrapped so that on a ServerLevel every phase checks
        // BaseProtectionBridge.claimed on the door position f_25190_. On a client level allowed()
        // is always true.
        f_21345_.m_25352_(1, new OpenDoorGoal(this, true) {
            // Doors inside protected claims are left alone
            private boolean allowed() { return !(ArmedNPC.this.m_9236_() instanceof ServerLevel server) || !BaseProtectionBridge.claimed(server, f_25190_); }
            @Override public boolean m_8036_() { return super.m_8036_() && allowed(); }
            @Override public boolean m_8045_() { return allowed() && super.m_8045_(); }
            @Override public void m_8056_() { if (allowed()) super.m_8056_(); }
            @Override public void m_8041_() { if (allowed()) super.m_8041_(); }
        });
    }
    /**
     * Gives each synced key its default, so variant() and action() have a value before configure
     * runs.
     */
    @Override protected void m_8097_() { super.m_8097_(); f_19804_.m_135372_(VARIANT, 0); f_19804_.m_135372_(ACTION, 0); f_19804_.m_135372_(WORKING, false); }
    public int variant() { return f_19804_.m_135370_(VARIANT); }
    public int action() { return f_19804_.m_135370_(ACTION); }
    /**
     * decision and firePause are randomised to 0–11 and 0–19 so that NPCs configured in the same
     * tick start out of step. Health is 40 for prisoners, otherwise settings.health, times 1.5 for
     * commanders, so 30 becomes 45. Current health is then set to that maximum.
     */
    public void configure(UUID mission, String faction, int variant, BlockPos home, boolean prisoner, boolean commander) {
        this.mission = mission; this.faction = faction; this.home = home; this.prisoner = prisoner; this.commander = commander;
        f_19804_.m_135381_(VARIANT, variant); settings = ArmedMod.service.settings.faction(faction);
        heals = settings.heals; decision = f_19796_.m_188503_(12); firePause = f_19796_.m_188503_(20);
        m_21051_(Attributes.f_22276_).m_22100_(prisoner ? 40 : settings.health * (commander ? 1.5 : 1));
        m_21153_(m_21233_()); m_21051_(Attributes.f_22284_).m_22100_(prisoner ? 0 : settings.armor);
        // Prisoners get no gun. Everyone else gets the TaCZ modern gun item, and a missing item,
        // gun id or empty fire-mode list aborts with an IllegalStateException.
        if (!prisoner) {
            Item modernGun = ForgeRegistries.ITEMS.getValue(new ResourceLocation("tacz:modern_kinetic_gun"));
            if (!(modernGun instanceof IGun gun)) throw new IllegalStateException("TaCZ modern gun unavailable");
            ItemStack weapon = new ItemStack(modernGun);
            // floorMod keeps any variant inside the list. For example, variant 7 with three role
            // guns picks index 1.
            String selected = settings.roleGuns.isEmpty() ? settings.gun : settings.roleGuns.get(Math.floorMod(variant, settings.roleGuns.size()));
            ResourceLocation id = new ResourceLocation(selected);
            CommonGunIndex index = TimelessAPI.getCommonGunIndex(id).orElseThrow(() -> new IllegalStateException("Unknown TaCZ gun " + selected));
            gun.setGunId(weapon, id);
            List<FireMode> modes = index.getGunData().getFireModeSet();
            if (modes.isEmpty()) throw new IllegalStateException("TaCZ gun has no fire modes " + selected);
            gun.setFireMode(weapon, modes.contains(FireMode.SEMI) ? FireMode.SEMI : modes.get(0));
            // The magazine count starts at zero and the reserve at settings.ammo. The firing code
            // treats the gun as empty only when both are zero.
            gun.setCurrentAmmoCount(weapon, 0); gun.setMaxDummyAmmoAmount(weapon, settings.ammo);
            gun.setDummyAmmoAmount(weapon, settings.ammo); m_21008_(InteractionHand.MAIN_HAND, weapon);
        }
    }
    @Override public void m_8119_() {
        super.m_8119_();
        // All behaviour runs on the server only.
        if (m_9236_().f_46443_) return;
        MissionService service = ArmedMod.service; if (service == null) return;
        Contracts.Mission mission = service.state.missions.get(this.mission);
        // ArmedMod.life.attached may remove the entity, hence the m_213877_ check. In the open
        // world it is also removed once life is gone or no longer knows it. In mission mode it is
        // removed when its mission is missing, ended, in CLEANUP or in CONFLICT.
        if (openWorld) {
            if (ArmedMod.life != null && !lifeRegistered) { lifeRegistered = true; ArmedMod.life.attached(this); if (m_213877_()) return; }
            if (ArmedMod.life == null || !ArmedMod.life.exists(this)) { m_146870_(); return; }
            if (speechTicks > 0 && --speechTicks == 0) { m_20340_(false); m_6593_(null); }
        } else if (mission == null || mission.ended() || mission.phase == Contracts.Phase.CLEANUP || mission.phase == Contracts.Phase.CONFLICT) { m_146870_(); return; }
        // Restores settings after loading from a tag, since m_7378_ does not set them.
        if (settings == null) settings = service.settings.faction(faction);
        // Runs once every 20 ticks, offset by entity id so that NPCs do not all scan in the same
        // tick. It hands nearby item entities whose m_19749_ is non-null to taskDelivery.
        if (openWorld && Math.floorMod(f_19797_ + m_19879_(), 20) == 0 && ArmedMod.life != null && ArmedMod.life.hasDeliveries(this.mission)) {
            for (ItemEntity item : m_9236_().m_6443_(ItemEntity.class, m_20191_().m_82400_(3), entity -> entity.m_19749_() != null)) ArmedMod.life.taskDelivery(item);
        }
        // upkeepAt starts at 0, so the first open-world tick runs upkeep, and after that it runs
        // every 200 ticks.
        if (openWorld && f_19797_ >= upkeepAt) { upkeepAt = f_19797_ + 200; ArmedMod.life.upkeep(this); }
        // Prisoners never fight. Once freed, they follow the closest participant if further than
        // 36 (6 squared). When within 16 of the point 14 blocks off in -z from the mission
        // coordinates, they report the mission as extracted.
        if (prisoner) {
            if (++decision >= service.settings.decisionTicks) {
                decision = 0;
                if (freed) { ServerPlayer target = service.closestParticipant(mission, m_20182_(), 32); if (target != null && m_20280_(target) > 36) m_21573_().m_5624_(target, 1); if (freed && m_20183_().m_123331_(new BlockPos(mission.x, mission.y, mission.z - 14)) < 16) service.extracted(mission); }
            }
            return;
        }
        if (healCooldown > 0) healCooldown--;
        if (suppressed > 0) suppressed--;
        if (firePause > 0) firePause--;
        if (reloadRetry > 0) reloadRetry--;
        if (repositionTicks > 0) repositionTicks--;
        // Staggered interval: entity id 57 gives 40 + 17 = 57 ticks between open-world decisions.
        if (openWorld && --decision <= 0) {
            decision = 40 + Math.floorMod(m_19879_(), 20);
            LivingEntity target = ArmedMod.life.target(this);
            if (target == null) {
                m_6710_(null); canFire = false;
                if (healTicks == 0 && healRetreat == 0) {
                    // With no target, a heal starts below 70% health, for example below 21 of 30.
                    // Otherwise the entity goes back to idle work and returns before any gun code
                    // runs.
                    if (m_21223_() < m_21233_() * 0.7 && heals > 0 && healCooldown == 0) { lifeAction(0); heals--; healingAlly = null; healTicks = openWorld ? 40 : 60; m_21573_().m_26573_(); }
                    else { workDecision = 6 + Math.floorMod(m_19879_(), 3); ArmedMod.life.idle(this); return; }
                }
            } else {
                // Only a new target resets the reaction delay. A reaction of 0.5 seconds gives 10
                // ticks plus 0 to 29.
                if (m_5448_()!=target) { m_6710_(target); reaction=(int)(settings.reaction*20)+f_19796_.m_188503_(30); ArmedMod.life.ambient(this,"combat"); }
                ArmedMod.life.interrupted(this); lifeAction(0); canFire=m_21574_().m_148306_(target); if(healTicks==0&&healRetreat==0) thinkCombat(service,target);
            }
        }
        // In the open world, with no target and no heal in progress, only the work countdown runs.
        if (openWorld && m_5448_() == null && healTicks == 0 && healRetreat == 0) {
            if (--workDecision <= 0) { workDecision = 6 + Math.floorMod(m_19879_(), 3); ArmedMod.life.idle(this); }
            return;
        }
        IGunOperator operator = IGunOperator.fromLivingEntity(this);
        if (!initialized) { operator.initialData(); operator.draw(this::m_21205_); initialized = true; }
        // The retreat ends when its counter runs out or navigation finishes. The heal itself then
        // runs as healTicks.
        if (healRetreat > 0) { operator.aim(false); f_19804_.m_135381_(ACTION, 0); if (--healRetreat == 0 || m_21573_().m_26571_()) { healRetreat = 0; healTicks = openWorld ? 40 : 60; m_21573_().m_26573_(); } return; }
        if (healTicks > 0) {
            f_19804_.m_135381_(ACTION, 3); operator.aim(false);
            // The heal is applied only when the countdown ends. It goes to an ally only if that
            // ally is still alive and within 25 (5 squared), and an ally out of reach gets
            // nothing. Any heal starts a 300-tick cooldown.
            if (--healTicks == 0) { if (healingAlly != null) { if (((ServerLevel) m_9236_()).m_8791_(healingAlly) instanceof ArmedNPC ally && ally.m_6084_() && m_20280_(ally) < 25) ally.m_5634_((float) settings.healAmount); healingAlly = null; } else m_5634_((float) settings.healAmount); healCooldown = 300; }
            return;
        }
        // Mission mode picks targets here, while the open world does so in the block above.
        if (!openWorld && --decision <= 0) { decision = service.settings.decisionTicks; think(service, mission); }
        LivingEntity target = m_5448_();
        // In the open world, line of sight is checked again every tick rather than only at
        // decision time.
        if (target != null && target.m_6084_() && canFire && (!openWorld || m_21574_().m_148306_(target))) {
            operator.aim(true); m_21563_().m_24960_(target, 30F, 30F); f_19804_.m_135381_(ACTION, 1);
            // Aiming and ACTION 1 are already set before the reaction and burst-pause waits, so
            // the entity visibly aims while waiting.
            if (reaction > 0) { reaction--; return; }
            if (firePause > 0) return;
            Vec3 vec = target.m_146892_().m_82546_(m_146892_());
            // Aim error grows with distance, own horizontal movement and suppression
            float spread = (float) (settings.spread * (1F + m_20270_(target) / 48F) * (m_20184_().m_165925_() > 0.002 ? 1.8 : 1)
                    * (suppressed > 0 ? 1.6 : 1));
            // A gaussian sample scaled by spread is added to both angles. Spread 2 at 48 blocks
            // gives 4; moving makes it 7.2, and suppressed makes it 11.52.
            float yaw = (float) Math.toDegrees(Math.atan2(vec.f_82481_, vec.f_82479_)) - 90F + (float) f_19796_.m_188583_() * spread;
            // Pitch is negated, so a target above gives a negative angle. A rise of 1 over a
            // horizontal distance of 1 gives -45 before noise.
            float pitch = -(float) Math.toDegrees(Math.atan2(vec.f_82480_, Math.sqrt(vec.f_82479_ * vec.f_82479_ + vec.f_82481_ * vec.f_82481_))) + (float) f_19796_.m_188583_() * spread;
            ItemStack weaponStack = m_21205_();
            IGun weaponGun = weaponStack.m_41720_() instanceof IGun gun ? gun : null;
            // With no rounds in the magazine or reserve, it closes in instead. Melee via m_7327_
            // is tried within 4 (2 squared), at most every 25 ticks.
            if (weaponGun != null && weaponGun.getCurrentAmmoCount(weaponStack) <= 0 && weaponGun.getDummyAmmoAmount(weaponStack) <= 0) {
                canFire = false; operator.aim(false); f_19804_.m_135381_(ACTION, 0);
                if (m_21573_().m_26571_() || repositionTicks == 0) { m_21573_().m_5624_(target, 1.05D); repositionTicks = 30; }
                if (m_20280_(target) < 4 && reloadRetry == 0) { m_7327_(target); reloadRetry = 25; }
                return;
            }
            ShootResult result = operator.shoot(() -> pitch, () -> yaw);
            // The burst length is 2 + id mod 3, so id 10 fires 3 shots. It then pauses for 14 to
            // 35 ticks, plus 12 while suppressed.
            if (result == ShootResult.SUCCESS) { if (++burstShots >= 2 + Math.floorMod(m_19879_(), 3)) { burstShots = 0; firePause = 14 + f_19796_.m_188503_(22) + (suppressed > 0 ? 12 : 0); } }
            else if (result == ShootResult.NOT_DRAW && reloadRetry == 0) { operator.draw(this::m_21205_); reloadRetry = 20; }
            else if (result == ShootResult.OVERHEATED) { firePause = 40; burstShots = 0; }
            else if (result == ShootResult.COOL_DOWN || result == ShootResult.IS_DRAWING || result == ShootResult.IS_BOLTING || result == ShootResult.IS_RELOADING) { firePause = 2; }
            // Reload calls are throttled to one per 40 ticks, while ACTION stays 2 throughout.
            if (result == ShootResult.NO_AMMO) { if (reloadRetry == 0) { operator.reload(); reloadRetry = 40; } f_19804_.m_135381_(ACTION, 2); }
            else if (result == ShootResult.NEED_BOLT) { operator.bolt(); }
            else if (result == ShootResult.IS_RELOADING) { f_19804_.m_135381_(ACTION, 2); }
        } else { operator.aim(false); f_19804_.m_135381_(ACTION, 0); }
    }
    /**
     * A threat from the squads comes first, and otherwise the closest participant within 48. With
     * neither, the entity walks home if over 36 (6 squared) away. Once its path is done it has a
     * 1-in-8 chance each decision to wander within ±3 of home.
     */
    private void think(MissionService service, Contracts.Mission mission) {
        ServerPlayer threat = service.squads.threat(this, service); if (threat == null) threat = service.closestParticipant(mission, m_20182_(), 48);
        LivingEntity old = m_5448_();
        if (threat == null) {
            m_6710_(null); canFire = false;
            if (m_20238_(Vec3.m_82512_(home)) > 36) m_21573_().m_26519_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5, 0.8);
            else if (m_21573_().m_26571_() && f_19796_.m_188503_(8) == 0) m_21573_().m_26519_(home.m_123341_() + f_19796_.m_188503_(7) - 3, home.m_123342_(), home.m_123343_() + f_19796_.m_188503_(7) - 3, 0.65);
            return;
        }
        // The current target is kept unless it is dead or beyond 2304 (48 squared). A new target
        // gets a reaction delay with 0 to 15 extra ticks.
        if (old == null || !old.m_6084_() || m_20280_(old) > 2304) { m_6710_(threat); reaction = (int) (settings.reaction * 20) + f_19796_.m_188503_(16); }
        LivingEntity target = m_5448_(); canFire = target != null && m_21574_().m_148306_(target); thinkCombat(service, target);
    }
    private void thinkCombat(MissionService service, LivingEntity target) {
        // The order of checks sets priority: a retreat to heal, then medic duty, then the home
        // limit, then stuck handling. The mission threshold is 0.45, so 30 max health retreats
        // below 13.5.
        if (m_21223_() < m_21233_() * (openWorld ? ArmedMod.life.options.openWorldHealThreshold : 0.45) && heals > 0 && healCooldown == 0) { heals--; healingAlly = null; healRetreat = openWorld ? 20 : 40; cover(target); canFire = false; return; }
        // Only variants where variant mod 6 equals 2 act as medics. They path to the wounded ally
        // and start the heal only within 16 (4 squared).
        if (variant() % 6 == 2 && heals > 0 && healCooldown == 0) { ArmedNPC ally = service.squads.woundedAlly(this, service); if (ally != null) { m_21573_().m_5624_(ally, 1.1); if (m_20280_(ally) < 16) { heals--; healingAlly = ally.m_20148_(); healTicks = openWorld ? 40 : 60; canFire = false; return; } } }
        if (m_20183_().m_123331_(home) > 4096) { m_21573_().m_26519_(home.m_123341_(), home.m_123342_(), home.m_123343_(), 1.2); canFire = false; return; }
        // Counts decisions in a row where a path is active but the entity moved less than 0.04
        // (0.2 squared). Three such decisions drop the path and seek cover.
        if (lastTacticalPosition != null && !m_21573_().m_26571_() && m_20182_().m_82557_(lastTacticalPosition) < 0.04) stuckDecisions++; else stuckDecisions = 0;
        lastTacticalPosition = m_20182_();
        if (stuckDecisions >= 3) { m_21573_().m_26573_(); repositionTicks = 0; stuckDecisions = 0; cover(target); return; }
        // An active path started within repositionTicks is not replaced.
        if (!m_21573_().m_26571_() && repositionTicks > 0) return;
        if (canFire && !(m_20280_(target) > settings.preferredRange * settings.preferredRange)) {
            // Below the morale fraction of max health, the entity seeks cover instead of holding
            // position.
            if (m_21223_() < m_21233_() * settings.morale) { cover(target); return; }
            if (f_19796_.m_188503_(settings.flankDecisionChance) == 0) {
                // Step sideways relative to the target, the side depending on the entity id
                Vec3 away = m_20182_().m_82546_(target.m_20182_()).m_82541_(); double direction = m_19879_()%2==0?1:-1;
                // The offset (-z, x) is perpendicular to the line from the target. For away (1, 0,
                // 0) and direction 1, the spot is 5 blocks along +z.
                Vec3 spot = m_20182_().m_82520_(-away.f_82481_*5*direction,0,away.f_82479_*5*direction);
                if (m_9236_().m_46805_(BlockPos.m_274446_(spot))&&m_9236_().m_8055_(BlockPos.m_274446_(spot).m_7495_()).m_280296_()&&m_21573_().m_26519_(spot.f_82479_,spot.f_82480_,spot.f_82481_,1.05)) repositionTicks=45;
            } else if (m_20280_(target) < 64) cover(target); else m_21573_().m_26573_();
            return;
        }
        // Out of preferred range or out of sight, it paths to the target and falls back to cover
        // if no path starts.
        if (m_21573_().m_5624_(target, 1.05)) repositionTicks = 35; else cover(target);
    }
    /**
     * Candidate i is 5 + i/2 blocks back and 2 + i/2 blocks to alternating sides, so i = 3 is 6
     * back and 3 to the negative side. Each spot must pass the m_46805_ check, stay within the
     * home limit and have a solid floor with two clear blocks above it. The first spot whose ray
     * to the target eyes hits a block is used. Otherwise the last valid spot is used at a lower
     * speed and for a shorter time.
     */
    private void cover(LivingEntity target) {
        if (target == null) return; Vec3 away = m_20182_().m_82546_(target.m_20182_()).m_82542_(1, 0, 1).m_82541_(); BlockPos candidate = null;
        // Try spots behind this entity, alternating sides, preferring ones that block sight to the target
        for (int i = 0; i < 8; i++) {
            double side = (i % 2 == 0 ? 1 : -1) * (2 + i / 2);
            BlockPos pos = m_20183_().m_7918_((int) (away.f_82479_ * (5 + i / 2) - away.f_82481_ * side), 0, (int) (away.f_82481_ * (5 + i / 2) + away.f_82479_ * side));
            if (!m_9236_().m_46805_(pos) || pos.m_123331_(home) > 4096 || !m_9236_().m_8055_(pos.m_7495_()).m_280296_() || !m_9236_().m_8055_(pos).m_60795_() || !m_9236_().m_8055_(pos.m_7494_()).m_60795_()) continue;
            candidate = pos; boolean cover = m_9236_().m_45547_(new ClipContext(Vec3.m_82512_(pos).m_82520_(0, 1, 0), target.m_146892_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.BLOCK;
            if (cover && m_21573_().m_26519_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 1.15)) { repositionTicks = 50; return; }
        }
        if (candidate != null && m_21573_().m_26519_(candidate.m_123341_() + 0.5, candidate.m_123342_(), candidate.m_123343_() + 0.5, 1.1)) repositionTicks = 35;
    }
    /**
     * Adds one heal up to the faction maximum. It returns false when already full, so the caller
     * can tell whether anything was used.
     */
    boolean refillMedicine() {
        if (settings == null) settings = ArmedMod.service.settings.faction(faction);
        if (heals >= settings.heals) return false;
        heals = Math.min(settings.heals, heals + 1);
        return true;
    }
    /**
     * Applies only in the open world, with the level clamped to 0–3. Each level adds 4 health, 1
     * to f_22284_ and 1 to f_22281_. Levels 1 and 2 have their own chest item, and any other level
     * gets f_42469_. Current health is then capped at the new maximum.
     */
    void veterancy(int value) {
        if (!openWorld) return;
        if (settings == null) settings = ArmedMod.service.settings.faction(faction);
        value = Math.max(0, Math.min(3, value));
        m_21051_(Attributes.f_22276_).m_22100_(settings.health + value * 4);
        m_21051_(Attributes.f_22284_).m_22100_(settings.armor + value);
        m_21051_(Attributes.f_22281_).m_22100_(3 + value);
        m_8061_(EquipmentSlot.CHEST, new ItemStack(value == 1 ? Items.f_42408_ : value == 2 ? Items.f_42465_ : Items.f_42469_));
        m_21409_(EquipmentSlot.CHEST, 0F);
        if (m_21223_() > m_21233_()) m_21153_(m_21233_());
    }
    /**
     * Each server-side hit sets suppressed to 60. In the open world it also forces a decision on
     * the next tick and reports player attackers to life. A mission participant who attacks
     * becomes the target with a 10-tick reaction, and the squad is alerted.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { boolean hurt = super.m_6469_(source, amount); if (hurt && openWorld && !m_9236_().f_46443_ && source.m_7639_() instanceof ServerPlayer player&&ArmedMod.life!=null) ArmedMod.life.attacked(this,player); if (hurt && !m_9236_().f_46443_) { suppressed = 60; if (openWorld) decision = 0; if (source.m_7639_() instanceof ServerPlayer attacker && ArmedMod.service != null && ArmedMod.service.isParticipant(mission, attacker.m_20148_())) { if (m_5448_() != attacker) { m_6710_(attacker); reaction = 10; } ArmedMod.service.squads.alert(this, attacker); } } return hurt; }
    /**
     * Open-world deaths are reported before the parent handling, and mission deaths after it.
     */
    @Override public void m_6667_(DamageSource source) { if(!m_9236_().f_46443_&&openWorld&&ArmedMod.life!=null)ArmedMod.life.died(this); super.m_6667_(source); if (!m_9236_().f_46443_&&!openWorld&&ArmedMod.service != null) ArmedMod.service.killed(this); }
    /**
     * Loot is replaced entirely: open-world NPCs use life.drops, and mission NPCs drop nothing
     * here.
     */
    @Override protected void m_7472_(DamageSource source, int looting, boolean recentlyHit){if(openWorld&&ArmedMod.life!=null)ArmedMod.life.drops(this);}
    /**
     * A stored workingGun is saved so that an NPC holding a tool gets its gun back after loading.
     * Home is stored as a packed long.
     */
    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128379_("OpenWorld",openWorld); if(!workingGun.m_41619_())tag.m_128365_("WorkingGun",workingGun.m_41739_(new CompoundTag())); if (mission != null) tag.m_128362_("Mission", mission); tag.m_128359_("Faction", faction); tag.m_128405_("Visual", variant()); tag.m_128356_("Home", home.m_121878_()); tag.m_128379_("Prisoner", prisoner); tag.m_128379_("Commander", commander); tag.m_128379_("Freed", freed); tag.m_128405_("MedicalSupplies", heals); }
    /**
     * Settings, timers and the gun operator state are not restored here. They are rebuilt on later
     * ticks, with initialized starting false.
     */
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); openWorld=tag.m_128471_("OpenWorld"); if(tag.m_128441_("WorkingGun"))workingGun=ItemStack.m_41712_(tag.m_128469_("WorkingGun")); if (tag.m_128403_("Mission")) mission = tag.m_128342_("Mission"); faction = tag.m_128461_("Faction"); f_19804_.m_135381_(VARIANT, tag.m_128451_("Visual")); home = BlockPos.m_122022_(tag.m_128454_("Home")); prisoner = tag.m_128471_("Prisoner"); commander = tag.m_128471_("Commander"); freed = tag.m_128471_("Freed"); heals = tag.m_128451_("MedicalSupplies"); }
}
