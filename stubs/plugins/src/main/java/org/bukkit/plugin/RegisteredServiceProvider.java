// Stand-in for Bukkit's RegisteredServiceProvider: one provider of a service, with the plugin that registered it.
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {
    private final T provider; private final Plugin plugin;
    public RegisteredServiceProvider(Class<T> service, T provider, ServicePriority priority, Plugin plugin) { this.provider = provider; this.plugin = plugin; }
    public T getProvider() { return provider; }
    public Plugin getPlugin() { return plugin; }
}
