/*
 * Rebuilds and keeps in step the tracked lucky blocks of one LuckyBlockTask, reading and writing
 * its world, zone and currentCount. Recovery finds blocks in two ways: from persisted head stands
 * and from a scan of the zone's lowest layer. It first wipes old stands and holograms, then
 * registers each configured block again with fresh health, a hologram and a head. Reconciliation
 * drops tracking for blocks whose type has changed in loaded chunks. Heads are built
 * asynchronously, so the spawn callback checks that the tracking entry is still the same object
 * before it places the stand.
 */
package ru.pelririx.hluckyblock.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

import ru.pelririx.hluckyblock.Main;
import ru.pelririx.hluckyblock.config.Config;
import ru.pelririx.hluckyblock.hologram.ProviderHologramHook;
import ru.pelririx.hluckyblock.hooks.BaseheadHook;

final class LuckyBlockMaintenance {
    /**
     * Chunk preload cap, 16 by 16 chunks. A zone spanning more chunks skips preloading altogether
     * rather than loading part of it.
     */
    private static final int MAX_RECOVERY_CHUNKS = 256;
    /**
     * Column cap for the layer scan, 512 by 512. A larger zone skips the scan altogether.
     */
    private static final int MAX_LEGACY_SCAN_COLUMNS = 262_144;

    private final LuckyBlockTask task;
    private final Main plugin;
    private final Config config;
    private final ProviderHologramHook hologramProvider;
    private final BaseheadHook baseheadHook;
    private final NamespacedKey headKey;

    LuckyBlockMaintenance(
        LuckyBlockTask task,
        Main plugin,
        Config config,
        ProviderHologramHook hologramProvider,
        BaseheadHook baseheadHook,
        NamespacedKey headKey
    ) {
        this.task = task;
        this.plugin = plugin;
        this.config = config;
        this.hologramProvider = hologramProvider;
        this.baseheadHook = baseheadHook;
        this.headKey = headKey;
    }

    void recoverExistingBlocks() {
        if (task.isZoneUnavailable()) {
            return;
        }

        loadRegionChunks();

        // The head stands must be read before removeStaleArmorStands deletes those same stands;
        // otherwise this set would come back empty.
        Set<Location> persisted_locations = findPersistedLuckyBlockLocations();
        removeStaleArmorStands();
        hologramProvider.removeAll();
        // Recovery starts from an empty map. recoverBlock skips locations that are already
        // present, so a block found both by its stand and by the scan is registered once.
        config.blocksHealth.clear();

        for (Location location : persisted_locations) {
            recoverBlock(location.getBlock());
        }

        // The scan adds configured blocks on the zone's lowest y that had no head stand, such as
        // blocks whose texture is blank.
        forEachRegionBlock(this::recoverBlock);

        task.currentCount = config.blocksHealth.size();
    }

    void reconcileTrackedBlocks() {
        // An explicit iterator allows entries to be removed during the walk without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<Location, Config.BlockHealth>> iterator = config.blocksHealth.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Location, Config.BlockHealth> entry = iterator.next();
            Location location = entry.getKey();
            Config.BlockHealth blockHealth = entry.getValue();
            // An entry with no location, world or value cannot be checked, so it is dropped. Its
            // hologram is still removed when the value carries the hologram id.
            if (location == null || location.getWorld() == null || blockHealth == null) {
                if (blockHealth != null) {
                    hologramProvider.removeHologram(blockHealth.hologramId);
                }
                iterator.remove();
                continue;
            }

            World world = location.getWorld();
            // Shifting by 4 gives the chunk coordinate, so x=-1 is chunk -1 and x=17 is chunk 1.
            // Blocks in unloaded chunks are kept unchecked instead of forcing the chunk to load.
            if (!world.isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4)) {
                continue;
            }

            Block block = world.getBlockAt(location);
            // A matching type means the block is still in place. Any other type, such as air after
            // breaking, drops the block's hologram, head and entry.
            if (block.getType() == blockHealth.material) {
                continue;
            }

