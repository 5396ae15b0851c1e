/*
 * Checks the contract bookkeeping in Contracts: missions registered in a State, party invitations
 * and membership, the phase predicates, the offline timeout and the area reservation that free()
 * reports. Each test builds its own State and Party from the two random player ids, so tests share
 * nothing. The mission helper registers a mission already forced to a given phase and position,
 * and the last test loads a near-empty save through Gson to check which defaults survive.
 */
package nl.caltevel.armed.core;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;
import java.util.UUID;
import nl.caltevel.armed.core.Contracts.Mission;
import nl.caltevel.armed.core.Contracts.Party;
import nl.caltevel.armed.core.Contracts.Phase;
import org.junit.jupiter.api.Test;

class ContractsTest {
    /**
     * Fresh ids for each test instance; a is the player every Party here is built around, and it
     * counts as the sole member from the start (members.size() is 1 before any accept).
     */
    private final UUID a = UUID.randomUUID(), b = UUID.randomUUID();

    /**
     * Builds a one-member overworld roadblock mission for a, forces its phase and x/z, then
     * registers it so active() and free() see it in that state.
     */
    private Mission mission(Contracts.State state, Phase phase, int x, int z) {
        Mission m = new Mission(new Party(a), "roadblock", "minecraft:overworld", 0); m.phase = phase; m.x = x; m.z = z; state.register(m); return m;
    }

    @Test void activationStartsTravelAndCooldownForEveryMember() {
        // b accepts at time 1 into a party of at most 4, so the mission below copies both players.
        var state = new Contracts.State(); var party = new Party(a); party.invite(b, 0); party.accept(b, 1, 4);
        var m = new Mission(party, "roadblock", "minecraft:overworld", 0); state.register(m);
        assertEquals(Phase.SEARCHING, m.phase); assertEquals(Contracts.Payment.NONE, m.fee);
        // Before activation b has no cooldown, so remaining() is 0 rather than negative.
        assertEquals(0, state.remaining(b, 1_000));
        state.activate(m, 1_000, 60_000, 45_000);
        // Timing trace for activate(m, 1_000, 60_000, 45_000): the inactivity deadline is 1_000 +
        // 45_000 = 46_000, and each member's cooldown ends at 1_000 + 60_000 = 61_000. So
        // remaining is 60_000 at 1_000, 1 at 60_999, and 0 at 70_000 because it is clamped at
        // zero.
        assertEquals(Phase.TRAVEL, m.phase); assertEquals(46_000, m.inactivityDeadline);
        assertEquals(60_000, state.remaining(a, 1_000)); assertEquals(1, state.remaining(b, 60_999)); assertEquals(0, state.remaining(b, 70_000));
        // The mission is found through b even though it was built from a's party, because
        // activation gave every member a lookup entry.
        assertSame(m, state.active(b));
        // The mission keeps its own member list when the party changes afterwards.
        party.members.remove(b); assertTrue(m.members.contains(b));
    }

    @Test void activeAndPartyLookups() {
        // The party is stored under a's key only, yet party(b) finds it after acceptance, so
        // lookup goes by membership rather than by key.
        var state = new Contracts.State(); var party = new Party(a); party.invite(b, 0); state.parties.put(a, party);
        assertNull(state.party(b), "an invitation is not membership");
        party.accept(b, 1, 4); assertSame(party, state.party(b));
        var m = mission(state, Phase.CLEANUP, 0, 0);
        assertSame(m, state.active(a), "a mission in cleanup still holds its players");
        m.phase = Phase.CANCELLED; assertNull(state.active(a));
    }

    @Test void freeIgnoresSearchingAndEndedMissions() {
        // A mission still searching at the very spot leaves the area free.
        var state = new Contracts.State(); var m = mission(state, Phase.SEARCHING, 100, 100);
        assertTrue(state.free("minecraft:overworld", 100, 100, 64));
        for (Phase held : new Phase[]{Phase.PLACING, Phase.ACTIVE, Phase.CLEANUP, Phase.CONFLICT}) {
            m.phase = held;
            // Worked box check: (150, 36) is 50 and 64 blocks off, inside a square of half-width
            // 64 though about 81 blocks away in a straight line, so the reservation is a box with
            // inclusive edges. (165, 100) is 65 off on x and stays free, as does the same spot in
            // another dimension.
            assertFalse(state.free("minecraft:overworld", 150, 36, 64), held + " must block the diagonal corner of the box");
            assertTrue(state.free("minecraft:overworld", 165, 100, 64)); assertTrue(state.free("minecraft:the_nether", 100, 100, 64));
        }
        // A completed mission frees its area even when it still needs an audit.
        m.phase = Phase.COMPLETE; m.auditRequired = true; assertTrue(state.free("minecraft:overworld", 100, 100, 64));
    }

