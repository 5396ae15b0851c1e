/*
 * Tracks attack alerts for each mission in memory and finds wounded allies for medics. An alert
 * stores one attacker per mission, overwriting any earlier one, and expires 120 level-time units
 * after it was raised. threat resolves the stored attacker to a live, in-range player, woundedAlly
 * scans the mission's enemy list, and clear drops a mission's alert.
 */
package nl.caltevel.armed;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import nl.caltevel.armed.core.Contracts;

/** In-memory squad coordination: per-mission attack alerts and medic ally lookup. */
public final class SquadCoordinator {
  private record Alert(UUID attacker, Vec3 position, long until) {}

  private final Map<UUID, Alert> alerts = new HashMap<>();

  public void alert(ArmedNPC member, ServerPlayer attacker) {
    alerts.put(
        member.mission,
        new Alert(
            attacker.m_20148_(), attacker.m_20182_(), member.m_9236_().m_46467_() + 120));
  }

  public ServerPlayer threat(ArmedNPC member, MissionService service) {
    var recorded = alerts.get(member.mission);
    // A missing or expired alert yields null, so members stop treating the attacker as a threat
    // once the window has passed.
    if (recorded == null || recorded.until < member.m_9236_().m_46467_()) return null;
    var p = service.server.m_6846_().m_11259_(recorded.attacker);
    // 2304 is 48 blocks squared.
    return p == null
            || !p.m_6084_()
            || p.m_7500_()
            || p.m_5833_()
            || p.m_9236_() != member.m_9236_()
            || member.m_20280_(p) >= 2304.0
        ? null
        : p;
  }

  public ArmedNPC woundedAlly(ArmedNPC medic, MissionService service) {
    Contracts.Mission mission = service.state.missions.get(medic.mission);
    if (mission == null) return null;
    int visited = 0;
    for (var id : mission.enemies) {
      // At most 16 ids are checked per call, even when the mission lists more enemies.
      if (++visited > 16) break;
      Entity e = ((ServerLevel) medic.m_9236_()).m_8791_(id);
      // An ally qualifies below 60% of max health and within 8 blocks, since 64 is 8 squared; the
      // first match in list order wins.
      if (e instanceof ArmedNPC ally
          && ally != medic
          && ally.m_6084_()
          && ally.m_21223_() < ally.m_21233_() * 0.6
          && medic.m_20280_(ally) < 64) return ally;
    }
    return null;
  }

  public void clear(UUID mission) {
    alerts.remove(mission);
  }
}
