// Stand-in for org.bukkit.event.Cancellable (Paper API).
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancelled);
}
