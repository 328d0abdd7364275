/* Stand-in for the Bukkit API's server interface: only the members the plugins call. */
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();

    /** An online player by exact name in any case, else the one whose name starts with it. */
    Player getPlayer(String name);

    BukkitScheduler getScheduler();

    int broadcastMessage(String message);

    CommandSender getConsoleSender();

    boolean dispatchCommand(CommandSender sender, String commandLine);
}
