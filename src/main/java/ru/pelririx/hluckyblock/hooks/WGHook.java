/*
 * Turns a named WorldGuard region into a LuckyZoneUtils box that serves as the spawn zone. Callers
 * probe with isAvailable before calling resolve, because resolve calls WorldGuard.getInstance()
 * directly. resolve looks the region up in the world's region manager, reads its two corner points
 * and passes them to LuckyZoneUtils.between.
 */
package ru.pelririx.hluckyblock.hooks;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import org.bukkit.World;

import ru.pelririx.hluckyblock.utils.LuckyZoneUtils;

public final class WGHook {

    public static boolean isAvailable() {
        // Needs WorldGuard classes present. Otherwise this call throws NoClassDefFoundError.
        return WorldGuard.getInstance() != null;
    }

    /**
     * Returns null when the world has no region manager or no region with that id.
     */
    public static LuckyZoneUtils resolve(World world, String regionName) {
        // BukkitAdapter.adapt turns the Bukkit world into the WorldEdit world that keys the region
        // container. A world with no region manager gives null here, which the next line handles.
        RegionManager regions = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world));
        ProtectedRegion region = regions == null ? null : regions.getRegion(regionName);
        if (region == null) return null;

        BlockVector3 min = region.getMinimumPoint();
        BlockVector3 max = region.getMaximumPoint();
        return LuckyZoneUtils.between(min.x(), min.y(), min.z(), max.x(), max.y(), max.z());
    }
}
