/*
 * Runs as a repeating Bukkit task that keeps lucky blocks inside a configured zone of one world.
 * Each run resolves the world and zone, either a cuboid from two configured positions or a
 * WorldGuard region through the hook manager. The maintenance helper then reconciles tracked
 * blocks, and the run either stops at the count limit, optionally clearing everything, or places
 * one randomly chosen block at a random free spot. config.blocksHealth is the shared registry
 * keyed by block location, and currentCount mirrors its size. Holograms and head entities are
 * created and removed together with each entry.
 */
package ru.pelririx.hluckyblock.utils;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;

import ru.pelririx.hluckyblock.Main;
import ru.pelririx.hluckyblock.config.Config;
import ru.pelririx.hluckyblock.hologram.ProviderHologramHook;
import ru.pelririx.hluckyblock.hooks.BaseheadHook;
import ru.pelririx.hluckyblock.managers.HookManager;

public final class LuckyBlockTask extends BukkitRunnable {

    /**
     * Caps the random column probes per spawn attempt; a smaller zone gets as many probes as it
     * has columns, e.g. a 3x4 zone gets 12.
     */
    private static final int MAX_SPAWN_ATTEMPTS = 32;

    private final Main plugin;
    private final Config config;
    private final ProviderHologramHook hologramProvider;
    private final HookManager hookManager;
    private final NamespacedKey headKey;

    /**
     * Both stay null while the world is not loaded or the zone cannot be resolved;
     * isZoneUnavailable retries resolution lazily.
     */
    World world;
    LuckyZoneUtils zone;

    public int currentCount;
    /**
     * Updated at the start of every run, even when the zone turns out to be unavailable.
     */
    public long lastRunTime = System.currentTimeMillis();

    private final LuckyBlockMaintenance maintenance;
    /**
     * Suppresses repeated availability warnings until a successful resolution resets it, so a
     * missing world logs once instead of on every run.
     */
    private boolean availabilityWarningLogged;

    public LuckyBlockTask(Main plugin, Config config, ProviderHologramHook hologramProvider, BaseheadHook baseheadHook, HookManager hookManager) {
        this.plugin = plugin;
        this.config = config;
        this.hologramProvider = hologramProvider;
        this.hookManager = hookManager;
        this.headKey = new NamespacedKey(plugin, "lucky-head");
        this.maintenance = new LuckyBlockMaintenance(this, plugin, config, hologramProvider, baseheadHook, headKey);

        // Zone resolution comes before recovery; a missing world only logs a warning here and is
        // retried on later runs.
        refreshWorldAndZone();
        maintenance.recoverExistingBlocks();
    }

    @Override
    public void run() {
        lastRunTime = System.currentTimeMillis();
        if (isZoneUnavailable()) {
            return;
        }

        maintenance.reconcileTrackedBlocks();

        // At the limit nothing spawns; with DELETE_ALL every tracked block is cleared, so the next
        // run starts again from zero.
        if (currentCount >= config.settings_limit_count) {
            if (config.spawnAction == Config.SpawnAction.DELETE_ALL) {
                deleteAll();
            }
            return;
        }

        trySpawnLuckyBlock();
    }

