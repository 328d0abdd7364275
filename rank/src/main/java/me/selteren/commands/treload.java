/*
 * Reloads config.yml from the plugin's data folder into the shared plugin.config field and tells
 * the sender the result, with the configured tag as prefix. The reload and the reply both depend
 * on the timedranks.reload permission.
 */
package me.selteren.commands;

import java.io.File;

import me.selteren.rank;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;

public class treload implements CommandExecutor{
  rank plugin;

  public treload(rank pl) {
    this.plugin = pl;
  }

    @EventHandler
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
    // Loaded before the label and permission checks, so the tag and the Format.perm text in the
    // reply come from the file as it is on disk now.
    plugin.config = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder() + File.separator + "config.yml"));
    String tag = plugin.config.getString("Format.tag") + " ";
    //treload and trl
       if(label.equalsIgnoreCase("treload") || label.equalsIgnoreCase("trl")) {
      if (sender.hasPermission("timedranks.reload")) {
        //load the new config file:
        plugin.config = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder() + File.separator + "config.yml"));
        tag = plugin.config.getString("Format.tag") + " ";
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&',tag + ChatColor.GREEN + "Reloaded." ));
      }else{
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&',tag + plugin.config.getString("Format.perm")   ));
      }
     }
  // True is returned for every label, so Bukkit never prints the command's usage text.
  return true;
    }
}
