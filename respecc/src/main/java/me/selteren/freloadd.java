/*
 * Handles the freload command: a sender with the reload permission makes the plugin re-read its
 * configuration and gets a confirmation, and any other sender gets the configured no-permission
 * text.
 */
package me.selteren;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class freloadd implements CommandExecutor {

    respecc plugin;
    public freloadd(respecc pl) {plugin = pl; }

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if(label.equalsIgnoreCase("freload")) {
            // The tag is read before the reload, so the confirmation still shows the old tag.
            String tag = plugin.getConfig().getString("config.tag") + " ";
            if (sender.hasPermission("pay.respecc.reload")) {
                plugin.reloadConfig();
                sender.sendMessage(plugin.colorize(tag + ChatColor.GREEN + "Reloaded."));
            } else { sender.sendMessage(plugin.colorize(tag + plugin.getConfig().getString("config.noperms"))); }
            return true;
        }
        return true;
    }
}
