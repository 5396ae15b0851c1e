// Stand-in for Bukkit's World: a world (a dimension of the Forge server) by name and UID.
package org.bukkit;

import java.util.UUID;

public interface World {
    String getName();
    UUID getUID();
}
