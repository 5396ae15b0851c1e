// Stand-in for WorldEdit's World: a world as WorldEdit and WorldGuard know it, by name.
package com.sk89q.worldedit.world;

public interface World {
    String getName();
}
