// Stand-in for org.bukkit.HeightMap (Paper API).
package org.bukkit;

public enum HeightMap {
    MOTION_BLOCKING
}
