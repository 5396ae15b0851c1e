// Stand-in for Minecraft's Zombie (net.minecraft.world.entity.monster): an undead monster that walks to the nearest player and hits it.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder m_34328_() {
        return Monster.m_33035_().m_22268_(Attributes.f_22277_, 35).m_22268_(Attributes.f_22279_, 0.23).m_22268_(Attributes.f_22281_, 3).m_22268_(Attributes.f_22284_, 2);
    }

    @Override public MobType m_6336_() { return MobType.f_21641_; }

    @Override protected void m_8099_() {
        // Minecraft's zombie has no float goal and sinks in water; this one keeps jumping to the
        // surface.
        f_21345_.m_25352_(0, new FloatGoal(this));
        // Only players are hunted; Minecraft's zombie also targets villagers, iron golems and
        // turtles.
        f_21345_.m_25352_(2, new Chase());
    }

    /** Targets the nearest survival player within follow range, walks to it and hits it once a second when in reach. */
    private final class Chase extends Goal {
        private int cooldown;

        Chase() { m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override public boolean m_8036_() {
            m_6710_(m_9236_().m_45924_(m_20185_(), m_20186_(), m_20189_(), m_21133_(Attributes.f_22277_), true));
            return m_5448_() != null;
        }

        @Override public boolean m_8045_() { LivingEntity t = m_5448_(); return t != null && t.m_6084_() && t.m_9236_() == m_9236_() && m_20280_(t) < 48 * 48; }

        @Override public void m_8041_() { m_6710_(null); m_21573_().m_26573_(); }

        @Override public void m_8037_() {
            LivingEntity t = m_5448_();
            m_21563_().m_24960_(t, 30F, 30F);
            if (cooldown > 0) cooldown--;
            if (m_20280_(t) > 2) m_21573_().m_5624_(t, 1.0);
            else if (cooldown == 0) { m_7327_(t); cooldown = 20; }
        }
    }
}
