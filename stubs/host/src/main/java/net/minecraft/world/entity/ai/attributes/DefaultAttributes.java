// Stand-in for Minecraft's DefaultAttributes (net.minecraft.world.entity.ai.attributes): the attribute supplier of each living entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    /** Plumbing: the map the launcher hands to Forge's EntityAttributeCreationEvent; mods' types are put in it. */
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> MODDED = new HashMap<>();
    private static final Map<EntityType<?>, AttributeSupplier> VANILLA = Map.of(
            EntityType.f_20501_, Zombie.m_34328_().m_22265_(),
            EntityType.f_20532_, Player.m_36340_().m_22265_());

    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        AttributeSupplier s = MODDED.get(type);
        if (s == null) s = VANILLA.get(type);
        if (s == null) throw new IllegalStateException("No attributes registered for entity type " + EntityType.m_20613_(type));
        return s;
    }
}
