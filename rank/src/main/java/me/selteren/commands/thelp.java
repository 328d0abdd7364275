/*
 * Prints the plugin's command list, reloading config.yml first only to get the tag for the header
 * line. The header with the plugin version is always shown. The edit lines need timedranks.edit
 * and the rank management lines need timedranks.admin, so a sender holding both sees all of them.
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

public class thelp implements CommandExecutor{
    rank plugin;

    public thelp(rank pl) {
        this.plugin = pl;
    }
    @EventHandler
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        this.plugin.config = YamlConfiguration.loadConfiguration(new File(this.plugin.getDataFolder() + File.separator + "config.yml"));
        String tag = this.plugin.config.getString("Format.tag") + " ";
        // Matched on the alias typed; other aliases produce no output.
        if (label.equalsIgnoreCase("thelp") || label.equalsIgnoreCase("th")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.WHITE + "Timed Ranks v" + this.plugin.getDescription().getVersion()));
            // These lines are sent as written, without the tag or & code translation.
            sender.sendMessage(ChatColor.GREEN + "Check your rank: " + ChatColor.GRAY + "/tself");
            if (sender.hasPermission("timedranks.edit")) {
                sender.sendMessage(ChatColor.GREEN + "Edit add command: " +ChatColor.GRAY + "/tedit add <command without '/'>");
                sender.sendMessage(ChatColor.GREEN + "Edit remove command: " +ChatColor.GRAY + "/tedit remove <command without '/'>");
            }
            if (sender.hasPermission("timedranks.admin")) {
                sender.sendMessage(ChatColor.GREEN + "Give Rank:" +ChatColor.GRAY + " /trank <rank> <user> <time amount> <days / hours / mins>");
                sender.sendMessage(ChatColor.GREEN + "Remove Rank: " +ChatColor.GRAY + "/trank remove <user>");
                sender.sendMessage(ChatColor.GREEN + "Check User's Rank: " +ChatColor.GRAY + "/trank <user>");
                sender.sendMessage(ChatColor.GREEN + "List Users With Ranks: " +ChatColor.GRAY + "/trank list");
            }
        }
        // Returning true keeps Bukkit from adding its usage message.
        return true;
    }
}
