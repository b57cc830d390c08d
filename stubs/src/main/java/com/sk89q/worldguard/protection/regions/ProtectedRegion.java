// Stand-in for com.sk89q.worldguard.protection.regions.ProtectedRegion: a cuboid between two
// points given in any order.
package com.sk89q.worldguard.protection.regions;

import java.util.Locale;

import com.sk89q.worldedit.math.BlockVector3;

/**
 * Concrete here; WorldGuard's ProtectedRegion is abstract, with cuboids as ProtectedCuboidRegion.
 */
public class ProtectedRegion {
    private final String id;
    private final BlockVector3 minimum;
    private final BlockVector3 maximum;

    public ProtectedRegion(String id, BlockVector3 first, BlockVector3 second) {
        this.id = id.toLowerCase(Locale.ROOT);
        this.minimum = BlockVector3.at(Math.min(first.x(), second.x()), Math.min(first.y(), second.y()),
                Math.min(first.z(), second.z()));
        this.maximum = BlockVector3.at(Math.max(first.x(), second.x()), Math.max(first.y(), second.y()),
                Math.max(first.z(), second.z()));
    }

    public String getId() {
        return id;
    }

    public BlockVector3 getMinimumPoint() {
        return minimum;
    }

    public BlockVector3 getMaximumPoint() {
        return maximum;
    }
}
