/*
 * Forge event listeners pass kills, player movement and logins, NPC unloads, clicks, block changes
 * and explosions to ArmedMod.life. Every handler does nothing while life is null. The block hooks
 * cancel or filter changes at positions that life reports as protected. A gzfaction command, gated
 * by the m_6761_(2) check, lists groups, cancels one by id, or forces an exploration encounter for
 * the caller.
 */
package nl.caltevel.armed;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import nl.caltevel.armed.integration.BaseProtectionBridge;

public final class FactionEvents {
    /**
     * Counts a zombie kill only when the source's m_7639_ is a ServerPlayer.
     */
    @SubscribeEvent public void taskDeath(LivingDeathEvent event) {
        if (ArmedMod.life != null && event.getEntity() instanceof Zombie zombie
                && event.getSource().m_7639_() instanceof ServerPlayer player) ArmedMod.life.taskKill(player, zombie);
    }

    /**
     * Fake players are ignored, and a visit runs only when the chunk changed; the true flag
     * separates these visits from the login visit.
     */
    @SubscribeEvent public void enter(EntityEvent.EnteringSection event) {
        if (ArmedMod.life != null && event.getEntity() instanceof ServerPlayer player && !(player instanceof FakePlayer)
                && event.didChunkChange()) ArmedMod.life.visit(player, true);
    }

    @SubscribeEvent public void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (ArmedMod.life != null && event.getEntity() instanceof ServerPlayer player) ArmedMod.life.visit(player, false);
    }

    /**
     * Checkpoints only open-world ArmedNPCs, and only on the side where m_5776_ is false.
     */
    @SubscribeEvent public void unload(EntityLeaveLevelEvent event) {
        if (!event.getLevel().m_5776_() && ArmedMod.life != null && event.getEntity() instanceof ArmedNPC npc && npc.openWorld)
            ArmedMod.life.checkpoint(npc);
    }

    /**
     * Opens the camp when the position belongs to a group and is not claimed by base protection,
     * and either the block is the group's entrance or the player passes m_6144_ while no member is
     * alive; a group with no people counts as having none alive.
     */
    @SubscribeEvent public void click(PlayerInteractEvent.RightClickBlock event) {
        if (ArmedMod.life != null && event.getEntity() instanceof ServerPlayer player) {
            FactionLife.Group group = ArmedMod.life.at(player.m_284548_(), event.getPos());
            if (group != null && !BaseProtectionBridge.claimed(player.m_284548_(), event.getPos())
                    && (ArmedMod.life.entrance(player.m_284548_(), group, event.getPos())
                    || player.m_6144_() && group.people.stream().noneMatch(p -> !p.dead))) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
                ArmedMod.life.openCamp(player, group);
            }
        }
    }

    /**
     * Cancels the break only inside a group whose position is protected, and tells the player how
     * to unlock building.
     */
    @SubscribeEvent public void breaking(BlockEvent.BreakEvent event) {
        if (ArmedMod.life != null && event.getLevel() instanceof ServerLevel level) {
            FactionLife.Group group = ArmedMod.life.at(level, event.getPos());
            if (group != null && ArmedMod.life.protects(level, event.getPos())) {
                event.setCanceled(true);
                if (event.getPlayer() instanceof ServerPlayer player)
                    player.m_5661_(Component.m_237113_("Defeat the defenders to unlock building. Right-click the settlement entrance to claim the raid."), true);
            }
        }
    }

    /**
     * Placement is cancelled from the protection check alone, without looking up the group.
     */
    @SubscribeEvent public void placing(BlockEvent.EntityPlaceEvent event) {
        if (ArmedMod.life != null && event.getLevel() instanceof ServerLevel level && ArmedMod.life.protects(level, event.getPos()))
            event.setCanceled(true);
    }

    /**
     * Removes protected positions from the affected list, so the explosion still breaks every
     * other block.
     */
    @SubscribeEvent public void explosion(ExplosionEvent.Detonate event) {
        if (ArmedMod.life != null && event.getLevel() instanceof ServerLevel level)
            event.getAffectedBlocks().removeIf(pos -> ArmedMod.life.protects(level, pos));
    }

    @SubscribeEvent public void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("gzfaction").requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("list").executes(context -> {
                    // Prints id, faction, status, tier and diagnostic for each group, and returns
                    // 1 even when life is null.
                    if (ArmedMod.life != null) for (FactionLife.Group group : ArmedMod.life.data.groups.values())
                        context.getSource().m_288197_(() -> Component.m_237113_(group.id + " " + group.faction
                                + " " + group.status + " tier=" + group.tier + " " + group.diagnostic), false);
                    return 1;
                }))
                .then(Commands.m_82127_("cleanup").then(Commands.m_82129_("group", StringArgumentType.word()).executes(context -> {
                    // A malformed UUID, a null life or a failing cancel is caught and reported to
                    // the sender, and the command returns 0.
                    try {
                        ArmedMod.life.adminCancel(UUID.fromString(StringArgumentType.getString(context, "group")));
                        return 1;
                    } catch (Exception ex) {
                        context.getSource().m_81352_(Component.m_237113_(ex.toString()));
                        return 0;
                    }
                })))
                .then(Commands.m_82127_("encounter").executes(context -> {
                    // Forgets the caller's exploration record and forces the spawn chance to 1 for
                    // one visit; the finally block restores the configured chance even if the
                    // visit throws.
                    ServerPlayer player = context.getSource().m_81375_();
                    if (ArmedMod.life != null) {
                        ArmedMod.life.data.exploration.remove(player.m_20148_());
                        double chance = ArmedMod.life.options.explorationSpawnChance;
                        ArmedMod.life.options.explorationSpawnChance = 1;
                        try { ArmedMod.life.visit(player, true); }
                        finally { ArmedMod.life.options.explorationSpawnChance = chance; }
                    }
                    return 1;
                })));
    }
}
