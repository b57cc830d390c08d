/*
 * Holds an axis-aligned block box with inclusive bounds. between builds it from two corners in any
 * order, and contains tests a block coordinate against it.
 */
package ru.pelririx.hluckyblock.utils;

/**
 * Block box that lucky blocks spawn in. Both corners are inclusive.
 */
public record LuckyZoneUtils(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    /**
     * The corners may come in any order, so each axis is sorted here: (5, 70, 5) and (-5, 60, -5)
     * give the same zone as (-5, 60, -5) and (5, 70, 5).
     */
    public static LuckyZoneUtils between(int x1, int y1, int z1, int x2, int y2, int z2) {
        return new LuckyZoneUtils(
            Math.min(x1, x2),
            Math.min(y1, y2),
            Math.min(z1, z2),
            Math.max(x1, x2),
            Math.max(y1, y2),
            Math.max(z1, z2)
        );
    }

    public boolean contains(int x, int y, int z) {
        // Both ends are inclusive: between(0, 65, 0, 1, 70, 1) contains x 0 and x 1, so the box is
        // two blocks wide on x.
        return x >= minX && x <= maxX
            && y >= minY && y <= maxY
            && z >= minZ && z <= maxZ;
    }
}
