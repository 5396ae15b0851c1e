// Stand-in for TaCZ's shooter state behind IGunOperator: timers in game ticks, ammo in the gun's NBT, bullets that fly one ray.
package com.tacz.guns.api.entity;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

final class GunOperator implements IGunOperator {
    private static final Map<LivingEntity, GunOperator> OPERATORS = new WeakHashMap<>();
    /**
     * Every gun draws, reloads and bolts in these same tick counts; TaCZ takes those times from
     * each gun's data.
     */
    private static final int DRAW_TICKS = 10, RELOAD_TICKS = 40, BOLT_TICKS = 10;
    private static final double RANGE = 96;
    private final LivingEntity shooter;
    private Supplier<ItemStack> gun;
    private long drawEnd, nextShot, reloadEnd = -1, boltEnd = -1;
    private boolean needBolt;
    private GunOperator(LivingEntity shooter) { this.shooter = shooter; }
    static GunOperator of(LivingEntity entity) { return OPERATORS.computeIfAbsent(entity, GunOperator::new); }

    private long now() { return shooter.m_9236_().m_46467_(); }
    private ItemStack held() { return gun == null ? ItemStack.f_41583_ : gun.get(); }
    private static GunData data(IGun g, ItemStack s) { return g == null ? null : TimelessAPI.getCommonGunIndex(g.getGunId(s)).map(CommonGunIndex::getGunData).orElse(null); }

    // Finishes a reload or bolt whose time has come.
    private void update() {
        long now = now();
        if (reloadEnd >= 0 && now >= reloadEnd) {
            reloadEnd = -1; ItemStack s = held(); IGun g = IGun.getIGunOrNull(s); GunData d = data(g, s);
            if (d != null) { int have = g.getCurrentAmmoCount(s); g.setCurrentAmmoCount(s, have + take(s, g, d.getAmmoId(), d.getAmmoAmount() - have)); }
        }
        if (boltEnd >= 0 && now >= boltEnd) { boltEnd = -1; needBolt = false; }
    }

    // Rounds the gun can reload from: its dummy pool, else a player's ammo items of the gun's ammo id.
    private int reserve(ItemStack s, IGun g, ResourceLocation ammoId) {
        if (g.useDummyAmmo(s)) return g.getDummyAmmoAmount(s);
        int n = 0;
        if (shooter instanceof Player p) for (ItemStack a : p.m_150109_().f_35974_) if (isAmmo(a, ammoId)) n += a.m_41613_();
        return n;
    }
    private int take(ItemStack s, IGun g, ResourceLocation ammoId, int wanted) {
        if (g.useDummyAmmo(s)) { int n = Math.min(wanted, g.getDummyAmmoAmount(s)); g.setDummyAmmoAmount(s, g.getDummyAmmoAmount(s) - n); return n; }
        int n = 0;
        if (shooter instanceof Player p) for (ItemStack a : p.m_150109_().f_35974_) if (n < wanted && isAmmo(a, ammoId)) { int k = Math.min(wanted - n, a.m_41613_()); a.m_41774_(k); n += k; }
        return n;
    }
    private static boolean isAmmo(ItemStack a, ResourceLocation ammoId) { return a.m_41720_() instanceof IAmmo ammo && ammoId.equals(ammo.getAmmoId(a)); }

    @Override public void initialData() { gun = null; drawEnd = nextShot = 0; reloadEnd = boltEnd = -1; needBolt = false; }

    @Override public void draw(Supplier<ItemStack> gunItemSupplier) { update(); gun = gunItemSupplier; drawEnd = now() + DRAW_TICKS; reloadEnd = boltEnd = -1; }

    // Aiming only narrows spread and changes animation in TaCZ; bullets here fly straight either way.
    @Override public void aim(boolean isAim) { update(); }

    @Override public ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw) {
        update();
        if (gun == null) return ShootResult.NOT_DRAW;
        ItemStack s = held(); IGun g = IGun.getIGunOrNull(s); GunData d = data(g, s);
        if (d == null) return ShootResult.NOT_GUN;
        long now = now();
        if (now < drawEnd) return ShootResult.IS_DRAWING;
        if (reloadEnd >= 0) return ShootResult.IS_RELOADING;
        if (boltEnd >= 0) return ShootResult.IS_BOLTING;
        int rounds = g.getCurrentAmmoCount(s);
        if (rounds <= 0) return ShootResult.NO_AMMO;
        if (needBolt) return ShootResult.NEED_BOLT;
        if (now < nextShot) return ShootResult.COOL_DOWN;
        g.setCurrentAmmoCount(s, rounds - 1);
        // The gap is 1200 / rpm whole ticks, rounded down, at least one: 600 rpm gives 2 ticks,
        // but 750 rpm gives 1 tick, so the m4a1 shoots at 1200 rounds a minute.
        nextShot = now + Math.max(1, 1200 / d.getRoundsPerMinute()); needBolt = d.isManualAction();
        if (!shooter.m_9236_().f_46443_) fire(d, pitch.get(), yaw.get());
        return ShootResult.SUCCESS;
    }

    // The bullet joins the level (a refused join spends the round for nothing) and flies its ray.
    private void fire(GunData d, float pitch, float yaw) {
        // One bullet per round, shotgun included; TaCZ fires the gun's pellet count per shot.
        EntityKineticBullet bullet = new EntityKineticBullet(shooter);
        if (shooter.m_9236_().m_7967_(bullet)) bullet.fly(shooter, Vec3.m_82498_(pitch, yaw).m_82490_(RANGE), d.getDamageAmount());
    }

    @Override public void reload() {
        update();
        ItemStack s = held(); IGun g = IGun.getIGunOrNull(s); GunData d = data(g, s);
        if (d == null || now() < drawEnd || reloadEnd >= 0 || boltEnd >= 0 || g.getCurrentAmmoCount(s) >= d.getAmmoAmount() || reserve(s, g, d.getAmmoId()) <= 0) return;
        reloadEnd = now() + RELOAD_TICKS;
    }

    @Override public void bolt() {
        update();
        ItemStack s = held(); IGun g = IGun.getIGunOrNull(s); GunData d = data(g, s);
        if (d != null && needBolt && now() >= drawEnd && reloadEnd < 0 && boltEnd < 0 && g.getCurrentAmmoCount(s) > 0) boltEnd = now() + BOLT_TICKS;
    }
}
