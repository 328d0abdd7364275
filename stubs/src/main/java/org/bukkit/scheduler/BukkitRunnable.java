/* Stand-in for the Bukkit API's runnable that schedules and cancels itself. */
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private JavaPlugin plugin;
    private int taskId;

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        this.plugin = plugin;
        taskId = plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, this, delay, period);
    }

    public void cancel() {
        plugin.getServer().getScheduler().cancelTask(taskId);
    }
}
