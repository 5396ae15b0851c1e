// Stand-in for Minecraft's ChunkStatus (net.minecraft.world.level.chunk): generation stages; chunks here are made whole.
package net.minecraft.world.level.chunk;

public class ChunkStatus {
    public static final ChunkStatus f_62326_ = new ChunkStatus();

    private ChunkStatus() {}
}
