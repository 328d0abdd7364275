/* Stand-in for the Bukkit API's scheduler: repeating tasks on the server's ticks. */
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {
    /** Runs task after delay ticks (0: on the next tick), then every period ticks; gives its id. */
    int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period);

    void cancelTask(int taskId);
}
