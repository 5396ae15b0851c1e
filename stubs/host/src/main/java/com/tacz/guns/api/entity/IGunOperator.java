// Stand-in for TaCZ's IGunOperator: the gun handling of a living entity (draw, aim, shoot, reload, bolt).
package com.tacz.guns.api.entity;

import java.util.function.Supplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface IGunOperator {
    /** The same operator for an entity every time. */
    static IGunOperator fromLivingEntity(LivingEntity entity) { return GunOperator.of(entity); }
    /** Forgets the drawn gun and every timer. */
    void initialData();
    void draw(Supplier<ItemStack> gunItemSupplier);
    void aim(boolean isAim);
    /** Fires one round from the drawn gun along pitch/yaw (degrees) from the entity's eyes. */
    ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw);
    void reload();
    void bolt();
}
