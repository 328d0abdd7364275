/*
 * Shows and changes the two console command templates, kept under Commands.add and
 * Commands.remove, that the rank grant and expiry code later fill in with a player and a rank.
 * Each call first reloads config.yml into the plugin's shared config field. With no arguments both
 * templates are shown, and with one argument only the named one. With two or more arguments, the
 * words after the first become the new template, which is saved to disk at once.
 */
package me.selteren.commands;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.selteren.rank;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;

public class tedit implements CommandExecutor{
    /**
     * Owning plugin; its public config field is read and replaced here.
     */
    rank plugin;

    public tedit(rank pl) {
        this.plugin = pl;
    }

    @EventHandler
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Reloaded from disk on every call and written into the plugin's field, which the
        // scheduled expiry check reads on each run.
        this.plugin.config = YamlConfiguration.loadConfiguration(new File(this.plugin.getDataFolder() + File.separator + "config.yml"));
        // Every reply begins with the configured tag plus a space; & colour codes in it are
        // converted by translateAlternateColorCodes.
        String tag = this.plugin.config.getString("Format.tag") + " ";
        // Matched against the alias that was typed, so only these two spellings do anything; any
        // other alias falls through to return true with no reply.
        if (label.equalsIgnoreCase("tedit") || label.equalsIgnoreCase("te")) {
            // A single word other than add or remove gets no reply.
            if (args.length == 1) {
                if (sender.hasPermission("timedranks.edit")) {
                    if (args[0].equals("add")) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.GRAY + "Add rank current command: " + ChatColor.GREEN + "/" + this.plugin.config.getString("Commands.add")));
                    }
                    if (args[0].equals("remove")) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.GRAY + "Remove rank current command: " + ChatColor.GREEN + "/" + this.plugin.config.getString("Commands.remove")));
                    }
                } else {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + this.plugin.config.getString("Format.perm")));
                }
            }
            if (args.length == 0) {
                if (sender.hasPermission("timedranks.edit")) {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.GRAY + "Add rank current command: " + ChatColor.GREEN + "/" + this.plugin.config.getString("Commands.add")));
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.GRAY + "Remove rank current command: " + ChatColor.GREEN + "/" + this.plugin.config.getString("Commands.remove")));

                } else {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + this.plugin.config.getString("Format.perm")));
                }
            }
            if (args.length >= 2) {
                if (sender.hasPermission("timedranks.edit")) {
                    // Collects every word after the subcommand; only one of the two branches below
                    // can run, so the list is filled once.
                    ArrayList<String> c = new ArrayList<String>();
                    if (args[0].equals("add")) {
                        for (int i = 1; i < args.length; i++) {
                            c.add(args[i]);
                        }
                        // Example: /tedit add group set %user% %rank% stores "group set %user%
                        // %rank%", with the placeholders left for trank and the timer to replace.
                        String add = String.join(" ", c);
                        this.plugin.config.set("Commands.add", add);
                        try {
                            // Saved immediately, because the reload at the start of the next
                            // command would otherwise discard the change.
                            this.plugin.config.save(new File(this.plugin.getDataFolder() + File.separator + "config.yml"));
                        } catch (IOException e) {
                            Bukkit.getConsoleSender().sendMessage("[TimedRanks]" + ChatColor.RED + " WARNING: Could not save the config file!");
                        }
                        // The reply is sent even when saving failed; the new value then lives only
                        // in memory until the next reload.
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.GRAY + "Set add rank command to: " + ChatColor.GREEN + "/" + add));
                    }
                    if (args[0].equals("remove")) {
                        for (int i = 1; i < args.length; i++) {
                            c.add(args[i]);
                        }
                        String add = String.join(" ", c);
                        this.plugin.config.set("Commands.remove", add);
                        try {
                            this.plugin.config.save(new File(this.plugin.getDataFolder() + File.separator + "config.yml"));
                        } catch (IOException e) {
                            Bukkit.getConsoleSender().sendMessage("[TimedRanks]" + ChatColor.RED + " WARNING: Could not save the config file!");
                        }
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + ChatColor.GRAY + "Set remove rank command to: " + ChatColor.GREEN + "/" + add));
                    }
                } else {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', tag + this.plugin.config.getString("Format.perm")));
                }
            }
        }
        // Always true, so Bukkit never prints the command's usage text, whichever branch ran.
        return true;
    }
}
