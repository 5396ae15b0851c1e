/*
 * Drives WeaponBench.action for the shared server's player, using TACZ guns, attachments and ammo
 * built as tagged stacks. Before each test the player is put at a fixed position, a bench is
 * placed two blocks along x, both hands and every slot are emptied, and the bench is
 * right-clicked. The second test shows which of these preconditions action needs: a gun in hand,
 * nearness, a standing bench and that right click. If any is missing, counts and attachments stay
 * as they were.
 */
package nl.caltevel.armed;

import static org.junit.jupiter.api.Assertions.*;

import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import java.util.Collections;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class WeaponBenchTest {
    /**
     * Shared by all tests: game and p come from the one started server, and open() sets bench
     * again for each test.
     */
    static Launcher game; static ServerPlayer p; static BlockPos bench;

    @BeforeAll static void start() throws Exception { game = TestHost.server(); p = game.player; }
    @AfterAll static void stop() { TestHost.stop(); }

    // A bench two blocks east of the player, opened with a right click, empty hands and inventory.
    @BeforeEach void open() {
        // A fixed origin taken from the player's level, so refusalsChangeNothing can move 20
        // blocks away and come back to the same spot.
        BlockPos at = p.m_284548_().m_220360_(); p.m_6021_(at.m_123341_() + .5, at.m_123342_(), at.m_123343_() + .5);
        bench = at.m_7918_(2, 0, 0); p.m_9236_().m_7731_(bench, Content.BENCH.get().m_49966_(), 3);
        // With everything emptied, parts() sees only what a test hands out or what the bench
        // returns.
        Collections.fill(p.m_150109_().f_35974_, ItemStack.f_41583_); p.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        // The right click is what later actions depend on: after WeaponBench.forget for this
        // player, install is refused even with the bench standing.
        game.run("use " + bench.m_123341_() + " " + bench.m_123342_() + " " + bench.m_123343_());
    }

    /**
     * For example, stack("ammo", "AmmoId", "9mm", 20) asks RewardCatalog for tacz:ammo tagged
     * {AmmoId:"tacz:9mm"} with count 20.
     */
    static ItemStack stack(String item, String key, String id, int n) { return RewardCatalog.stack("tacz:" + item, "{" + key + ":\"tacz:" + id + "\"}", n); }
    /**
     * Returns the same stack it puts in the main hand, so assertions read the attachments and ammo
     * it gains in place.
     */
    static ItemStack gun(String id) { ItemStack g = stack("modern_kinetic_gun", "GunId", id, 1); p.m_21008_(InteractionHand.MAIN_HAND, g); return g; }
    static ItemStack scope(ItemStack g) { return IGun.getIGunOrNull(g).getAttachment(g, AttachmentType.SCOPE); }
    /**
     * Gives "" for a stack that is not an attachment or is empty, so parts() can compare any slot
     * with equals.
     */
    static String id(ItemStack part) { IAttachment a = IAttachment.getIAttachmentOrNull(part); return a == null || part.m_41619_() ? "" : a.getAttachmentId(part).toString(); }
    /**
     * Adds up counts over every slot with that attachment id; a swapped-out scope that went back
     * to the inventory counts as 1 here.
     */
    static int parts(String id) { return p.m_150109_().f_35974_.stream().filter(s -> id(s).equals(id)).mapToInt(ItemStack::m_41613_).sum(); }

    @Test void fitsSwapsRemovesAndReloads() {
        ItemStack g = gun("ak47");
        p.m_21008_(InteractionHand.OFF_HAND, stack("attachment", "AttachmentId", "scope_acog", 2));
        // The off hand held two acogs, so installing one leaves a count of 1 there.
        WeaponBench.action(p, "bench_install", "");
        assertEquals("tacz:scope_acog", id(scope(g)));
        assertEquals(1, p.m_21120_(InteractionHand.OFF_HAND).m_41613_());
        // A second scope takes the slot; the first goes back to the inventory.
        p.m_21008_(InteractionHand.OFF_HAND, stack("attachment", "AttachmentId", "sight_red_dot", 1));
        WeaponBench.action(p, "bench_install", "");
        assertEquals("tacz:sight_red_dot", id(scope(g)));
        assertTrue(p.m_21120_(InteractionHand.OFF_HAND).m_41619_());
        assertEquals(1, parts("tacz:scope_acog"));
        // The argument names the attachment slot to clear, and the removed part is expected back
        // in the inventory.
        WeaponBench.action(p, "bench_remove", "SCOPE");
        assertTrue(scope(g).m_41619_());
        assertEquals(1, parts("tacz:sight_red_dot"));

        ItemStack rounds = stack("ammo", "AmmoId", "762x39", 40), other = stack("ammo", "AmmoId", "9mm", 20);
        p.m_150109_().f_35974_.set(5, rounds); p.m_150109_().f_35974_.set(6, other);
        // With 40 matching rounds in slot 5 and 20 rounds of another calibre in slot 6, reload
        // fills the ak47 to 30. That takes 30 from the matching stack, leaving 10, and the 9mm
        // stack stays at 20.
        WeaponBench.action(p, "bench_reload", "");
        assertEquals(30, IGun.getIGunOrNull(g).getCurrentAmmoCount(g));
        assertEquals(10, rounds.m_41613_());
        assertEquals(20, other.m_41613_());
    }

    @Test void refusalsChangeNothing() {
        ItemStack acog = stack("attachment", "AttachmentId", "scope_acog", 1);
        p.m_21008_(InteractionHand.OFF_HAND, acog);
        WeaponBench.action(p, "bench_install", "");
        // With an empty main hand the install is refused and the acog keeps its count.
        assertEquals(1, acog.m_41613_(), "no gun in hand");

        ItemStack g = gun("ak47");
        // Moving 20 blocks along x takes the player out of the bench's range.
        p.m_6021_(p.m_20185_() + 20, p.m_20186_(), p.m_20189_());
        WeaponBench.action(p, "bench_install", "");
        assertTrue(scope(g).m_41619_(), "20 blocks away");
        assertEquals(1, acog.m_41613_());

        p.m_6021_(p.m_20185_() - 20, p.m_20186_(), p.m_20189_());
        // The player is back at the start, but the bench is now air, so being near the spot alone
        // is not enough.
        p.m_9236_().m_7731_(bench, Blocks.f_50016_.m_49966_(), 3);
        WeaponBench.action(p, "bench_install", "");
        assertTrue(scope(g).m_41619_(), "bench broken");

        p.m_9236_().m_7731_(bench, Content.BENCH.get().m_49966_(), 3);
        // The bench is restored but the player's record of opening it is dropped, as on logout;
        // only a new right click brings it back.
        WeaponBench.forget(p.m_20148_());
        WeaponBench.action(p, "bench_install", "");
        assertTrue(scope(g).m_41619_(), "forgotten on logout");

        // Clears hands and slots again and right-clicks the bench, so only the pistol case below
        // is tested.
        open();
        ItemStack pistol = gun("glock_17"), grip = stack("attachment", "AttachmentId", "grip_vertical", 1);
        p.m_21008_(InteractionHand.OFF_HAND, grip);
        WeaponBench.action(p, "bench_install", "");
        assertTrue(IGun.getIGunOrNull(pistol).getAttachment(pistol, AttachmentType.GRIP).m_41619_(), "no grip slot on a pistol");
        assertEquals(1, grip.m_41613_());
    }
}
