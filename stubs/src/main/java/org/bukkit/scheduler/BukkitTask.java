// Stand-in for org.bukkit.scheduler.BukkitTask (Paper API): a scheduled task and its next tick.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Has no getTaskId or getOwner, unlike Bukkit's BukkitTask interface.
 */
public class BukkitTask {
    final Plugin owner;
    final Runnable task;
    final long period;
    long nextRun;
    private volatile boolean cancelled;

    BukkitTask(Plugin owner, Runnable task, long nextRun, long period) {
        this.owner = owner;
        this.task = task;
        this.nextRun = nextRun;
        this.period = period;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
