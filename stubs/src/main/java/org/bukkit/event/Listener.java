// Stand-in for org.bukkit.event.Listener (Paper API).
package org.bukkit.event;

public interface Listener {
}
