// Stand-in for Minecraft's ArmedModel (net.minecraft.client.model): a model that can hold items in its hands.
package net.minecraft.client.model;

public interface ArmedModel {}
