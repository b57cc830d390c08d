// Stand-in for org.bukkit.entity.Entity (Paper API): an entity of a World, with what the plugin
// sets on it and its persistent data.
package org.bukkit.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private final UUID uniqueId;
    private final PersistentDataContainer persistentData = new PersistentDataContainer();
    private Location location;
    private boolean removed;
    private boolean persistent = true;
    private boolean invulnerable;
    private boolean silent;

    public Entity() {
        this(UUID.randomUUID());
    }

    protected Entity(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    /**
     * Throws NullPointerException until teleport has set a location, as getWorld and remove do; a
     * server's entities always have one.
     */
    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location location) {
        this.location = location.clone();
        return true;
    }

    public void remove() {
        removed = true;
        getWorld().removeEntity(this);
    }

    public boolean isValid() {
        return !removed;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return persistentData;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** Nothing here names an entity. */
    public Component customName() {
        return null;
    }

    public boolean isCustomNameVisible() {
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "#" + id + " at " + location;
    }
}