    @Test void lifecyclePredicates() {
        var m = new Mission(new Party(a), "roadblock", "minecraft:overworld", 0);
        for (Phase p : Phase.values()) {
            m.phase = p; int i = p.ordinal();
            assertEquals(p == Phase.COMPLETE || p == Phase.CANCELLED, m.ended(), p.name());
            // The expected values come from ordinal ranges, so this test ties playable() and
            // reserved() to the declaration order of Phase; a phase added between PLACING and
            // CONFLICT is expected to count as reserved.
            assertEquals(i <= Phase.ACTIVE.ordinal(), m.playable(), p.name());
            assertEquals(i >= Phase.PLACING.ordinal() && i <= Phase.CONFLICT.ordinal(), m.reserved(), p.name());
        }
        // Cancelling from REWARDING goes to CLEANUP rather than CANCELLED, stores the reason as
        // the diagnostic and leaves an earlier success flag set.
        m.phase = Phase.REWARDING; m.success = true; m.cancel("Cancelled by party leader");
        assertEquals(Phase.CLEANUP, m.phase); assertEquals("Cancelled by party leader", m.diagnostic); assertTrue(m.success);
    }

    @Test void offlineWindow() {
        var m = new Mission(new Party(a), "roadblock", "minecraft:overworld", 0);
        // A mission never marked offline never times out, however late the check.
        assertFalse(m.offlineExpired(10_000_000, 600_000));
        // Offline from 1_000 with a 600_000 window expires at 601_000: one millisecond earlier it
        // is not yet expired.
        m.online(false, 1_000); assertFalse(m.offlineExpired(600_999, 600_000)); assertTrue(m.offlineExpired(601_000, 600_000));
        // Going offline again at 500_000 restarts the window, which now runs to 1_100_000.
        m.online(false, 500_000); assertFalse(m.offlineExpired(601_000, 600_000), "a new offline spell starts a new window");
        // Coming back online clears the offline spell entirely.
        m.online(true, 700_000); assertFalse(m.offlineExpired(10_000_000, 600_000));
    }

    @Test void acceptRefusals() {
        var party = new Party(a);
        // Without an invitation, acceptance throws even when there is room.
        assertThrows(IllegalStateException.class, () -> party.accept(b, 0, 4), "no invitation");
        party.invite(b, 0);
        // An acceptance far past the invitation time counts as expired.
        assertThrows(IllegalStateException.class, () -> party.accept(b, Long.MAX_VALUE / 2, 4), "expired");
        // A cap of 1 is already filled by a alone.
        assertThrows(IllegalStateException.class, () -> party.accept(b, 1, 1), "full");
        // None of the refused acceptances changed the membership.
        assertEquals(1, party.members.size());
        // A successful acceptance also consumes the invitation.
        party.accept(b, 1, 2); assertEquals(2, party.members.size()); assertFalse(party.invitations.containsKey(b));
    }

    @Test void savedFileWithoutKeysKeepsDefaults() {
        // The save holds only a mission id, so every other value must come from object creation,
        // because Gson leaves absent keys untouched.
        var gson = new Gson(); var state = gson.fromJson("{\"missions\":{\"" + a + "\":{\"id\":\"" + a + "\"}}}", Contracts.State.class);
        assertEquals(1, state.format); assertNotNull(state.parties); assertNotNull(state.cooldowns);
        // Replacing each value with itself throws if rewards came back null, so it doubles as a
        // presence check.
        var m = state.missions.get(a); m.rewards.replaceAll((k, v) -> v);
        assertEquals(Phase.SEARCHING, m.phase); assertEquals("", m.diagnostic); assertNotNull(m.enemies);
        assertNotNull(gson.fromJson("{}", Party.class).invitations);
    }
}
