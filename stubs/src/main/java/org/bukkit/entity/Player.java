/* Stand-in for the Bukkit API's player: only the members the plugins call. */
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    String getDisplayName();

    Player getPlayer();
}
