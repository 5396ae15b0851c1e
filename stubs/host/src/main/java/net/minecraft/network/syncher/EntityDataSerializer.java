// Stand-in for Minecraft's EntityDataSerializer (net.minecraft.network.syncher): the value type of a synced entity field.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
