/*
 * Shows named text holograms as persistent TextDisplay entities and tracks them in a map from name
 * to entity UUID and spawn location. Creation checks its input, replaces any hologram with the
 * same name and spawns only in loaded chunks. Updates change the text in place, or respawn a
 * vanished entity at the stored location. Each entity also carries its prefixed name in the PDC,
 * which removeOrphans scans across all worlds, while removeHologram and removeAll work only from
 * the map.
 */
package ru.pelririx.hluckyblock.hologram;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.TextDisplay;
import org.bukkit.persistence.PersistentDataType;

import ru.pelririx.hluckyblock.Main;
import ru.pelririx.hluckyblock.utils.MMSupport;

/**
 * Встроенный backend голограмм на Bukkit TextDisplay. Хранит идентификатор
 * голограммы в PDC каждой TextDisplay, поэтому после рестарта оставшиеся
 * сущности можно найти и корректно удалить.
 */
public final class VanillaHologramHook implements ProviderHologramHook {

    /**
     * Prepended to the name before it goes into the PDC; removeOrphans deletes any TextDisplay
     * whose stored id starts with it.
     */
    private static final String ID_PREFIX = "hluckyblock_";

    private final Main plugin;
    private final NamespacedKey hologramKey;
    /**
     * Lives only in memory, so after a restart it is empty and leftover entities can be reached
     * only through removeOrphans.
     */
    private final Map<String, HologramEntry> holograms = new HashMap<>();

    public VanillaHologramHook(Main plugin) {
        this.plugin = plugin;
        this.hologramKey = new NamespacedKey(plugin, "hologram-id");
    }

    /**
     * Uses a default height of 1.5 blocks above the block's centre.
     */
    @Override
    public void createHologram(String name, Location location, List<String> lines) {
        createHologram(name, location, lines, 1.5d);
    }

    @Override
    public void createHologram(String name, Location location, List<String> lines, double heightOffset) {
        if (!isValidRequest(name, location, lines)) return;

        // Removing first keeps one entity per name; otherwise the old display would stay in the
        // world with no map entry pointing at it.
        if (holograms.containsKey(name)) removeHologram(name);

        // Centres on the block and lifts by the offset: a block at (10, 64, -3) with offset 1.5
        // gives (10.5, 65.5, -2.5).
        Location spawnLocation = location.clone().add(0.5d, heightOffset, 0.5d);
        TextDisplay display = spawnDisplay(name, spawnLocation, lines);
        // A failed or skipped spawn leaves no map entry, so later updates for this name do
        // nothing.
        if (display == null) return;

        holograms.put(name, new HologramEntry(display.getUniqueId(), spawnLocation));
    }

    @Override
    public void updateHologram(String name, List<String> lines) {
        if (name == null || name.isBlank()) return;
        if (lines == null || lines.isEmpty()) {
            removeHologram(name);
            return;
        }

        HologramEntry entry = holograms.get(name);
        if (entry == null) return;

        TextDisplay display = resolveDisplay(entry.entityId());
        if (display != null && display.isValid()) {
            display.text(joinLines(lines));
            return;
        }

        // When the entity can't be resolved, a new one is spawned at the saved location; if that
        // chunk is unloaded, spawnDisplay returns null and the entry keeps its old UUID.
        if (entry.location().getWorld() == null) return;
        TextDisplay replacement = spawnDisplay(name, entry.location(), lines);
        if (replacement != null) {
            holograms.put(name, new HologramEntry(replacement.getUniqueId(), entry.location()));
        }
    }

    @Override
    public void removeHologram(String name) {
        if (name == null || name.isBlank()) return;

        // The map entry goes even when the entity isn't found among loaded entities; such a
        // persistent display keeps its PDC id for a later removeOrphans.
        HologramEntry entry = holograms.remove(name);
        TextDisplay display = entry == null ? null : resolveDisplay(entry.entityId());
        if (display != null) display.remove();
    }

    @Override
    public void removeAll() {
        for (HologramEntry entry : holograms.values()) {
            TextDisplay display = resolveDisplay(entry.entityId());
            if (display != null) display.remove();
        }
        holograms.clear();
    }

    @Override
    public void removeOrphans() {
        // Удаляет TextDisplay во всех мирах, чей ID в PDC начинается с нашего префикса.
        for (World world : Bukkit.getWorlds()) {
            for (TextDisplay display : world.getEntitiesByClass(TextDisplay.class)) {
                String id = display.getPersistentDataContainer().get(hologramKey, PersistentDataType.STRING);
                if (id != null && id.startsWith(ID_PREFIX)) display.remove();
            }
        }
    }

    private TextDisplay spawnDisplay(String name, Location location, List<String> lines) {
        World world = location.getWorld();
        // Shifting block coordinates right by 4 gives chunk coordinates with floor rounding, so x
        // = -3 maps to chunk -1 and x = 17 to chunk 1.
        if (world == null || !world.isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4)) return null;

        try {
            return world.spawn(location, TextDisplay.class, display -> {
                display.text(joinLines(lines));
                display.setBillboard(Display.Billboard.CENTER);
                display.setAlignment(TextDisplay.TextAlignment.CENTER);
                display.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
                display.setDefaultBackground(false);
                display.setSeeThrough(true);
                display.setShadowed(false);
                // Persistent displays survive chunk unloads and restarts, which is why the id,
                // with the prefix, is also written to the PDC.
                display.setPersistent(true);
                display.getPersistentDataContainer().set(hologramKey, PersistentDataType.STRING, ID_PREFIX + name);
            });
        } catch (RuntimeException exception) {
            plugin.getLogger().warning("Не удалось создать голограмму " + name + ": " + exception.getMessage());
            return null;
        }
    }

    private Component joinLines(List<String> lines) {
        TextComponent.Builder builder = Component.text();
        boolean first = true;
        for (String line : lines) {
            // Null lines are skipped without a separator, so ["a", null, "b"] shows a on one line
            // and b on the next.
            if (line == null) continue;
            if (!first) builder.append(Component.newline());
            builder.append(MMSupport.component(line));
            first = false;
        }
        return builder.build();
    }

    private TextDisplay resolveDisplay(UUID entityId) {
        Entity entity = Bukkit.getEntity(entityId);
        return entity instanceof TextDisplay display ? display : null;
    }

    private boolean isValidRequest(String name, Location location, List<String> lines) {
        return name != null
            && !name.isBlank()
            && location != null
            && location.getWorld() != null
            && lines != null
            && !lines.isEmpty();
    }

    private record HologramEntry(UUID entityId, Location location) {
        /**
         * Cloning keeps the stored location from changing if the caller later mutates the Location
         * it passed in.
         */
        private HologramEntry {
            location = location.clone();
        }
    }
}
