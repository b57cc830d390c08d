// Stand-in for org.bukkit.World (Paper API): a flat world in memory (bedrock at -64, stone, dirt,
// grass on top at y 64) with blocks set over it, loaded chunks and entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Firework;
import org.bukkit.entity.TextDisplay;

/**
 * A class here, where Bukkit's World is an interface.
 */
public class World {
    public static final int GROUND_Y = 64;

    private final String name;
    private final Server server;
    private final UUID uid = UUID.randomUUID();
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final Set<List<Integer>> loadedChunks = new HashSet<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name, Server server) {
        this.name = name;
        this.server = server;
        // The spawn area stays loaded, as on a server.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                loadedChunks.add(List.of(x, z));
            }
        }
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }

    public int getMinHeight() {
        return -64;
    }

    public int getMaxHeight() {
        return 320;
    }

    public Server getServer() {
        return server;
    }

    public Material getType(int x, int y, int z) {
        Material placed = blocks.get(List.of(x, y, z));
        if (placed != null) {
            return placed;
        }
        // Unset blocks follow fixed layers: -64 bedrock, -63 to 60 stone, 61 to 63 dirt, 64 grass,
        // and air above 64 or below -64.
        return y == getMinHeight() ? Material.BEDROCK
                : y < GROUND_Y - 3 && y > getMinHeight() ? Material.STONE
                : y < GROUND_Y && y > getMinHeight() ? Material.DIRT
                : y == GROUND_Y ? Material.GRASS_BLOCK
                : Material.AIR;
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
        server.print("[world] block " + x + " " + y + " " + z + " set to " + type);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /** MOTION_BLOCKING is taken as the highest solid block of the column. */
    public int getHighestBlockYAt(int x, int z, HeightMap heightMap) {
        for (int y = getMaxHeight() - 1; y > getMinHeight(); y--) {
            // Water is never solid here, so it is skipped, though MOTION_BLOCKING counts fluids in
            // Minecraft; with no solid block above -64 the result is -64.
            if (getType(x, y, z).isSolid()) {
                return y;
            }
        }
        return getMinHeight();
    }

    public boolean isChunkLoaded(int x, int z) {
        return loadedChunks.contains(List.of(x, z));
    }

    public Chunk getChunkAt(int x, int z) {
        loadedChunks.add(List.of(x, z));
        return new Chunk(this, x, z);
    }

    public List<Entity> getEntities() {
        return List.copyOf(entities);
    }

    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> type) {
        return entities.stream().filter(type::isInstance).map(type::cast).toList();
    }

    public Collection<Entity> getNearbyEntities(Location center, double x, double y, double z) {
        return entities.stream().filter(entity -> {
            Location at = entity.getLocation();
            // Only each entity's location is tested, not its hitbox as on a server.
            return Math.abs(at.getX() - center.getX()) <= x
                    && Math.abs(at.getY() - center.getY()) <= y
                    && Math.abs(at.getZ() - center.getZ()) <= z;
        }).toList();
    }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        return spawn(location, type, entity -> {
        });
    }

    /** The consumer runs before the entity is added, as on a server. */
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        Entity created = type == ArmorStand.class ? new ArmorStand()
                : type == TextDisplay.class ? new TextDisplay()
                : type == Firework.class ? new Firework()
                : null;
        // Only these three entity types can be spawned here.
        if (created == null) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName());
        }
        T entity = type.cast(created);
        entity.teleport(location);
        function.accept(entity);
        entities.add(entity);
        server.print("[world] spawned " + entity);
        return entity;
    }

    /** Called by Entity.remove. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity)) {
            server.print("[world] removed " + entity);
        }
    }

    public void playEffect(Location location, Effect effect, int data, int radius) {
        // Effects and particles are only printed, never shown to players.
        server.print("[world] effect " + effect + " (data " + data + ", radius " + radius + ") at " + location);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
        server.print("[world] particle " + particle + " x" + count + " (speed " + extra + ") at " + location);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                  double offsetZ, T data) {
        server.print("[world] particle " + particle + " x" + count + " (" + data + ") at " + location);
    }

    @Override
    public String toString() {
        return name;
    }
}
