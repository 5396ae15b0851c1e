// Stand-in for Bukkit's Bukkit: the static holder of the server.
package org.bukkit;

public final class Bukkit {
    private static Server server;
    private Bukkit() {}
    public static Server getServer() { return server; }
    public static void setServer(Server s) { if (server != null) throw new UnsupportedOperationException("Cannot redefine singleton Server"); server = s; }
}
