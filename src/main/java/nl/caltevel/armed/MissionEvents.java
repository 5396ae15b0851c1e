/*
 * Connects Forge game events and the /gzmission command tree to the static ArmedMod.service and
 * ArmedMod.life services. Block, explosion and interaction handlers ask service.at whether a
 * position belongs to a mission. If it does, they cancel the vanilla effect or send the click to
 * the mission instead. Projectiles fired by mission NPCs are tagged with the mission id under the
 * "GZMission" persistent key. Each tag is registered with trackTemporary when it joins a level and
 * released with forgetTemporary when it leaves. The admin commands either read service state
 * directly or forward to debugSettlement and debugBehavior, which turn any exception into an error
 * line.
 */
package nl.caltevel.armed;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;

import java.util.Comparator;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import nl.caltevel.armed.core.Contracts;

public final class MissionEvents {

    /**
     * Plugins get onLogin before presence marks the player as present.
     */
    @SubscribeEvent
    public void login(PlayerEvent.PlayerLoggedInEvent e) {
        if (ArmedMod.service != null) {
            ArmedMod.service.plugins.onLogin((ServerPlayer) e.getEntity());
            ArmedMod.service.presence(e.getEntity().m_20148_(), true);
        }
    }

    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Runs before the service null check, so the bench entry is forgotten even when the
        // service is down.
        WeaponBench.forget(e.getEntity().m_20148_());
        if (ArmedMod.service != null) ArmedMod.service.presence(e.getEntity().m_20148_(), false);
    }

    @SubscribeEvent
    public void playerTick(TickEvent.PlayerTickEvent e) {
        // Fires only in the END phase and only when f_19797_ is a multiple of 20, e.g. at 0, 20
        // and 40 but not 21, so movement runs once every twenty counter steps.
        if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer p && p.f_19797_ % 20 == 0 && ArmedMod.service != null)
            ArmedMod.service.movement(p);
    }

    @SubscribeEvent
    public void rightClick(PlayerInteractEvent.RightClickBlock e) {
        // A non-null service.at result means the clicked block is part of a mission.
        if (e.getEntity() instanceof ServerPlayer p && ArmedMod.service != null
                && ArmedMod.service.at(p.m_284548_(), e.getPos()) != null) {
            e.setCanceled(true);
            // Cancelling alone would drop the interaction; SUCCESS is reported so the click still
            // counts as handled, and objective then acts in place of normal block use.
            e.setCancellationResult(InteractionResult.SUCCESS);
            ArmedMod.service.objective(p, e.getPos());
        }
    }

    @SubscribeEvent
    public void entityClick(PlayerInteractEvent.EntityInteract e) {
        if (e.getEntity() instanceof ServerPlayer p && e.getTarget() instanceof ArmedNPC npc && ArmedMod.service != null) {
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.SUCCESS);
            // An open-world NPC only goes to life.open when life exists; if life is null, it falls
            // through to prisoner just like a mission NPC.
            if (npc.openWorld && ArmedMod.life != null) ArmedMod.life.open(p, npc);
            else ArmedMod.service.prisoner(p, npc);
        }
    }

    @SubscribeEvent
    public void breakBlock(BlockEvent.BreakEvent e) {
        // Players cannot break mission blocks.
        if (e.getLevel() instanceof ServerLevel l && ArmedMod.service != null
                && ArmedMod.service.at(l, e.getPos()) != null) e.setCanceled(true);
    }

    @SubscribeEvent
    public void placeBlock(BlockEvent.EntityPlaceEvent e) {
        // Blocks also cannot be placed onto positions that service.at claims.
        if (e.getLevel() instanceof ServerLevel l && ArmedMod.service != null
                && ArmedMod.service.at(l, e.getPos()) != null) e.setCanceled(true);
    }

    @SubscribeEvent
    public void explosion(ExplosionEvent.Detonate e) {
        // Only mission positions are removed from the affected list, so the explosion still
        // destroys every other block instead of being cancelled outright.
        if (e.getLevel() instanceof ServerLevel l && ArmedMod.service != null)
            e.getAffectedBlocks().removeIf(p -> ArmedMod.service.at(l, p) != null);
    }

    @SubscribeEvent
    public void gunDamage(EntityHurtByGunEvent.Pre e) {
        // Client-side events are ignored, so cancellation and scaling happen only once, on the
        // server.
        if (!e.getLogicalSide().isServer()) return;
        if (e.getAttacker() instanceof ArmedNPC npc && ArmedMod.service != null) {
            // Mission NPCs may only hurt players taking part in their mission.
            if (!npc.openWorld && e.getHurtEntity() instanceof ServerPlayer p
                    && !ArmedMod.service.isParticipant(npc.mission, p.m_20148_())) { e.setCanceled(true); return; }
            if (e.getHurtEntity() instanceof ArmedNPC other) {
                // NPCs of the same mission never hurt each other; open-world
                // attackers also spare mission NPCs and their own faction.
                boolean allied = Objects.equals(other.mission, npc.mission)
                        || npc.openWorld && (!other.openWorld || other.faction.equals(npc.faction));
                if (allied) { e.setCanceled(true); return; }
            }
            // Runs only when neither check above cancelled the hit; e.g. base 10 with a faction
            // damageMultiplier of 1.5 becomes 15.
            e.setBaseAmount(e.getBaseAmount()
                    * (float) ArmedMod.service.settings.faction(npc.faction).damageMultiplier);
        }
    }

    @SubscribeEvent
    public void projectile(EntityJoinLevelEvent e) {
        // Returns early when m_5776_ is true or there is no service.
        if (e.getLevel().m_5776_() || ArmedMod.service == null) return;
        if (e.getEntity() instanceof Projectile p && p.m_19749_() instanceof ArmedNPC npc && !npc.openWorld) {
            // The mission id is written with m_128362_ and read back with m_128342_ under the same
            // key, and the entity is tracked so the mission knows about it.
            p.getPersistentData().m_128362_("GZMission", npc.mission);
            ArmedMod.service.trackTemporary(npc.mission, p.m_20148_());
        }
        // Runs for any entity carrying the key, including one tagged just above. A missing
        // mission, an ended one, or one in CLEANUP or CONFLICT prevents the entity from joining.
        if (e.getEntity().getPersistentData().m_128403_("GZMission")) {
            Contracts.Mission m = ArmedMod.service.state.missions.get(e.getEntity().getPersistentData().m_128342_("GZMission"));
            if (m == null || m.ended() || m.phase == Contracts.Phase.CLEANUP || m.phase == Contracts.Phase.CONFLICT)
                e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void entityLeave(EntityLeaveLevelEvent e) {
        // Releases the id that trackTemporary stored when the tagged entity joined.
        if (!e.getLevel().m_5776_() && ArmedMod.service != null
                && e.getEntity().getPersistentData().m_128403_("GZMission"))
            ArmedMod.service.forgetTemporary(e.getEntity().getPersistentData().m_128342_("GZMission"), e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public void commands(RegisterCommandsEvent e) {
        // Bare /gzmission sends the player a snapshot with open set to true and returns 1 even
        // without a service.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("gzmission").executes(c -> {
            ServerPlayer p = c.getSource().m_81375_();
            if (ArmedMod.service != null) ArmedMod.service.snapshot(p, true);
            return 1;
        });
        root.then(Commands.m_82127_("claim").executes(c -> {
            if (ArmedMod.service == null) return 0;
            // "claim" with an empty value takes the same service.action path as client Action
            // packets that don't start with life_ or bench_.
            ArmedMod.service.action(c.getSource().m_81375_(), "claim", "");
            return 1;
        }));

        // The requirement sits on the admin node, so every subcommand attached below it is
        // unreachable without passing m_6761_(2).
        LiteralArgumentBuilder<CommandSourceStack> admin = Commands.m_82127_("admin")
                .requires(s -> s.m_6761_(2));
        admin.then(Commands.m_82127_("list").executes(c -> {
            if (ArmedMod.service == null) return 0;
            // Prints one line per mission in the form id, type, phase, diagnostic.
            for (Contracts.Mission m : ArmedMod.service.state.missions.values())
                c.getSource().m_288197_(() -> Component.m_237113_(
                        m.id + " " + m.type + " " + m.phase + " " + m.diagnostic), false);
            return 1;
        }));
        admin.then(Commands.m_82127_("inspect").then(Commands.m_82129_("mission", StringArgumentType.word())
                .executes(c -> {
                    if (ArmedMod.service == null) return 0;
                    // The word argument must parse as a UUID before the lookup.
                    Contracts.Mission m = ArmedMod.service.state.missions.get(
                            UUID.fromString(StringArgumentType.getString(c, "mission")));
                    c.getSource().m_288197_(() -> Component.m_237113_(ArmedMod.JSON.toJson(m)), false);
                    return 1;
                })));
        // Both "cancel" and "cleanup" call adminCancel. A malformed UUID or a null service ends in
        // the catch, which reports the exception and returns 0.
        for (String action : new String[]{"cancel", "cleanup"})
            admin.then(Commands.m_82127_(action).then(Commands.m_82129_("mission", StringArgumentType.word())
                    .executes(c -> {
                        try {
                            ArmedMod.service.adminCancel(UUID.fromString(StringArgumentType.getString(c, "mission")));
                            return 1;
                        } catch (Exception ex) {
                            c.getSource().m_81352_(Component.m_237113_(ex.toString()));
                            return 0;
                        }
                    })));
        admin.then(Commands.m_82127_("cooldown").then(Commands.m_82127_("reset")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(c -> {
                    try {
                        // The player selector is resolved and its id is passed to resetCooldown.
                        ArmedMod.service.resetCooldown(EntityArgument.m_91474_(c, "player").m_20148_());
                        return 1;
                    } catch (Exception ex) {
                        c.getSource().m_81352_(Component.m_237113_(ex.toString()));
                        return 0;
                    }
                }))));
        admin.then(Commands.m_82127_("giveboard")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(c -> {
                    // Unlike most admin commands, this one does not check for a service; it only
                    // puts a new board item into the target's inventory.
                    EntityArgument.m_91474_(c, "player").m_150109_().m_36054_(new ItemStack(Content.BOARD_ITEM.get()));
                    return 1;
                })));
        admin.then(Commands.m_82127_("reload").executes(c -> {
            try {
                // Settings are replaced before the catalog loads, so if rewardCatalog.load throws,
                // the new settings stay in place while the error is reported.
                ArmedMod.service.settings = Settings.load();
                ArmedMod.service.rewardCatalog.load();
                c.getSource().m_288197_(() -> Component.m_237113_("Contract configuration reloaded."), false);
                return 1;
            } catch (Exception ex) { c.getSource().m_81352_(Component.m_237113_(ex.toString())); return 0; }
        }));
        var testNpc = Commands.m_82127_("testnpc");
        // One literal per faction id; each lambda captures its own factionId. The reply names the
        // /gzfaction cleanup command for the spawned group.
        for (String factionId : new String[]{"bandits", "organized_crime", "cartel", "military", "mercenaries", "elite_military"}) {
            testNpc.then(Commands.m_82127_(factionId).executes(c -> {
                try {
                    if (ArmedMod.life == null) throw new IllegalStateException("Open-world factions are not initialized");
                    UUID group = ArmedMod.life.adminSpawn(c.getSource().m_81375_(), factionId);
                    c.getSource().m_288197_(() -> Component.m_237113_("Spawned " + Settings.factionName(factionId)
                            + " test NPC. Group: " + group + " | Remove: /gzfaction cleanup " + group), false);
                    return 1;
                } catch (Exception ex) {
                    c.getSource().m_81352_(Component.m_237113_("NPC test spawn failed: " + ex.getMessage()));
                    return 0;
                }
            }));
        }
        var behavior = Commands.m_82127_("behavior");
        for (String task : new String[]{"status", "auto", "timber", "mine", "dig", "build", "gather", "patrol", "rest", "watch", "salvage"}) {
            // With no npc argument, null is passed and debugBehavior picks the nearest open-world
            // NPC; with an argument, the chosen entity is checked instead.
            behavior.then(Commands.m_82127_(task).executes(c -> debugBehavior(c.getSource(), task, null))
                    .then(Commands.m_82129_("npc", EntityArgument.m_91449_())
                            .executes(c -> debugBehavior(c.getSource(), task, EntityArgument.m_91452_(c, "npc")))));
        }
        var settlement=Commands.m_82127_("settlement");
        var spawnGroup=Commands.m_82127_("spawn");
        for(String factionId:new String[]{"bandits","organized_crime","cartel","military","mercenaries","elite_military"})spawnGroup.then(Commands.m_82127_(factionId)
            .executes(c->{try{ServerPlayer p=c.getSource().m_81375_();UUID id=ArmedMod.life.adminSpawn(p,factionId,ArmedMod.life.options.groupSize);
            String report=ArmedMod.life.evolution.debug(p,id,"start",1);c.getSource().m_288197_(()->Component.m_237113_("Spawned settlement group. "+report+" | /gzmission admin settlement status "+id),false);return 1;}
            catch(Exception ex){c.getSource().m_81352_(Component.m_237113_("Group spawn: "+ex.getMessage()));return 0;}}));
        settlement.then(spawnGroup);
        // These group actions always pass 1 as the value.
        for(String task:new String[]{"status","start","search","survey","gather","build","storage","grow","skip","pause","resume","step","cleanup"})settlement.then(Commands.m_82127_(task)
            .then(Commands.m_82129_("group",StringArgumentType.word()).executes(c->debugSettlement(c.getSource(),StringArgumentType.getString(c,"group"),task,1))));
        for(String task:new String[]{"speed","offline"})settlement.then(Commands.m_82127_(task)
            .then(Commands.m_82129_("group",StringArgumentType.word()).then(Commands.m_82129_("value",IntegerArgumentType.integer(1,1440))
            .executes(c->debugSettlement(c.getSource(),StringArgumentType.getString(c,"group"),task,IntegerArgumentType.getInteger(c,"value"))))));
        // Groups whose status is "REMOVED" are skipped. Home is converted with BlockPos.m_122022_
        // before printing.
        settlement.then(Commands.m_82127_("list").executes(c->{for(FactionLife.Group g:ArmedMod.life.data.groups.values())if(!g.status.equals("REMOVED"))
            c.getSource().m_288197_(()->Component.m_237113_(g.id+" "+g.faction+" "+g.evolution.phase+" homeType="+(g.urban?"URBAN":"RURAL")+" tier="+g.tier+" "+g.world+" home="+BlockPos.m_122022_(g.home).m_123344_()+" "+g.evolution.detail),false);return 1;}));
        admin.then(settlement);
        admin.then(behavior);
        admin.then(testNpc);
        admin.then(Commands.m_82127_("debug").executes(c -> {
            if (ArmedMod.service == null) return 0;
            // Each call flips the flag, so two calls restore the original value. The reply also
            // shows the economy diagnostic from plugins.
            ArmedMod.service.settings.debug = !ArmedMod.service.settings.debug;
            c.getSource().m_288197_(() -> Component.m_237113_("Debug=" + ArmedMod.service.settings.debug
                    + "; Vault=" + ArmedMod.service.plugins.economyDiagnostic()), false);
            return 1;
        }));
        // Admin is attached only after all of its children are built, and then the whole tree is
        // registered once.
        root.then(admin);
        e.getDispatcher().register(root);
    }

    /**
     * The group text must be a UUID. When an exception has no message, e.g. a bare
     * NullPointerException, its toString is shown so the error line is never empty.
     */
    private static int debugSettlement(CommandSourceStack source,String group,String action,int value){
        try{
            String result=ArmedMod.life.evolution.debug(source.m_81375_(),UUID.fromString(group),action,value);
            source.m_288197_(()->Component.m_237113_(result),false);
            return 1;
        }catch(Exception e){source.m_81352_(Component.m_237113_(e.getMessage()==null?e.toString():e.getMessage()));return 0;}
    }

    private static int debugBehavior(CommandSourceStack source,String task,Entity selected){
        try{
            ServerPlayer player=source.m_81375_();if(ArmedMod.life==null)throw new IllegalStateException("Faction service not ready");
            // An ArmedNPC argument is used directly. Without one, the nearest open-world NPC
            // passing m_6084_ within the box grown by 16 is chosen, and none found throws. Any
            // other entity yields null, which the next check rejects.
            ArmedNPC npc=selected instanceof ArmedNPC n?n:selected==null
                    ?player.m_284548_().m_6443_(ArmedNPC.class,player.m_20191_().m_82400_(16),n1->n1.openWorld&&n1.m_6084_())
                    .stream().min(Comparator.comparingDouble(n1->n1.m_20280_(player)))
                    .orElseThrow(()->new IllegalArgumentException("No open-world NPC within 16 blocks")):null;
            if(npc==null)throw new IllegalArgumentException("Target is not an Armed NPC");
            String result=ArmedMod.life.behavior(player,npc,task);source.m_288197_(()->Component.m_237113_(result),false);return 1;
        }catch(Exception e){source.m_81352_(Component.m_237113_("Behavior: "+e.getMessage()));return 0;}
    }
}
