// Stand-in for Bukkit's Player: an online player, its world and permissions.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;

public interface Player extends OfflinePlayer {
    World getWorld();
    boolean hasPermission(String node);
    Server getServer();
}