    /**
     * Compares worlds by UID, so equal coordinates in another world are rejected; a null location
     * or an unresolvable zone also gives false.
     */
    public boolean isInLuckyRegion(Location location) {
        if (location == null || isZoneUnavailable()) {
            return false;
        }

        World locationWorld = location.getWorld();
        return locationWorld != null
                && locationWorld.getUID().equals(world.getUID())
                && zone.contains(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /**
     * Clearing both fields forces a new resolution that picks up changed zone settings; the
     * warning flag is not reset, so an already logged warning stays suppressed.
     */
    public void refreshLuckyZone() {
        world = null;
        zone = null;
        refreshWorldAndZone();
    }

    public Config.BlockHealth getOrCreateHealth(Block block, Config.BlockActionData data) {
        Location location = BlockRuntimeUtils.toBlockLocation(block.getLocation());
        return config.blocksHealth.computeIfAbsent(location, ignored -> {
            Config.BlockHealth health = new Config.BlockHealth(block.getType(), data.breakCount(), maintenance.createHologramId(block.getType()));
            maintenance.createHologram(location, data, health);
            maintenance.spawnHead(block, data.texture(), health);
            // the new entry is only stored after this function returns
            currentCount = config.blocksHealth.size() + 1;
            return health;
        });
    }

    /**
     * Head entities go first, then the block is cleared without physics. currentCount is
     * recomputed from the map rather than decremented, so removing an untracked location leaves it
     * unchanged.
     */
    public void removeBlock(Block block, Config.BlockHealth health) {
        Location location = BlockRuntimeUtils.toBlockLocation(block.getLocation());
        BlockRuntimeUtils.removeVisualEntities(block, headKey);
        block.setType(Material.AIR, false);
        hologramProvider.removeHologram(health.hologramId);
        config.blocksHealth.remove(location);
        currentCount = config.blocksHealth.size();
    }

    /**
     * Keys are copied so the loop does not depend on the live map. A location is set to air only
     * if its current material is a configured lucky type, so a block already replaced by something
     * else is kept, and locations in unloaded worlds are skipped.
     */
    public void deleteAll() {
        hologramProvider.removeAll();
        for (Location location : new ArrayList<>(config.blocksHealth.keySet())) {
            if (location == null || location.getWorld() == null) {
                continue;
            }

            Block block = location.getBlock();
            BlockRuntimeUtils.removeVisualEntities(block, headKey);

            if (config.blocksData.containsKey(block.getType())) {
                block.setType(Material.AIR, false);
            }
        }

        // Configured blocks that the registry does not track are handled by maintenance before the
        // registry is emptied.
        maintenance.removeUntrackedConfiguredBlocks();
        config.blocksHealth.clear();
        currentCount = 0;
    }

    public void shutdown(boolean deleteBlocks) {
        // The guard keeps repeated shutdown calls from cancelling twice.
        if (!isCancelled()) {
            cancel();
        }

        if (deleteBlocks) {
            deleteAll();
        }
    }

    private void trySpawnLuckyBlock() {
        // The material is chosen first, then the location; if either fails, this run ends without
        // touching the world.
        SelectedBlock selected = selectBlock();
        if (selected == null) {
            return;
        }

        Block block = findEmptyBlock();
        if (block == null) {
            return;
        }

        Location location = BlockRuntimeUtils.toBlockLocation(block.getLocation());
        Config.BlockHealth health = new Config.BlockHealth(
                selected.material(), selected.data().breakCount(),
                maintenance.createHologramId(selected.material()));

        // If any step throws, the hologram, the registry entry, the head stand and the block are
        // all undone, so a partial spawn leaves no untracked block or orphan hologram.
        try {
            block.setType(selected.material(), false);
            config.blocksHealth.put(location, health);
            maintenance.createHologram(location, selected.data(), health);
            maintenance.spawnHead(block, selected.data().texture(), health);
            currentCount = config.blocksHealth.size();
        } catch (RuntimeException exception) {
            hologramProvider.removeHologram(health.hologramId);
            config.blocksHealth.remove(location);
            BlockRuntimeUtils.removeHeadStand(block, headKey);
            block.setType(Material.AIR, false);
            plugin.getLogger().warning(
                    "Не удалось создать лакиблок: " + exception.getMessage());
        }
    }

    private SelectedBlock selectBlock() {
        // Weighted roulette over chances in map iteration order. With chances 0.2 and 0.3, a roll
        // of 0.35 picks the second entry, while 0.6 exceeds the 0.5 total and returns null, so
        // chances summing below 1 leave some runs with no spawn.
        double roll = ThreadLocalRandom.current().nextDouble();
        double cumulative = 0.0D;
        for (Map.Entry<Material, Config.BlockActionData> entry : config.blocksData.entrySet()) {
            cumulative += entry.getValue().chance();
            if (roll < cumulative) {
                return new SelectedBlock(entry.getKey(), entry.getValue());
            }
        }
        return null;
    }

    private Block findEmptyBlock() {
        int minX = zone.minX();
        int maxX = zone.maxX();
        int minZ = zone.minZ();
        int maxZ = zone.maxZ();
        // The Y range is clamped to the world's build limits; getMaxHeight is exclusive, hence the
        // minus one. An empty range means the zone lies entirely outside the world.
        int minY = Math.max(zone.minY(), world.getMinHeight());
        int maxY = Math.min(zone.maxY(), world.getMaxHeight() - 1);
        if (minY > maxY) {
            return null;
        }
        // Width times depth is computed in long because a wide zone can overflow int.
        long area = ((long) maxX - minX + 1L) * ((long) maxZ - minZ + 1L);
        int attempts = (int) Math.min(area, MAX_SPAWN_ATTEMPTS);

        for (int attempt = 0; attempt < attempts; attempt++) {
            int x = ThreadLocalRandom.current().nextInt(minX, maxX + 1);
            int z = ThreadLocalRandom.current().nextInt(minZ, maxZ + 1);
            if (config.settings_onlyOnSolidSurface) {
                Block surfaceBlock = findSurfaceSpawnBlock(x, z, minY, maxY);
                if (surfaceBlock != null) {
                    return surfaceBlock;
                }
            } else {
                // Without surface mode, only the lowest allowed layer of the zone is probed.
                Block block = world.getBlockAt(x, minY, z);
                if (block.getType().isAir() && hasMinimumSpawnDistance(block)) {
                    return block;
                }
            }
        }
        return null;
    }

    private Block findSurfaceSpawnBlock(int x, int z, int minY, int maxY) {
        // MOTION_BLOCKING gives the highest block that blocks movement or holds fluid; the spawn
        // goes one above it.
        int surfaceY = world.getHighestBlockYAt(x, z, HeightMap.MOTION_BLOCKING);
        int spawnY = surfaceY + 1;
        // With the surface at 70 and zone Y 60..80, spawnY 71 is accepted; a zone topping out at
        // 70 rejects it. The spawn must also sit at least one block above the world floor.
        if (spawnY < Math.max(minY, world.getMinHeight() + 1) || spawnY > maxY) {
            return null;
        }
        Block candidate = world.getBlockAt(x, spawnY, z);
        if (!candidate.getType().isAir()) {
            return null;
        }
        Block support = world.getBlockAt(x, surfaceY, z);
        Material supportType = support.getType();
        // The support must be solid, must not itself be a lucky block type, so lucky blocks never
        // stack, and must not be on the blocked list.
        if (!supportType.isSolid() || config.blocksData.containsKey(supportType)
                || config.blockedSpawnSupportMaterials.contains(supportType)) {
            return null;
        }
        return hasMinimumSpawnDistance(candidate) ? candidate : null;
    }

    /**
     * Checks a square on X and Z, ignoring height: radius 3 rejects a candidate at dx 3, dz 2 from
     * any tracked block in this world. Zero disables the check, and a negative radius never
     * matches.
     */
    private boolean hasMinimumSpawnDistance(Block candidate) {
        int radius = config.settings_minimumSpawnDistance;
        if (radius == 0 || config.blocksHealth.isEmpty()) {
            return true;
        }
        int candidateX = candidate.getX();
        int candidateZ = candidate.getZ();
        for (Location existing : config.blocksHealth.keySet()) {
            if (existing == null || existing.getWorld() == null
                    || !existing.getWorld().getUID().equals(world.getUID())) {
                continue;
            }
            if (Math.abs(existing.getBlockX() - candidateX) <= radius
                    && Math.abs(existing.getBlockZ() - candidateZ) <= radius) {
                return false;
            }
        }
        return true;
    }

    boolean isZoneUnavailable() {
        // Resolution is retried whenever either field is missing, so a world loaded later is
        // picked up on the next run.
        if (world == null || zone == null) {
            refreshWorldAndZone();
        }
        return world == null || zone == null;
    }

    private void refreshWorldAndZone() {
        world = Bukkit.getWorld(config.settings_worldName);
        if (world == null) {
            zone = null;
            warnUnavailable("Мир не загружен: " + config.settings_worldName);
            return;
        }

        if (config.settings_luckyZoneMode == Config.LuckyZoneMode.CUBOID) {
            Config.ZonePosition first = config.settings_luckyZonePos1;
            Config.ZonePosition second = config.settings_luckyZonePos2;
            zone = LuckyZoneUtils.between(first.x(), first.y(), first.z(), second.x(), second.y(), second.z());
            // Cuboid mode needs no hooks; success resets the warning flag so that a later failure
            // is logged again.
            availabilityWarningLogged = false;
            return;
        }

        // Region mode depends on the hook manager, and the warning tells an unknown region apart
        // from missing WorldEdit or WorldGuard.
        zone = hookManager.resolveRegion(world, config.settings_regionName);
        if (zone == null) {
            if (hookManager.worldGuardReady) {
                warnUnavailable("Регион WorldGuard недоступен: " + config.settings_regionName);
            } else {
                warnUnavailable("Для режима REGION необходимы включённые WorldEdit и WorldGuard");
            }
            return;
        }
        availabilityWarningLogged = false;
    }

    private void warnUnavailable(String message) {
        if (availabilityWarningLogged) {
            return;
        }
        availabilityWarningLogged = true;
        plugin.getLogger().warning(message);
    }

    private record SelectedBlock(Material material, Config.BlockActionData data) {
    }
}
