// Stand-in for com.sk89q.worldguard.protection.regions.RegionContainer: one region manager per
// Bukkit world, kept in memory.
package com.sk89q.worldguard.protection.regions;

import java.util.Map;
import java.util.WeakHashMap;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.managers.RegionManager;

public class RegionContainer {
    private final Map<org.bukkit.World, RegionManager> managers = new WeakHashMap<>();

    public synchronized RegionManager get(World world) {
        // Never null here; WorldGuard's get can return null.
        return managers.computeIfAbsent(world.bukkitWorld(), ignored -> new RegionManager());
    }
}
