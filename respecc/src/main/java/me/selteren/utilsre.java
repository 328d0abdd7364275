package me.selteren;

import java.util.ArrayList;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class utilsre implements Listener {
    respecc plugin;
    public utilsre(respecc plugin) {
            this.plugin = plugin;
    }
    /**
     * Seconds counted by the timeout timer of the latest death; set back to 1 when a death starts a
     * timer.
     */
    int counter = 1;
    /** The timer of the latest tracked death; a new death cancels it before starting its own. */
    BukkitRunnable timer;
    @EventHandler
    public void onPlayerSwapHandItemsEvent(PlayerSwapHandItemsEvent e){
        // The trailing space separates the tag from the message.
        String tag = plugin.getConfig().getString("config.tag") + " ";
        Player p = e.getPlayer();
        //if player has permission
        if(p.hasPermission("payrespecc.use")) {
            //if there has been a recent death
            if(plugin.lastdead == null){
                return;
            }

            //if already fused with this user
            if(plugin.fused.contains(p)){
                return;
            }

            String x = plugin.getConfig().getString("config.broadcast");
            x = x.replaceAll("%user%",p.getDisplayName());
            x = x.replaceAll("%args%",plugin.lastdead.getDisplayName());
            //if placeholder api
            if(plugin.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                Bukkit.broadcastMessage(plugin.colorize(tag + PlaceholderAPI.setPlaceholders(p, x)));
            }else {
                Bukkit.broadcastMessage(plugin.colorize(tag + x));
            }
            plugin.fused.add(p);
            // Only a paid respect cancels the swap; the early returns let the hands swap as
            // normal.
            e.setCancelled(true);
        }else{
            //else if no perms
            p.sendMessage(plugin.colorize(tag + plugin.getConfig().getString("config.noperms")));
        }
    }
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e){
        if (!(e.getEntity() instanceof Player)) {
            return;
        }
        // pressFkey is compared as text, so only the string "true", in any case, turns tracking
        // on.
        if(plugin.getConfig().getString("config.pressFkey").equalsIgnoreCase("true")) {
            //remembers the last dead player and clears who has paid respects
            Player p = e.getEntity().getPlayer();
            plugin.lastdead = p;
            // A fresh list lets everyone pay again for the new death.
            plugin.fused = new ArrayList<Player>();

            //runs timer, clearing the last dead player once the timeout is reached
            if (timer != null) {
                timer.cancel();
            }
            counter = 1;
            timer = new BukkitRunnable() {
                @Override
                public void run() {
                    // Timeout is read on every run and counts seconds, since the timer fires every
                    // 20 ticks. With timeout 10 and counter at 1, lastdead clears on the tenth
                    // run, 9 seconds after the death.
                    if (counter < Integer.parseInt(plugin.getConfig().getString("config.timeout").trim())) {
                        counter++;
                    } else {
                        counter = 0;
                    }
                    if (counter == 0) {
                        try {
                            plugin.lastdead = null;
                            this.cancel();
                        } catch (Exception ignored) {
                        }
                    }
                }
            };
            timer.runTaskTimer(plugin, 0, 20L);
        }
    }
}
