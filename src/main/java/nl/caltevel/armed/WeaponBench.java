/*
 * Turns a bench click into a per-player session and serves edits to the held TaCZ gun over the
 * network. A main-hand click on the server records the clicked bench in BENCHES and sends a JSON
 * snapshot of the gun with an empty message. Client requests later reach action, which checks that
 * recorded bench again, applies one install, remove or reload edit, and replies with a fresh
 * snapshot carrying the outcome. IllegalStateException messages are shown to the player as they
 * are, while other runtime failures are logged and reported generically. forget clears a player's
 * entry.
 */
package nl.caltevel.armed;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.resource.index.CommonGunIndex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Armory block: fits offhand attachments to the main-hand TaCZ gun, removes them and reloads it from the inventory. */
public final class WeaponBench extends Block {
    /**
     * The dimension key is kept with the position, so the same coordinates in another dimension
     * fail the check in action.
     */
    private record Bench(ResourceKey<Level> level, BlockPos pos) {}
    /** The bench each player opened last; every action checks it again. */
    private static final Map<UUID, Bench> BENCHES = new HashMap<>();

    public WeaponBench(BlockBehaviour.Properties p) { super(p); }

    /**
     * The returned result depends only on whether the level is client-side, so both sides treat
     * the click as handled.
     */
    @Override public InteractionResult m_6227_(BlockState s, Level l, BlockPos p, Player player, InteractionHand hand, BlockHitResult hit){
        // Only the main-hand pass on the server records and sends, so the offhand pass of the same
        // click adds nothing.
        if(hand==InteractionHand.MAIN_HAND && player instanceof ServerPlayer sp){ BENCHES.put(sp.m_20148_(), new Bench(l.m_46472_(), p)); Network.send(sp, payload(sp, ""), true); }
        return InteractionResult.m_19078_(l.f_46443_);
    }

    public static void forget(UUID player) { BENCHES.remove(player); }

    public static void action(ServerPlayer player, String action, String value) {
        // Every switch branch and both catch blocks assign message, so a reply is always sent
        // below.
        String message;
        try {
            var bench = BENCHES.get(player.m_20148_());
            // Same level, within 8 blocks (64 squared) like the board, and still a bench.
            if (bench == null || !bench.level().equals(player.m_9236_().m_46472_()) || player.m_20238_(Vec3.m_82512_(bench.pos())) > 64 || !player.m_9236_().m_8055_(bench.pos()).m_60713_(Content.BENCH.get()))
                throw new IllegalStateException("Open a nearby Weapon Bench first");
            ItemStack gun = player.m_21205_(); IGun g = IGun.getIGunOrNull(gun);
            if (g == null) throw new IllegalStateException("Hold your TaCZ weapon in your main hand");
            message = switch (action) {
                case "bench_install" -> {
                    ItemStack part = player.m_21120_(InteractionHand.OFF_HAND); IAttachment a = IAttachment.getIAttachmentOrNull(part);
                    if (a == null) throw new IllegalStateException("Hold an attachment in your offhand");
                    if (!g.allowAttachment(gun, part)) throw new IllegalStateException("That attachment does not fit this weapon");
                    // The part already in that slot goes back to the inventory.
                    ItemStack old = g.getAttachment(gun, a.getType(part)), one = part.m_41777_(); one.m_41764_(1);
                    g.installAttachment(gun, one); part.m_41774_(1); give(player, old);
                    yield "Fitted " + a.getAttachmentId(one) + " as " + a.getType(one);
                }
                case "bench_remove" -> {
                    // value must equal an enum constant's name exactly, case included; NONE is
                    // never accepted as a slot.
                    AttachmentType type = Arrays.stream(AttachmentType.values()).filter(t -> t != AttachmentType.NONE && t.name().equals(value)).findFirst().orElseThrow(() -> new IllegalStateException("Unknown attachment slot"));
                    ItemStack old = g.getAttachment(gun, type);
                    if (old.m_41619_()) throw new IllegalStateException("Nothing fitted as " + type);
                    g.unloadAttachment(gun, type); give(player, old);
                    yield "Removed " + type + "; the part is in your inventory";
                }
                case "bench_reload" -> {
                    var data = TimelessAPI.getCommonGunIndex(g.getGunId(gun)).map(CommonGunIndex::getGunData).orElseThrow(() -> new IllegalStateException("Unknown TaCZ weapon"));
                    // need is the free room in the magazine: with a capacity of 30 and 12 loaded,
                    // need is 18.
                    int need = data.getAmmoAmount() - g.getCurrentAmmoCount(gun), took = 0;
                    if (need <= 0) throw new IllegalStateException("Magazine already full");
                    // Matching stacks are drained in inventory order until need is met. For
                    // example, stacks of 10 and 20 give 10 and then 8, and the rest are left
                    // alone.
                    for (ItemStack s : player.m_150109_().f_35974_) { IAmmo ammo = IAmmo.getIAmmoOrNull(s); if (took < need && ammo != null && ammo.isAmmoOfGun(gun, s)) { int n = Math.min(need - took, s.m_41613_()); s.m_41774_(n); took += n; } }
                    // Finding no matching rounds leaves the gun and the inventory untouched.
                    if (took == 0) throw new IllegalStateException("No " + data.getAmmoId() + " ammunition in your inventory");
                    // took never exceeds need, so the count never rises past the capacity.
                    g.setCurrentAmmoCount(gun, g.getCurrentAmmoCount(gun) + took);
                    yield "Loaded " + took + " rounds";
                }
                default -> throw new IllegalStateException("Unknown bench action");
            };
        } catch (IllegalStateException refused) { message = refused.getMessage(); }
        catch (RuntimeException failure) { message = "Bench action failed"; ArmedMod.LOG.warn("Bench action {} failed: {}", action, failure.toString()); }
        // Refusals and failures also send the current snapshot, so the client screen is refreshed
        // with the message.
        Network.send(player, payload(player, message), false);
    }

    /**
     * When the inventory cannot take the whole stack, the remainder is dropped at the player
     * instead of being lost.
     */
    private static void give(ServerPlayer p, ItemStack s) { if (!s.m_41619_() && !p.m_150109_().m_36054_(s)) p.m_36176_(s, false); }

    /** "gun" is the main-hand stack as SNBT (empty when it is no TaCZ gun); "attachments" lists the filled slots. */
    private static String payload(ServerPlayer player, String message) {
        ItemStack gun = player.m_21205_(); IGun g = IGun.getIGunOrNull(gun);
        var attachments = new ArrayList<Map<String, String>>();
        // NONE maps to an empty stack and is skipped, so only real slots that hold a part are
        // listed.
        if (g != null) for (AttachmentType t : AttachmentType.values()) { ItemStack a = t == AttachmentType.NONE ? ItemStack.f_41583_ : g.getAttachment(gun, t); if (!a.m_41619_()) attachments.add(Map.of("type", t.name(), "stack", a.m_41739_(new CompoundTag()).toString())); }
        var data = new LinkedHashMap<String, Object>();
        // The LinkedHashMap keeps the JSON keys in insertion order; "bench" is always true here.
        data.put("bench", true); data.put("gun", (g == null ? ItemStack.f_41583_ : gun).m_41739_(new CompoundTag()).toString()); data.put("attachments", attachments); data.put("message", message);
        return ArmedMod.JSON.toJson(data);
    }
}
