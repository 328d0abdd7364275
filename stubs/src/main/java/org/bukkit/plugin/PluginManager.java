/* Stand-in for the Bukkit API's plugin manager: only the members the plugins call. */
package org.bukkit.plugin;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public interface PluginManager {
    void registerEvents(Listener listener, JavaPlugin plugin);

    boolean isPluginEnabled(String name);
}
