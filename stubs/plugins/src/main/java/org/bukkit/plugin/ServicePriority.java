// Stand-in for Bukkit's ServicePriority: the rank of a registered service provider.
package org.bukkit.plugin;

public enum ServicePriority { Lowest, Low, Normal, High, Highest }
