// Stand-in for a hybrid server's CraftServer (the Bukkit Server over the Forge server): the plugins a run names, services, players and worlds by UUID.
package org.bukkit.craftbukkit;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.Ledger;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.bukkit.*;
import org.bukkit.entity.Player;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;

public class CraftServer implements Server, PluginManager, ServicesManager {
    final MinecraftServer minecraft;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new ConcurrentHashMap<>();
    private final Map<UUID, Set<String>> granted = new ConcurrentHashMap<>();

    /** Enables the plugins named (comma-separated); Vault comes with its economy provider, a ledger. */
    public CraftServer(MinecraftServer minecraft, String names) {
        this.minecraft = minecraft;
        Bukkit.setServer(this);
        for (String n : names.split(",")) if (!n.isBlank()) plugins.put(n.trim(), new JavaPlugin(n.trim()));
        if (plugins.containsKey("Vault")) register(Economy.class, new Ledger(), plugins.get("Vault"), ServicePriority.Normal);
        minecraft.bukkit = p -> getPlayer(p.m_20148_());
    }

    @Override public PluginManager getPluginManager() { return this; }
    @Override public ServicesManager getServicesManager() { return this; }
    @Override public Plugin getPlugin(String name) { return plugins.get(name); }
    @Override public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) { services.put(service, new RegisteredServiceProvider<>(service, provider, priority, plugin)); }
    @SuppressWarnings("unchecked") @Override public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) { return (RegisteredServiceProvider<T>) services.get(service); }
    /** Online players only: the Forge player with that UUID. */
    @Override public Player getPlayer(UUID id) { return minecraft.m_6846_().m_11259_(id) == null ? null : new CraftPlayer(this, id); }
    @Override public OfflinePlayer getOfflinePlayer(UUID id) { return new CraftPlayer(this, id); }
    @Override public World getWorld(UUID id) { for (ServerLevel l : minecraft.m_129785_()) if (new CraftWorld(l).getUID().equals(id)) return new CraftWorld(l); return null; }

    /** Bukkit's default: a node nobody set is held by operators only. */
    boolean hasPermission(UUID id, String node) {
        ServerPlayer p = minecraft.m_6846_().m_11259_(id);
        return granted.getOrDefault(id, Set.of()).contains(node) || p != null && minecraft.m_6846_().m_11303_(p.m_36316_());
    }

    /**
     * The launcher's verbs for what a run sets up (plumbing, as plugin console commands): `balance <player> [amount]`
     * shows or sets a Vault balance, `region <id> x1 y1 z1 x2 y2 z2` defines a WorldGuard cuboid in the sender's world,
     * `permission <player> <node>` grants a node.
     */
    public String command(ServerPlayer sender, String line) {
        String[] a = line.trim().split("\\s+");
        switch (a[0]) {
            case "balance" -> {
                RegisteredServiceProvider<Economy> economy = getRegistration(Economy.class);
                if (economy == null) throw new IllegalStateException("No Vault economy (name Vault in -Dstandin.plugins)");
                OfflinePlayer p = getOfflinePlayer(uuid(a[1]));
                if (a.length > 2) ((Ledger) economy.getProvider()).set(p.getUniqueId(), Double.parseDouble(a[2]));
                return a[1] + " " + economy.getProvider().getBalance(p);
            }
            case "region" -> {
                if (getPlugin("WorldGuard") == null) throw new IllegalStateException("No WorldGuard (name WorldGuard in -Dstandin.plugins)");
                var region = new ProtectedCuboidRegion(a[1], BlockVector3.at(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4])), BlockVector3.at(Integer.parseInt(a[5]), Integer.parseInt(a[6]), Integer.parseInt(a[7])));
                World world = new CraftWorld(sender.m_284548_());
                WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world)).addRegion(region);
                return region + " in " + world.getName();
            }
            case "permission" -> { granted.computeIfAbsent(uuid(a[1]), k -> ConcurrentHashMap.newKeySet()).add(a[2]); return a[1] + " has " + a[2]; }
            default -> throw new IllegalArgumentException("Unknown command " + a[0]);
        }
    }

    // An online player's UUID, else the offline-mode UUID of that name.
    private UUID uuid(String name) {
        ServerPlayer p = minecraft.m_6846_().m_11255_(name);
        return p != null ? p.m_20148_() : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
