// Stand-in for Minecraft's EntityDataAccessor (net.minecraft.network.syncher): the key of one synced entity field.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
    private final int id;
    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) { this.id = id; }
    public int m_135015_() { return id; }
    @Override public String toString() { return "<entity data: " + id + ">"; }
}