            hologramProvider.removeHologram(blockHealth.hologramId);
            BlockRuntimeUtils.removeVisualEntities(block, headKey);
            iterator.remove();
        }

        task.currentCount = config.blocksHealth.size();
    }

    void createHologram(Location location, Config.BlockActionData blockActionData, Config.BlockHealth blockHealth) {
        // With no configured lines, no hologram is created at all.
        if (blockActionData.hologram().isEmpty()) {
            return;
        }

        List<String> lines = new ArrayList<>(blockActionData.hologram().size());
        for (String line : blockActionData.hologram()) {
            if (line == null) {
                continue;
            }
            // Null lines are skipped, and {breakCount} shows the health at creation time: a fresh
            // block with a breakCount of 5 prints 5.
            lines.add(line.replace("{breakCount}", Integer.toString(blockHealth.currentHealth)));
        }

        hologramProvider.createHologram(blockHealth.hologramId, location, lines, blockActionData.hologramY());
    }

    void spawnHead(Block block, String texture, Config.BlockHealth blockHealth) {
        if (texture == null || texture.isBlank()) {
            return;
        }

        // The old head is removed at once. The stand itself appears later, once the async head
        // item is ready, so the block location is captured now.
        BlockRuntimeUtils.removeHeadStand(block, headKey);
        Location blockLocation = BlockRuntimeUtils.toBlockLocation(block.getLocation());
        baseheadHook.createBase64Async(
            texture,
            itemStack -> spawnHeadStand(blockLocation, blockHealth, itemStack)
        );
    }

    String createHologramId(Material material) {
        // The random UUID keeps ids unique even for two blocks of the same material.
        return "hluckyblock_" + material.name() + "_" + UUID.randomUUID();
    }

    /**
     * Turns to air every block on the zone's lowest layer whose type has configured action data,
     * tracked or not, after removing its head and name stands. The false argument skips physics
     * updates for the change.
     */
    void removeUntrackedConfiguredBlocks() {
        if (task.isZoneUnavailable()) {
            return;
        }

        forEachRegionBlock(block -> {
            if (!config.blocksData.containsKey(block.getType())) {
                return;
            }

            BlockRuntimeUtils.removeVisualEntities(block, headKey);
            block.setType(Material.AIR, false);
        });
    }

    private Set<Location> findPersistedLuckyBlockLocations() {
        Set<Location> locations = new LinkedHashSet<>();
        for (ArmorStand armorStand : task.world.getEntitiesByClass(ArmorStand.class)) {
            if (!armorStand.getPersistentDataContainer().has(headKey, PersistentDataType.BYTE)) {
                continue;
            }

            Location stand_location = armorStand.getLocation();
            // Reverses the -1.25 offset used by spawnHeadStand: a stand at y=62.75 maps to block
            // y=64, and its x and z floor to the block's own x and z.
            int block_y = (int) Math.floor(stand_location.getY() + 1.25);
            Location block_location = new Location(
                task.world,
                stand_location.getBlockX(),
                block_y,
                stand_location.getBlockZ()
            );
            if (task.isInLuckyRegion(block_location)) {
                locations.add(BlockRuntimeUtils.toBlockLocation(block_location));
            }
        }

        return locations;
    }

    private void recoverBlock(Block block) {
        // Only blocks whose current type has configured data are registered, so a stand over a
        // block that has since changed type is ignored.
        Config.BlockActionData blockActionData = config.blocksData.get(block.getType());
        if (blockActionData == null) {
            return;
        }

        Location blockLocation = BlockRuntimeUtils.toBlockLocation(block.getLocation());
        if (config.blocksHealth.containsKey(blockLocation)) {
            return;
        }

        BlockRuntimeUtils.removeLegacyHologramStands(block);
        // Health starts at the configured breakCount, so progress from before recovery is not
        // carried over.
        Config.BlockHealth blockHealth = new Config.BlockHealth(
            block.getType(),
            blockActionData.breakCount(),
            createHologramId(block.getType())
        );
        config.blocksHealth.put(blockLocation, blockHealth);
        createHologram(blockLocation, blockActionData, blockHealth);
        spawnHead(block, blockActionData.texture(), blockHealth);
    }

    private void spawnHeadStand(Location blockLocation, Config.BlockHealth blockHealth, ItemStack itemStack) {
        // This is a reference comparison. If the entry was removed, or replaced by a new recovery,
        // while the head loaded, the callback is stale and spawns nothing.
        if (config.blocksHealth.get(blockLocation) != blockHealth) {
            return;
        }

        Block block = blockLocation.getBlock();
        if (block.getType() != blockHealth.material) {
            return;
        }

        // Any stand already at the target is cleared, so the block is left with one head.
        BlockRuntimeUtils.removeHeadStand(block, headKey);
        Location targetLocation = blockLocation.clone().add(0.5, -1.25, 0.5);
        // The settings are applied inside the spawn consumer, before the entity enters the world.
        // Persistence keeps the stand across chunk unloads, and the key byte is what
        // findPersistedLuckyBlockLocations looks for.
        block.getWorld().spawn(targetLocation, ArmorStand.class, armorStand -> {
            armorStand.setVisible(false);
            armorStand.setInvulnerable(true);
            armorStand.setSilent(true);
            armorStand.setMarker(true);
            armorStand.setBasePlate(false);
            armorStand.setArms(false);
            armorStand.setPersistent(true);
            armorStand.getEquipment().setHelmet(itemStack);
            armorStand.getPersistentDataContainer().set(headKey, PersistentDataType.BYTE, (byte) 1);
        });
    }

    private void removeStaleArmorStands() {
        if (task.world == null) {
            return;
        }

        for (ArmorStand armorStand : task.world.getEntitiesByClass(ArmorStand.class)) {
            if (!isInsideCleanupBounds(armorStand.getLocation())) {
                continue;
            }

            ItemStack helmet = armorStand.getEquipment().getHelmet();
            boolean has_marker = armorStand.getPersistentDataContainer().has(headKey, PersistentDataType.BYTE);
            boolean is_legacy_head = armorStand.isMarker()
                && !armorStand.isVisible()
                && helmet != null
                && helmet.getType() == Material.PLAYER_HEAD;
            boolean is_legacy_hologram = armorStand.isMarker()
                && !armorStand.isVisible()
                && armorStand.isCustomNameVisible()
                && armorStand.customName() != null;

            // The same three tests as in BlockRuntimeUtils, applied here across the whole zone
            // instead of around one block.
            if (has_marker || is_legacy_head || is_legacy_hologram) {
                armorStand.remove();
            }
        }
    }

    private boolean isInsideCleanupBounds(Location location) {
        LuckyZoneUtils zone = task.zone;
        if (location.getWorld() == null || zone == null) {
            return false;
        }

        // x and z bounds are inclusive block coordinates. y is widened by 4 below and 8 above, so
        // with a minY of 64 a head stand at 62.75 is still inside.
        return location.getBlockX() >= zone.minX()
            && location.getBlockX() <= zone.maxX()
            && location.getBlockZ() >= zone.minZ()
            && location.getBlockZ() <= zone.maxZ()
            && location.getY() >= zone.minY() - 4
            && location.getY() <= zone.maxY() + 8;
    }

    private void forEachRegionBlock(Consumer<Block> consumer) {
        LuckyZoneUtils zone = task.zone;
        int minX = zone.minX();
        int maxX = zone.maxX();
        int minZ = zone.minZ();
        int maxZ = zone.maxZ();
        int y = zone.minY();
        // Computed in long so that a huge zone cannot overflow int; a 100 by 100 zone is 10,000
        // columns. Only the lowest y layer is visited.
        long scanColumns = ((long) maxX - minX + 1L) * ((long) maxZ - minZ + 1L);
        if (scanColumns > MAX_LEGACY_SCAN_COLUMNS) {
            plugin.getLogger().warning("Сканирование старой зоны пропущено: превышен лимит в " + MAX_LEGACY_SCAN_COLUMNS + " столбцов");
            return;
        }

        for (int x = minX; x <= maxX; ++x) {
            for (int z = minZ; z <= maxZ; ++z) {
                consumer.accept(task.world.getBlockAt(x, y, z));
            }
        }
    }

    private void loadRegionChunks() {
        LuckyZoneUtils zone = task.zone;
        // Shifting turns block coordinates into chunk coordinates: x from -10 to 40 covers chunks
        // -1 to 2, which is four chunks wide.
        int minChunkX = zone.minX() >> 4;
        int maxChunkX = zone.maxX() >> 4;
        int minChunkZ = zone.minZ() >> 4;
        int maxChunkZ = zone.maxZ() >> 4;
        long chunkCount = ((long) maxChunkX - minChunkX + 1L) * ((long) maxChunkZ - minChunkZ + 1L);
        if (chunkCount > MAX_RECOVERY_CHUNKS) {
            plugin.getLogger().warning("Предзагрузка чанков зоны пропущена: превышен лимит в " + MAX_RECOVERY_CHUNKS + " чанков");
            return;
        }

        // getChunkAt loads the chunk if it is not loaded yet
        for (int chunkX = minChunkX; chunkX <= maxChunkX; ++chunkX) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; ++chunkZ) {
                task.world.getChunkAt(chunkX, chunkZ);
            }
        }
    }
}
