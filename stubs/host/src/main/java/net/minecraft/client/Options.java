// Stand-in for Minecraft's Options (net.minecraft.client): the client options the code reads.
package net.minecraft.client;

public class Options {
    public boolean f_92062_;
}
