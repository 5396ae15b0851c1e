// Stand-in for Bukkit's JavaPlugin: a loaded plugin (here only its name; every plugin a run names is enabled).
package org.bukkit.plugin.java;

import org.bukkit.plugin.Plugin;

public class JavaPlugin implements Plugin {
    private final String name;
    public JavaPlugin(String name) { this.name = name; }
    @Override public String getName() { return name; }
    @Override public boolean isEnabled() { return true; }
    @Override public String toString() { return name; }
}
