package nl.caltevel.armed.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Contract model, persisted as contracts.json and sent to clients as JSON. Field and constant
 * names are part of that format. The private no-arg constructors let Gson run the field
 * initialisers when a saved file lacks a key.
 */
public final class Contracts {
    private Contracts() {}

    public enum Phase { SEARCHING, PLACING, TRAVEL, ACTIVE, REWARDING, CLEANUP, CONFLICT, COMPLETE, CANCELLED }

    /** State of one external transfer. PREPARED is saved before the side effect, so a crash leaves it to become UNCERTAIN. */
    public enum Payment { NONE, PREPARED, CONFIRMED, FAILED, UNCERTAIN, REFUNDED }

    /** A player team, kept in State.parties under its leader. The leader is always a member. */
    public static final class Party {
        /** How long an invitation stays open. */
        static final long INVITATION_MILLIS = 5 * 60_000L;
        public UUID leader;
        public List<UUID> members = new ArrayList<>();
        /** Invited player to expiry time in epoch ms. */
        public Map<UUID, Long> invitations = new LinkedHashMap<>();
        private Party() {}
        public Party(UUID leader) { this.leader = leader; members.add(leader); }
        public void invite(UUID player, long now) { invitations.put(player, now + INVITATION_MILLIS); }
        /** Throws IllegalStateException with a player-facing message when the invitation is missing or expired, or the party is full. */
        public void accept(UUID player, long now, int maxParty) {
            if (invitations.getOrDefault(player, 0L) <= now) throw new IllegalStateException("No open invitation from this party");
            if (members.size() >= maxParty) throw new IllegalStateException("Party is full");
            members.add(player); invitations.remove(player);
        }
    }

    /** One contract. Members are copied from the party, so later party changes do not alter claims. */
    public static final class Mission {
        private static final Set<Phase> PLAYABLE = EnumSet.of(Phase.SEARCHING, Phase.PLACING, Phase.TRAVEL, Phase.ACTIVE);
        public UUID id, leader, prisoner;
        public List<UUID> members = new ArrayList<>(), enemies = new ArrayList<>();
        public String type, world, diagnostic = "", definitionJson;
        public Phase phase = Phase.SEARCHING;
        public Payment fee = Payment.NONE;
        /** Site centre, set when the site is reserved. security is a bit mask: 1 left terminal, 2 right. */
        public int x, y, z, kills, security;
        /** Epoch ms; 0 means not yet (activated) or none (deadline, offline). */
        public long created, activated, inactivityDeadline, allOfflineSince;
        public boolean success, auditRequired, moneyEnabled, cargo, commanderDead, prisonerFreed, prisonerDead;
        public Map<UUID, Payment> rewards = new LinkedHashMap<>(), moneyClaims = new LinkedHashMap<>();
        public Map<UUID, Double> moneyAmounts = new LinkedHashMap<>();
        public Map<UUID, List<String>> rewardItems = new LinkedHashMap<>();
        public Map<UUID, Integer> rewardLevels = new LinkedHashMap<>();
        private Mission() {}
        public Mission(Party party, String type, String world, long now) { id = UUID.randomUUID(); leader = party.leader; members = new ArrayList<>(party.members); this.type = type; this.world = world; created = now; }
        public boolean ended() { return phase == Phase.COMPLETE || phase == Phase.CANCELLED; }
        public boolean playable() { return PLAYABLE.contains(phase); }
        /** The site is held from PLACING until cleanup ends. CONFLICT counts: its blocks are still in the world. */
        public boolean reserved() { return phase != Phase.SEARCHING && !ended(); }
        /** Sends the mission to cleanup from any phase; success, fee and rewards stay as they are. */
        public void cancel(String reason) { phase = Phase.CLEANUP; diagnostic = reason; }
        /** Each transition to all-offline starts a fresh window. */
        public void online(boolean anyOnline, long now) { allOfflineSince = anyOnline ? 0 : now; }
        public boolean offlineExpired(long now, long timeoutMillis) { return allOfflineSince > 0 && now - allOfflineSince >= timeoutMillis; }
    }

    /** Root of contracts.json. */
    public static final class State {
        public int format = 1;
        public Map<UUID, Mission> missions = new LinkedHashMap<>();
        /** Keyed by leader. */
        public Map<UUID, Party> parties = new LinkedHashMap<>();
        public Map<UUID, Integer> completions = new LinkedHashMap<>();
        /** experience is contract XP; cooldowns hold the epoch ms at which each cooldown ends. */
        public Map<UUID, Long> experience = new LinkedHashMap<>(), cooldowns = new LinkedHashMap<>();
        public State() {}
        /** False when a held site in the same world has its centre within radius on both axes. */
        public boolean free(String world, int x, int z, int radius) {
            for (Mission m : missions.values()) if (m.reserved() && world.equals(m.world) && Math.abs(m.x - x) <= radius && Math.abs(m.z - z) <= radius) return false;
            return true;
        }
        /** The player's mission that has not ended, cleanup included; the newest if there are several. */
        public Mission active(UUID player) { return missions.values().stream().filter(m -> !m.ended() && m.members.contains(player)).max(Comparator.comparingLong(m -> m.created)).orElse(null); }
        public Party party(UUID player) { return parties.values().stream().filter(p -> p.members.contains(player)).findFirst().orElse(null); }
        /** Cooldown milliseconds left, exactly 0 when none. */
        public long remaining(UUID player, long now) { return Math.max(0, cooldowns.getOrDefault(player, 0L) - now); }
        public void register(Mission mission) { missions.put(mission.id, mission); }
        /** Placement succeeded: travel starts and every member gets the cooldown. */
        public void activate(Mission mission, long now, long cooldownMillis, long inactivityMillis) {
            mission.phase = Phase.TRAVEL; mission.activated = now; mission.inactivityDeadline = now + inactivityMillis;
            for (UUID member : mission.members) cooldowns.put(member, now + cooldownMillis);
        }
    }
}
