// Stand-in for org.bukkit.event.Event (Paper API).
package org.bukkit.event;

public abstract class Event {
}
